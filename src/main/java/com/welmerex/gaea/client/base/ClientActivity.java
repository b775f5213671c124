package com.welmerex.gaea.client.base;

import android.app.Activity;

/**
 * An activity of the client that, while in front, is the one the engine reports to and closes
 * (AppContext.setActivity: the app managers, "script:closeactivity"), until it is gone.
 */
public abstract class ClientActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on every resume, so the client activity that came to front last is the one the
		// engine reports to.
		AppContext.setActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppContext.unregisterActivity(this);
		super.onDestroy();
	}
}
