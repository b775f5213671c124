package com.welmerex.gaea.client.util;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.ImageHolder;

/**
 * Sizes and images of list rows: dip conversion, proportional icon sizes, cache file names.
 */
public class UIUtils {
	/** Runs posted work on the UI thread. */
	public static Handler handler = new Handler(Looper.getMainLooper());

	public static int dip(int dip) {
		// Rounds to the nearest pixel: 3 dip at density 1.5 gives (int)(4.5 + 0.5) = 5.
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int screenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int fontHeight(IndicatorMetrics font) {
		return font.height;
	}

	/** How far a stroke of this width reaches outside the rect it is drawn on. */
	public static int strokeInset(int strokeWidth) {
		// Half the width rounded up: a width of 3 gives 2, 1 gives 1 and 0 gives 0.
		return (strokeWidth + 1) / 2;
	}

	/** The height of a width x height image shown newWidth wide, rounded. */
	public static int heightForWidth(int width, int height, int newWidth) {
		if (width <= 0) {
			return height;
		}
		// The long keeps height * newWidth from overflowing an int, and adding width / 2 rounds:
		// 100x75 shown 50 wide gives (3750 + 50) / 100 = 38.
		return (int) (((long) height * newWidth + width / 2) / width);
	}

	/** The width of a width x height image shown newHeight high, rounded. */
	public static int widthForHeight(int width, int height, int newHeight) {
		if (height <= 0) {
			return width;
		}
		return (int) (((long) width * newHeight + height / 2) / height);
	}

	/** A number attribute as a short; anything that is not a whole number gives 0. */
	public static short toShort(String value) {
		try {
			// The cast wraps values outside the short range: "70000" gives 4464.
			return (short) Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The file name a downloaded image is kept under: the last path segment of url with its query,
	 * every character other than a letter, digit, '.', '-' or '_' made '_'. A bare file name
	 * gives the same result as the whole url, e.g. "http://h/img/get.jsp?id=5" and "get.jsp?id=5"
	 * both give "get.jsp_id_5".
	 */
	public static String toCacheFileName(String url) {
		int query = url.indexOf('?');
		// Takes the last '/' before the query, so a '/' inside the query does not count. With no
		// '/', the result is -1 and the whole text is kept.
		int slash = url.lastIndexOf('/', query >= 0 ? query : url.length() - 1);
		String name = url.substring(slash + 1);
		StringBuffer sb = new StringBuffer(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Only ASCII letters and digits pass; the c < 128 test keeps out letters of other
			// scripts.
			boolean plain = c < 128 && (Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_');
			sb.append(plain ? c : '_');
		}
		return sb.toString();
	}

	/**
	 * Fills holder for the image a style names: an empty path means the built-in systemPath
	 * (which then is also holder.url), "none" turns the image off, anything else is resolved
	 * against the view's page.
	 */
	public static void resolveImage(String path, ImageHolder holder, HtmlElement view, String systemPath) {
		path = path != null ? path.trim() : "";
		holder.systemPath = systemPath;
		holder.fromSystem = false;
		holder.disabled = false;
		holder.url = "";
		if (path.length() == 0) {
			// A blank path with no system image leaves the image disabled and url empty.
			holder.fromSystem = systemPath != null && systemPath.length() > 0;
			holder.disabled = !holder.fromSystem;
			if (holder.fromSystem) {
				holder.url = systemPath;
			}
		} else if (path.equalsIgnoreCase("none")) {
			holder.disabled = true;
		} else {
			holder.url = view.resolveLink(path);
		}
	}
}
