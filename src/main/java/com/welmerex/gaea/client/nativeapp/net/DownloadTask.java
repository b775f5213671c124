package com.welmerex.gaea.client.nativeapp.net;

import com.welmerex.gaea.client.appmanager.TransferProgress;
import com.welmerex.gaea.client.common.download.DownloadListener;
import com.welmerex.gaea.client.common.http.HttpRequest;
import com.welmerex.gaea.client.util.ViewUtils;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.File;
import java.io.IOException;

/**
 * Fetches a file of the native app market (an app's icon or package) by its address, on a thread
 * of its own, to the local path its address gives (getLocalPath); a file that is there is not
 * fetched again. The listener is told at the end (onTaskFinished, on that thread) with the
 * address, the path and the size; the state is 1 when the file is complete.
 */
public class DownloadTask implements Runnable {

	private final String url;
	private final DownloadListener listener;

	public DownloadTask(String url, DownloadListener listener) {
		this.url = url;
		this.listener = listener;
	}

	/** The file an address is fetched to, under data/nativeapp/; "" for no address. */
	public static String getLocalPath(String url) {
		if (url == null || url.length() == 0) {
			return "";
		}
		String name = url;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		// Only the last segment is kept, and every character other than a letter, digit, '.', '_'
		// or '-' becomes '_'.
		name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		// The hash of the whole address (query included) is put before the name, so two addresses
		// that end in the same file name, such as "a/icon.png?v=1" and "b/icon.png?v=2", get
		// different files.
		return ViewUtils.getFullPath("nativeapp", Integer.toHexString(url.hashCode()) + "_" + name);
	}

	public void start() {
		new Thread(this, "nativeapp-download").start();
	}

	public void run() {
		TransferProgress task = new TransferProgress();
		task.url = url != null ? url : "";
		task.savePath = getLocalPath(url);
		File file = new File(task.savePath);
		// A file already at the path counts as complete, because fetch gives the final name only
		// by renaming a finished part file.
		if (task.savePath.length() > 0 && !file.isFile()) {
			fetch(file);
		}
		// This is checked again after fetch. When the fetch failed, the listener still gets the
		// task, but it is not marked finished and has no sizes.
		if (task.savePath.length() > 0 && file.isFile()) {
			task.displayName = file.getName();
			task.totalSize = file.length();
			task.downloadedSize = file.length();
			task.markFinished();
		}
		if (listener != null) {
			listener.onTaskFinished(task);
		}
	}

	// the body of a successful reply into a part file, which becomes the file when it is complete
	private void fetch(File file) {
		File part = new File(file.getPath() + ".part");
		file.getParentFile().mkdirs();
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		DefaultHttpClient client = new DefaultHttpClient(params);
		HttpRequest request = new HttpRequest();
		request.setHttpClient(client);
		request.setUrl(url);
		request.setMethod("GET");
		request.setTimeout(45000);
		request.setSaveFile(part.getPath(), false);
		try {
			request.execute();
			// Only a 200 reply is kept. On any other status, or a failed rename, the part file is
			// removed so that no partial file is left.
			if (request.statusCode != 200 || !part.renameTo(file)) {
				part.delete();
			}
		} catch (IOException e) {
			part.delete();
		} catch (RuntimeException e) {
			// an address the client cannot send (no host, unknown scheme)
			part.delete();
		} finally {
			// The client is made for this one fetch, so its connections are released here on every
			// path.
			client.getConnectionManager().shutdown();
		}
	}
}
