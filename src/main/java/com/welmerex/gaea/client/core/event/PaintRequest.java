package com.welmerex.gaea.client.core.event;

import android.graphics.Rect;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.html.HtmlPage;

/**
 * One paint of a page, which a canvas hands to the page's stack: the page (null for the stack's
 * current page) is painted on graphics within x, y, width, height.
 */
public class PaintRequest {

	public Canvas2 graphics;
	/**
	 * Null paints the stack's current page.
	 */
	public HtmlPage page;
	public int x;
	public int y;
	/**
	 * The area painted on graphics, separate from region, which is the part of the window the page
	 * covers.
	 */
	public int width;
	public int height;
	// the part of the window the page covers (top and bottom are read)
	public Rect region;
	// 1 while a page is drawn over another one (transparent background)
	public int mode;
	public int offset;
	public int alpha;
	public float scale;
}
