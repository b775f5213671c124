package com.welmerex.gaea.client.html.view;

/**
 * A shape drawn by a view: a vertical line, a horizontal line or a circle.
 */
public enum ShapeType {
	/**
	 * Views read these constants by name: linev is vertical, lineh horizontal.
	 */
	linev, lineh, circle;
}
