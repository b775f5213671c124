package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's response class, which no package registry serves: the answer to a
 * request the client made, with its error code (0 for success).
 */
public class BaseResp {

	public int errCode;

	public BaseResp(int errCode) {
		this.errCode = errCode;
	}
}
