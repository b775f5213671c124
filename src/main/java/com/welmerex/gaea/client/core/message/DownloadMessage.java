package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.common.GestureEvent;

/**
 * Asks the data module (module 1) to open a document: from the download cache when it is there,
 * else the server sends it (command type 15, page pageNum of the file at url), to be opened or,
 * as a page, shown. fileType is the kind of file the server is asked for.
 */
public class DownloadMessage extends Request {

	public String appId;
	public String pageId;
	public String url;
	public String path;
	public String fileName;
	public String fileType;
	public String pageNum;
	public String method;
	public String charset;
	// the document the file was made from, when the server converted it
	public String srcFileUrl;
	public GestureEvent headers;
	public int target;
	public boolean hideProgress;
	public Object userData;
	public Object extraData;

	public DownloadMessage() {
		// Message type 47 for a plain DownloadMessage.
		this(47);
	}

	/**
	 * Package-private, so only classes in this package, such as FetchFileMessage, can reuse these
	 * fields under another message type.
	 */
	DownloadMessage(int type) {
		super(type);
	}
}
