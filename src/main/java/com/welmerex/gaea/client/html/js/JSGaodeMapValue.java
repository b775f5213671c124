package com.welmerex.gaea.client.html.js;

/**
 * An AMap (Gaode) map element (AmapElement) in scripts: its style, id and name.
 */
public class JSGaodeMapValue extends JSCtrlValue {

	private static final long serialVersionUID = 1894526300431752061L;

	@Override
	public String getClassName() {
		return "JSGaodeMapValue";
	}

	public String jsGet_objName() {
		return "gaodemap";
	}

	/**
	 * Both id and name read null while no view is attached.
	 */
	public String jsGet_id() {
		return view_ == null ? null : view_.getName();
	}

	public String jsGet_name() {
		return view_ == null ? null : view_.getElementId();
	}
}
