package com.welmerex.gaea.client.appmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.download.DownloadListener;
import com.welmerex.gaea.client.core.data.PendingRequest;
import com.welmerex.gaea.client.core.message.DownloadMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The client's downloads: the list the download screen shows (list 0, TransferProgress entries,
 * files under AppConfig.getDownloadPath() or where a script asked), the records of downloads that ended before their
 * file was complete (by key and kind), which the network queues keep up to date, and the cache of
 * the documents the data module opens. Listeners are told of every change of the list, on the
 * main thread. One instance, also named downloadList. An entry holds, as the script's DownloadInfo
 * (JSDownloadInfo) and the download screen read it, its file's path in url, the file's name in
 * savePath and the URL it comes from in mimeType.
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
	// the requests whose download was cancelled (failTask): their progress no longer lists them
	private final ArrayList<Integer> cancelled = new ArrayList<Integer>();
	// the application the notifications' cancel receiver is registered with
	private Context listening;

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

	public synchronized void removeListener(DownloadListener listener) {
		listeners.remove(listener);
	}

	/** Before the list is shown: entries whose file has gone are dropped. */
	public synchronized void prepare() {
		for (int i = downloads.size() - 1; i >= 0; i--) {
			if (!new File(downloads.get(i).url).exists()) {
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
	public void update(final TransferProgress task) {
		final boolean done = task.totalSize > 0 && task.downloadedSize >= task.totalSize && task.state != 1;
		if (done) {
			task.markFinished();
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			ViewUtils.mainHandler.post(new Runnable() {
				public void run() {
					tell(task, done);
				}
			});
		} else {
			tell(task, done);
		}
	}

	private void tell(TransferProgress task, boolean done) {
		for (DownloadListener listener : listeners()) {
			listener.onProgressChanged(task);
			if (done) {
				listener.onTaskFinished(task);
			}
		}
	}

	/**
	 * A download the transfer queue has started (fileName: its file, or a name under the download
	 * folder) from url goes on the list; the entry is known by its request's id, which progress
	 * gives it (not by viewId).
	 */
	public void add(String fileName, int viewId, String url, Context ctx) {
		if (fileName == null || fileName.length() == 0) {
			return;
		}
		File file = new File(fileName);
		TransferProgress entry = entryFor(file.isAbsolute() ? fileName
				: AppConfig.getInstance().getDownloadPath() + file.getName());
		entry.mimeType = url != null ? url : "";
		changed();
	}

	/**
	 * done of total bytes (total -1 when unknown) of the download to path, request id, have come;
	 * false when that download was cancelled, even before this, which then is not listed.
	 */
	public boolean progress(int id, String path, long done, long total) {
		if (isCancelled(id)) {
			drop(path);
			return false;
		}
		TransferProgress entry = entryFor(path);
		entry.index = id;
		entry.downloadedSize = done;
		if (total >= 0) {
			entry.totalSize = total;
		}
		update(entry);
		return true;
	}

	// the entry of the download to path, made when there is none
	private TransferProgress entryFor(String path) {
		TransferProgress entry;
		synchronized (this) {
			for (int i = 0; i < downloads.size(); i++) {
				if (downloads.get(i).url.equals(path)) {
					return downloads.get(i);
				}
			}
			File file = new File(path);
			entry = new TransferProgress();
			entry.title = file.getName();
			entry.displayName = file.getName();
			entry.url = path;
			entry.savePath = file.getName();
			entry.lastModified = System.currentTimeMillis();
			downloads.add(entry);
		}
		changed();
		return entry;
	}

	public synchronized DownloadRecord findRecord(String key, String type) {
		for (DownloadRecord record : records) {
			if (same(record.key, key) && same(record.type, type)) {
				return record;
			}
		}
		return null;
	}

	/** The sizes of the records with this key. */
	public synchronized void updateRecord(String key, long size, long total) {
		for (DownloadRecord record : records) {
			if (same(record.key, key)) {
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
		File file = new File(path != null ? path : "");
		record.downloadedSize = file.length();
		TransferProgress entry = new TransferProgress();
		entry.index = id;
		entry.title = key != null ? key : "";
		entry.displayName = file.getName();
		entry.url = file.getPath();
		entry.savePath = file.getName();
		entry.downloadedSize = record.downloadedSize;
		entry.resumePosition = record.downloadedSize;
		entry.paused = true;
		synchronized (this) {
			records.add(record);
			for (int i = downloads.size() - 1; i >= 0; i--) {
				if (downloads.get(i).url.equals(entry.url) || downloads.get(i).url.equals(path)) {
					downloads.remove(i);
				}
			}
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

	/** The download to path has failed: its entry is dropped. */
	public void drop(String path) {
		synchronized (this) {
			for (int i = downloads.size() - 1; i >= 0; i--) {
				if (downloads.get(i).url.equals(path)) {
					downloads.remove(i);
				}
			}
		}
		changed();
	}

	/**
	 * The download of request id has failed, or is cancelled (the download screen's Cancel): its
	 * entry and record are dropped, and its transfer stops (RequestInfo.onProgress).
	 */
	public void failTask(int id, Context ctx) {
		synchronized (this) {
			cancelled.add(Integer.valueOf(id));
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

	/**
	 * The cancel button of a download's notification (DownloadNotification broadcasts
	 * "<package>.download.notify.delete" with the request's id as ItemId) does what the download
	 * screen's Cancel does for that download. Registered once with the client's application.
	 */
	public synchronized void listen(Context ctx) {
		Context app = ctx.getApplicationContext();
		if (listening == app) {
			return;
		}
		listening = app;
		BroadcastReceiver cancel = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				failTask(ViewUtils.parseInt(intent.getStringExtra("ItemId"), -1), c);
			}
		};
		IntentFilter filter = new IntentFilter(app.getApplicationInfo().packageName + ".download.notify.delete");
		if (Build.VERSION.SDK_INT >= 33) {
			app.registerReceiver(cancel, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			app.registerReceiver(cancel, filter);
		}
	}

	// ---- documents the data module opens (command type 15) and uploads it sends (26)

	/** The key of a document page in the cache: the md5 of its url and page number. */
	public String getMd5(DownloadMessage msg) {
		return ViewUtils.md5(msg.url + "#" + msg.pageNum);
	}

	/** Opens the document page cached under md5; false when it is not cached. */
	public boolean openFromCache(DownloadMessage msg, String md5, Context ctx, String fileName, String jsCallback) {
		File[] cached = new File(cacheDir(md5)).listFiles();
		if (cached == null || cached.length == 0) {
			return false;
		}
		open(cached[0].getPath(), null, jsCallback, ctx);
		return true;
	}

	/**
	 * A document that came from the server: kept in the cache under the request's md5 (named
	 * fileName, else by the key) and opened, or given by its path to the page's function
	 * jsCallback when one is named.
	 */
	public void openDownloadedFile(PendingRequest des, byte[] data, String[] preview, Context ctx, Object option,
			String fileName, String jsCallback) {
		String key = des.md5 != null && des.md5.length() > 0 ? des.md5 : ViewUtils.md5(des.url);
		String name = fileName != null && fileName.length() > 0 ? new File(fileName).getName() : key;
		String path = cacheDir(key) + "/" + name;
		if (FileUtils.writeFile(path, data)) {
			open(path, des.page, jsCallback, ctx);
		}
	}

	/** The server's reply to an upload goes, as text, to the page's function jsonCallback. */
	public void handleUploadResult(PendingRequest des, byte[] data, String[] preview, Object uploadInfo, Context ctx,
			Object option, String fileName, String jsonCallback) {
		JScript script = des.page != null ? des.page.getJScript() : null;
		if (script != null && jsonCallback != null && jsonCallback.length() > 0) {
			script.callJSFunction(jsonCallback, new Object[] { new String(data) });
		}
	}

	private static String cacheDir(String key) {
		return AppConfig.getInstance().getDownloadPath() + "cache/" + key;
	}

	private static void open(String path, HtmlPage page, String jsCallback, Context ctx) {
		if (page == null) {
			page = ViewUtils.getCurrentPage();
		}
		JScript script = page != null ? page.getJScript() : null;
		if (script != null && jsCallback != null && jsCallback.length() > 0) {
			script.callJSFunction(jsCallback, new Object[] { path });
		} else {
			ViewUtils.openFile(path, ctx);
		}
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

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private synchronized TransferProgress entry(int id) {
		for (TransferProgress entry : downloads) {
			if (entry.index == id) {
				return entry;
			}
		}
		return null;
	}

	private synchronized boolean isCancelled(int id) {
		return cancelled.contains(Integer.valueOf(id));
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
		if (Looper.myLooper() != Looper.getMainLooper()) {
			ViewUtils.mainHandler.post(new Runnable() {
				public void run() {
					changed();
				}
			});
			return;
		}
		for (DownloadListener listener : listeners()) {
			listener.onDataChanged();
		}
	}
}
