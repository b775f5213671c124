package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.core.message.Request;

/**
 * Asks the window to open a page built from the markup html, as a popup when popup is set (a pop
 * menu, or the options of an element). ViewUtils fills in pageAttributes, the popup's place;
 * sourceView gets the choice back through handleEvent. enabled, itemCount, menuStyle and
 * showType are set for pop menus.
 */
public class OpenPageEvent extends Request {

	/**
	 * Markup of the page to build, not a URL.
	 */
	public String html;
	public boolean popup;
	public boolean modal;
	public boolean transparent;
	public int type;
	/**
	 * Starts as an empty Rect2 that ViewUtils fills with the popup's place.
	 */
	public Rect2 pageAttributes = new Rect2();
	/**
	 * Gets the chosen item back through its handleEvent.
	 */
	public EventTarget sourceView;
	public String targetPageId;
	public int requestCode;
	public boolean enabled;
	public int itemCount;
	public String menuStyle;
	public int showType;

	public OpenPageEvent() {
		super(223);
	}
}
