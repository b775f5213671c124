/*
 * Adds only the script name "select" and the class name to JSElementValue; everything else comes
 * from that base class.
 */
package com.welmerex.gaea.client.html.js;

/**
 * A select box (select) in scripts.
 */
public class JSSelectValue extends JSElementValue {

	private static final long serialVersionUID = -2419485196769984269L;

	@Override
	public String getClassName() {
		return "JSSelectValue";
	}

	public String jsGet_objName() {
		return "select";
	}
}
