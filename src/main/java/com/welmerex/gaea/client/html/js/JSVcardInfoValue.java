package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * An entry of a contact that has a kind: a phone number (JSVcardPhoneInfoValue) or an e-mail
 * address (JSVcardEmailInfoValue), with its kind (type) and the number or address (value).
 */
public abstract class JSVcardInfoValue extends ScriptableObject {

	private static final long serialVersionUID = -6140322718465520431L;

	/**
	 * type is the kind as text, with its codes listed by each subclass. Neither field is checked.
	 */
	private String type;
	private String value;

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
