package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * A pull pane of a page body (tag 5): a div kept out of the normal drawing and touch, laid out
 * just above the content (position "top", the default) or below it, and shown only while the
 * body is pulled towards it. Pulled further than it is high and let go, it opens its href.
 * layoutX and layoutY (inherited, set by PullRefreshView) are where the body placed it; zOrder
 * and offset its width and height.
 */
public class PullHeader extends DivView {
	public int offsetX;

	public PullHeader(HtmlNode node) {
		super(node);
	}

	public boolean isTopPane() {
		Object pos = getStyle().get("position");
		// No position, or any string but "bottom" (in any case, spaces trimmed), makes a top pane.
		return !(pos instanceof String) || !((String) pos).trim().equalsIgnoreCase("bottom");
	}
}
