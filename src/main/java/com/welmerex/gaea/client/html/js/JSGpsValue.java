package com.welmerex.gaea.client.html.js;

/**
 * A GPS element (gps) in scripts. It stands for no view: the position is read through the util
 * object.
 */
public class JSGpsValue extends JSCtrlValue {

	private static final long serialVersionUID = 1984512620314407362L;

	@Override
	public String getClassName() {
		return "JSGpsValue";
	}

	/**
	 * Only the kind name is added; nothing here reaches a view.
	 */
	public String jsGet_objName() {
		return "gps";
	}
}
