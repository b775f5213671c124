package com.welmerex.gaea.client.html.js;

/**
 * A handwriting field (handwriting) in scripts: a hand signature whose editor is a screen of its
 * own, with the same members.
 */
public class JSHandWritingValue extends JSHandSignValue {

	private static final long serialVersionUID = 7120954893853767630L;

	@Override
	public String getClassName() {
		return "JSHandWritingValue";
	}

	/**
	 * Only the kind name differs; every member comes from JSHandSignValue.
	 */
	public String jsGet_objName() {
		return "handwriting";
	}
}
