package com.welmerex.gaea.client.html.js;

import com.tencent.mm.sdk.openapi.IWXAPI;

import org.mozilla.javascript.Function;

/**
 * A script's pending WeChat request (share or sign-in): WeChat answers through the client's
 * WXEntryActivity, which puts the outcome in result (0 done, -1 not) and calls
 * executeOnTextCallback. One request is pending at a time (weiXinInfo).
 */
public class JSWeixinInfo {

	/** The client's app id at WeChat: the client is not registered there, so it has none. */
	public static final String APPID = "";

	/** The pending request, or null. */
	public static JSWeixinInfo weiXinInfo;

	/** The WeChat API the request was made with; WXEntryActivity answers through it. */
	public IWXAPI api;
	/**
	 * Stays -1 unless WXEntryActivity sets it, so a callback that fires without an answer reports
	 * the request as not done.
	 */
	public int result = -1;
	private final Function callback;

	public JSWeixinInfo(Function callback) {
		this.callback = callback;
	}

	/** Hands result to the script's callback; the request is no longer pending. */
	public void executeOnTextCallback() {
		// Clears the slot only while it still holds this request, so a newer request that has
		// replaced this one stays pending.
		if (weiXinInfo == this) {
			weiXinInfo = null;
		}
		// The script's callback always runs, whether or not the slot was cleared.
		RhinoHelper.call(callback, new Object[] { result });
	}
}
