package com.welmerex.gaea.client.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The link to one Bluetooth printer over the serial port profile (RFCOMM). connect opens it on a
 * thread of its own; what is written while it opens waits and goes out once it is open. Each
 * change of state goes to the handler as a message: what STATE_MESSAGE, arg1 the state, obj the
 * printer's name.
 */
public class BluetoothConnection {

	public static final int STATE_MESSAGE = 1;

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;
	/** The link could not be opened, or broke while writing. */
	public static final int STATE_FAILED = 4;

	/** The serial port profile. */
	static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

	private final Handler handler;
	private int state = STATE_NONE;
	private BluetoothSocket socket;
	private OutputStream out;
	private String deviceName = "";
	private Thread connectThread;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	/** context: the screen that asked for the link (the link needs none of its own). */
	public BluetoothConnection(Context context, Handler handler) {
		this.handler = handler;
	}

	public synchronized int getState() {
		return state;
	}

	/** Opens the link to device, closing the one before. */
	public void connect(final BluetoothDevice device) {
		// The old link is stopped first; its connect thread, if it finishes later, sees another
		// connectThread and closes its own socket.
		stop();
		Thread t = new Thread("bluetooth-connect") {
			public void run() {
				open(device);
			}
		};
		// Name, thread and state change together under the lock: from here write() queues into
		// pending, and open() can tell whether its thread is the current one.
		synchronized (this) {
			deviceName = device.getName() != null ? device.getName() : device.getAddress();
			connectThread = t;
			setState(STATE_CONNECTING);
		}
		t.start();
	}

	private void open(BluetoothDevice device) {
		BluetoothSocket s = null;
		try {
			s = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
			// Blocks until the link opens or fails, outside the lock, so write and stop are not
			// held up meanwhile.
			s.connect();
			synchronized (this) {
				if (state != STATE_CONNECTING || connectThread != Thread.currentThread()) {
					// stopped or replaced while it opened
					s.close();
					return;
				}
				socket = s;
				out = s.getOutputStream();
				// Queued text goes out before the state says connected, so it stays ahead of every
				// later write.
				if (pending.size() > 0) {
					out.write(pending.toByteArray());
					out.flush();
					pending.reset();
				}
				setState(STATE_CONNECTED);
			}
		} catch (IOException e) {
			close(s);
			synchronized (this) {
				// A stopped or replaced thread reports nothing, so its failure does not overwrite
				// a newer link's state.
				if (connectThread == Thread.currentThread()) {
					pending.reset();
					setState(STATE_FAILED);
				}
			}
		}
	}

	/** Sends bytes to the printer; false when there is no link. */
	public synchronized boolean write(byte[] bytes) {
		if (state == STATE_CONNECTING) {
			pending.write(bytes, 0, bytes.length);
			return true;
		}
		if (state != STATE_CONNECTED) {
			return false;
		}
		try {
			out.write(bytes);
			out.flush();
			return true;
		} catch (IOException e) {
			close(socket);
			socket = null;
			out = null;
			setState(STATE_FAILED);
			return false;
		}
	}

	/** Closes the link. */
	public synchronized void stop() {
		close(socket);
		socket = null;
		out = null;
		pending.reset();
		if (state != STATE_NONE) {
			setState(STATE_NONE);
		}
	}

	private void setState(int newState) {
		state = newState;
		if (handler != null) {
			handler.obtainMessage(STATE_MESSAGE, newState, 0, deviceName).sendToTarget();
		}
	}

	private static void close(BluetoothSocket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
