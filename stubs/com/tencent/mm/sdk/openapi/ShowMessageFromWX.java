package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's "show a message from WeChat" request, which no package registry
 * serves.
 */
public class ShowMessageFromWX {

	public static class Req extends BaseReq {

		@Override
		public int getType() {
			return 4;
		}
	}
}
