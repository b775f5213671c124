/*
 * Runnable that asks its owning list view to repaint when run.
 */
package com.welmerex.gaea.client.html.view.attribute;

class PostLayoutTask implements Runnable {

	final PullListView owner;

	PostLayoutTask(PullListView owner) {
		super();
		this.owner = owner;
	}

	public void run() {
		this.owner.requestRepaint();
	}
}
