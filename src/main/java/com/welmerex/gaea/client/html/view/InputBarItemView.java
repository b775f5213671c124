package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * The input bar (tag 100): a text field the screen's editor serves as an input field (target
 * type 100, as every FormField).
 */
public class InputBarItemView extends FormField {

	/**
	 * Behaves as a FormField; nothing is added.
	 */
	public InputBarItemView(HtmlNode node) {
		super(node);
	}
}
