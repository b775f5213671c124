package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the WeChat SDK's factory, which no package registry serves. The API object it makes
 * reports that WeChat is not installed: every intent handed to it is answered with a response
 * whose error code is ERR_NOT_INSTALLED, so the caller closes and reports a failure.
 */
public class WXAPIFactory {

	/** The error code of the answer: WeChat is not installed (the SDK's "unsupported", -5). */
	public static final int ERR_NOT_INSTALLED = -5;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || handler == null) {
					return false;
				}
				handler.onResp(new BaseResp(ERR_NOT_INSTALLED));
				return true;
			}
		};
	}
}
