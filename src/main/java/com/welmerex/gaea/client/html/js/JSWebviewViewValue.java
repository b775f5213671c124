package com.welmerex.gaea.client.html.js;

/**
 * A web view element (webview) in scripts.
 */
public class JSWebviewViewValue extends JSElementValue {

	private static final long serialVersionUID = 6149129422339974496L;

	@Override
	public String getClassName() {
		return "JSWebviewViewValue";
	}

	public String jsGet_objName() {
		return "webview";
	}
}
