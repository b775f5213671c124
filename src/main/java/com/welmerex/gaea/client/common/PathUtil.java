package com.welmerex.gaea.client.common;

import android.content.Context;

/**
 * Paths of the client's folder layout that the host side and native components need.
 */
public class PathUtil {

	/**
	 * The folder, relative to AppConfig.getRootPath(), that holds this device's apps/ and data/.
	 * Callers build root + "/" + deviceDir + "/" + "apps/...". The root is itself that folder,
	 * so the relative part is empty and such a path names the file under root/apps/.
	 */
	public static String getDeviceDir(Context ctx) {
		return "";
	}

	/**
	 * The app (project) a page belongs to: the folder name after "apps/" in the page's path,
	 * e.g. "demo" for ".../apps/demo/page/index.xhtml"; "" when the path is not inside an app.
	 */
	public static String getProjectName(String pagePath) {
		if (pagePath == null) {
			return "";
		}
		String path = pagePath.replace('\\', '/');
		String root = AppConfig.getRootPath();
		// The root is cut off first so that an "apps" folder inside the root path itself is not
		// taken.
		if (root != null && path.startsWith(root)) {
			path = path.substring(root.length());
		}
		// The leading slash lets a path that starts with "apps/" match "/apps/".
		path = "/" + path;
		int start = path.indexOf("/apps/");
		if (start < 0) {
			return "";
		}
		// 6 is the length of "/apps/".
		start += 6;
		int end = path.indexOf('/', start);
		return end < 0 ? path.substring(start) : path.substring(start, end);
	}
}
