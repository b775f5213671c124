package com.welmerex.gaea.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device is online, asked of the ConnectivityManager.
 */
public class NetworkUtil {

	/**
	 * Any connected network counts, whatever its type, because byType is false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		return isConnected(context, false, -1);
	}

	/**
	 * Whether the active network is connected; with byType, only when it is also of the given
	 * ConnectivityManager type (0 mobile, 1 wifi).
	 */
	public static boolean isConnected(Context context, boolean byType, int type) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network counts as offline, and so does a
		// network that is still connecting.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		if (info == null || !info.isConnected()) {
			return false;
		}
		return !byType || info.getType() == type;
	}
}
