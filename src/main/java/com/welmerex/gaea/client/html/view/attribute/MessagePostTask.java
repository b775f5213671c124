/*
 * Runnable that, when run, passes its stored request parameters to CoreManager's sendMessage with
 * the argument 1 and the current activity; the constructor only stores the owner and message.
 */
package com.welmerex.gaea.client.html.view.attribute;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.RequestParams;

class MessagePostTask implements Runnable {
	final RequestParams message;
	final AttributeApplier owner;
	MessagePostTask(AttributeApplier owner, RequestParams message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public void run() {
		CoreManager.getInstance().sendMessage(1, this.message,
				AppContext.getCurrentActivity());
	}
}
