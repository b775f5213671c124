package com.welmerex.gaea.client.core.event;

/**
 * Asks an element (and the page above it) to lay out again and/or repaint.
 */
public class RedrawRequest {

	/**
	 * relayout and repaint are separate flags: either, both or neither can be asked.
	 */
	public boolean relayout;
	public boolean repaint;
	// keep the page's scroll position across the relayout unless set
	public boolean resetScroll;
	// the content loads late: refresh the page once more after the layout
	public boolean slowLoad;
}
