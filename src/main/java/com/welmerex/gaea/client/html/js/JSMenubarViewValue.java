package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.PageView;

/**
 * A menu bar (menubar) in scripts: its items as markup (innerHTML, append(html, index)), the
 * selected item, and click(index) that runs an item.
 */
public class JSMenubarViewValue extends JSElementValue {

	/**
	 * The setView cast below throws ClassCastException for any view that is not a PageView, and
	 * menubar_ stays null until setView runs.
	 */
	private static final long serialVersionUID = -136805169105849016L;

	private PageView menubar_;

	@Override
	public String getClassName() {
		return "JSMenubarViewValue";
	}

	public String jsGet_objName() {
		return "menubar";
	}

	@Override
	public void setView(HtmlElement view) {
		super.setView(view);
		menubar_ = (PageView) view;
	}

	@Override
	public PageView getView() {
		return menubar_;
	}

	public String jsGet_innerHTML() {
		return menubar_.toMenuHtml();
	}

	public void jsSet_innerHTML(String html) {
		menubar_.setMenuHtml(html);
	}

	/** Inserts the items of html before the item at index; past the end they are appended. */
	public boolean jsFunction_append(Object[] args) {
		String html = JSUtil.getParamString(args, 0);
		Integer index = JSUtil.getParamInteger(args, 1);
		// A missing html returns false and leaves the bar unchanged. A missing index is passed on
		// as -1.
		return html != null && menubar_.setMenuHtmlAt(html, index == null ? -1 : index.intValue());
	}

	public int jsGet_selectedIndex() {
		return menubar_.selectedIndex;
	}

	public void jsSet_selectedIndex(int index) {
		menubar_.setSelectedIndex(index);
		// A repaint is requested after the change so that the bar shows the new selection.
		menubar_.requestRepaint();
	}

	public void jsFunction_click(Object[] args) {
		Integer index = JSUtil.getParamInteger(args, 0);
		// Without an index, no item is clicked.
		if (index != null) {
			menubar_.clickItem(index.intValue());
		}
	}
}
