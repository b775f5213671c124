package com.welmerex.gaea.client.html.js;

/**
 * A button (input type="button"/"submit"/"reset", or button) in scripts: value is its label.
 */
public class JSButtonValue extends JSElementValue {

	private static final long serialVersionUID = 2994720813558846039L;

	@Override
	public String getClassName() {
		return "JSButtonValue";
	}

	/**
	 * The kind of element scripts read from objName.
	 */
	public String jsGet_objName() {
		return "button";
	}
}
