/*
 * Gives scripts the name "textarea" and the class name JSTextAreaValue; everything else is
 * inherited from JSElementValue.
 */
package com.welmerex.gaea.client.html.js;

/**
 * A text area (textarea) in scripts.
 */
public class JSTextAreaValue extends JSElementValue {

	private static final long serialVersionUID = -300544187282452691L;

	@Override
	public String getClassName() {
		return "JSTextAreaValue";
	}

	public String jsGet_objName() {
		return "textarea";
	}
}
