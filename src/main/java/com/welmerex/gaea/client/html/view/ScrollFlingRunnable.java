package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * Finishes a page swipe of a paged body after the finger is lifted, on its own thread: the swipe
 * offset runs out in DURATION ms from startTime, either to a whole page (a drag of more than a
 * third of the width turns the page) or back to 0. Then the neighbour page becomes the active one.
 */
class ScrollFlingRunnable implements Runnable {
	static final int DURATION = 200;

	final PullRefreshView view;
	final long startTime;

	ScrollFlingRunnable(PullRefreshView view, long startTime) {
		this.view = view;
		this.startTime = startTime;
	}

	@Override
	public void run() {
		// pendingLoad keeps both pages drawn while the offset runs out
		view.pendingLoad = true;
		int from = view.swipeOffset;
		int width = view.viewportSize.width;
		// The threshold uses integer division. With width 300 it is 100: an offset of 120 runs out
		// to 300 and turns the page, while -90 runs back to 0.
		final boolean turn = Math.abs(from) > width / 3;
		int to = !turn ? 0 : from > 0 ? width : -width;
		long elapsed;
		do {
			elapsed = System.currentTimeMillis() - startTime;
			if (elapsed > DURATION) {
				elapsed = DURATION;
			}
			// Capping elapsed makes the last step land exactly on to. For example, from 120 to 300
			// at 100 of 200 ms gives 210.
			view.swipeOffset = (int) (from + (to - from) * elapsed / DURATION);
			AppContext.invalidatePage(view.getPage());
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				// An interrupt ends the loop early. The post below still runs, so the offset is
				// reset to 0 either way.
				break;
			}
		} while (elapsed < DURATION);
		// a positive offset reveals the previous page, a negative one the next
		final int next = view.focusIndex + (from > 0 ? -1 : 1);
		// The page switch and the reset run on the main thread. This loop runs on its own thread
		// and only writes swipeOffset.
		ViewUtils.mainHandler.post(new Runnable() {
			public void run() {
				HtmlElement current = view.getChild(view.focusIndex);
				HtmlElement target = view.getChild(next);
				// The page turns only when both children are slide pages; otherwise the swipe just
				// springs back to 0.
				if (turn && current instanceof SlidePageView && target instanceof SlidePageView) {
					((SlidePageView) current).setActive2(false);
					((SlidePageView) target).setActive2(true);
					view.focusIndex = next;
				}
				view.swipeOffset = 0;
				view.pendingLoad = false;
				view.requestRepaint();
			}
		});
	}
}
