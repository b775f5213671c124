/*
 * Wraps a fileset element for scripts, adding only its class name and object name to
 * JSElementValue.
 */
package com.welmerex.gaea.client.html.js;

/**
 * A file set (fileset) in scripts.
 */
public class JSFileSetValue extends JSElementValue {

	private static final long serialVersionUID = -3885474537133895177L;

	@Override
	public String getClassName() {
		return "JSFileSetValue";
	}

	public String jsGet_objName() {
		return "fileset";
	}
}
