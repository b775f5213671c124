package com.welmerex.gaea.client.html.view;

/**
 * Posted by HtmlElement.startTouch for 300 ms later: an element still held then is repainted, so a
 * long press shows its pressed look (a short tap is repainted by endTouch).
 */
class TouchReleaseTask implements Runnable {

	private final HtmlElement element;

	TouchReleaseTask(HtmlElement element) {
		this.element = element;
	}

	@Override
	public void run() {
		// A touch already released was repainted by endTouch, so this skips a second repaint.
		if (!element.touchReleased) {
			element.requestRepaint();
		}
	}
}
