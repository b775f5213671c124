package com.welmerex.gaea.client.appmanager;

import android.content.Context;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.download.DownloadListener;
import com.welmerex.gaea.client.html.view.HtmlElement;

import java.io.File;
import java.util.ArrayList;

/**
 * The client's downloads: the list the download screen shows (list 0, TransferProgress entries,
 * files under AppConfig.getDownloadPath()) and the records of downloads that ended before their
 * file was complete (by key and kind), which the network queues keep up to date. Listeners are
 * told of every change. One instance, also named downloadList.
 */
public class DownloadManager {

	// kinds of record: a file by URL, a package of a new version, an app package, the client
	public static final String typeFile = "file";
	public static final String typeVersion = "version";
	public static final String typeNative = "native";
	public static final String typeDownload = "download";

	public static final DownloadManager downloadList = new DownloadManager();

	// the download screen is in front
	public boolean isActive;
	// the element that shows fetched file content (command type 27) and is reloaded when it comes
	public HtmlElement currentView;

	private final ArrayList<DownloadRecord> records = new ArrayList<DownloadRecord>();
	private final ArrayList<TransferProgress> downloads = new ArrayList<TransferProgress>();
	private final ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();

	public static DownloadManager getInstance(DownloadListener listener) {
		if (listener != null) {
			downloadList.addListener(listener);
		}
		return downloadList;
	}

	public static DownloadManager getInstance() {
		return downloadList;
	}

	public synchronized void addListener(DownloadListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Before the list is shown: entries whose file has gone are dropped. */
	public synchronized void prepare() {
		for (int i = downloads.size() - 1; i >= 0; i--) {
			if (!new File(downloads.get(i).savePath).exists()) {
				downloads.remove(i);
			}
		}
	}

	/** The number of entries of a list; list 0 is the downloads, the only one there is. */
	public synchronized int getCount(int list) {
		return list == 0 ? downloads.size() : 0;
	}

	public synchronized TransferProgress getItem(int list, int index) {
		return list == 0 ? downloads.get(index) : null;
	}

	/** An entry's progress changed; one that has all its bytes is finished. */
	public void update(TransferProgress task) {
		boolean done = task.totalSize > 0 && task.downloadedSize >= task.totalSize && task.state != 1;
		if (done) {
			task.markFinished();
		}
		for (DownloadListener listener : listeners()) {
			listener.onProgressChanged(task);
			if (done) {
				listener.onTaskFinished(task);
			}
		}
	}

	/** A download that has left its file (fileName, under the download folder) goes on the list. */
	public void add(String fileName, int viewId, String url, Context ctx) {
		if (fileName == null || fileName.length() == 0) {
			return;
		}
		File file = new File(AppConfig.getInstance().getDownloadPath() + new File(fileName).getName());
		if (!file.isFile()) {
			return;
		}
		TransferProgress entry = new TransferProgress();
		entry.index = viewId;
		entry.title = fileName;
		entry.displayName = file.getName();
		entry.url = url != null ? url : "";
		entry.savePath = file.getPath();
		entry.mimeType = file.getName().substring(file.getName().lastIndexOf('.') + 1);
		entry.totalSize = file.length();
		entry.downloadedSize = file.length();
		entry.lastModified = file.lastModified();
		entry.markFinished();
		synchronized (this) {
			downloads.add(entry);
		}
		changed();
	}

	public synchronized DownloadRecord findRecord(String key, String type) {
		for (DownloadRecord record : records) {
			if (record.key.equals(key) && record.type.equals(type)) {
				return record;
			}
		}
		return null;
	}

	/** The sizes of the records with this key. */
	public synchronized void updateRecord(String key, long size, long total) {
		for (DownloadRecord record : records) {
			if (record.key.equals(key)) {
				record.downloadedSize = size;
				record.totalSize = total;
			}
		}
	}

	/**
	 * A download that ended early (request id, record key and kind, its file): it is recorded
	 * and shown paused at the size its file has.
	 */
	public void addTask(int id, String key, String type, String path, int priority) {
		DownloadRecord record = new DownloadRecord();
		record.id = id;
		record.key = key;
		record.type = type;
		record.filePath = path;
		record.priority = priority;
		File file = new File(path);
		record.downloadedSize = file.length();
		TransferProgress entry = new TransferProgress();
		entry.index = id;
		entry.title = key;
		entry.displayName = file.getName();
		entry.savePath = path;
		entry.downloadedSize = record.downloadedSize;
		entry.resumePosition = record.downloadedSize;
		entry.paused = true;
		synchronized (this) {
			records.add(record);
			downloads.add(entry);
		}
		changed();
	}

	/** The download of request id goes on: it is no longer shown paused. */
	public void startTask(int id, Context ctx) {
		TransferProgress entry = entry(id);
		if (entry != null && entry.paused) {
			DownloadRecord record = record(id);
			entry.paused = false;
			if (record != null) {
				entry.resumePosition = record.downloadedSize;
				entry.totalSize = record.totalSize;
			}
			changed();
		}
	}

	/** The download of request id has failed: its entry and record are dropped. */
	public void failTask(int id, Context ctx) {
		synchronized (this) {
			TransferProgress entry = entry(id);
			if (entry != null) {
				downloads.remove(entry);
			}
			DownloadRecord record = record(id);
			if (record != null) {
				records.remove(record);
			}
		}
		changed();
	}

	/** The fields of a reply's "filepreview" header, which are separated by ';'. */
	public String[] parsePreview(String value) {
		if (value == null || value.trim().length() == 0) {
			return new String[0];
		}
		String[] fields = value.split(";");
		for (int i = 0; i < fields.length; i++) {
			fields[i] = fields[i].trim();
		}
		return fields;
	}

	private synchronized TransferProgress entry(int id) {
		for (TransferProgress entry : downloads) {
			if (entry.index == id) {
				return entry;
			}
		}
		return null;
	}

	private synchronized DownloadRecord record(int id) {
		for (DownloadRecord record : records) {
			if (record.id == id) {
				return record;
			}
		}
		return null;
	}

	private synchronized ArrayList<DownloadListener> listeners() {
		return new ArrayList<DownloadListener>(listeners);
	}

	private void changed() {
		for (DownloadListener listener : listeners()) {
			listener.onDataChanged();
		}
	}
}
