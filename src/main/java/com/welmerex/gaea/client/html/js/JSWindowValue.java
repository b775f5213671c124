package com.welmerex.gaea.client.html.js;

import android.content.Context;

import com.welmerex.gaea.client.html.HtmlPage;

import org.mozilla.javascript.ScriptableObject;

/**
 * The window of a page: the global object of the page's scripts (JScript) and the window
 * host objects are made for.
 */
public class JSWindowValue extends ScriptableObject {

	private static final long serialVersionUID = 3410825734619108527L;

	public HtmlPage page_;
	// the Android context the page is shown in
	public Context currentPage;

	public JSWindowValue(HtmlPage page) {
		page_ = page;
		// A window made without a page has no Android context.
		currentPage = page != null ? page.getContext() : null;
	}

	@Override
	public String getClassName() {
		return "Window";
	}

	/**
	 * This gives the same page as page_.
	 */
	public HtmlPage getPageWindow() {
		return page_;
	}
}
