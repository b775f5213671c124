package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.html.view.HtmlElement;

/**
 * Asks a scroll box to scroll. mode 1: to direction, or to the offset distance when direction is
 * null; mode 2: by distance from where it is; mode 0: until the element target (or the one with
 * the id targetId) is in view.
 */
public class ScrollEvent extends Request {

	/**
	 * 0, 1 or 2, and each mode reads different fields: mode 0 reads target or targetId, mode 1
	 * direction or distance, mode 2 distance.
	 */
	public int mode;
	public ScrollDirection direction;
	/**
	 * In mode 1 an offset to scroll to, in mode 2 an amount to scroll by.
	 */
	public int distance;
	public HtmlElement target;
	/**
	 * The element is found by this id when target is not given.
	 */
	public String targetId;

	public ScrollEvent() {
		super(216);
	}
}
