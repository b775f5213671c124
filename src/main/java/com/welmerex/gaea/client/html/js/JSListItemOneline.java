/*
 * Script wrapper for a one-line list item: each setter stores the text or flag on the LineItemView
 * cast in setView, then asks it to repaint. Text setters turn null into "" and copy the text into
 * a style value as well, so field and style agree; getters read the field and return "" for null.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.LineItemView;

/**
 * A one-line list item (listitem type="oneline") in scripts: its caption, the value shown at its
 * right and its check mark.
 */
public class JSListItemOneline extends JSElementValue {

	private static final long serialVersionUID = 4531409703019074137L;

	private LineItemView item_;

	@Override
	public String getClassName() {
		return "JSListItemOneline";
	}

	public String jsGet_objName() {
		return "listitem";
	}

	@Override
	public void setView(HtmlElement view) {
		super.setView(view);
		item_ = (LineItemView) view;
	}

	@Override
	public LineItemView getView() {
		return item_;
	}

	public String jsGet_caption() {
		return item_.titleText == null ? "" : item_.titleText;
	}

	public void jsSet_caption(String caption) {
		item_.titleText = caption == null ? "" : caption;
		// Mirrors the caption into style value 233; caption set to null stores "" in both places.
		item_.getStyle().setValue(233, item_.titleText);
		item_.requestRepaint();
	}

	public String jsGet_valueText() {
		return item_.valueText == null ? "" : item_.valueText;
	}

	public void jsSet_valueText(String text) {
		item_.valueText = text == null ? "" : text;
		// Same as caption, using style value 647 for the text shown at the right.
		item_.getStyle().setValue(647, item_.valueText);
		item_.requestRepaint();
	}

	public boolean jsGet_checked() {
		return item_.checked;
	}

	public void jsSet_checked(boolean checked) {
		// Unlike the text members, checked changes only the field and no style value.
		item_.checked = checked;
		item_.requestRepaint();
	}
}
