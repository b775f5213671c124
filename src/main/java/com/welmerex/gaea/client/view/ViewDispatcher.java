package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.MessageEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;

/**
 * Hands a window-wide message (a MessageEvent: stop the timers of a kill level) to every element
 * of the page in front, and of the part a frame page shows. While the elements take it, the mode
 * the elements read (HtmlElement.getViewMode) is the message's code; it is 0 otherwise.
 */
public class ViewDispatcher {

	private static ViewDispatcher instance;

	private int mode;

	public static synchronized ViewDispatcher getInstance() {
		if (instance == null) {
			instance = new ViewDispatcher();
		}
		return instance;
	}

	public void dispatch(MessageEvent message) {
		HtmlPage page = ViewUtils.getCurrentPage();
		if (page == null) {
			return;
		}
		// The code is set before any element runs, so getViewMode reads it inside onMessage. The
		// finally block puts 0 back even if an element throws.
		mode = message.code;
		try {
			send(page, message);
			// A frame page shows another page, whose elements get the message too. This is skipped
			// when that page is the frame itself, so no element gets it twice.
			if (page.getCurrentPage() != page) {
				send(page.getCurrentPage(), message);
			}
		} finally {
			mode = 0;
		}
	}

	public int getMode() {
		return mode;
	}

	private void send(HtmlPage page, MessageEvent message) {
		ArrayList elements = page.flatElements;
		// A page with no flat element list gets nothing.
		for (int i = 0; elements != null && i < elements.size(); i++) {
			((HtmlElement) elements.get(i)).onMessage(message, AppContext.getContext());
		}
	}
}
