package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.a.InputEvent;

/**
 * The finger is lifted at (x, y), given in the coordinates of the element that receives the
 * event; a container hands its children a new event moved into their coordinates. Also the base
 * of the other touch events.
 */
public class TouchEvent extends InputEvent {

	/**
	 * In the receiving element's coordinates. The screen point is screenX + x: with screenX 100
	 * and x 20 it is 120.
	 */
	public int x;
	public int y;
	/**
	 * Where the receiving element's origin is on the screen: a container adds the child's offset
	 * when it hands the event down, and elements place popups and click rects from it.
	 */
	public int screenX;
	public int screenY;
	/** Distance from the point to the right and bottom edges of the screen. */
	public int distanceRight;
	public int distanceBottom;
	public int action;
	public int flags;
	/** Where the touch came from; the root block of a page that takes no input ignores origin 1. */
	public int origin;
	/** Number of fingers down. */
	public int pointerCount;
	/** Time of the touch, in milliseconds. */
	public long timestamp;
	/**
	 * What the touch under way reached: one holder for the touch, shared by every event made
	 * while it travels down the elements (containers hand their children new events).
	 */
	public static TouchState state = new TouchState();

	/**
	 * Type 200 is the release. Subclasses pass 201 for down, 202 for move and 203 for up.
	 */
	public TouchEvent() {
		super(200);
	}

	protected TouchEvent(int type) {
		super(type);
	}
}
