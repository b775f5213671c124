package com.welmerex.gaea.client.core.cache;

import android.content.Context;

import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.util.FileUtils;

/** The client's caches: the images fetched for pages, and the platform's cache folder. */
public class CacheManager {

	/** Empties both caches; their folders stay. */
	public static void clearCache(Context ctx) {
		// The image cache is cleared even without a context; only the platform folder needs ctx.
		FileUtils.clearDir(Request.imageCachePath);
		if (ctx != null && ctx.getCacheDir() != null) {
			FileUtils.clearDir(ctx.getCacheDir().getPath());
		}
	}
}
