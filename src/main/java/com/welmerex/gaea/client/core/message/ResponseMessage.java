package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;

import org.mozilla.javascript.Function;

/**
 * A registration a script asks for (JSUtil.setRegister), for the data module (module 1): the
 * account, key and password, the page that asked, and the callbacks that get response once
 * the server has answered.
 */
public class ResponseMessage extends Request {

	public String account;
	public String key;
	public String password;
	public boolean isRegister;
	public HtmlPage page;
	public Function onSuccess;
	public Function onError;
	public JSResponseInfoValue response;

	public ResponseMessage() {
		// Message type 139. onSuccess, onError and response stay null unless the sender sets them.
		super(139);
	}
}
