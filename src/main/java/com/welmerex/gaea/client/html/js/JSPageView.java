package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.BlockView;

/**
 * A page of a sliding container (page), or a list item of another type, in scripts: innerHTML of a
 * page replaces its content.
 */
public class JSPageView extends JSElementValue {

	private static final long serialVersionUID = -4520241682985948759L;

	@Override
	public String getClassName() {
		return "JSPageView";
	}

	public String jsGet_objName() {
		return "page";
	}

	public String jsGet_innerHTML() {
		// Only a BlockView has content. Any other view reads as "" and ignores writes.
		return view_ instanceof BlockView ? ((BlockView) view_).getInnerHtml() : "";
	}

	public void jsSet_innerHTML(String html) {
		if (view_ instanceof BlockView) {
			((BlockView) view_).setInnerHtml2(html, context());
		}
	}
}
