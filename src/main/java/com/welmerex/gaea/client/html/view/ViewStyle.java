/*
 * Holder for text styling values and five rectangles for the margin, padding, border, content and
 * outer bounds of a box. The constructor gives every field a value except text, which stays null.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceColors;

public class ViewStyle {
	public double scale;
	public int textAlign;
	public boolean bold;
	public short lineStyle;
	public String fontFamily;
	public boolean underline;
	public String link;
	public String text;

	public Rect2 marginRect;

	public Rect2 paddingRect;

	public Rect2 borderRect;

	public Rect2 contentRect;

	public Rect2 boundsRect;

	public ViewStyle() {
		scale = 0.0d;
		textAlign = ResourceColors.DEFAULT_COLOR;
		bold = false;
		lineStyle = 1;
		fontFamily = "";
		underline = false;
		link = "";

		marginRect = new Rect2();
		paddingRect = new Rect2();
		borderRect = new Rect2();
		contentRect = new Rect2();
		boundsRect = new Rect2();
	}
}
