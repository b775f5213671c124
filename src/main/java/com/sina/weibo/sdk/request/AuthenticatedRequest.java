package com.sina.weibo.sdk.request;

import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AccessToken;
import com.sina.weibo.sdk.utils.LogUtil;
import com.sina.weibo.sdk.net.HttpRequester;
import com.sina.weibo.sdk.net.RequestCallback;
import com.sina.weibo.sdk.net.RequestParams;

/**
 * 需要 Token 授权的请求封装基类.
 */
public abstract class AuthenticatedRequest {

    // 日志TAG
    private static final String TAG = AuthenticatedRequest.class.getName();

    /**
     * Token 对象
     */
    protected AccessToken token;

    /**
     * 构造函数.
     *
     * @param token Token 对象
     */
    public AuthenticatedRequest(AccessToken token) {
        this.token = token;
    }

    /**
     * 发起网络请求, 附带 access_token 参数.
     *
     * @param url      请求的URL
     * @param params   请求的参数
     * @param method   请求方法
     * @param listener 回调接口
     */
    protected void sendRequest(String url, RequestParams params, String method, RequestCallback listener) {
        // Any null token, listener or params, or an empty url or method, only logs an error and
        // sends nothing.
        if (null != token && !TextUtils.isEmpty(url) && null != params && !TextUtils.isEmpty(method) && null != listener) {
            // The token is written into the caller's params, so it replaces any access_token
            // already there and stays in that object after the call.
            params.put("access_token", token.getToken());
            HttpRequester.request(url, params, method, listener);
        } else {
            LogUtil.error(TAG, "Argument error!");
        }
    }
}
