package com.welmerex.gaea.client.html.js;

/**
 * The page body (body) in scripts.
 */
public class JSBodyValue extends JSScrollValue {

	private static final long serialVersionUID = -7476638668926089669L;

	@Override
	public String getClassName() {
		return "JSBodyValue";
	}

	/**
	 * The kind of element scripts read from objName.
	 */
	public String jsGet_objName() {
		return "body";
	}
}
