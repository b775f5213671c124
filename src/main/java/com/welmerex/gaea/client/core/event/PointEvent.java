package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.a.InputEvent;

/**
 * A point (x, y) on the page that the page container hands to the sub-page under it.
 */
public class PointEvent extends InputEvent {

	public int x;
	public int y;

	public PointEvent() {
		// Type 209. The page container picks the sub-page from this point.
		super(209);
	}
}
