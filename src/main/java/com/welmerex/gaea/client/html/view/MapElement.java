package com.welmerex.gaea.client.html.view;

/**
 * A map element of a page (Baidu or AMap). The page keeps its map elements (HtmlPage.getMapElements)
 * and the window its map views; the page destroys them when it is released, and tells them of a
 * touch on the page outside their native map view.
 */
public interface MapElement {

	/** Frees the native map and everything it holds. */
	void destroy();

	/** The page was touched outside the map view (an open pop-up of the map may close). */
	void onOutsideTouch();
}
