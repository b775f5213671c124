package com.welmerex.gaea.client.html.view;

/**
 * How a block treats content that does not fit it (BlockView.overflowMode): blocks start with
 * their content visible.
 */
public enum OverflowMode {
	OVERFLOW_VISIABLE
}
