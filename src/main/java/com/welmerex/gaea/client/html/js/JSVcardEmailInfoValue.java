package com.welmerex.gaea.client.html.js;

/**
 * An e-mail address of a contact: its kind (type, "0" custom, "1" home, "2" work, "3" other)
 * and the address (value).
 */
public class JSVcardEmailInfoValue extends JSVcardInfoValue {

	public JSVcardEmailInfoValue() {
	}

	/**
	 * This is the constructor a script calls. Its arguments are ignored, so type and value start
	 * null.
	 */
	public JSVcardEmailInfoValue(JSWindowValue glob, Object[] args) {
	}

	@Override
	public String getClassName() {
		return "JSVcardEmailInfoValue";
	}
}
