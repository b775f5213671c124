package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * An image item of a fix container: it is laid out at its own maximum width, and its load and
 * reload threads (LoadThread, ReloadThread) mark it as flinging and ask for a redraw of the
 * scrolled page.
 */
public class ImageItemView extends HtmlElement {

	// set while the item is moving after a fling; the threads set it before the redraw
	public boolean flinging;

	public ImageItemView(HtmlNode node) {
		super(node);
	}

	/**
	 * Asks for a repaint of the page from any thread: the repaint is posted to the UI thread.
	 */
	public void postScrollRedraw() {
		// Goes through the app's event queue instead of repainting here, so LoadThread and
		// ReloadThread may call it off the UI thread.
		MenuEvent evt = new MenuEvent();
		evt.target = this;
		evt.page = getPage();
		AppContext.getInstance().postEvent(evt);
	}
}
