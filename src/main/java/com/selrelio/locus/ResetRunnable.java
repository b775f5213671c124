package com.selrelio.locus;

/**
 * Closes the lock screen once its state is reset.
 */
class ResetRunnable implements Runnable {
	private final DrawPatternActivity activity;

	ResetRunnable(DrawPatternActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// This runs after the state is reset, so finishing is the only step left.
		activity.finish();
	}
}
