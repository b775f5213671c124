package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.common.GestureEvent;

/**
 * Asks the data module (module 1) for the content of the file at url (command type 27); when it
 * is in, the content view of the same page loads again.
 */
public class FetchFileMessage extends Request {

	public String appId;
	public String pageId;
	public String url;
	public String path;
	public String fileName;
	public String fileType;
	public String pageNum;
	public String method;
	public String charset;
	public GestureEvent headers;
	public int target;
	public boolean hideProgress;
	public Object userData;
	public Object extraData;

	public FetchFileMessage() {
		super(79);
	}
}
