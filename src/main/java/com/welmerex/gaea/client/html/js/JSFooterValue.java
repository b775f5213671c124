/*
 * Wraps a footer element for scripts, adding only its class name and object name to JSBlockValue.
 */
package com.welmerex.gaea.client.html.js;

/**
 * The page footer (footer) in scripts.
 */
public class JSFooterValue extends JSBlockValue {

	private static final long serialVersionUID = 2777749897294735394L;

	@Override
	public String getClassName() {
		return "JSFooterValue";
	}

	public String jsGet_objName() {
		return "footer";
	}
}
