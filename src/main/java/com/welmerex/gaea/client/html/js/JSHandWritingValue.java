package com.welmerex.gaea.client.html.js;

/**
 * A handwriting field (handwriting) in scripts.
 */
public class JSHandWritingValue extends JSElementValue {

	private static final long serialVersionUID = 7120954893853767630L;

	@Override
	public String getClassName() {
		return "JSHandWritingValue";
	}

	public String jsGet_objName() {
		return "handwriting";
	}
}
