package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * A row of a pop menu's popup page (HtmlElement.buildMenuHtml writes <menuitem caption=".."
 * onclick=".."/>): a list cell with the item's caption. A tap closes the menu and opens the item's
 * onclick link, which the popup page hands on to the page of the element that opened the menu
 * (HtmlPage.openLink).
 */
public class MenuItemView extends LineItemView {

	public MenuItemView(HtmlNode node) {
		super(node);
		// the cell's link (href) is the item's onclick
		getStyle().put(216, getStyle().getString(219, ""));
	}

	@Override
	public boolean openMainAction() {
		// The super call opens the link first; the menu then closes.
		super.openMainAction();
		// A hidden or disabled item leaves the menu open, yet the tap still counts as handled.
		if (!hidden && !disabled) {
			ClosePageEvent close = new ClosePageEvent();
			close.page = getPage();
			CoreManager.getInstance().dispatch(0, close, getPage().getContext());
		}
		return true;
	}
}
