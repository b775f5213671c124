/*
 * Exception carrying the server's error code and message alongside the detail message passed
 * upward.
 */
package com.sina.weibo.sdk.error;

/**
 * 带错误码和错误信息的异常.
 *
 */
public class ServerError extends WeiboException {

    private int errorCode ;

    private String message;
    
    public ServerError(String detailMessage, int errorCode, String message) {
        super(detailMessage);
        this.errorCode = errorCode;
        this.message = message;
    }
}
