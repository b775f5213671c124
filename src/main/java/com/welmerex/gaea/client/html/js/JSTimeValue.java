package com.welmerex.gaea.client.html.js;

/**
 * A time input (tag 52, type "time") in scripts.
 */
public class JSTimeValue extends JSElementValue {

	/**
	 * Members beyond objName come from JSElementValue.
	 */
	private static final long serialVersionUID = -2173523867229340167L;

	@Override
	public String getClassName() {
		return "JSTimeValue";
	}

	public String jsGet_objName() {
		return "time";
	}
}
