package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * A text field (input type="text" or "password", or a textarea), edited in the screen's native
 * editor; its text can also come back from another screen (setText).
 */
public class TextInputView extends FormField {

	public TextInputView(HtmlNode node) {
		super(node);
	}

	/** The field's text from now on. */
	public void setText(String text) {
		// Null is stored as the empty text, so value is never null after this call.
		value = text == null ? "" : text;
		getStyle().setValue(201, value);
	}
}
