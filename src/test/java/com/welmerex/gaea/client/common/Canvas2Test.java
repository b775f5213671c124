/*
 * Draws through Canvas2 into real ARGB bitmaps under native graphics mode and reads pixels back to
 * check clipping, scaling, opacity, rounded corners and text layout. Canvas2 takes a layout size
 * apart from the wrapped canvas's bitmap size.
 */
package com.welmerex.gaea.client.common;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.welmerex.gaea.client.core.event.TextLineCache;
import com.welmerex.gaea.client.graphics.IndicatorMetrics;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Canvas2Test {

	/**
	 * Opaque red in ARGB; an untouched pixel reads 0, which is fully transparent.
	 */
	private static final int RED = 0xffff0000;

	private Bitmap bitmap;

	private Canvas2 canvas(int bitmapSize, int layoutSize) {
		bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
		// The same layout size is passed as width and height. When it differs from bitmapSize,
		// drawing is scaled.
		return new Canvas2(RuntimeEnvironment.getApplication(), layoutSize, layoutSize, new Canvas(bitmap));
	}

	private void fillAll(Canvas2 c) {
		// Covers the whole 100 × 100 layout, so the pixels show only what the clip lets through.
		c.fillRect(new Rect2(0, 0, 100, 100), RED, 0, -1.0, Paint.Style.FILL);
	}

	@Test
	public void aNarrowedClipIsRestoredBySettingTheSavedClipAndRestoringTheCanvas() {
		Canvas2 c = canvas(100, 100);
		Rect2 saved = c.getClip();
		// Two kinds of state change and both are undone below: restoreClip resets the clip Canvas2
		// reports, and restoreToCount undoes the native clip set after this save.
		int count = c.getCanvas().save();
		c.clipRect(new Rect2(10, 10, 20, 20), null);
		fillAll(c);
		assertEquals(0, bitmap.getPixel(5, 5));
		assertEquals(RED, bitmap.getPixel(15, 15));
		assertEquals(20, c.getClip().width);

		c.restoreClip(saved, null);
		c.getCanvas().restoreToCount(count);
		assertEquals(100, c.getClip().width);
		fillAll(c);
		assertEquals(RED, bitmap.getPixel(5, 5));
	}

	@Test
	public void aSmallerBitmapIsDrawnOnAtTheScaleOfTheLayoutSize() {
		Canvas2 c = canvas(50, 100);
		// The layout is 100 units on a 50-pixel bitmap, so the scale is 0.5. The rect at 50..100
		// lands on pixels 25..50, so pixel 20 stays empty and pixel 30 turns red.
		c.fillRect(new Rect2(50, 50, 50, 50), RED, 0, -1.0, Paint.Style.FILL);
		assertEquals(0, bitmap.getPixel(20, 20));
		assertEquals(RED, bitmap.getPixel(30, 30));
	}

	@Test
	public void opacityScalesAlphaOnlyBetweenZeroAndOneAndCornersRoundOneSide() {
		Canvas2 c = canvas(100, 100);
		c.fillRect(new Rect2(0, 50, 10, 10), RED, 0, 0, 0.5, Paint.Style.FILL);
		c.fillRect(new Rect2(20, 50, 10, 10), RED, 0, 0, 0, Paint.Style.FILL);
		assertEquals(0x80ff0000, bitmap.getPixel(5, 55));
		assertEquals(RED, bitmap.getPixel(25, 55));

		// Radius 10 rounds only the left corners. The top-left pixel (0,0) falls outside the curve
		// and stays clear, while the top-right pixel (39,0) is square and red.
		c.fillRect(new Rect2(0, 0, 40, 20), 10, 0, RED, Canvas2.cornersLeft, Paint.Style.FILL);
		assertEquals(0, bitmap.getPixel(0, 0));
		assertEquals(RED, bitmap.getPixel(39, 0));
	}

	@Test
	public void layoutTextBreaksAtSpacesAndCountsLineSpacing() {
		Canvas2 c = canvas(10, 10);
		IndicatorMetrics font = new IndicatorMetrics(8, 20);
		// One pixel narrower than "hello world", so the words cannot share a line.
		int width = c.measureText(font, "hello world") - 1;
		TextLineCache cache = new TextLineCache();
		int height = c.layoutText(font, "hello world\nok", width, 3, cache);
		assertEquals(Arrays.asList("hello", "world", "ok"), cache.lines);
		assertEquals(3, cache.lineCount);
		// The spacing of 3 comes between lines only: 3 lines have 2 gaps, so the height is 3 ×
		// height + 2 × 3.
		assertEquals(3 * font.height + 2 * 3, height);
	}
}
