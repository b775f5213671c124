/*
 * Script wrapper over a RefreshHeader view. setView stores the cast view, and the other members
 * forward to it, with disabled mapped onto the view's hidden flag and id onto its name. setView
 * must run before the forwarding calls, because they dereference dragRefresh.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.RefreshHeader;
import com.welmerex.gaea.client.html.view.HtmlElement;

public class JSDragRefreshValue extends JSCtrlValue {

	private static final long serialVersionUID = -6737448892369068828L;
	private RefreshHeader dragRefresh;

	@Override
	public String getClassName() {
		return "JSDragRefreshValue";
	}
	
	// 设置
	public void jsFunction_setDisplay() {
		dragRefresh.setDisplay();
	}

	public boolean jsGet_disabled() {
		return dragRefresh.isHidden();
	}

	public String jsGet_id() {
		return dragRefresh.name;
	}

	public String jsGet_objName() {
		return "dragrefresh";
	}

	public void jsSet_disabled(boolean _hidden) {
		dragRefresh.setHidden(_hidden);
	}

	@Override
	public void setView(HtmlElement _view) {
		super.setView(_view);
		dragRefresh = (RefreshHeader) _view;
	}

}
