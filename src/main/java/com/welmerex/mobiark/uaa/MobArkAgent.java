package com.welmerex.mobiark.uaa;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The usage agent's screen helper: the client's screens call it first thing in onCreate.
 */
public class MobArkAgent {

	/** Draws the window of activity with hardware acceleration (the window flag). */
	public static void setHardwareAccelerated(Activity activity) {
		// The flag is passed as both value and mask, so only this bit changes and other window
		// flags stay as they are.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}
}
