package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.Rect2;

/**
 * Where a popup window goes on the screen.
 */
public class PopupParams {

	/**
	 * Starts as an empty Rect2 that is filled before the popup is placed.
	 */
	public Rect2 bounds = new Rect2();
}
