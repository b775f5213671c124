package com.welmerex.gaea.client.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.welmerex.gaea.client.common.ResourceUtil;

import java.io.UnsupportedEncodingException;

/**
 * Bluetooth printing, as pages and scripts start it: startPrinter turns Bluetooth on (request
 * 1911) and lets the user pick the printer (DeviceListActivity, request 1910); the page host's
 * ActivityResultHandler then connects to it and, when ctrlPrinter is set, prints content at once.
 * print sends more text over the open link and disconnect closes it. The state of the print job
 * lives here between those steps.
 */
public class BluetoothState {

	public static BluetoothAdapter adapter;
	public static BluetoothConnection connection;
	/** Print content as soon as the printer is picked (else only connect). */
	public static boolean ctrlPrinter;
	public static String content;
	public static String type;
	// the application, for the handler's messages
	private static Context appContext;

	/** Tells the user how the link goes. */
	public static final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Context ctx = appContext;
			// Only state messages are shown; before any job has started there is no context to
			// show them in.
			if (msg.what != BluetoothConnection.STATE_MESSAGE || ctx == null) {
				return;
			}
			if (msg.arg1 == BluetoothConnection.STATE_CONNECTED) {
				// msg.obj is the printer's name the connection sent.
				toast(ctx, ResourceUtil.getString("exmobi_bluetooth_connto", ctx) + msg.obj);
			} else if (msg.arg1 == BluetoothConnection.STATE_FAILED) {
				toast(ctx, ResourceUtil.getString("exmobi_bluetooth_connfail", ctx));
			}
		}
	};

	/**
	 * Starts a print job of content: Bluetooth is turned on if it is off, then the user picks the
	 * printer. ctx must be the activity whose results go to ActivityResultHandler.
	 */
	public static void startPrinter(Context ctx, String content, String type, boolean ctrlPrinter) {
		BluetoothState.content = content;
		BluetoothState.type = type;
		BluetoothState.ctrlPrinter = ctrlPrinter;
		// The application context, not the activity: the handler's toasts can come after the
		// activity has gone.
		appContext = ctx.getApplicationContext();
		adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			toast(ctx, ResourceUtil.getString("exmobi_no_support_bluetooth", ctx));
			return;
		}
		// The job is stored before this return, so it is in place when the answer to 1911 comes
		// back.
		if (!adapter.isEnabled()) {
			((Activity) ctx).startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1911);
			return;
		}
		// Made before the picker opens, so it exists when the picker's answer comes back.
		connection = new BluetoothConnection(ctx, handler);
		Intent intent = new Intent(ctx, DeviceListActivity.class);
		intent.putExtra("isCtrlPrinter", ctrlPrinter);
		intent.putExtra("content", content);
		intent.putExtra("type", type);
		((Activity) ctx).startActivityForResult(intent, 1910);
	}

	/**
	 * Prints text on the connected printer (in GBK, the printers' Chinese code page), ending with
	 * a line feed so that the last line comes out. Text written while the link still opens goes
	 * out once it is open.
	 */
	public static void printMessage(Context ctx, String text) {
		if (text == null) {
			return;
		}
		if (!text.endsWith("\n")) {
			text += "\n";
		}
		boolean sent = false;
		try {
			// A null connection, a link that is not open and a missing charset all count as not
			// sent.
			sent = connection != null && connection.write(text.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			sent = false;
		}
		if (!sent) {
			toast(ctx, ResourceUtil.getString("exmobi_bluetooth_connclose", ctx));
		}
	}

	/** Prints text on the printer of the job (a script's printer(text)). */
	public static void print(Context ctx, String text) {
		printMessage(ctx, text);
	}

	/** Closes the link to the printer; the text is not used. */
	public static void disconnect(Context ctx, String text) {
		if (connection != null) {
			connection.stop();
			connection = null;
		}
	}

	private static void toast(Context ctx, String text) {
		if (ctx != null) {
			Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
		}
	}
}
