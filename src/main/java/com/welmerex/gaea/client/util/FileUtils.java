package com.welmerex.gaea.client.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welmerex.gaea.client.appmanager.BackgroundConnectManager;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;

/**
 * File helpers of the client. Methods that read take a path in any of these forms:
 * "sys:x" (x under the client root), "res:x" (x in the current app's folder), "file:x" or
 * "file://x" (x as it is), "x" without a leading "/" (x under the client root), or an
 * absolute path; an absolute path that does not exist but does under the client root
 * ("/data/sys/...") is taken from there. Methods that write take the path as it is.
 * Text is UTF-8.
 */
public class FileUtils {

	private static final String TAG = "FileUtils";

	// ---- paths

	/** The file path a path or "sys:"/"res:"/"file:" url names (see the class comment). */
	public static String getFullPath(String path) {
		if (path == null) {
			return null;
		}
		// Backslashes are made '/' first, so the prefix checks and folder joins below also work on
		// Windows-style paths.
		String p = path.replace('\\', '/');
		// A null root is taken as "". The root is joined without a separator, so it must end in
		// '/'.
		String root = AppConfig.getRootPath() == null ? "" : AppConfig.getRootPath();
		if (p.startsWith("file://")) {
			p = p.substring(7);
		} else if (p.startsWith("file:")) {
			p = p.substring(5);
		} else if (p.startsWith("sys:")) {
			return root + trimSlash(p.substring(4));
		} else if (p.startsWith("res:")) {
			String appId = AppConfig.getInstance().currentAppId;
			// A null current app id gives "apps//x".
			return root + "apps/" + (appId == null ? "" : appId) + "/" + trimSlash(p.substring(4));
		}
		if (!p.startsWith("/")) {
			// "./x" is x under the root, as BackgroundConnectManager.getFileInputStream2 reads it
			return root + (p.startsWith("./") ? p.substring(2) : p);
		}
		// For example, with the root "/sdcard/gaea/", a missing "/data/sys/a.xml" that exists as
		// "/sdcard/gaea/data/sys/a.xml" resolves to the latter.
		if (!new File(p).exists() && new File(root + p.substring(1)).exists()) {
			return root + p.substring(1);
		}
		return p;
	}

	/** The file a local resource url ("res:", "sys:", a path) names, without its query or fragment. */
	public static String getResourcePath(String url, Context ctx) {
		if (url == null) {
			return null;
		}
		int end = url.length();
		int query = url.indexOf('?');
		int fragment = url.indexOf('#');
		if (query >= 0) {
			end = query;
		}
		// The earlier of '?' and '#' ends the path, so "res:a.html?x=1#top" names "res:a.html".
		if (fragment >= 0 && fragment < end) {
			end = fragment;
		}
		return getFullPath(url.substring(0, end));
	}

	/**
	 * The last segment of a path or url, with the url's query kept so that cached copies of
	 * "get.jsp?id=1" and "get.jsp?id=2" stay apart; "" when the path ends in "/".
	 */
	public static String getFileName(String url) {
		if (url == null) {
			return "";
		}
		int query = url.indexOf('?');
		int end = query >= 0 ? query : url.length();
		// The search starts before the query, so a '/' inside the query is not a separator:
		// "h/get.jsp?id=1/2" gives "get.jsp?id=1/2".
		int slash = Math.max(url.lastIndexOf('/', end - 1), url.lastIndexOf('\\', end - 1));
		return url.substring(slash + 1);
	}

