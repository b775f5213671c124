package com.selrelio.locus;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.event.CoreManager;

/**
 * Shows the lock over the current page when a pattern is saved; without one nothing is locked
 * and launch() may run again.
 */
class LaunchRunnable implements Runnable {
	private final Context context;

	LaunchRunnable(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// With no saved pattern nothing is locked, and clearing sStarted lets launch() run again
		// later.
		if (LocusPassWordView.loadPassword().length() == 0) {
			DrawPatternActivity.sStarted = false;
			return;
		}
		// The page under the lock is noted before the activity starts. It is null when window 0 or
		// its page stack is missing.
		CoreWindow w = (CoreWindow) CoreManager.getInstance().getWindow(0);
		DrawPatternActivity.sCurrentPage = w == null || w.getPageStack() == null ? null
				: w.getPageStack().getCurrentPage();
		context.startActivity(new Intent(context, DrawPatternActivity.class));
	}
}
