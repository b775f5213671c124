package com.welmerex.gaea.client.core.event;

/**
 * The finger goes down at (x, y).
 */
public class TouchDownEvent extends TouchEvent {

	public TouchDownEvent() {
		// Type 201. TouchEvent's own 200 is the release.
		super(201);
	}
}
