/*
 * Display data for one list element: text fields, normal and pressed icons, a selection flag that
 * starts false and an extra rectangle, all tied to the owning CellListView.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.common.Rect2;

public class ElementStyle
{
	public String title;
	public String subtitle;
	public String summary;
	public String hint;
	public Drawable normalIcon, pressedIcon;
	public String label;
	public String tag;
	public boolean selected;
	public Rect2 extras;
	final CellListView owner;

	public ElementStyle(CellListView o)
	{
		owner = o;
		extras = new Rect2();
		selected = false;
	}
}
