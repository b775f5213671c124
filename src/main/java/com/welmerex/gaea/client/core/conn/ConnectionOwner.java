package com.welmerex.gaea.client.core.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A thread with a looper whose handler takes the messages posted to it one after the other;
 * message 1 ends it. Its own handler (ViewMessageHandler) releases the elements posted to it as
 * message 2, off the main thread; RequestSender's sends requests.
 */
class ConnectionOwner extends Thread {
	private Handler handler;

	ConnectionOwner(String name) {
		super(name);
	}

	/** The handler of the thread's messages, made on the thread once its looper is prepared. */
	Handler newHandler() {
		return new ViewMessageHandler(this);
	}

	@Override
	public void run() {
		Looper.prepare();
		// The handler is made on this thread, which owns the looper; notifyAll wakes posters
		// waiting in post.
		synchronized (this) {
			handler = newHandler();
			notifyAll();
		}
		Looper.loop();
	}

	/** Hands message to the thread, waiting for its looper when it has only just started. */
	public void post(Message message) {
		synchronized (this) {
			// Waits in 100 ms steps; if the thread died before making its handler, the message is
			// dropped instead of waiting forever.
			while (handler == null && isAlive()) {
				try {
					wait(100);
				} catch (InterruptedException e) {
					// An interrupted poster gives up and the message is dropped.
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
