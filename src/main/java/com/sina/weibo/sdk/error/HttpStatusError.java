/*
 * Weibo SDK exception for a failed HTTP request that keeps the response status code.
 */
package com.sina.weibo.sdk.error;

/**
 * Http请求失败, 带状态码.
 *
 */
public class HttpStatusError extends WeiboException {

    private final int statusCode;

    public HttpStatusError(String detailMessage, int statusCode) {
        super(detailMessage);
        this.statusCode = statusCode;
    }
}
