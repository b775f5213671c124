package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.a.InputEvent;

/**
 * Asks the element under (x, y) whether it takes a sideways drag that has just started, before
 * the page is dragged instead.
 */
public class DragCheckEvent extends InputEvent {

	public int x;
	public int y;
	/**
	 * The sideways direction the drag started in: true for rightward.
	 */
	public boolean movingRight;

	public DragCheckEvent() {
		// Receivers tell this check apart from other input events by type 204.
		super(204);
	}
}
