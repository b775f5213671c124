package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.html.view.CarouselView;

/**
 * Runs a carousel's scroll-end callback later, on the window's thread, once its scrolling has
 * stopped.
 */
public class ScrollEndTask extends Request implements Runnable {

	/**
	 * The carousel whose callback runs. It must be set before run, or run throws
	 * NullPointerException.
	 */
	public CarouselView owner;

	public ScrollEndTask() {
		super(230);
	}

	public void run() {
		owner.invokeCallback();
	}
}
