package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welmerex.gaea.client.common.Rect2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageHandlerTest {

	// slides until the parts arrive and gives the number of steps taken
	private static int slideAll(int position, boolean backToMain, Rect2 main, Rect2 left, Rect2 right) {
		int steps = 1;
		while (!PageHandler.slide(position, backToMain, main, left, right))
			steps++;
		return steps;
	}

	@Test
	public void theLeftPartSlidesInBesideMainAndBackOff() {
		// as switchToLeft leaves them: left one width off the left edge
		Rect2 main = new Rect2(0, 0, 400, 800);
		Rect2 left = new Rect2(-300, 0, 300, 800);
		Rect2 right = new Rect2(0, 0, 320, 800);
		assertFalse(PageHandler.slide(1, false, main, left, right));
		assertEquals(-240, left.x);
		assertEquals(60, main.x);
		assertEquals(PageHandler.STEPS - 1, slideAll(1, false, main, left, right));
		assertEquals(0, left.x);
		assertEquals(300, main.x);
		assertEquals(PageHandler.STEPS, slideAll(0, true, main, left, right));
		assertEquals(-300, left.x);
		assertEquals(0, main.x);
	}

	@Test
	public void theRightPartPushesMainLeftAndBack() {
		// as switchToRight leaves them: right just past main's right edge; a width that does not
		// divide into steps still ends exactly in place
		Rect2 main = new Rect2(0, 0, 400, 800);
		Rect2 left = new Rect2(0, 0, 300, 800);
		Rect2 right = new Rect2(400, 0, 322, 800);
		assertEquals(PageHandler.STEPS, slideAll(2, false, main, left, right));
		assertEquals(78, right.x);
		assertEquals(-322, main.x);
		assertEquals(PageHandler.STEPS, slideAll(0, false, main, left, right));
		assertEquals(400, right.x);
		assertEquals(0, main.x);
	}
}
