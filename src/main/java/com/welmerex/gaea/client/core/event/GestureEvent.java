package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.core.a.InputEvent;

/**
 * A stroke of the finger: where it started, where it is now and where it ended.
 */
public class GestureEvent extends InputEvent {

	/**
	 * Each point starts as its own Point2, filled in place as the stroke goes on.
	 */
	public Point2 start = new Point2();
	public Point2 current = new Point2();
	public Point2 end = new Point2();

	public GestureEvent() {
		super(206);
	}

	/**
	 * For subclasses such as SwipeEvent, which keep the three points under their own type.
	 */
	protected GestureEvent(int type) {
		super(type);
	}
}
