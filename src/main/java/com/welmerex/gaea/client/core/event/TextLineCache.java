package com.welmerex.gaea.client.core.event;

import java.util.ArrayList;

/**
 * The lines a text was broken into for a width, kept so that drawing does not break it again.
 * Empty (lineCount 0) until the text is laid out; clearing it makes the next draw lay it out anew.
 */
public class TextLineCache {

	public ArrayList<String> lines = new ArrayList<String>();
	/**
	 * 0 means the text has not been laid out for its width yet.
	 */
	public int lineCount;
}
