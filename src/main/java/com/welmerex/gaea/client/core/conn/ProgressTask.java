package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.appmanager.RequestInfo;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.event.CoreManager;

/**
 * Ends a direct download (105): the window stops waiting for it, and ConnectManager2 gives the
 * downloaded file to the script that asked. Runs on the main thread.
 */
class ProgressTask implements Runnable {
	final ConnectManager2 owner;
	final RequestInfo info;

	ProgressTask(ConnectManager2 owner, RequestInfo info) {
		this.owner = owner;
		this.info = info;
	}

	public void run() {
		CoreWindow window = (CoreWindow) CoreManager.getInstance().getManager(0);
		// Stops the window's wait only if it is still waiting on this very request; a wait for a
		// later request is left alone.
		if (window != null && window.viewHost.pendingRequestId == info.requestId) {
			window.viewHost.cancelWaiting();
			// 0 marks that no request is pending.
			window.viewHost.pendingRequestId = 0;
		}
		owner.handleDownloadResponse(info.toAppTask(), owner.context);
	}
}
