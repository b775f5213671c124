/*
 * Holds a viewport's owner, its bounds (created as a new Rect2), and an offset that starts at 0.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.Rect2;

/**=====================================
 *
 * 视区状态
 *
 */
public class ViewportState {
	final ViewportHost owner;
	/** 当前viewport的区域*/
	public Rect2 bounds;
	public int offset;

	public ViewportState(ViewportHost owner) {
		this.owner = owner;
		this.bounds = new Rect2();
	}
}
