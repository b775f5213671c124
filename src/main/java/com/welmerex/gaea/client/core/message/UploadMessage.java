package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.html.HtmlPage;

/**
 * Asks the data module (module 1) to upload the file at filePath to the server (command type
 * 26) for url; the server's answer is opened as a file, or handed to the page's callback.
 */
public class UploadMessage extends Request {

	public String appId;
	public String pageId;
	public HtmlPage page;
	public String url;
	public String path;
	public String filePath;
	public String fileName;
	public String fileType;
	public String pageNum;
	public String charset;
	public GestureEvent headers;
	public int target;
	public boolean hideProgress;
	public Object uploadCallback;
	public Object userData;
	public Object extraData;

	public UploadMessage() {
		// Message type 78. headers is not created here, so it stays null unless the sender sets
		// it.
		super(78);
	}
}
