package com.welmerex.gaea.client.core.engine;

/**
 * The reply to an element's ajax request (AjaxManager.load): HTTP status and body.
 */
public class AjaxResponse {

	/**
	 * HTTP status, e.g. 200 for success.
	 */
	public int statusCode;
	public byte[] data;

	public AjaxResponse(int statusCode, byte[] data) {
		this.statusCode = statusCode;
		this.data = data;
	}
}
