package com.welmerex.gaea.client.core.engine;

import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.html.view.WebViewInfo;

/**
 * What the screen needs to put its native editor or web view over an element: where, and how
 * the text looks.
 */
public class PageState {

	/**
	 * Made here so callers can set its fields without a null check.
	 */
	public Rect2 bounds = new Rect2();
	public WebViewInfo webInfo;

	public String text;
	public IndicatorMetrics fontStyle;
	public int textColor;
	public boolean singleLine;
	public int lineCount;
	public boolean password;
	public int inputType;
	public int maxLength;
	// "go", "search", "send", "next"... or "default"
	public String imeAction;
}
