package com.welmerex.gaea.client.html.view;

/**
 * A web element of a page: the page keeps them (HtmlPage.getWebElements) and destroys them when it
 * is released.
 */
public interface WebElement {

	/** Frees the native web view and everything it holds. */
	void destroy();
}
