/*
 * Timer task that hands a ResetTask to the view handler, so the list reset runs there instead of
 * on the timer thread.
 */
package com.welmerex.gaea.client.html.view.attribute;

import com.welmerex.gaea.client.util.ViewUtils;

import java.util.TimerTask;

class DelayTask extends TimerTask {

	final PullListView owner;

	DelayTask(PullListView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		ViewUtils.handler.post(new ResetTask(this));
	}
}
