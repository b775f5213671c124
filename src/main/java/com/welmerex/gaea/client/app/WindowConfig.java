package com.welmerex.gaea.client.app;

import com.welmerex.gaea.client.view.ViewStyleEntry;

/**
 * The look of the window an app's pages are shown in: the window style (view type 709) of the
 * theme applied to it, or null while it has none (ViewStyles.applyTheme sets it).
 */
public class WindowConfig {

	/**
	 * Null until a theme is applied; readers must allow for that.
	 */
	public ViewStyleEntry style;
}
