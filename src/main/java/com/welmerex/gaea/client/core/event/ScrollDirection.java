package com.welmerex.gaea.client.core.event;

/**
 * Where a scroll request in mode 1 moves a box: to its top, its bottom or its middle.
 */
public enum ScrollDirection {
	/**
	 * Used by ScrollEvent in mode 1 only.
	 */
	MoveUP, MoveDown, MoveToCenter
}
