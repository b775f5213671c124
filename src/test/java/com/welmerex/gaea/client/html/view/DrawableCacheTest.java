/*
 * Checks DrawableCache. getDrawable decodes an image file once and returns the same Drawable until
 * the file's modification time changes, its page is released or the file disappears. add, update,
 * remove, find and register manage CacheEntry records keyed by URL. The test PNGs are drawn at run
 * time with native graphics, so their decoded widths can be checked.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.html.HtmlPage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawableCacheTest {

	private static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect; only the width and height matter
		// to the assertions.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static void write(File f, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}

	@Test
	public void aFileIsDecodedOnceUntilItChangesOrItsPageIsReleased() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		DrawableCache cache = new DrawableCache();
		File f = File.createTempFile("img", ".png");
		write(f, png(4, 3));
		// Later, release(8) keeps this decode and release(7) drops it, so setting the page
		// sequence to 7 ties the entry to that page.
		HtmlPage.pageSequence = 7;
		Drawable first = cache.getDrawable(f.getPath(), ctx);
		assertEquals(4, first.getIntrinsicWidth());
		assertSame(first, cache.getDrawable(f.getPath(), ctx));

		write(f, png(6, 2));
		// Moving the timestamp 2 s ahead lets the cache see a newer modification time even where
		// file times are coarse.
		f.setLastModified(f.lastModified() + 2000);
		Drawable changed = cache.getDrawable(f.getPath(), ctx);
		assertEquals(6, changed.getIntrinsicWidth());

		cache.release(8);
		assertSame(changed, cache.getDrawable(f.getPath(), ctx));
		cache.release(7);
		assertNotSame(changed, cache.getDrawable(f.getPath(), ctx));

		f.delete();
		// Once the file is deleted, getDrawable returns null instead of the cached image.
		assertNull(cache.getDrawable(f.getPath(), ctx));
	}

	@Test
	public void addKeepsAKnownEntryWhileUpdateReplacesIt() {
		DrawableCache cache = new DrawableCache();
		CacheEntry captioned = new CacheEntry();
		captioned.url = "file:///p/1.jpg";
		captioned.text = "front door";
		cache.add(captioned);
		CacheEntry again = new CacheEntry();
		again.url = "file:///p/1.jpg";
		// add keeps the entry already held for this URL, so the captioned one stays; update
		// replaces it.
		cache.add(again);
		assertEquals("front door", cache.find("file:///p/1.jpg").text);

		cache.update(again);
		assertSame(again, cache.find("file:///p/1.jpg"));
		cache.remove("file:///p/1.jpg");
		assertNull(cache.find("file:///p/1.jpg"));

		// register creates an entry that is found by the short name and whose url is the given
		// path.
		cache.register("a.png", "/cache/img/a.png");
		assertEquals("/cache/img/a.png", cache.find("a.png").url);
	}
}
