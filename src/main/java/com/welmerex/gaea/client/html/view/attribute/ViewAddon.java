package com.welmerex.gaea.client.html.view.attribute;

import com.welmerex.gaea.client.common.Rect2;

/**
 * The input helper of a page (HtmlPage.viewAddon): what goes with the soft keyboard while a field
 * of the page is edited. Blocks shifting the page for the keyboard keep their field clear of the
 * helper's toolbar (toolbarHeight, 0 without one) and record the focused field's rect.
 */
public class ViewAddon {

	public int toolbarHeight;

	public Rect2 focusRect = new Rect2();

	public void setFocusRect(Rect2 rect) {
		// Only rect's values are set into focusRect. The reference rect is not kept, and focusRect
		// stays the same object.
		focusRect.set(rect);
	}
}
