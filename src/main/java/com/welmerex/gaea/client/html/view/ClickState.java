package com.welmerex.gaea.client.html.view;

/**
 * What a touch on a list cell (LineItemView) hit: the icon, the right icon, the check box, the
 * cell itself, a move of the finger, or nothing.
 */
public enum ClickState {
	/**
	 * The values follow, in order, the hits listed in the comment above.
	 */
	NOCLICK, ICONRC, RICONRC, CHECKBOXRC, ONCLICK, PENMOVE
}
