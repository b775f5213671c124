package com.welmerex.gaea.client.html.js;

/**
 * An index bar list (indexbar) in scripts.
 */
public class JSIndexbarValue extends JSBlockValue {

	private static final long serialVersionUID = -1380385152734009431L;

	@Override
	public String getClassName() {
		return "JSIndexbarValue";
	}

	/**
	 * The kind name indexbar; members come from JSBlockValue.
	 */
	public String jsGet_objName() {
		return "indexbar";
	}
}
