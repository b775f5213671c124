package com.welmerex.gaea.client.html.js;

import android.util.Log;

import java.io.File;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Zips a folder and unzips a file for scripts (JSUtil.zip, JSUtil.unZip), then tells the script
 * through JSUtil.zipFileCallBack / unzipFileCallBack (0 done, 1 failed). With a password the
 * entries are encrypted (AES), and unzipping needs the same password.
 */
public class ZipManager {

	private static final String TAG = "ZipManager";

	private static ZipManager instance;

	public static synchronized ZipManager getInstance() {
		if (instance == null) {
			instance = new ZipManager();
		}
		return instance;
	}

	/** Zips what the folder src holds (paths under it) into the file dest. */
	public void zip(String dest, String src, String password) {
		boolean ok = false;
		ZipParameters params = new ZipParameters();
		// Entries are the paths inside src, without src's own folder name in front.
		params.setIncludeRootFolder(false);
		if (hasPassword(password)) {
			params.setEncryptFiles(true);
			params.setEncryptionMethod(EncryptionMethod.AES);
		}
		File zip = new File(dest);
		// dest's folders are made first; when they cannot be, the zip fails and reports 1.
		if (zip.getParentFile() != null) {
			zip.getParentFile().mkdirs();
		}
		try (ZipFile file = open(dest, password)) {
			file.addFolder(new File(src), params);
			ok = true;
		} catch (Exception e) {
			Log.e(TAG, "zip " + src + ": " + e.getMessage());
		}
		// The callback runs exactly once, after try-with-resources has closed the file.
		JSUtil.zipFileCallBack(ok ? 0 : 1, dest);
	}

	/** Unzips the file src into the folder dest. */
	public void unZip(String dest, String src, String password) {
		boolean ok = false;
		try (ZipFile file = open(src, password)) {
			file.extractAll(dest);
			ok = true;
		} catch (Exception e) {
			Log.e(TAG, "unzip " + src + ": " + e.getMessage());
		}
		JSUtil.unzipFileCallBack(ok ? 0 : 1, dest);
	}

	private static ZipFile open(String path, String password) throws ZipException {
		// An empty password counts as none: no encryption when zipping, and no password when
		// unzipping.
		return hasPassword(password) ? new ZipFile(path, password.toCharArray()) : new ZipFile(path);
	}

	private static boolean hasPassword(String password) {
		return password != null && password.length() > 0;
	}
}
