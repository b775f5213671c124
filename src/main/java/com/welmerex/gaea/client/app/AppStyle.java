package com.welmerex.gaea.client.app;

/**
 * Window style of a light app (AppInfo.style, from config.xml's style element).
 */
public class AppStyle {
	// an app whose config.xml names no style
	public static final int defaultStyle = 0;
	// system apps, and apps whose config.xml says <style>html5</style>
	public static final int HTML5_STYLE = 1;
}
