package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * A panel that slides open over its page (page.slidingPanel while it is out) and closes again,
 * in 5 frames of step pixels run by AnimHandler: panelRect is the panel's rect on the page,
 * growing to targetHeight at targetY; contentRect is where its content is laid out.
 */
public class SlidePanelView extends BlockView {
	public Rect2 panelRect = new Rect2();
	public Rect2 contentRect = new Rect2();
	public int targetHeight;
	public int targetY;
	/**
	 * Pixels the panel moves per frame; five such frames carry it the whole way.
	 */
	public int step;
	public int frameCount;
	public boolean expanding;
	public boolean collapsing;

	public SlidePanelView(HtmlNode node) {
		super(node);
	}

	/** Lays the content out again in contentRect, as it moves with the panel. */
	public void layoutContent() {
		// Arguments go width, height, x, y, the order onLayoutChanged takes them.
		onLayoutChanged(contentRect.width, contentRect.height, contentRect.x, contentRect.y, AppContext.getContext());
	}

	/** Repaints the whole page: a closing panel uncovers what lies under it. */
	public void repaintCollapse() {
		// The whole page is invalidated, not only panelRect.
		AppContext.invalidatePage(getPage());
	}
}
