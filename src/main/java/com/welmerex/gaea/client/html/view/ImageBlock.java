package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * A block that shows an image as its background and keeps every touch that lands on it.
 * cachedDrawable holds the corner-rounded copy of the image while BlockView draws it.
 */
public class ImageBlock extends BlockView {
	/**
	 * Starts null; BlockView fills it with the corner-rounded copy.
	 */
	public Drawable cachedDrawable;

	public ImageBlock(HtmlNode node) {
		super(node);
	}
}
