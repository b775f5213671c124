package com.sina.weibo.sdk.utils;

import android.util.Log;

/**
 * Stand-in for the Weibo SDK's log helper, which no package registry serves: writes to the
 * platform log.
 */
public class LogUtil {

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
