package com.welmerex.gaea.client.html.js;

/**
 * A phone number of a contact: its kind (type, "0" custom, "1" home, "2" mobile, "3" work,
 * "4" work fax, "5" home fax, "6" pager, "7" other) and the number (value).
 */
public class JSVcardPhoneInfoValue extends JSVcardInfoValue {

	public JSVcardPhoneInfoValue() {
	}

	/**
	 * This is the constructor a script calls. Its arguments are ignored, so type and value start
	 * null.
	 */
	public JSVcardPhoneInfoValue(JSWindowValue glob, Object[] args) {
	}

	@Override
	public String getClassName() {
		return "JSVcardPhoneInfoValue";
	}
}
