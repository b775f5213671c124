package com.welmerex.gaea.client.html.js;

/**
 * A hidden field (input type="hidden") in scripts: value is what it sends with its form.
 */
public class JSHiddenValue extends JSElementValue {

	private static final long serialVersionUID = -4334744806772160919L;

	@Override
	public String getClassName() {
		return "JSHiddenValue";
	}

	/**
	 * The kind name hidden; value comes from JSElementValue.
	 */
	public String jsGet_objName() {
		return "hidden";
	}
}
