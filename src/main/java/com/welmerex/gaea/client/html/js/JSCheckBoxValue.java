package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.CheckBoxView;
import com.welmerex.gaea.client.html.view.HtmlElement;

/**
 * A check box (input type="checkbox") in scripts: checked, and value, sent with its form when checked.
 */
public class JSCheckBoxValue extends JSElementValue {

	private static final long serialVersionUID = -2419485196769984269L;

	private CheckBoxView box_;

	@Override
	public String getClassName() {
		return "JSCheckBoxValue";
	}

	public String jsGet_objName() {
		return "checkbox";
	}

	@Override
	public void setView(HtmlElement view) {
		super.setView(view);
		// The view must be a CheckBoxView, or this cast throws.
		box_ = (CheckBoxView) view;
	}

	@Override
	public CheckBoxView getView() {
		// Narrowed return type, so callers need no cast.
		return box_;
	}

	public boolean jsGet_checked() {
		return box_.checked;
	}

	public void jsSet_checked(boolean checked) {
		// Goes through setChecked rather than writing checked directly.
		box_.setChecked(checked);
	}
}
