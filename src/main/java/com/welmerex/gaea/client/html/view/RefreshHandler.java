/*
 * Handler that turns redraw messages from ImageElement.postRedraw into a page-level MenuEvent, or
 * stops the element's animation when its page is missing or inactive.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.html.HtmlPage;

class RefreshHandler extends Handler {
	
	final ImageElement element;

	RefreshHandler(ImageElement element) {
		super();
		this.element = element;
	}

	@Override
	public void handleMessage(Message message) {
		HtmlPage page = this.element.getPage();
		if (page != null && page.active) {
			HtmlPage page1 = this.element.getPage();
			// For an active page that is not in the background, records the refresh time and posts
			// a MenuEvent for that page, unless the current page of window 0's current stack is
			// locked, in which case nothing is posted.
			if (page1 == null || (page1.active && !page1.inBackground)) {
				HtmlElement.lastRefreshTime = System
						.currentTimeMillis();
				MenuEvent evt = new MenuEvent();
				evt.target = null;
				evt.page = page1;
				CoreWindow myWindow = (CoreWindow) CoreManager
						.getInstance().getWindow(0);

				if (myWindow != null && myWindow.getCurrentStack() != null
						&& myWindow.getCurrentStack().getCurrentPage() != null
						&& myWindow.getCurrentStack().getCurrentPage().locked) {
				} else {
					AppContext.getInstance()
							.postEvent(evt);
				}
			}
		} else {
			// A missing or inactive page stops the element's frame thread.
			this.element.stopLoading();
		}
	}
}
