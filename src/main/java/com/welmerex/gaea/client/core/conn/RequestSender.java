package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The sender thread of a queue (ConnectManager): a looper whose handler (TaskMessageHandler)
 * sends the requests posted to it as message 2, one after the other; message 1 ends it.
 */
class RequestSender extends Thread {
	final ConnectManager owner;
	private Handler handler;

	RequestSender(ConnectManager owner) {
		super("RequestSender");
		this.owner = owner;
	}

	@Override
	public void run() {
		Looper.prepare();
		synchronized (this) {
			handler = new TaskMessageHandler(this);
			notifyAll();
		}
		Looper.loop();
	}

	/** Hands message to the thread, waiting for its looper when it has only just started. */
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

	/** Ends the thread once the messages before are handled. */
	public void terminate() {
		Message message = new Message();
		message.what = 1;
		post(message);
	}
}
