package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A thread that releases elements off the main thread: an element posted to it as message 2 is
 * released (ViewMessageHandler); message 1 ends it.
 */
class ConnectionOwner extends Thread {
	private Handler handler;

	@Override
	public void run() {
		Looper.prepare();
		synchronized (this) {
			handler = new ViewMessageHandler(this);
			notifyAll();
		}
		Looper.loop();
	}

	public void post(Message message) {
		synchronized (this) {
			while (handler == null && isAlive()) {
				try {
					wait(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		if (handler != null) {
			handler.sendMessage(message);
		}
	}
}
