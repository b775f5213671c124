package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageSensorListenerTest {

	@Test
	public void aJoltIsAShakeOncePerGap() {
		PageSensorListener listener = new PageSensorListener(null);
		// resting: gravity only
		assertFalse(listener.isShake(0f, 0f, 9.81f, 5000L));
		assertTrue(listener.isShake(25f, 10f, 9.81f, 5000L));
		assertFalse(listener.isShake(20f, 10f, 9.81f, 5000L + PageSensorListener.SHAKE_GAP_MS - 1));
		assertTrue(listener.isShake(-25f, 0f, 0f, 5000L + PageSensorListener.SHAKE_GAP_MS));
	}
}
