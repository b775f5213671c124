package com.sina.weibo.sdk.error;

/**
 * Stand-in for the Weibo SDK's exception, which no package registry serves: a failed request, and
 * the base of HttpStatusError and ServerError.
 */
public class WeiboException extends RuntimeException {

	public WeiboException(String detailMessage) {
		super(detailMessage);
	}
}
