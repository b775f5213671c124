package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * A text field whose text another screen gives back as styled text (setStyledText).
 */
public class StyledTextView extends FormField {

	public StyledTextView(HtmlNode node) {
		super(node);
	}

	/** The field's text from now on. */
	public void setStyledText(String text) {
		// null becomes "". value and style 201 get the same text, so both read the same.
		value = text == null ? "" : text;
		getStyle().setValue(201, value);
	}
}
