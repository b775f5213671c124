package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * An e-mail address of a contact: its kind (type, "0" custom, "1" home, "2" work, "3" other)
 * and the address (value).
 */
public class JSVcardEmailInfoValue extends ScriptableObject {

	private static final long serialVersionUID = 5528409934371263709L;

	private String type;
	private String value;

	public JSVcardEmailInfoValue() {
	}

	public JSVcardEmailInfoValue(JSWindowValue glob, Object[] args) {
	}

	@Override
	public String getClassName() {
		return "JSVcardEmailInfoValue";
	}

	public String jsGet_type() {
		return type;
	}

	public void jsSet_type(String type) {
		this.type = type;
	}

	public String jsGet_value() {
		return value;
	}

	public void jsSet_value(String value) {
		this.value = value;
	}
}
