package com.welmerex.gaea.client.base;

import android.os.Bundle;

import com.welmerex.gaea.client.R;

/**
 * The activity pages are shown in. Its content is the screen layout the view manager puts the
 * page views into; its results, keys and configuration changes go to ActivityResultHandler
 * (PageHostActivity).
 */
public class GaeaAndroid extends PageHostActivity {

	/**
	 * Starts the engine of the client by itself, in the current context: the settings are those of
	 * data/sys/setting.xml, read again. Done at start, and again after the VPN settings change.
	 */
	public static void initialize() {
		AppContext.init(AppContext.getContext(), null, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exmobi_main);
		// Made in onCreate, before any key, result or configuration change can arrive; the
		// callbacks of PageHostActivity use it without a null check.
		handler = new ActivityResultHandler(this);
		handler.onCreate();
	}
}
