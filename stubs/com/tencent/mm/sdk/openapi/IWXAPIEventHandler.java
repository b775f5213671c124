package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's callback interface, which no package registry serves: what
 * receives the requests and responses an intent from WeChat carries.
 */
public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
