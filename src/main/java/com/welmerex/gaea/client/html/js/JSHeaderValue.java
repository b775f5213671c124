/*
 * Wraps a header element for scripts, adding only its class name and object name to JSBlockValue.
 */
package com.welmerex.gaea.client.html.js;

/**
 * The page header (header) in scripts.
 */
public class JSHeaderValue extends JSBlockValue {

	private static final long serialVersionUID = -2198612155940592831L;

	@Override
	public String getClassName() {
		return "JSHeaderValue";
	}

	public String jsGet_objName() {
		return "header";
	}
}
