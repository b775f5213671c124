/*
 * Script wrapper for a marquee whose view is kept as a ChildRefresher, cast in setView; running
 * reads the view's running field and stop calls its stop method.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.ChildRefresher;
import com.welmerex.gaea.client.html.view.HtmlElement;

/**
 * A marquee (marquee) in scripts: stop() stops its scrolling text; running tells whether it scrolls.
 */
public class JSMarqueeValue extends JSElementValue {

	private static final long serialVersionUID = 4214420807046847242L;

	private ChildRefresher marquee_;

	@Override
	public String getClassName() {
		return "JSMarqueeValue";
	}

	public String jsGet_objName() {
		return "marquee";
	}

	@Override
	public void setView(HtmlElement view) {
		super.setView(view);
		// A view that is not a ChildRefresher makes setView throw ClassCastException.
		marquee_ = (ChildRefresher) view;
	}

	@Override
	public ChildRefresher getView() {
		return marquee_;
	}

	public boolean jsGet_running() {
		return marquee_.running;
	}

	public void jsFunction_stop() {
		marquee_.stop();
	}
}
