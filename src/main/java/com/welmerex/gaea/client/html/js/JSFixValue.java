/*
 * Wraps a fix element for scripts, adding only its class name and object name to JSBlockValue.
 */
package com.welmerex.gaea.client.html.js;

/**
 * A positioned container (fix) in scripts.
 */
public class JSFixValue extends JSBlockValue {

	private static final long serialVersionUID = -746628030258578772L;

	@Override
	public String getClassName() {
		return "JSFixValue";
	}

	public String jsGet_objName() {
		return "fix";
	}
}
