package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.html.HtmlPage;

/**
 * How one tab of a tab bar is drawn (ElementState.style): the text of its tip badge.
 */
public class DrawStyle {

	public String tipText = "";

	/** Sets the badge text; page, when given, is repainted to show it. */
	public void setTipText(String text, HtmlPage page) {
		// Null becomes empty, so tipText is never null.
		tipText = text == null ? "" : text;
		if (page != null) {
			// The MenuEvent asks for the page's repaint; without a page only the text changes.
			MenuEvent evt = new MenuEvent();
			evt.page = page;
			AppContext.getInstance().postEvent(evt);
		}
	}
}
