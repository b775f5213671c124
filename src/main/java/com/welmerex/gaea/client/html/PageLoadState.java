package com.welmerex.gaea.client.html;

/**
 * Load state of the pages (HtmlPage.loadState). Pages start at None; nothing in the client moves
 * them to another state.
 */
public enum PageLoadState {
	/**
	 * The only constant, so every page's state is None.
	 */
	None
}
