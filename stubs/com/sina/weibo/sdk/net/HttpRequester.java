package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.error.WeiboException;

/**
 * Stand-in for the Weibo SDK's HTTP requester, which no package registry serves. The Weibo server
 * is not reached: every request fails with a network error, as it would with no server, and the
 * listener is told so at once.
 */
public class HttpRequester {

	public static void request(String url, RequestParams params, String method, RequestCallback listener) {
		listener.onError(new WeiboException("network error: " + method + " " + url + " (no server)"));
	}
}
