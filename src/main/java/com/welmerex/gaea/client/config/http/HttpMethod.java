package com.welmerex.gaea.client.config.http;

/**
 * The HTTP method of a request.
 */
public enum HttpMethod {
	/**
	 * POST is the only constant.
	 */
	POST
}
