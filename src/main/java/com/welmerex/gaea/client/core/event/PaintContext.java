package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.Rect2;

/**
 * Flags of one paint pass, handed from the page stack down the element tree.
 */
public class PaintContext {

	// 1 while a page is drawn over another one (transparent background, content only when ready)
	public int drawMode;
	// the region, offset, alpha and scale of the page in the window
	public int regionTop;
	/**
	 * regionTop and regionBottom bound the page's region vertically.
	 */
	public int regionBottom;
	public int offset;
	public int alpha;
	/**
	 * 1.0 draws the page at its natural size.
	 */
	public float scale;
	public boolean translucent;
	// the page is drawn inside its frame rectangle
	public boolean framed;
	// the caller has already clipped the canvas, so elements don't clip themselves
	public boolean clipped;
	// everything is drawn, margins and hidden parts included
	public boolean fullDraw;
	// drawn into a bitmap: native, web and map views draw their cached picture
	public boolean offscreen;
	public boolean dirty;
	public boolean isScrolling;
	public boolean skipLayout;
	public boolean skipRefresh;
	public boolean enableScroll;
	// only children crossing this rectangle are drawn, when it is set
	public Rect2 clip;
}
