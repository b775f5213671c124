/*
 * Checks Rect2 as a rectangle of x, y, width and height whose right and bottom edges are
 * exclusive, through intersection, containment and inset.
 */
package com.welmerex.gaea.client.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Rect2Test {

	private static void assertRect(int x, int y, int w, int h, Rect2 r) {
		// All four fields are compared as one string, so a failure shows the whole rectangle at
		// once.
		assertEquals(x + "," + y + "," + w + "," + h, r.x + "," + r.y + "," + r.width + "," + r.height);
	}

	@Test
	public void intersectGivesTheOverlapOrAnEmptyRect() {
		Rect2 a = new Rect2(0, 0, 100, 50);
		// The overlap of x 0..100 and 60..140 and of y 0..50 and 20..100 is x 60..100 and y
		// 20..50, which gives 60,20,40,30.
		assertRect(60, 20, 40, 30, Rect2.intersect(a, new Rect2(60, 20, 80, 80)));
		assertTrue(a.intersects(new Rect2(60, 20, 80, 80)));
		// touching edges do not overlap
		Rect2 none = Rect2.intersect(a, new Rect2(100, 0, 10, 10));
		assertEquals(0, none.width);
		assertEquals(0, none.height);
		assertFalse(a.intersects(new Rect2(100, 0, 10, 10)));
		// A zero-width rect intersects nothing, even when it lies inside.
		assertFalse(a.intersects(new Rect2(20, 10, 0, 10)));
		// the result may be written into one of the inputs
		Rect2 b = new Rect2(-10, 10, 30, 100);
		Rect2.intersect(a, b, b);
		// x spans -10..20 and y spans 10..110; clipped to a, they become 0..20 and 10..50.
		assertRect(0, 10, 20, 40, b);
	}

	@Test
	public void containsExcludesTheRightAndBottomEdgesAndInsetGrowsWhenNegative() {
		Rect2 r = new Rect2(10, 10, 20, 20);
		// x and y run from 10 to 29 inclusive, so 29 is inside and 30 is outside.
		assertTrue(r.contains(10, 29));
		assertFalse(r.contains(30, 15));
		assertTrue(r.contains(new Rect2(10, 10, 20, 20)));
		// 11 + 20 = 31, which is past the right edge at 30.
		assertFalse(r.contains(new Rect2(11, 11, 20, 5)));
		r.inset(-2);
		// A negative inset moves the origin back by 2 and grows each side by 4.
		assertRect(8, 8, 24, 24, r);
	}
}
