package com.welmerex.gaea.client.html.view.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifDecoderTest {

	// a 1x1 GIF of two frames of 100 ms: red, then blue
	public static final byte[] TWO_FRAMES = bytes(
			"GIF89a", 1, 0, 1, 0, 0x80, 0, 0, 0xFF, 0, 0, 0, 0, 0xFF,
			0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
			0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4C, 1, 0,
			0x3B);

	private static byte[] bytes(String head, int... rest) {
		byte[] b = new byte[head.length() + rest.length];
		for (int i = 0; i < head.length(); i++) {
			b[i] = (byte) head.charAt(i);
		}
		for (int i = 0; i < rest.length; i++) {
			b[head.length() + i] = (byte) rest[i];
		}
		return b;
	}

	private static GifDecoder decode(byte[] data) {
		GifDecoder d = new GifDecoder("unused");
		d.setInput(new ByteArrayInputStream(data));
		d.decode();
		return d;
	}

	@Test
	public void aGifOfSeveralFramesPlaysItsFramesInTime() {
		GifDecoder d = decode(TWO_FRAMES);
		assertTrue(d.isDecoded());
		assertEquals(200, d.getDuration());
		Bitmap first = d.renderFrame(50, null);
		assertEquals(1, first.getWidth());
		assertEquals(Color.RED, first.getPixel(0, 0));
		assertEquals(Color.BLUE, d.renderFrame(150, first).getPixel(0, 0));
		assertEquals(Color.RED, d.renderFrame(0, null).getPixel(0, 0));
	}

	@Test
	public void lzwCodesGrowAndMayNameTheStringBeingDefined() {
		// clear 1 1 6 6(4 bits) end: five pixels of index 1
		assertEquals("[1, 1, 1, 1, 1]",
				Arrays.toString(GifDecoder.decodeLzw(new byte[] { 0x4C, 0x6C, 0x05 }, 2, 5)));
		// clear 1 6 end: 6 is read before it is defined ("11")
		assertEquals("[1, 1, 1]",
				Arrays.toString(GifDecoder.decodeLzw(new byte[] { (byte) 0x8C, 0x0B }, 2, 3)));
	}

	@Test
	public void interlacedRowsComeInFourPasses() {
		int[] rows = new int[8];
		for (int i = 0; i < 8; i++) {
			rows[i] = GifDecoder.interlacedRow(i, 8);
		}
		assertEquals("[0, 4, 2, 6, 1, 3, 5, 7]", Arrays.toString(rows));
	}

	@Test
	public void anyOtherPictureIsOneStillFrameAndGarbageIsNotDecoded() {
		Bitmap b = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GREEN);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		GifDecoder d = decode(png.toByteArray());
		assertTrue(d.isDecoded());
		assertEquals(0, d.getDuration());
		Bitmap still = d.renderFrame(500, null);
		assertEquals(3, still.getWidth());
		assertEquals(Color.GREEN, still.getPixel(1, 1));

		assertFalse(decode(new byte[] { 1, 2, 3 }).isDecoded());
	}
}
