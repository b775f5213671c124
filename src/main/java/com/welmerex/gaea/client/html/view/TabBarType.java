package com.welmerex.gaea.client.html.view;

/**
 * How a tab bar draws its tabs: as trapezia, as rectangles, or as plain cells with a bar that
 * slides under the selected one.
 */
public enum TabBarType {
	/**
	 * TabbarView maps the type attribute here; any other value, including empty, gives
	 * TABBARTYPE_TRAPEZIA.
	 */
	TABBARTYPE_TRAPEZIA, TABBARTYPE_RECT, TABBARTYPE_SLIDE;
}
