package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.export.ExMobiEngineListener;

/**
 * An action URL ("script:...", "openpage:...", "open:...") for the action module (2) to run.
 */
public class ActionRequest extends Request {

	public String url;
	public String appId;
	public HtmlPage page;
	// extra data of the alert or dialog the action came from
	public String params;
	public String extra;
	public String fileName;
	public GestureEvent formData;
	// script function to call with the result
	public String callback;
	// host-app listener told of the result; local: started by the host app, not by a page
	public ExMobiEngineListener listener;
	public boolean local;

	public ActionRequest() {
		// Message type 120. Receivers tell an ActionRequest from other messages by getType(), not
		// by its class, so this number has to stay unique.
		super(120);
	}
}
