package com.welmerex.gaea.client.core.event;

/**
 * A footer (viewType) moved by offset to keep an input whose bottom is at position above the
 * keyboard; the root block scrolls the body to match.
 */
public class OffsetChangeEvent {

	/**
	 * Pixels the footer moved. The root block scrolls the body by the same amount.
	 */
	public int offset;
	public int position;
	public int viewType;
}
