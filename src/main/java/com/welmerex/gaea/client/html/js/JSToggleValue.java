/*
 * Wraps a RadioElement for scripts. setView casts the element into toggle_, and checked and
 * groupName read that element's fields directly.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.RadioElement;

/**
 * A toggle (toggle) in scripts: checked, the group it is chosen in (groupName) and value.
 */
public class JSToggleValue extends JSElementValue {

	private static final long serialVersionUID = 2795651248782876254L;

	private RadioElement toggle_;

	@Override
	public String getClassName() {
		return "JSToggleValue";
	}

	public String jsGet_objName() {
		return "toggle";
	}

	@Override
	public void setView(HtmlElement view) {
		super.setView(view);
		toggle_ = (RadioElement) view;
	}

	@Override
	public RadioElement getView() {
		return toggle_;
	}

	public boolean jsGet_checked() {
		return toggle_.checked;
	}

	public void jsSet_checked(boolean checked) {
		toggle_.checked = checked;
		// Called after the assignment, so the element refreshes from the new checked value.
		toggle_.refreshState();
	}

	public String jsGet_groupName() {
		return toggle_.groupName;
	}
}
