package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.HtmlElement;

/**
 * The wrapper of an element that holds other elements (a BlockView): innerHTML reads its markup
 * and replaces its content.
 */
public class JSBlockValue extends JSElementValue {

	private static final long serialVersionUID = 2212968513470357651L;

	protected BlockView block_;

	@Override
	public String getClassName() {
		return "JSBlockValue";
	}

	@Override
	public void setView(HtmlElement view) {
		super.setView(view);
		// The view must be a BlockView, or this cast throws; block_ stays null before setView.
		block_ = (BlockView) view;
	}

	public String jsGet_innerHTML() {
		// The block's markup as text.
		return block_.getInnerHtml();
	}

	public void jsSet_innerHTML(String html) {
		// Replaces the block's content with the given markup.
		block_.setInnerHtml2(html, context());
	}
}
