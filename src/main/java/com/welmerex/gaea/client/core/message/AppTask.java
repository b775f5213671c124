package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import com.welmerex.gaea.export.ExMobiEngineListener;

import org.mozilla.javascript.Function;

/**
 * A finished network request, type 45: the data module (DataManagerModule.handleEvent) matches
 * it to its pending request by requestId, and the app manager installs from it. The same object
 * is the install task: the network reply of an install command (type 5, action 2), or a package
 * file the host app hands in (ExMobiEngine.setupApp / upadateApp, action 9).
 */
public class AppTask extends Request {

	public String appId;
	/**
	 * The data module matches this task to its pending request by requestId. Changing it after the
	 * task is sent breaks that match.
	 */
	public int requestId;
	public int id;
	// the request's command type
	public int requestType;
	public int dataType;
	public int contentType;
	public int statusCode;
	public String charset;
	public byte[] data;
	public String pageSource;
	public String filePath;
	// the request's params ("native", "gettype", "filename" ...) and the response headers
	// ("appid", "pageid", "filepreview", "content-type" ...)
	public GestureEvent params;
	public GestureEvent headers;
	public Object headerData;
	public boolean isForward;
	public boolean silent;
	public int priority;
	// the module a queued task is sent to (SendRequestRunnable)
	public int type;

	// where the reply goes
	public HtmlPage page;
	public Function onSuccess;
	public Function onError;
	public JSResponseInfoValue jsResponse;
	public String jsCallback;
	// the element or page the reply goes back to when it brings no page (DataManagerModule)
	public EventTarget handler;
	public int callbackId;
	public int submitType;
	public int windowId;

	// the install task
	public int taskType;
	public int action;
	// the host app's listener of an install it started (ExMobiEngine)
	public ExMobiEngineListener listener;
	public boolean showProgress;
	public boolean notifyOnFinish;
	// an update the host app asked for: its listener hears of it as type 2
	public boolean isUpdate;
	public boolean background;
	public int retryCount;

	// Values that no first-commit code fills or reads: the reply only carries them.
	public Object downloadOption;
	public Object uploadInfo;
	public Object userData;
	public Object tag;

	public AppTask() {
		// Every AppTask carries message type 45, whether it is a network reply or an install task.
		// For an install, action tells the two sources apart: 2 for a network reply, 9 for a
		// package file from the host app.
		super(45);
		// Readers look up params and headers without checking for null, and ExMobiEngine and
		// BackgroundConnectManager fill them right after construction.
		params = new GestureEvent();
		headers = new GestureEvent();
	}
}
