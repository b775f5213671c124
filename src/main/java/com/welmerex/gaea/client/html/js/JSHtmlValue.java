package com.welmerex.gaea.client.html.js;

/**
 * The page root (html) in scripts.
 */
public class JSHtmlValue extends JSBlockValue {

	private static final long serialVersionUID = -7767694401279300093L;

	@Override
	public String getClassName() {
		return "JSHtmlValue";
	}

	/**
	 * The kind name html, for the page root.
	 */
	public String jsGet_objName() {
		return "html";
	}
}
