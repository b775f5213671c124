/*
 * Runnable that removes the layout's background drawable and resets its state field to 0.
 */
package com.welmerex.gaea.client.html.view;

class ClearBackgroundTask implements Runnable {
	final FocusIndicatorRotateLayout layout;

	ClearBackgroundTask(FocusIndicatorRotateLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		layout.setBackgroundDrawable(null);
		layout.state = 0;
	}
}
