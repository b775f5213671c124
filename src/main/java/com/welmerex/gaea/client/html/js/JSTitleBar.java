/*
 * Gives scripts the name "titlebar" and the class name JSTitleBar; everything else comes from
 * JSElementValue.
 */
package com.welmerex.gaea.client.html.js;

/**
 * A title bar (titlebar) in scripts.
 */
public class JSTitleBar extends JSElementValue {

	private static final long serialVersionUID = 4214420807046847242L;

	@Override
	public String getClassName() {
		return "JSTitleBar";
	}

	public String jsGet_objName() {
		return "titlebar";
	}
}
