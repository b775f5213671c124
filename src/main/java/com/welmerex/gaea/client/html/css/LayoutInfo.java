package com.welmerex.gaea.client.html.css;

/**
 * The base look an element took from its computed style when it was set up
 * (HtmlElement.initCache): colours, border width, font size and style bits, content alignment.
 */
public class LayoutInfo {

	public int backgroundColor;
	public int borderWidth;
	public int foregroundColor;
	public int fontSize;
	public int fontStyle;
	public int displayType;

	public void setForegroundColor(int color) {
		foregroundColor = color;
	}

	public void setFontSize(int size) {
		fontSize = size;
	}

	public void setFontStyle(int style) {
		fontStyle = style;
	}

	public void setDisplayType(int type) {
		displayType = type;
	}
}
