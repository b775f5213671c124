package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * A phone number of a contact: its kind (type, "0" custom, "1" home, "2" mobile, "3" work,
 * "4" work fax, "5" home fax, "6" pager, "7" other) and the number (value).
 */
public class JSVcardPhoneInfoValue extends ScriptableObject {

	private static final long serialVersionUID = -6140322718465520431L;

	private String type;
	private String value;

	public JSVcardPhoneInfoValue() {
	}

	public JSVcardPhoneInfoValue(JSWindowValue glob, Object[] args) {
	}

	@Override
	public String getClassName() {
		return "JSVcardPhoneInfoValue";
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
