package com.welmerex.gaea.client.html.view;

/**
 * What DrawableCache knows about one cached image file: its url (the key photo uploads use), the
 * upload folder it belongs to and the caption the user gave it.
 */
public class CacheEntry {
	public String url;
	public String folder;
	/**
	 * The caption starts empty when none is given.
	 */
	public String text = "";
}
