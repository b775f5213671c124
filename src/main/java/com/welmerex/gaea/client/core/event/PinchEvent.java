/*
 * Carries a two-finger input event of type 205, holding both finger points and an action code.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.core.a.InputEvent;

/**
 * Two fingers at first and second.
 */
public class PinchEvent extends InputEvent {

	public int action;
	public Point2 first = new Point2();
	public Point2 second = new Point2();

	public PinchEvent() {
		super(205);
	}
}
