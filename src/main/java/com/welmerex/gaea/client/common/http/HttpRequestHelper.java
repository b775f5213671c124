package com.welmerex.gaea.client.common.http;

import org.apache.http.client.HttpClient;

/**
 * The HttpRequest of a gateway command of the main queue (ConnectManager), which names the
 * client setClient.
 */
public class HttpRequestHelper extends HttpRequest {

	/**
	 * Only hands client on to setHttpClient; nothing else is set here.
	 */
	public void setClient(HttpClient client) {
		setHttpClient(client);
	}
}
