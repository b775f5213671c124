package com.welmerex.gaea.client.html;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener of a page with a shake script (HtmlPage.sensorType). A jolt of at least
 * SHAKE_G times gravity, SHAKE_GAP_MS or more after the last shake, is a shake: it is handed to the
 * page's ShakeHandler, which runs the script on the main thread. page.sensorActive stays set until
 * the handler is done, so one shake runs the script once.
 */
class PageSensorListener implements SensorEventListener {

	static final float SHAKE_G = 2.5f;
	static final long SHAKE_GAP_MS = 1000L;

	private final HtmlPage page;
	/**
	 * Negative so that a first reading at time 0 may already be a shake.
	 */
	private long lastShake = -SHAKE_GAP_MS;

	PageSensorListener(HtmlPage page) {
		this.page = page;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		// isShake runs first, so a jolt while the script runs still restarts the gap and is
		// dropped.
		if (isShake(event.values[0], event.values[1], event.values[2], System.currentTimeMillis())
				&& !page.sensorActive && page.sensorHandler != null) {
			// Set before sending, so later readings queue no second message.
			page.sensorActive = true;
			page.sensorHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/** Whether a reading (m/s² on each axis) taken at time (ms) is a shake; a shake is remembered. */
	boolean isShake(float x, float y, float z, long time) {
		// A reading of (20, 15, 0) m/s² gives 25 / 9.81 ≈ 2.55 g, a shake; lying still reads about
		// 1 g.
		double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (g < SHAKE_G || time - lastShake < SHAKE_GAP_MS) {
			return false;
		}
		lastShake = time;
		return true;
	}
}
