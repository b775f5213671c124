package com.welmerex.gaea.client.html.js;

/**
 * A two-line list item (listitem type="twoline") in scripts: as a one-line item, with the detail
 * line under the caption.
 */
public class JSListItemTwoline extends JSListItemOneline {

	private static final long serialVersionUID = -7476638668926089669L;

	@Override
	public String getClassName() {
		return "JSListItemTwoline";
	}

	public String jsGet_detail() {
		return getView().detailText == null ? "" : getView().detailText;
	}

	public void jsSet_detail(String detail) {
		getView().detailText = detail == null ? "" : detail;
		// As with the caption, the detail goes to the field and to style key 259, then repaints.
		getView().getStyle().setValue(259, getView().detailText);
		getView().requestRepaint();
	}
}