	/**
	 * Whether url has a cached copy in cacheDir. Callers keep it under
	 * UIUtils.toCacheFileName(getFileName(url)); for a bare name that rule only makes every
	 * character other than a letter, digit, '.', '-' or '_' a '_', which is done here so that
	 * this class does not need the view classes. The two must stay the same rule.
	 */
	public static boolean isCached(String url, String cacheDir) {
		if (url == null || url.length() == 0 || cacheDir == null) {
			return false;
		}
		String name = getFileName(url);
		StringBuffer sb = new StringBuffer(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// The c < 128 test makes non-ASCII letters and digits '_' as well.
			boolean plain = c < 128 && (Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_');
			sb.append(plain ? c : '_');
		}
		// cacheDir is joined without a separator, so it must end in '/'.
		return new File(cacheDir + sb).exists();
	}

	/** The file at path, with its parent folders made so that it can be written. */
	public static File getFile(String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		// The parent is null for a bare name, and then no folder is made.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		return file;
	}

	/** Makes an empty file at path (and its folders) when there is none. */
	public static boolean createFile(String path) {
		File file = getFile(path);
		try {
			// An existing path counts as success, even when it is a folder.
			return file.exists() || file.createNewFile();
		} catch (IOException e) {
			Log.e(TAG, "createFile(" + path + "): " + e.getMessage());
			return false;
		}
	}

	// ---- reading

	/**
	 * An open stream on the file path names, or null when there is no such file. A file under the
	 * client root that is not there is read from the packaged assets, as
	 * BackgroundConnectManager.getFileInputStream2 reads it (data/sys/X from sys/X).
	 */
	public static InputStream openStream(String path, Context ctx) {
		String file = getFullPath(path);
		// Only missing files under the client root fall back to the assets. A missing file
		// elsewhere gives null.
		if (file == null || !new File(file).isFile()) {
			Context c = ctx != null ? ctx : AppContext.getContext();
			String root = AppConfig.getRootPath();
			return c == null || root == null || file == null || !file.startsWith(root) ? null
					: BackgroundConnectManager.getFileInputStream2(file, c);
		}
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			Log.e(TAG, "openStream(" + path + "): " + e.getMessage());
			return null;
		}
	}

