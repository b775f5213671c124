package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The shared image cache of the pages: drawables decoded once per path and dropped again when the
 * page they were loaded for is released, and entries that describe cached image files (photo
 * captions, downloaded icons) by key.
 */
public class DrawableCache {
	/**
	 * The one shared cache, made on first use by getInstance.
	 */
	private static DrawableCache instance;

	// path -> Loaded
	private HashMap drawables = new HashMap();
	// key -> CacheEntry
	private HashMap entries = new HashMap();

	private static class Loaded {
		Drawable drawable;
		long sequence;
		long modified;
		long length;
	}

	/**
	 * Synchronized so two threads never make two caches.
	 */
	public static synchronized DrawableCache getInstance() {
		if (instance == null) {
			instance = new DrawableCache();
		}
		return instance;
	}

	/**
	 * Returns the image at path, decoding it on first use. A path is a file path, "sys:" plus a
	 * path under the client root, "R.drawable.name" for a built-in image, or "data:image/...;
	 * base64,..." inline data. Remote addresses are not fetched here: they give null. A file is
	 * decoded again when it changed since it was cached.
	 */
	public synchronized Drawable getDrawable(String path, Context context) {
		// A null or empty path is not cached and gives null.
		if (path == null || path.length() == 0) {
			return null;
		}
		File file = null;
		// Only file paths carry a file; built-in and inline images have no date or size to
		// compare.
		if (!path.startsWith("R.drawable.") && !path.startsWith("data:")) {
			file = new File(toFilePath(path));
		}
		Loaded loaded = (Loaded) drawables.get(path);
		// A file's entry is reused only while its date and length still match; a changed file is
		// decoded again and its entry replaced.
		if (loaded != null && (file == null
				|| (file.lastModified() == loaded.modified && file.length() == loaded.length))) {
			return loaded.drawable;
		}
		Resources res = context != null ? context.getResources() : null;
		Drawable drawable = null;
		if (path.startsWith("R.drawable.")) {
			if (context != null) {
				int id = res.getIdentifier(path.substring("R.drawable.".length()), "drawable",
						context.getPackageName());
				if (id != 0) {
					drawable = res.getDrawable(id);
				}
			}
		} else if (path.startsWith("data:")) {
			int start = path.indexOf("base64,");
			// start > 0: without "base64," (or with it at the very start) nothing is decoded and
			// null comes back.
			if (start > 0) {
				byte[] data = Base64.decode(path.substring(start + "base64,".length()), Base64.DEFAULT);
				drawable = toDrawable(BitmapFactory.decodeByteArray(data, 0, data.length), res);
			}
		} else {
			// a file, or one of the client's packaged images (FileUtils.openStream)
			drawable = toDrawable(decode(FileUtils.openStream(file.getPath(), context)), res);
		}
		// A failed decode also drops any stale entry, so the next call tries again.
		if (drawable == null) {
			drawables.remove(path);
			return null;
		}
		loaded = new Loaded();
		loaded.drawable = drawable;
		// Tied to the page current now; release with that sequence drops it.
		loaded.sequence = HtmlPage.getSequence();
		if (file != null) {
			loaded.modified = file.lastModified();
			loaded.length = file.length();
		}
		drawables.put(path, loaded);
		return drawable;
	}

	// Read through a stream: a packaged image (FileUtils.openStream reads it from the assets) has
	// no file to decode.
	private static Bitmap decode(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	private static Drawable toDrawable(Bitmap bitmap, Resources res) {
		return bitmap != null ? new BitmapDrawable(res, bitmap) : null;
	}

	private static String toFilePath(String path) {
		if (path.startsWith("sys:")) {
			// Example: "sys:img\a.png" becomes the root path plus "img/a.png"; backslashes turn
			// into slashes.
			return AppConfig.getRootPath() + path.substring(4).replace('\\', '/');
		}
		return path;
	}

	/**
	 * Drops the drawables loaded while the page of this sequence was current. Views that still
	 * hold one keep it; the next getDrawable decodes the image again.
	 */
	public synchronized void release(long sequence) {
		Iterator it = drawables.values().iterator();
		while (it.hasNext()) {
			// Only entries of that exact sequence go; those of other pages stay.
			if (((Loaded) it.next()).sequence == sequence) {
				it.remove();
			}
		}
	}

	/** Adds the entry under its url unless that url already has one (which keeps its text). */
	public synchronized void add(CacheEntry entry) {
		if (!entries.containsKey(entry.url)) {
			entries.put(entry.url, entry);
		}
	}

	public synchronized CacheEntry find(String key) {
		return (CacheEntry) entries.get(key);
	}

	/**
	 * Unlike add, this replaces any entry already under the url.
	 */
	public synchronized void update(CacheEntry entry) {
		entries.put(entry.url, entry);
	}

	public synchronized void remove(String key) {
		entries.remove(key);
	}

	/** Records that the cache file called name is stored at path. */
	public synchronized void register(String name, String path) {
		// The entry is keyed by name and its url holds the path, so find(name).url gives where the
		// file is.
		CacheEntry entry = new CacheEntry();
		entry.url = path;
		entries.put(name, entry);
	}
}
