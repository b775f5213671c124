package com.welmerex.gaea.client.util;

import android.util.Log;

/**
 * The client's log: debug, info and error lines under one tag.
 */
public class Logger {

	private static final String TAG = "Gaea";

	/**
	 * Each level passes msg through String.valueOf, so a null message is logged as "null".
	 */
	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
