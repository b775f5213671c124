package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.HtmlElement;

/**
 * What one touch reached, filled in while its events travel down the elements: a block passes
 * the same holder on to the child events it makes.
 */
public class TouchState {

	/** The element the finger went down on. */
	public HtmlElement downView;
	/** The element that took the finger's release. */
	public HtmlElement upView;
}
