package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.conn.ConnectManager2;

/**
 * A script's direct ajax: an Ajax whose request goes to its URL itself, not through the
 * gateway's proxy (ConnectManager2.sendDirectAjax); its success and fail functions may be given
 * by name.
 */
public class JSDirectAjaxValue extends JSAjaxValue {
	private static final long serialVersionUID = 1L;

	/**
	 * A no-argument constructor, as ScriptableObject.defineClass needs for the prototype.
	 */
	public JSDirectAjaxValue() {
	}

	/**
	 * Passes the window and the script's arguments on to JSAjaxValue unchanged.
	 */
	public JSDirectAjaxValue(JSWindowValue glob, Object[] args) {
		super(glob, args);
	}

	@Override
	public String getClassName() {
		// Also the name scripts construct it by, as in new DirectAjax(...).
		return "DirectAjax";
	}

	@Override
	public void jsFunction_send() {
		ConnectManager2.getInstance(3).sendDirectAjax(this);
	}
}
