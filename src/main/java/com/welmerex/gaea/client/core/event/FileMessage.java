package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.core.message.FormRequestMessage;
import com.welmerex.gaea.client.core.message.Request;

/**
 * Asks the data module (module 1) to sign the file at path, or with preview only to show the
 * signed file, for a form: request is the form's request, without its "url" param.
 */
public class FileMessage extends Request {

	public String appId;
	public String path;
	public String signPath;
	public String fileName;
	public String charset;
	public GestureEvent headers;
	public FormRequestMessage request;
	/**
	 * When set, the already signed file is only shown and path is not signed.
	 */
	public boolean preview;
	public boolean sync;

	public FileMessage() {
		// Type 138 goes to the data module. PreviewMessage uses 137.
		super(138);
		// FormView adds the push headers right after construction.
		headers = new GestureEvent();
	}
}
