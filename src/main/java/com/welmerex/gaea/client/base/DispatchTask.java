/*
 * Runnable that, when run, sends its CommandMessage to CoreManager as event 3 with the current
 * application context.
 */
package com.welmerex.gaea.client.base;

import com.welmerex.gaea.client.core.message.CommandMessage;
import com.welmerex.gaea.client.core.event.CoreManager;

final class DispatchTask implements Runnable {
	
	final CommandMessage task;

	DispatchTask(CommandMessage task) {
		this.task = task;
	}

	@Override
	public void run() {
		CoreManager.getInstance().sendEvent(
                3, this.task, AppContext.getContext());
	}
}
