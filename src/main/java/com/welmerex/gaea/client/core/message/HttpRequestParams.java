package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.common.GestureEvent;

/**
 * A gateway request for the background (push) connection, before it becomes a CommandMessage:
 * the parameters that travel as HTTP headers and those written as body records, with its
 * connection options.
 */
public class HttpRequestParams {

	public String appId;
	public int requestType;
	/**
	 * Both sets start empty so callers can add parameters right after construction without a null
	 * check.
	 */
	public GestureEvent headerParams = new GestureEvent();
	public GestureEvent bodyParams = new GestureEvent();
	// path part of the requested URL
	public String urlPath;
	public String fileName;
	public short mode;
	public int priority;
	public boolean saveTemp;
	/**
	 * Showing loading is the default, so a request meant to run quietly has to set this to false
	 * itself.
	 */
	public boolean showLoading = true;
	public boolean keepAlive;
	public boolean useProxy;
	public EventTarget listener;

	public HttpRequestParams(String appId, int requestType) {
		this.appId = appId;
		this.requestType = requestType;
	}
}
