/*
 * Checks two image helpers under Robolectric's native graphics mode. The first resizes a JPEG file
 * to a maximum width and writes the result to a destination path. The second rounds a bitmap's
 * corners. The helpers write a blank bitmap to a temporary JPEG and decode a file back, so sizes
 * can be read.
 */
package com.welmerex.gaea.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilTest {

	/**
	 * Writes a blank w by h ARGB bitmap as a quality-90 JPEG into a new temporary file and returns
	 * that file.
	 */
	private static File photo(int w, int h) throws Exception {
		File f = File.createTempFile("photo", ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	private static Bitmap read(File f) throws Exception {
		FileInputStream in = new FileInputStream(f);
		Bitmap b = BitmapFactory.decodeStream(in);
		in.close();
		return b;
	}

	@Test
	public void resizeImageGivesTheDestinationOnlyWhenItShrankTheImageThere() throws Exception {
		// Creates a unique temporary name and then deletes it, so dir is a path that does not
		// exist yet. The destination's parent folders are therefore missing as well.
		File dir = File.createTempFile("tmp", "");
		dir.delete();
		File narrow = photo(100, 50);
		File dst = new File(dir, "data/tmp/a.jpg");
		// A 100-wide image is already within the limit of 200. The source path comes back
		// unchanged and nothing is written to dst.
		assertEquals(narrow.getPath(), ImageUtil.resizeImage(narrow.getPath(), 200, dst.getPath()));
		assertFalse(dst.exists());

		File wide = photo(400, 300);
		// A 400x300 image scaled to width 200 keeps its 4:3 ratio: 300 * 200 / 400 = 150, the
		// height checked next. The source file keeps its width of 400.
		assertEquals(dst.getPath(), ImageUtil.resizeImage(wide.getPath(), 200, dst.getPath()));
		assertEquals(150, read(dst).getHeight());
		assertEquals(400, read(wide).getWidth());
	}

	@Test
	public void roundCornersKeepsTheSizeAndClearsTheCorners() {
		// A 20x10 solid red bitmap gets radius 5. The corner pixel must become fully transparent,
		// the centre (10, 5) must stay red, and the size must not change.
		Bitmap src = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.RED);
		Bitmap round = ImageUtil.roundCorners(src, 5);
		assertEquals(20, round.getWidth());
		assertEquals(10, round.getHeight());
		assertEquals(0, Color.alpha(round.getPixel(0, 0)));
		assertEquals(Color.RED, round.getPixel(10, 5));
	}
}
