package com.welmerex.gaea.client.html.js;

/**
 * An extended select box (eselect) in scripts.
 */
public class JSESelectValue extends JSElementValue {

	private static final long serialVersionUID = 2795651248782876254L;

	@Override
	public String getClassName() {
		return "JSESelectValue";
	}

	/**
	 * The kind name eselect, for the extended select box.
	 */
	public String jsGet_objName() {
		return "eselect";
	}
}
