package com.welmerex.gaea.client.core.conn;

import android.os.Handler;

/**
 * The sender thread of a queue (ConnectManager): a looper thread (ConnectionOwner) whose handler
 * (TaskMessageHandler) sends the requests posted to it as message 2, one after the other; message
 * 1 ends it.
 */
class RequestSender extends ConnectionOwner {
	final ConnectManager owner;

	RequestSender(ConnectManager owner) {
		super("RequestSender");
		this.owner = owner;
	}

	@Override
	Handler newHandler() {
		// Replaces ViewMessageHandler, so the messages posted here send requests instead of
		// releasing elements.
		return new TaskMessageHandler(this);
	}
}
