package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Stroke, which no package registry serves: the outline of a
 * polygon, a width in pixels and a colour.
 */
public final class Stroke {

	public final int strokeWidth;
	public final int color;

	public Stroke(int strokeWidth, int color) {
		this.strokeWidth = strokeWidth;
		this.color = color;
	}
}
