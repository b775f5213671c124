package com.welmerex.gaea.client.core.event;

/**
 * The finger is lifted at (x, y), as the page container passes it to its sub-pages.
 */
public class TouchUpEvent extends TouchEvent {

	public TouchUpEvent() {
		// Type 203. It carries the same release as a plain TouchEvent (200), in the form sub-pages
		// receive.
		super(203);
	}
}
