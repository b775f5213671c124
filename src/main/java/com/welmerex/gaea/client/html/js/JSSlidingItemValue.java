package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.PhotoUploadView;

/**
 * An item of a sliding container in scripts: index is its place among the items.
 */
public class JSSlidingItemValue extends JSBlockValue {

	private static final long serialVersionUID = -3331100424863112175L;

	private PhotoUploadView item_;

	@Override
	public String getClassName() {
		return "JSSlidingItemValue";
	}

	public String jsGet_objName() {
		return "slidingitem";
	}

	@Override
	public void setView(HtmlElement view) {
		super.setView(view);
		// The item view must be a PhotoUploadView, not a PhotoUploadView2; any other view throws
		// ClassCastException.
		item_ = (PhotoUploadView) view;
	}

	@Override
	public PhotoUploadView getView() {
		return item_;
	}

	public int jsGet_index() {
		// index is read-only for scripts.
		return item_.getIndex();
	}
}
