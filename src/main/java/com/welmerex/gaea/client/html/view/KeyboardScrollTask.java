package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * Posted by BlockView.onKeyboardShow when the keyboard comes up during a page transition: the block
 * shifted its content for the keyboard, but the transition frames do not show it. The task waits on
 * the main thread until the transition is over, then repaints the block.
 */
class KeyboardScrollTask implements Runnable {

	static final long FRAME_MS = 50L;

	private final BlockView block;
	private final HtmlPage page;

	KeyboardScrollTask(BlockView block, HtmlPage page) {
		this.block = block;
		this.page = page;
	}

	@Override
	public void run() {
		// A released page is left alone, which also ends the re-posting.
		if (page.released) {
			return;
		}
		if (page.animating) {
			// Re-posts itself every FRAME_MS (50 ms) until the transition is over.
			ViewUtils.mainHandler.postDelayed(this, FRAME_MS);
			return;
		}
		block.requestRepaint();
	}
}
