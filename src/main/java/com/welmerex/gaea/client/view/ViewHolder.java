package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.html.HtmlPage;

/**
 * An entry of one of the window's view lists (CoreWindow.nativeViews, htmlViews, mapViews): the
 * element that shows a native, web or map view, and the page it was registered for.
 */
public class ViewHolder {

	// an HtmlElement; readers test it against the kinds of view they handle
	public Object view;
	public HtmlPage page;

	// the page bar's entry: the htmlview shown as the page bar (attribute pagebar), null when none
	private static final ViewHolder pageBar = new ViewHolder(null, null);

	public ViewHolder(Object view, HtmlPage page) {
		this.view = view;
		this.page = page;
	}

	/** The page bar's entry. */
	public static ViewHolder getInstance() {
		return pageBar;
	}
}
