/*
 * Runs on the view handler after a DelayTask fires. It asks the owning list to relayout and
 * repaint, then clears the scheduled and refreshing flags and turns off top and bottom refresh.
 */
package com.welmerex.gaea.client.html.view.attribute;

import com.welmerex.gaea.client.core.event.RedrawRequest;

class ResetTask implements Runnable {

	final DelayTask delayTask;

	ResetTask(DelayTask delayTask) {
		super();
		this.delayTask = delayTask;
	}

	public void run() {

		RedrawRequest request = new RedrawRequest();
		request.repaint = true;
		request.relayout = true;
		this.delayTask.owner
				.handleEvent2(request);
		this.delayTask.owner.scheduled = false;
		this.delayTask.owner.topRefreshable = false;
		this.delayTask.owner.bottomRefreshable = false;
		this.delayTask.owner.refreshing = false;
	}
}
