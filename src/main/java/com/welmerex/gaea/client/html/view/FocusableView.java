package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * A square child of a fix container (RelativeView) that can hold the focus: the container lays it
 * out as a square of fixedSize and gives it the focus when a touch hits none of its children.
 */
public class FocusableView extends HtmlElement {

	// side of the square: the style's width, 48 dip when none is given
	public int fixedSize;
	// false while hidden or disabled
	public boolean focusable;

	public FocusableView(HtmlNode node) {
		super(node);
		// bit 0: the element may take the focus (setActive)
		styleFlags |= 1;
		hidden = getStyle().getBoolean(222, false);
		disabled = getStyle().getBoolean(215, false);
		// A hidden or disabled view never takes the focus; requestFocus checks this.
		focusable = !hidden && !disabled;
		// The style's width against the screen width; -1 when the style gives none.
		fixedSize = styleSheet.getWidth(AppConfig.getInstance().getScreenWidth(), -1);
		// Zero or negative, -1 included, falls back to 48 dip.
		if (fixedSize <= 0) {
			fixedSize = ViewUtils.dip(48);
		}
	}

	/** Where the square goes for the point the container computed: kept off the left and top edges. */
	public Point2 alignPosition(int x, int y) {
		// Example: (-5, 12) becomes (0, 12); the right and bottom edges are not limited.
		return new Point2(Math.max(0, x), Math.max(0, y));
	}

	public void requestFocus() {
		// Repaints only when setActive took the focus.
		if (focusable && setActive(true)) {
			requestRepaint();
		}
	}
}
