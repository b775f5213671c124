package com.welmerex.gaea.client.html.js;

/**
 * A date input (tag 52, type "date") in scripts.
 */
public class JSDateViewValue extends JSElementValue {

	private static final long serialVersionUID = -3461005733469027472L;

	@Override
	public String getClassName() {
		return "JSDateViewValue";
	}

	public String jsGet_objName() {
		return "date";
	}
}
