/*
 * Holds one element's drawing state: its rectangles, texts, style, images, visibility, container
 * and link target.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.Rect2;

public class ElementState {
	public short flags;
	public Rect2 rect;
	public Rect2 bounds;
	public Rect2 clipRect;
	public String text;
	public String title;
	public String label;
	public String hint;
	public DrawStyle style;
	public String caption;
	public String name;
	public String id = "";
	// whether the tab shows its tip badge (style.tipText)
	public boolean showTip;

	public ImageHolder imageNormal;
	public ImageHolder imagePressed;
	public ImageHolder imageSelected;

	public boolean visible;
	public boolean focusable;
	public SlidePageView container;

	public String url;
	public String target;

	/**
	 * Strings start empty, and the rectangles and style are allocated here, so readers need no
	 * null checks before release.
	 */
	public ElementState() {
		text = "";
		title = "";
		label = "";
		hint = "";
		imageNormal = null;
		imagePressed = null;
		imageSelected = null;
		rect = new Rect2();
		clipRect = new Rect2();
		bounds = new Rect2();
		style = new DrawStyle();
	}

	/**
	 * Releases each image holder and drops every reference. Afterwards rect, bounds, clipRect and
	 * style are null, so the state must not be drawn or measured again.
	 */
	public void release() {
		container = null;
		rect = null;
		clipRect = null;
		bounds = null;
		if (imageNormal != null) {
			imageNormal.release();
			imageNormal = null;
		}
		if (imagePressed != null) {
			imagePressed.release();
			imagePressed = null;
		}
		if (imageSelected != null) {
			imageSelected.release();
			imageSelected = null;
		}
		style = null;
	}
}
