package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.appmanager.RequestInfo;

/**
 * Hands the reply of a direct ajax (104) or form submit (106) to ConnectManager2, which gives it
 * to the script that asked. Runs on the main thread.
 */
class PostTask implements Runnable {
	final ConnectManager2 owner;
	final RequestInfo info;

	PostTask(ConnectManager2 owner, RequestInfo info) {
		this.owner = owner;
		this.info = info;
	}

	public void run() {
		// 106 is a form submit; every other type is answered as an ajax reply.
		if (info.type == 106) {
			owner.handleFormSubmitResponse(info.toAppTask(), owner.context);
		} else {
			owner.handleAjaxResponse(info.toAppTask(), owner.context);
		}
	}
}
