package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's request base class, which no package registry serves: a request
 * the WeChat app sends to the client, known by its type. WeChat is not installed here, so none
 * arrives.
 */
public abstract class BaseReq {

	/** The kind of request (4: show a message from WeChat). */
	public abstract int getType();
}
