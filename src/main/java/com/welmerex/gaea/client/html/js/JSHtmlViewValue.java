package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.HtmlView;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/**
 * An htmlview element as page scripts see it. The element hands it to the script function a web
 * page calls through the bridge; the script answers that call with bridgeReturnStr(callId, text)
 * and notifies the web page with bridgeNotify(parameters).
 */
public class JSHtmlViewValue extends ScriptableObject {

	private static final long serialVersionUID = -5203986518140652731L;

	private HtmlView view;

	@Override
	public String getClassName() {
		return "JSHtmlViewValue";
	}

	public void setView(HtmlElement view) {
		// A view that is not an HtmlView fails here with ClassCastException.
		this.view = (HtmlView) view;
	}

	public void jsFunction_bridgeReturnStr(Object[] args) {
		// Needs both callId and text; a call with fewer arguments does nothing.
		if (args.length > 1) {
			// The id arrives as a JS number and the cast truncates it toward zero, for example
			// 12.7 gives 12.
			view.onBridgeReturn((long) Context.toNumber(args[0]), Context.toString(args[1]));
		}
	}

	public void jsFunction_bridgeNotify(Object[] args) {
		if (args.length > 0) {
			view.notifyBridge(Context.toString(args[0]));
		}
	}
}
