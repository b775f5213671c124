package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.util.NumberUtils;

/**
 * Binds the tip look of an element's style sheet ("tip-color", "tip-background-color") into a
 * TipState; unset properties keep the state's values.
 */
public class ViewBinder {

	public static void bind(NumberUtils style, TipState state, HtmlElement owner) {
		// The state's current colour is the default, so an unset property keeps it. Each call
		// passes its own flag to getColor.
		state.textColor = style.getColor(state.textColor, false, "tip-color");
		state.backgroundColor = style.getColor(state.backgroundColor, true, "tip-background-color");
		// The owner is replaced on every bind.
		state.owner = owner;
	}
}
