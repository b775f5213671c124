package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * An element that shows fetched file content (DownloadManager.currentView): when a fetch for its
 * page answers, it is reloaded, which repaints it on the UI thread.
 */
public class ContentView extends HtmlElement {

	public ContentView(HtmlNode node) {
		super(node);
	}

	public void reload() {
		// The work is posted, so the repaint runs on the UI thread whatever thread calls reload.
		ViewUtils.uiHandler.post(new CallbackRunnable(this));
	}
}
