package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HtmlElement;

/**
 * The server's answer to a form request, sent by the data module to the window module
 * (module 0) for the element and page that asked.
 */
public class FormResponseMessage extends Request {

	public String appId;
	public String pageId;
	public HtmlPage page;
	public HtmlElement element;
	public byte[] data;
	public Object headerData;
	public String path;
	public int submitType;
	public int windowId;
	// the reply's HTTP status; -1 when none came
	public int statusCode;

	public FormResponseMessage() {
		// Message type 135. statusCode starts at 0, not -1, so a sender must set -1 itself when no
		// reply came.
		super(135);
	}
}
