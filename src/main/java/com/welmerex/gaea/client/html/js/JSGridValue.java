package com.welmerex.gaea.client.html.js;

/**
 * A grid of cells (grid) in scripts.
 */
public class JSGridValue extends JSBlockValue {

	private static final long serialVersionUID = 9056791022324338794L;

	@Override
	public String getClassName() {
		return "JSGridValue";
	}

	/**
	 * The kind name grid; members come from JSBlockValue.
	 */
	public String jsGet_objName() {
		return "grid";
	}
}
