package com.welmerex.gaea.client.nativeapp.applist;

import android.widget.BaseAdapter;

import com.welmerex.gaea.client.appmanager.TransferProgress;
import com.welmerex.gaea.client.common.download.DownloadListener;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * Told of the fetch of an icon (nativeapp.net.DownloadTask): when the icon has come, the list that
 * shows it is drawn again, on the main thread.
 */
class ItemIconLoader implements DownloadListener {
	final BaseAdapter adapter;

	ItemIconLoader(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public void onDataChanged() {
	}

	public void onProgressChanged(TransferProgress task) {
	}

	public void onTaskFinished(TransferProgress task) {
		// Any other end leaves the placeholder in place.
		if (task.state == 1) {
			// The task may end off the main thread; the adapter is notified on it.
			ViewUtils.handler.post(new Runnable() {
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
}
