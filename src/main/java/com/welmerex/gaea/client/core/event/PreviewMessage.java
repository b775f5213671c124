package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.message.FormRequestMessage;
import com.welmerex.gaea.client.core.message.Request;

/**
 * Asks the data module (module 1) to preview the file at path for a form: request is the form's
 * request, without its "url" param, that goes with it.
 */
public class PreviewMessage extends Request {

	public String appId;
	public String pageId;
	public String path;
	/**
	 * The form's request, without its "url" param.
	 */
	public FormRequestMessage request;
	public boolean sync;

	public PreviewMessage() {
		// Type 137, one below FileMessage's 138, which signs the file.
		super(137);
	}
}
