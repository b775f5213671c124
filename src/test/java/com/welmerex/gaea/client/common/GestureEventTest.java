/*
 * Uses GestureEvent as an ordered list of key-value pairs that allows duplicate keys. Key lookup
 * is case-sensitive and returns the first match, or "" when there is none.
 */
package com.welmerex.gaea.client.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestureEventTest {

	@Test
	public void getTakesTheFirstPairOfAKeyAndSetValueReplacesItOrAddsOne() {
		GestureEvent list = new GestureEvent();
		list.put("photo", "a.jpg");
		list.put("name", "x");
		list.put("photo", "b.jpg");
		assertEquals("a.jpg", list.get("photo"));
		assertEquals("", list.get("Photo"));

		list.setValue("photo", "c.jpg");
		list.setValue("Connection", "Keep-Alive");
		// setValue replaced the first "photo" and appended "Connection" as a new key, so 3 puts
		// plus 1 added make 4 pairs.
		assertEquals(4, list.size());
		assertEquals("c.jpg", list.getValue(0));
		assertEquals("b.jpg", list.getValue(2));
		assertEquals("Connection", list.getKey(3));
		list.remove(0);
		// Removing index 0 makes "b.jpg" the first remaining "photo".
		assertEquals("b.jpg", list.get("photo"));
	}
}
