package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.core.event.JsonRequestMessage;

/**
 * An online download (command type 18): a JSON command for the gateway whose reply goes back to
 * a module (replyModule, with callbackId and windowId by submitType) and to a listener. It goes
 * to the data module first (type 64), which keeps it as pending and sends a copy with the pending
 * request's id to the network module.
 */
public class DownloadTask extends JsonRequestMessage {

	public String pageId;
	// 2: the reply goes to replyModule with callbackId; 3: also with windowId
	public int submitType;
	public int replyModule;
	public int callbackId;
	public int windowId;
	public EventTarget listener;

	public DownloadTask() {
		super(64);
	}

	/** A copy that shares the request's data; the data module gives it its own requestId. */
	public DownloadTask(DownloadTask src) {
		// The copy keeps message type 64 and also copies requestId. The data module overwrites
		// requestId afterwards.
		super(64);
		appId = src.appId;
		requestId = src.requestId;
		// params, data and payload are shared references, not copies, so a change through the copy
		// also shows in the original.
		params = src.params;
		data = src.data;
		payload = src.payload;
		groupKey = src.groupKey;
		key = src.key;
		localPath = src.localPath;
		silent = src.silent;
		flags = src.flags;
		connectType = src.connectType;
		cacheMode = src.cacheMode;
		extraData = src.extraData;
		pageId = src.pageId;
		submitType = src.submitType;
		replyModule = src.replyModule;
		callbackId = src.callbackId;
		windowId = src.windowId;
		listener = src.listener;
	}
}
