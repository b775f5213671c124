package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.HtmlElement;

/**
 * A div in scripts: innerHTML, and append(html, pos) that adds content at the start (pos 1) or
 * the end.
 */
public class JSDivValue extends JSBlockValue {

	private static final long serialVersionUID = 1279182766435697539L;

	private DivView div_;

	@Override
	public String getClassName() {
		return "JSDivValue";
	}

	public String jsGet_objName() {
		return "div";
	}

	@Override
	public void setView(HtmlElement view) {
		super.setView(view);
		// A view of any other type fails here with ClassCastException.
		div_ = (DivView) view;
	}

	@Override
	public DivView getView() {
		return div_;
	}

	public boolean jsFunction_append(Object[] args) {
		String html = JSUtil.getParamString(args, 0);
		Integer pos = JSUtil.getParamInteger(args, 1);
		// A missing html appends nothing and returns false. A missing pos passes 0, so the content
		// goes at the end.
		return html != null && div_.appendHtml(html, pos == null ? 0 : pos.intValue());
	}
}
