package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.error.WeiboException;

/**
 * Stand-in for the Weibo SDK's request listener, which no package registry serves: told when a
 * request fails.
 */
public interface RequestCallback {

	void onError(WeiboException e);
}
