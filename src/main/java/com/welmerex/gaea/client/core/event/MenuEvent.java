package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.view.canvas.AnimParams;

/**
 * Asks the window to draw page again; target is the element that asked, null for the page as a
 * whole. The flags say how: repaint everything, refresh, a frame of an animation (animParams), and when
 * (immediate, or after delay milliseconds).
 */
public class MenuEvent extends Request {

	public HtmlPage page;
	/**
	 * Null means the whole page is drawn again.
	 */
	public HtmlElement target;
	public Rect2 clip;
	public boolean repaint;
	public boolean refresh;
	/**
	 * Set for an animation frame, with animParams saying where the page goes.
	 */
	public boolean animating;
	public boolean immediate;
	/**
	 * Milliseconds to wait when immediate is not set.
	 */
	public int delay;
	// where an animation frame puts the page; null for a plain repaint
	public AnimParams animParams;

	public MenuEvent() {
		super(220);
	}
}
