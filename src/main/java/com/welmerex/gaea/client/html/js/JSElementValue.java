package com.welmerex.gaea.client.html.js;

import android.content.Context;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HtmlElement;

/**
 * The members every element wrapper has, read from the element itself: id (attribute 228), name
 * (attribute 200), className (its class), value (attribute 201) and disabled.
 */
public class JSElementValue extends JSCtrlValue {

	private static final long serialVersionUID = -4533457236612530318L;

	@Override
	public String getClassName() {
		return "JSElementValue";
	}

	/**
	 * Subclasses override this with the narrower view type they cast to in setView.
	 */
	public HtmlElement getView() {
		return view_;
	}

	public String jsGet_id() {
		return view_.getStyle().getAttribute(228, "");
	}

	public String jsGet_name() {
		return view_.getStyle().getAttribute(200, "");
	}

	public String jsGet_className() {
		return view_.getTitle();
	}

	public void jsSet_className(String className) {
		view_.setTitle(className);
	}

	public String jsGet_value() {
		// A null value reads as the empty string.
		return view_.value == null ? "" : view_.value;
	}

	public void jsSet_value(String value) {
		// Null is stored as the empty string, and the repaint shows the new value.
		view_.setValue(value == null ? "" : value);
		view_.requestRepaint();
	}

	public boolean jsGet_disabled() {
		return view_.isDisabled();
	}

	public void jsSet_disabled(boolean disabled) {
		// Written straight to the field, then repainted so the change shows.
		view_.disabled = disabled;
		view_.requestRepaint();
	}

	/** The Android context new content of the element is built in: its page's, else the app's. */
	protected Context context() {
		// The window's current page comes before the element's own page, and the app context is
		// used only when neither gives a context.
		if (window_ != null && window_.currentPage != null) {
			return window_.currentPage;
		}
		HtmlPage page = view_.getPage();
		return page != null && page.getContext() != null ? page.getContext() : AppContext.getContext();
	}
}
