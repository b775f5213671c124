package com.welmerex.gaea.client.html;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.gaea.client.common.Rect2;

/**
 * Runs the slides of a group page (HtmlPage2) between its main part and a side part. Each
 * message 1012 moves the parts one step, a fifth of the side part's width, and asks for a
 * repaint; while the slide is under way (needRefresh) the repaint posts the next step. The left
 * part slides in over main and pushes it right, the right part pushes main left, and going back
 * to main is the reverse. When the parts arrive the slide ends: switchPending, needRefresh and
 * moveBlocked are cleared and the shown part is drawn live again.
 */
class PageHandler extends Handler {

	static final int STEPS = 5;

	private final HtmlPage2 page;

	PageHandler(HtmlPage2 page) {
		super(Looper.getMainLooper());
		this.page = page;
	}

	@Override
	public void handleMessage(Message msg) {
		// a message queued before the page was stopped finds its rects gone
		if (msg.what != 1012 || !page.switchPending || page.mainRect == null
				|| page.leftRect == null || page.rightRect == null)
			return;
		// Set for the whole slide; only the step that arrives clears it, with the other flags.
		page.moveBlocked = true;
		if (slide(page.position, page.backToMain, page.mainRect, page.leftRect, page.rightRect)) {
			page.needRefresh = false;
			page.switchPending = false;
			page.moveBlocked = false;
		}
		// Redraws after every step, the last included, so the parts are drawn where they stopped.
		page.requestRedraw();
	}

	/**
	 * Moves the parts one step towards where position shows them and tells whether they have
	 * arrived. Shown, main is at x 0; with the left part shown it sits beside it, at the left
	 * part's width; with the right part shown it is pushed left by the right part's width. A side
	 * part going back slides off its own edge (backToMain: the left one).
	 */
	static boolean slide(int position, boolean backToMain, Rect2 main, Rect2 left, Rect2 right) {
		switch (position) {
		case 1:
			// Clamped so the last step lands on 0 and the arrival is seen.
			left.x = Math.min(0, left.x + step(left.width));
			main.x = left.x + left.width;
			return left.x == 0;
		case 2:
			// The right part ends flush with main's right edge: main 480 and right 160 give end
			// 320, with main at -160.
			int end = main.width - right.width;
			right.x = Math.max(end, right.x - step(right.width));
			main.x = right.x - main.width;
			return right.x == end;
		default:
			if (backToMain) {
				left.x = Math.max(-left.width, left.x - step(left.width));
				main.x = left.x + left.width;
			} else {
				right.x = Math.min(main.width, right.x + step(right.width));
				main.x = right.x - main.width;
			}
			return main.x == 0;
		}
	}

	static int step(int width) {
		// Rounded up, at least 1: width 320 moves 64, width 7 moves 2 and arrives in four steps,
		// and width 0 still moves 1.
		return Math.max(1, (width + STEPS - 1) / STEPS);
	}
}
