package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/** A server reply as a script callback gets it: the status and the text. */
public class JSResponseInfoValue extends ScriptableObject {

	private static final long serialVersionUID = 4630981137602113385L;

	/**
	 * Java code fills these fields before the callback runs. Scripts only read them.
	 */
	public int status;
	public String responseText;

	@Override
	public String getClassName() {
		return "JSResponseInfoValue";
	}

	public int jsGet_status() {
		return status;
	}

	public String jsGet_responseText() {
		return responseText;
	}
}
