/*
 * A Runnable that asks one ImageBlock to repaint each time it runs.
 */
package com.welmerex.gaea.client.html.view;

class ViewRefreshTask implements Runnable {

	final ImageBlock target;

	ViewRefreshTask(final ImageBlock imageBlock) {
		this.target = imageBlock;
	}

	@Override
	public void run() {
		target.requestRepaint();
	}
}
