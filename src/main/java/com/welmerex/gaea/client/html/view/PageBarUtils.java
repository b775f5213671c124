package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.AppConfig;

/**
 * The page bar: the bar at the bottom of the screen that a page bar preview ("pagebarpreview")
 * leaves room for.
 */
class PageBarUtils {

	/** Height of the bar in pixels: that of the screen's bottom bar. */
	static int getHeight() {
		// Nothing is cached here: each call asks AppConfig afresh.
		return AppConfig.getInstance().getBarHeight();
	}
}
