package com.welmerex.gaea.client.html.js;

/**
 * A text or password input (input type="text"/"password") in scripts.
 */
public class JSInputTextValue extends JSElementValue {

	private static final long serialVersionUID = -136805169105849016L;

	@Override
	public String getClassName() {
		return "JSInputTextValue";
	}

	/**
	 * The kind name is text for password inputs too.
	 */
	public String jsGet_objName() {
		return "text";
	}
}
