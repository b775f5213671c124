package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/** A kind of push a script can choose ("http", "tcp") and its parameter. */
public class JSPushTypeInfoValue extends ScriptableObject {

	private static final long serialVersionUID = -2817455093720356148L;

	/**
	 * Java code sets both fields. Scripts read them but cannot change them.
	 */
	public String type;
	public String parameter;

	@Override
	public String getClassName() {
		return "JSPushTypeInfoValue";
	}

	public String jsGet_type() {
		return type;
	}

	public String jsGet_parameter() {
		return parameter;
	}
}
