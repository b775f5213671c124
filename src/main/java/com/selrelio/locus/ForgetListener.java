package com.selrelio.locus;

import android.view.View;

/**
 * "Forgot the pattern": the lock closes and the session of the locked app ends (onDestroy cleans
 * it up), so the user signs in again.
 */
class ForgetListener implements View.OnClickListener {
	private final DrawPatternActivity activity;

	ForgetListener(DrawPatternActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Set before resetState, so onDestroy finds it set and ends the session.
		activity.needsCleanup = true;
		activity.resetState();
	}
}
