package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.ScrollableView;

/**
 * A scroll box (scroll) in scripts: append(html, pos) adds content at the start (pos 1) or the
 * end, scrollTo(y) scrolls to an offset.
 */
public class JSScrollValue extends JSBlockValue {

	private static final long serialVersionUID = -300544187282452691L;

	private ScrollableView scroll_;

	@Override
	public String getClassName() {
		return "JSScrollValue";
	}

	public String jsGet_objName() {
		return "scroll";
	}

	@Override
	public void setView(HtmlElement view) {
		super.setView(view);
		// Subclasses call this through super.setView, so their views must also be ScrollableView.
		scroll_ = (ScrollableView) view;
	}

	@Override
	public ScrollableView getView() {
		return scroll_;
	}

	public boolean jsFunction_append(Object[] args) {
		String html = JSUtil.getParamString(args, 0);
		Integer pos = JSUtil.getParamInteger(args, 1);
		// A missing pos becomes 0, so the content goes at the end; only 1 puts it at the start.
		// Without html, the call returns false.
		return html != null && scroll_.insertHtml(html, pos == null ? 0 : pos.intValue());
	}

	public boolean jsFunction_scrollTo(Object[] args) {
		Integer y = JSUtil.getParamInteger(args, 0);
		// Without a y, the call returns false and nothing scrolls.
		return y != null && scroll_.scrollTo(y.intValue());
	}
}
