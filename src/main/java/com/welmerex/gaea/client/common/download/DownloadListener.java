package com.welmerex.gaea.client.common.download;

import com.welmerex.gaea.client.appmanager.TransferProgress;

/**
 * Told of changes of the download list (DownloadManager): an entry added or removed, the
 * progress of one, one finished. Called on the main thread.
 */
public interface DownloadListener {

	/**
	 * Covers entries added and removed; progress and finish come through the other two.
	 */
	void onDataChanged();

	void onProgressChanged(TransferProgress task);

	void onTaskFinished(TransferProgress task);
}
