package com.welmerex.gaea.client.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestureEventTest {

	@Test
	public void putKeepsEveryPairInOrderAndGetTakesTheFirst() {
		GestureEvent list = new GestureEvent();
		list.put("photo", "a.jpg");
		list.put("name", "x");
		list.put("photo", "b.jpg");
		assertEquals(3, list.size());
		assertEquals("photo", list.getKey(2));
		assertEquals("b.jpg", list.getValue(2));
		assertEquals("a.jpg", list.get("photo"));
		assertEquals("", list.get("Photo"));
		list.remove(0);
		assertEquals("b.jpg", list.get("photo"));
	}

	@Test
	public void setValueReplacesTheFirstPairOrAddsOne() {
		GestureEvent headers = new GestureEvent();
		headers.put("Accept", "text/html");
		headers.put("Accept", "*/*");
		headers.setValue("Accept", "image/png");
		headers.setValue("Connection", "Keep-Alive");
		assertEquals(3, headers.size());
		assertEquals("image/png", headers.getValue(0));
		assertEquals("*/*", headers.getValue(1));
		assertEquals("Connection", headers.getKey(2));
	}
}
