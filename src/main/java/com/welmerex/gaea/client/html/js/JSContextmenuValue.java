package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.PopMenuView;

/**
 * A context menu (contextmenu) in scripts: show() and hide() open and close it; title and the
 * index of the chosen item.
 */
public class JSContextmenuValue extends JSElementValue {

	private static final long serialVersionUID = 2207893436684529501L;

	private PopMenuView menu_;

	@Override
	public String getClassName() {
		return "JSContextmenuValue";
	}

	public String jsGet_objName() {
		return "contextmenu";
	}

	@Override
	public void setView(HtmlElement view) {
		super.setView(view);
		// The view must be a PopMenuView, or this cast throws.
		menu_ = (PopMenuView) view;
	}

	@Override
	public PopMenuView getView() {
		return menu_;
	}

	public String jsGet_title() {
		// A null title reads as "".
		return menu_.title == null ? "" : menu_.title;
	}

	public int jsGet_selectedIndex() {
		return menu_.selectedIndex;
	}

	public void jsFunction_show() {
		menu_.show();
	}

	public void jsFunction_hide() {
		menu_.hide();
	}
}
