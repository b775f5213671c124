package com.selrelio.locus;

import android.view.View;

import com.welmerex.gaea.client.common.ResourceUtil;

/**
 * Takes the pattern traced on the lock: the saved one unlocks. A wrong one shows the error tip;
 * the fifth wrong one ends the locked app's session, as Forget does.
 */
class CompleteListener {
	static final int MAX_ATTEMPTS = 5;

	private final DrawPatternActivity activity;

	CompleteListener(DrawPatternActivity activity) {
		this.activity = activity;
	}

	void onComplete(String password) {
		if (activity.patternView.verifyPassword(password)) {
			activity.resetState();
			return;
		}
		// Counted before the check below, so the fifth wrong pattern itself is the one that ends
		// the session.
		activity.attemptCount++;
		activity.patternView.markError();
		activity.tipView.setVisibility(View.VISIBLE);
		activity.tipView.setTextColor(activity.errorColor);
		activity.tipView.setText(ResourceUtil.getString("exmobi_setpattern_tip_error", activity));
		// The error tip set above is still shown while the lock closes.
		if (activity.attemptCount >= MAX_ATTEMPTS) {
			activity.needsCleanup = true;
			activity.resetState();
		}
	}
}
