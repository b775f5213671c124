package com.welmerex.gaea.client.common.http;

/**
 * The HttpRequest of a page's direct request (ConnectManager2), whose timeout is given in
 * seconds, as scripts give it.
 */
public class RequestBuilder extends HttpRequest {

	@Override
	public void setTimeout(int seconds) {
		// Seconds become milliseconds, so 30 becomes 30000. Values above 2147483 overflow int.
		super.setTimeout(seconds * 1000);
	}
}
