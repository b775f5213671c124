/*
 * Checks three UIUtils rules. Proportional sizes are rounded and fall back when a side is not
 * positive. Cache file names are built from a URL's last path segment and its query. An image name
 * that is empty or None is resolved into an ImageHolder.
 */
package com.welmerex.gaea.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.html.view.ImageHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIUtilsTest {

	@Test
	public void proportionalSizesRoundAndSurviveAZeroSide() {
		// For a 100x50 image at width 30 the height is 50 * 30 / 100 = 15. For 60x100 at width 10
		// the height is 16.67, which rounds to 17. A zero width returns the height 50 unchanged,
		// and a -1 height returns the width 100.
		assertEquals(15, UIUtils.heightForWidth(100, 50, 30));
		assertEquals(17, UIUtils.heightForWidth(60, 100, 10));
		assertEquals(60, UIUtils.widthForHeight(100, 50, 30));
		assertEquals(50, UIUtils.heightForWidth(0, 50, 30));
		assertEquals(100, UIUtils.widthForHeight(100, -1, 30));
	}

	@Test
	public void cacheFileNameIsTheSafeLastSegmentWithItsQuery() {
		// The ? and & of the query and any / inside it become underscores. The result is the same
		// with or without a scheme, host or port before the segment.
		assertEquals("b.png", UIUtils.toCacheFileName("http://h/a/b.png"));
		assertEquals("get.jsp_id_5_s_1", UIUtils.toCacheFileName("http://h:80/img/get.jsp?id=5&s=1"));
		assertEquals("get.jsp_id_5_s_1", UIUtils.toCacheFileName("get.jsp?id=5&s=1"));
		assertEquals("x_a_b", UIUtils.toCacheFileName("http://h/x?a/b"));
	}

	@Test
	public void anEmptyImageFallsBackToTheSystemOneAndNoneTurnsItOff() {
		ImageHolder holder = new ImageHolder();
		// An empty name uses the given system fallback resource. A name of None, even padded with
		// spaces, disables the image and clears the url and the system flag on the same holder.
		UIUtils.resolveImage("", holder, null, "R.drawable.exmobi_checkbox_overlay");
		assertTrue(holder.fromSystem);
		assertFalse(holder.disabled);
		assertEquals("R.drawable.exmobi_checkbox_overlay", holder.url);

		UIUtils.resolveImage(" None ", holder, null, "R.drawable.exmobi_checkbox_overlay");
		assertFalse(holder.fromSystem);
		assertTrue(holder.disabled);
		assertEquals("", holder.url);
	}
}
