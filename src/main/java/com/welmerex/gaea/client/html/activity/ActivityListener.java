package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.appmanager.TransferProgress;
import com.welmerex.gaea.client.common.download.DownloadListener;

/**
 * A screen's listener of the download list (DownloadManager.addListener). The download screen
 * takes the list's own events; the app market pages take them under their names (a change of the
 * list as onStart, progress as onProgress, a finished download as onComplete). Each method does
 * nothing unless overridden.
 */
public interface ActivityListener extends DownloadListener {

	/**
	 * The list's events forward to the market names only while not overridden; a screen that
	 * overrides both sets gets the list's events alone.
	 */
	default void onDataChanged() {
		onStart();
	}

	default void onProgressChanged(TransferProgress task) {
		onProgress(task);
	}

	default void onTaskFinished(TransferProgress task) {
		onComplete(task);
	}

	default void onStart() {
	}

	default void onProgress(TransferProgress task) {
	}

	default void onComplete(TransferProgress task) {
	}
}
