package com.welmerex.gaea.client.html.js;

/**
 * A pull pane of a body (hdiv) in scripts.
 */
public class JSHdivValue extends JSBlockValue {

	private static final long serialVersionUID = 664403478984755822L;

	@Override
	public String getClassName() {
		return "JSHdivValue";
	}

	/**
	 * The kind name hdiv, for a body's pull pane.
	 */
	public String jsGet_objName() {
		return "hdiv";
	}
}
