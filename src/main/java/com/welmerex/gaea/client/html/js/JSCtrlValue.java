package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HtmlElement;

import org.mozilla.javascript.ScriptableObject;

/**
 * The base of the host objects that stand for a page element in scripts. setView binds the
 * element and its style object; setValue binds the window of the page the element is on. glob_
 * is the window of the scripts the object was handed to (JScript sets it when the object first
 * reaches a script, constructors and callers pass it on).
 */
public class JSCtrlValue extends ScriptableObject {

	private static final long serialVersionUID = 7154380640325281377L;

	public JSWindowValue glob_;
	public JSWindowValue window_;
	public JSStyleValue style;
	protected HtmlElement view_;

	public JSCtrlValue() {
	}

	@Override
	public String getClassName() {
		return "JSCtrlValue";
	}

	public void setView(HtmlElement view) {
		view_ = view;
		// Each setView makes a new style object; a script that kept the old one still points at
		// the old element.
		style = new JSStyleValue();
		style.setView(view);
	}

	/** Binds the window of the page: the page's script window, or a new one if it has none. */
	public void setValue(HtmlPage page) {
		// A null page leaves window_ and glob_ as they were.
		if (page == null) {
			return;
		}
		JScript engine = page.getJScript();
		// A new window is made when the page has no engine or the engine no window. It is not
		// stored in the page, so each such call makes another.
		window_ = engine != null && engine.getWindow() != null ? engine.getWindow() : new JSWindowValue(page);
		// Set only when unset, so a window given earlier wins over the page's.
		if (glob_ == null) {
			glob_ = window_;
		}
	}

	/** The element's style ("Style"); null before setView. */
	public Object jsGet_style() {
		return style;
	}
}
