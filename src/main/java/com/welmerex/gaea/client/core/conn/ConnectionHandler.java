package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.gaea.client.appmanager.RequestInfo;

/**
 * The handler of ConnectManager2's worker thread: message 101 sends a direct request that shows
 * its progress and hands its reply on; message 1 ends the thread.
 */
class ConnectionHandler extends Handler {
	final ConnectionThread thread;

	ConnectionHandler(ConnectionThread thread) {
		this.thread = thread;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == 1) {
			// Quitting the looper lets Looper.loop() return, so the thread ends once this message
			// is handled.
			Looper.myLooper().quit();
		} else if (message.what == 101) {
			RequestInfo info = (RequestInfo) message.obj;
			// A request cancelled while it waited in the message queue is skipped.
			if (info != null && !info.cancelled) {
				info.process(thread.owner.context);
			}
		} else {
			super.handleMessage(message);
		}
	}
}
