package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.config.http.HttpMethod;
import com.welmerex.gaea.client.core.message.Request;

/**
 * An HTTP request to the gateway: host, method, url, headers, and type, the kind of command
 * (5: app management).
 */
public class HttpRequestEvent extends Request {

	public String host;
	public HttpMethod method;
	public String url;
	/**
	 * Starts empty, so headers can be added without creating it first.
	 */
	public GestureEvent headers = new GestureEvent();
	/**
	 * 5 for app management commands.
	 */
	public int type;

	public HttpRequestEvent() {
		super(229);
	}
}
