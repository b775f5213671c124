/*
 * Layout tree node holding parent and next-sibling links, margin, padding, border and bounds
 * rects, a background and an untyped item list.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceColors;

import java.util.ArrayList;

public class LayoutNode {
	LayoutNode parent = null;

	LayoutNode nextSibling = null;
	int index = -1;
	Drawable background = null;
	int gravity = ResourceColors.DEFAULT;
	
	ArrayList items = new ArrayList();
	Rect2 margin = new Rect2(0, 0, 0, 0);
	Rect2 padding = new Rect2(0, 0, 0, 0);
	Rect2 border = new Rect2(0, 0, 0, 0);
	Rect2 bounds = new Rect2(0, 0, 0, 0);

	double ratio;
	String label;
	String tag;

	LayoutNode() {
	}

	/**
	 * Returns null for any index out of range instead of throwing. An entry that is not an
	 * ItemChild throws ClassCastException.
	 */
	public ItemChild getItem(int i) {
		if(i < 0||i>=items.size()|| items.size()<=0) return null;
		Object itemChild = (Object) items.get(i);
		return (ItemChild)itemChild;
	}
}
