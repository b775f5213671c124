/*
 * Keeps a list of StartupImage records in memory and mirrors it to a properties file. The
 * constructor loads the file once, and each change (add, update, remove) rewrites the whole file
 * from the list. Records are matched by id. Each record is stored under indexed keys such as
 * "0.id" and "0.url", with "count" giving how many records there are. All public methods
 * synchronize on the one shared instance.
 */
package com.welmerex.gaea.client.core.data;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.html.view.StartupImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

/**
 * The startup images downloaded so far, kept across runs in data/startupimg/images.properties
 * under the client root, so that an image whose id is known is not downloaded again. Each add or
 * update stamps updateTime ("yyyy-MM-dd HH:mm:ss") with the current time.
 */
public class StartupImageStore {
	private static StartupImageStore instance;

	private String file;
	private ArrayList images = new ArrayList();

	public static synchronized StartupImageStore getInstance() {
		if (instance == null) {
			// Built lazily on the first call, so the file is read only once per process.
			instance = new StartupImageStore(AppConfig.getRootPath() + "data/startupimg/images.properties");
		}
		return instance;
	}

	StartupImageStore(String file) {
		this.file = file;
		load();
	}

	public synchronized StartupImage find(String id) {
		for (int i = 0; i < images.size(); i++) {
			StartupImage image = (StartupImage) images.get(i);
			// A null id never matches, so find(null) returns null.
			if (image.id != null && image.id.equals(id)) {
				return image;
			}
		}
		return null;
	}

	public synchronized void add(StartupImage image) {
		image.updateTime = now();
		images.add(image);
		save();
	}

	public synchronized void update(StartupImage image) {
		// The new record takes the old one's position, so the order is kept. An image whose id is
		// not stored yet is ignored here, not added.
		StartupImage old = find(image.id);
		if (old == null) {
			return;
		}
		image.updateTime = now();
		images.set(images.indexOf(old), image);
		save();
	}

	public synchronized void remove(String id) {
		StartupImage old = find(id);
		if (old != null) {
			images.remove(old);
			save();
		}
	}

	/** A copy, so the caller may remove images while it walks the list. */
	public synchronized ArrayList getAll() {
		return new ArrayList(images);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private void load() {
		File f = new File(file);
		if (!f.exists()) {
			return;
		}
		Properties p = new Properties();
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			p.load(in);
		} catch (IOException e) {
			// If the file cannot be read, the list stays empty for this run.
			return;
		} finally {
			close(in);
		}
		// If the "count" key is missing, no records are loaded. With count=2, keys 0.* and 1.* are
		// read.
		int count = Integer.parseInt(p.getProperty("count", "0"));
		for (int i = 0; i < count; i++) {
			StartupImage image = new StartupImage();
			image.id = p.getProperty(i + ".id");
			image.url = p.getProperty(i + ".url");
			image.startTime = p.getProperty(i + ".starttime");
			image.endTime = p.getProperty(i + ".endtime");
			image.updateTime = p.getProperty(i + ".updatetime");
			image.message = p.getProperty(i + ".msg");
			image.localPath = p.getProperty(i + ".path");
			images.add(image);
		}
	}

	private void save() {
		Properties p = new Properties();
		// Indices are renumbered on each save: after removing the first of three images, the file
		// holds count=2 and the old 1.* entries become 0.*.
		p.setProperty("count", String.valueOf(images.size()));
		for (int i = 0; i < images.size(); i++) {
			StartupImage image = (StartupImage) images.get(i);
			put(p, i + ".id", image.id);
			put(p, i + ".url", image.url);
			put(p, i + ".starttime", image.startTime);
			put(p, i + ".endtime", image.endTime);
			put(p, i + ".updatetime", image.updateTime);
			put(p, i + ".msg", image.message);
			put(p, i + ".path", image.localPath);
		}
		File f = new File(file);
		// Creates data/startupimg on the first save.
		f.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			p.store(out, null);
		} catch (IOException e) {
			// the list still holds in memory for this run
		} finally {
			close(out);
		}
	}

	private static void put(Properties p, String key, String value) {
		// A null field is left out of the file, and load reads the absent key back as null, so
		// null survives a save and load.
		if (value != null) {
			p.setProperty(key, value);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
