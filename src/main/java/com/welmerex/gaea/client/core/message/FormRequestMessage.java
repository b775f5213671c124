package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.html.js.JSFormResponse;

/**
 * A form submit: built by FormView, matched to a pending request by the data module (module 1,
 * type 30, DataManagerModule.handleEvent) and queued by the network module (module 3) as a
 * FORMSUBMIT (command type 7).
 */
public class FormRequestMessage extends Request {

	public String appId;
	public int requestId;
	public int priority;
	public String url;
	public String enctype;
	public String charset;
	public String method;
	public String pushIdentifier;
	public boolean async;
	public int flags;
	public int connectType;

	// plain fields, "key:value"
	public GestureEvent params;
	// file fields: "@name.filename", "@name.description", "@name.data=<size>" -> path
	public GestureEvent files;
	public GestureEvent headers;

	public JSFormResponse response;
	// Values that no first-commit code fills or reads: the queued request only carries them.
	public Object responseListener;
	public Object submitCallback;
	public Object formOwner;
	public Object optionNine;

	public FormRequestMessage() {
		super(30);
		// FormView fills these right after construction.
		params = new GestureEvent();
		files = new GestureEvent();
		headers = new GestureEvent();
		// BackgroundConnectManager reads its length without checking for null
		pushIdentifier = "";
	}

	/**
	 * A copy that shares the form data but can be given its own requestId: the data module sends
	 * the copy on with the pending request's id and keeps the original.
	 */
	public FormRequestMessage(FormRequestMessage src) {
		// The copy has the same message type 30 as the original. requestId is copied too, and the
		// data module then replaces it.
		super(30);
		appId = src.appId;
		requestId = src.requestId;
		priority = src.priority;
		url = src.url;
		enctype = src.enctype;
		charset = src.charset;
		method = src.method;
		pushIdentifier = src.pushIdentifier;
		async = src.async;
		flags = src.flags;
		connectType = src.connectType;
		// params, files and headers are shared, not copied, so a field added to the copy's params
		// also appears in the original's.
		params = src.params;
		files = src.files;
		headers = src.headers;
		// response is shared as well, so the original and the copy report to the same script
		// response object.
		response = src.response;
		responseListener = src.responseListener;
		submitCallback = src.submitCallback;
		formOwner = src.formOwner;
		optionNine = src.optionNine;
	}
}
