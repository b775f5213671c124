package com.welmerex.gaea.client.view;

import java.util.HashMap;

import com.welmerex.gaea.client.html.util.NumberUtils;

/**
 * The style a theme gives one view type (and class): its declarations, read through style.
 */
public class ViewStyleEntry {

	/**
	 * Must stay above properties. Field initializers run in order, and properties reads this
	 * object's map.
	 */
	public NumberUtils style = new NumberUtils();

	/** The declarations as written (the same map as style's). */
	public HashMap<String, String> properties = style.properties;
}
