package com.welmerex.gaea.client.html.js;

/**
 * A floating dialog panel (dialog) in scripts.
 */
public class JSDialogValue extends JSBlockValue {

	private static final long serialVersionUID = -8721298402567411723L;

	@Override
	public String getClassName() {
		return "JSDialogValue";
	}

	/**
	 * The kind name dialog; every other member comes from JSBlockValue.
	 */
	public String jsGet_objName() {
		return "dialog";
	}
}