	/** The text of the file path names, or null when it cannot be read. A UTF-8 BOM is dropped. */
	public static String readText(String path, Context ctx) {
		InputStream is = openStream(path, ctx);
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(is, out);
			String text = new String(out.toByteArray(), "UTF-8");
			// The BOM is checked after decoding, where it is the single character U+FEFF.
			if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
				text = text.substring(1);
			}
			return text;
		} catch (IOException e) {
			Log.e(TAG, "readText(" + path + "): " + e.getMessage());
			return null;
		} finally {
			close(is);
		}
	}

	public static String readFile(String path, Context ctx) {
		return readText(path, ctx);
	}

	/** Appends the text of the file path names to buffer; nothing when it cannot be read. */
	public static void readInto(String path, StringBuffer buffer) {
		String text = readText(path, null);
		if (text != null) {
			buffer.append(text);
		}
	}

	public static void readTextInto(String path, StringBuffer buffer) {
		readInto(path, buffer);
	}

	/**
	 * The template file at path with each "${key}" replaced by map's value for key; null when the
	 * template cannot be read.
	 */
	public static String fillTemplate(String path, HashMap map, Context ctx) {
		String text = readText(path, ctx);
		if (text == null || map == null) {
			return text;
		}
		Iterator it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Object value = entry.getValue();
			// Every occurrence is replaced literally, with no regex, so a '$' in a value stays as
			// it is. Entries are applied in map order, so a value holding "${other}" may itself be
			// replaced by a later entry.
			text = text.replace("${" + entry.getKey() + "}", value == null ? "" : value.toString());
		}
		return text;
	}

	/** The image file path names as a drawable, or null when it is missing or not an image. */
	public static Drawable loadDrawable(String path, Context ctx) {
		String file = getFullPath(path);
		if (file == null || !new File(file).isFile()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file);
		if (bitmap == null) {
			return null;
		}
		return ctx != null ? new BitmapDrawable(ctx.getResources(), bitmap) : new BitmapDrawable(bitmap);
	}

	public static Drawable getDrawable(String path, Context ctx) {
		return loadDrawable(path, ctx);
	}

	// ---- writing and copying

	public static boolean writeFile(String path, byte[] data) {
		OutputStream os = null;
		try {
			// An existing file is truncated, not appended to.
			os = new FileOutputStream(getFile(path));
			os.write(data);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "writeFile(" + path + "): " + e.getMessage());
			return false;
		} finally {
			close(os);
		}
	}

	/** Writes text as UTF-8 to path, replacing the file; parent folders are made. */
	public static boolean writeFile(String path, String text) {
		try {
			// The catch is only for the checked exception of getBytes.
			return writeFile(path, text.getBytes("UTF-8"));
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean writeText(String path, String text) {
		return writeFile(path, text);
	}

	public static boolean copyFile(File src, File dst) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(src);
			// The folders of dst are made before it is opened.
			os = new FileOutputStream(getFile(dst.getPath()));
			copy(is, os);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "copyFile(" + src + "): " + e.getMessage());
			return false;
		} finally {
			// Both streams are closed even when opening or copying failed partway.
			close(is);
			close(os);
		}
	}

	public static boolean copyFile(String src, String dst) {
		return copyFile(new File(src), new File(dst));
	}

	/** Copies the folder src with all it holds to dst, merging into what dst already has. */
	public static boolean copyDir(String src, String dst, Context ctx) {
		File[] files = new File(src).listFiles();
		if (files == null) {
			return false;
		}
		// An existing dst is kept and merged into.
		new File(dst).mkdirs();
		boolean ok = true;
		for (int i = 0; i < files.length; i++) {
			String target = new File(dst, files[i].getName()).getPath();
			if (files[i].isDirectory()) {
				// The loop continues past a failure, so as much as possible is copied; one failure
				// makes the result false.
				ok &= copyDir(files[i].getPath(), target, ctx);
			} else {
				ok &= copyFile(files[i].getPath(), target);
			}
		}
		return ok;
	}

	/**
	 * Extracts the zip file into the folder dir. Returns 0 when done, -1 when the zip cannot be
	 * opened, -2 when an entry cannot be written or would land outside dir.
	 */
	public static int unzip(String zipPath, String dir) {
		ZipFile zip;
		try {
			zip = new ZipFile(zipPath);
		} catch (IOException e) {
			Log.e(TAG, "unzip(" + zipPath + "): " + e.getMessage());
			return -1;
		}
		try {
			// The separator is added so that a sibling such as "/x/out2" does not pass as inside
			// "/x/out".
			String base = new File(dir).getCanonicalPath() + File.separator;
			Enumeration entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				// packages made on Windows may name entries with '\'
				String name = entry.getName().replace('\\', '/');
				File out = new File(dir, name);
				// An entry such as "../a" resolves outside dir and stops the whole extraction.
				// Entries already written stay.
				if (!(out.getCanonicalPath() + File.separator).startsWith(base)) {
					return -2;
				}
				// Folder entries end in '/'.
				if (name.endsWith("/")) {
					out.mkdirs();
					continue;
				}
				InputStream is = zip.getInputStream(entry);
				OutputStream os = null;
				try {
					// The folders are made here, because a file entry may come before the entry of
					// its folder, or with no folder entry at all.
					os = new FileOutputStream(getFile(out.getPath()));
					copy(is, os);
				} finally {
					close(is);
					close(os);
				}
			}
			return 0;
		} catch (IOException e) {
			Log.e(TAG, "unzip(" + zipPath + "): " + e.getMessage());
			return -2;
		} finally {
			try {
				zip.close();
			} catch (IOException e) {
			}
		}
	}

	// ---- deleting

	/** Deletes a file, or a folder with all it holds; true when nothing is left at the path. */
	public static boolean deleteFile(File file) {
		// listFiles is null for a plain file or a missing path, so only folders recurse.
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				deleteFile(files[i]);
			}
		}
		// Also true when nothing existed. A child that could not be deleted makes the folder's own
		// delete fail.
		return file.delete() || !file.exists();
	}

	public static boolean deleteFile(String path) {
		return deleteFile(new File(path));
	}

	public static boolean delete(String path) {
		return deleteFile(new File(path));
	}

	public static boolean removeFile(String path) {
		return deleteFile(new File(path));
	}

	public static boolean deleteDir(File dir) {
		return deleteFile(dir);
	}

	public static boolean deleteDirectory(File dir) {
		return deleteFile(dir);
	}

	public static boolean deleteDirectory(String path) {
		return deleteFile(new File(path));
	}

	/** Deletes everything inside the folder and keeps the folder; false when it is not a folder. */
	public static boolean clearDir(String path) {
		// listFiles is null when the path is not a folder or cannot be listed.
		File[] files = new File(path).listFiles();
		if (files == null) {
			return false;
		}
		boolean ok = true;
		for (int i = 0; i < files.length; i++) {
			ok &= deleteFile(files[i]);
		}
		return ok;
	}

	// ----

	private static String trimSlash(String path) {
		return path.startsWith("/") ? path.substring(1) : path;
	}

	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) > 0) {
			os.write(buf, 0, n);
		}
	}

	/**
	 * Errors on close are ignored, so a failed close never hides the result of the work.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
