package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in for the WeChat SDK's API object, which no package registry serves. WeChat is not
 * installed here: see WXAPIFactory.
 */
public interface IWXAPI {

	/**
	 * Passes what intent brings from WeChat to handler; true when something was passed on.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
