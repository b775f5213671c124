/*
 * Gives scripts the name "tree" and the class name JSTreeValue; everything else comes from
 * JSElementValue.
 */
package com.welmerex.gaea.client.html.js;

/**
 * A tree (tree) in scripts.
 */
public class JSTreeValue extends JSElementValue {

	private static final long serialVersionUID = -8389470747007223376L;

	@Override
	public String getClassName() {
		return "JSTreeValue";
	}

	public String jsGet_objName() {
		return "tree";
	}
}
