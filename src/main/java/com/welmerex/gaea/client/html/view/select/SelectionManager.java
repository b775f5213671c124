package com.welmerex.gaea.client.html.view.select;

import com.welmerex.gaea.client.html.view.HtmlElement;

/**
 * Holds the element that is selected on the screen; an element that leaves clears itself from it.
 */
public class SelectionManager {

	/**
	 * One per process, made when the class loads; selected is null when nothing is selected.
	 */
	private static final SelectionManager instance = new SelectionManager();

	public HtmlElement selected;

	public static SelectionManager getInstance() {
		return instance;
	}
}
