package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/** A key and value a script passes on, e.g. to the app it opens (JSUtil.openApp). */
public class JSParameterInfo extends ScriptableObject {

	private static final long serialVersionUID = 6619243089173420456L;

	/**
	 * Both fields start null and can be set from Java or from a script.
	 */
	public String key;
	public String value;

	public JSParameterInfo() {
	}

	/**
	 * This is the constructor a script calls. Its arguments are ignored, so key and value stay
	 * null until set.
	 */
	public JSParameterInfo(JSWindowValue glob, Object[] args) {
	}

	@Override
	public String getClassName() {
		return "JSParameterInfo";
	}

	public String jsGet_key() {
		return key;
	}

	public void jsSet_key(String key) {
		this.key = key;
	}

	public String jsGet_value() {
		return value;
	}

	public void jsSet_value(String value) {
		this.value = value;
	}
}
