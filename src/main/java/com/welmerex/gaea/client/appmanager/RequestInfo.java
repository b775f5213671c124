package com.welmerex.gaea.client.appmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.common.http.HttpRequest;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.conn.ConnectManager2;
import com.welmerex.gaea.client.core.event.ConnMessage;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.message.AppTask;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.core.message.MultipartData;
import com.welmerex.gaea.client.core.message.ViewState;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Logger;
import com.welmerex.gaea.client.util.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;
import org.mozilla.javascript.Function;

/**
 * A request in a queue of the network module: a gateway command of the main queue
 * (ConnectManager, mode 3) or of the transfer queue (HttpConnectionManager, mode 1), a page's
 * direct request (ConnectManager2), or a command of the background connection
 * (BackgroundConnectManager). The queues copy the message into it and give it its HttpRequest;
 * execute() sends that, finish(ctx) hands the reply on as an AppTask (45): to the handler or
 * callback the asker named, else to the action module for app management (type 5) and to the
 * data module for the others; a direct request's reply goes back to ConnectManager2 or to the
 * element that asked. Then the network module is told (ConnMessage 17) so that its queues go on.
 */
public class RequestInfo {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	// the body records of the file commands (ConnectManager.writeRequestBody); their other params
	// travel as headers
	private static final String BODY_PARAMS = ",url,pagenum,md5,type,path,datatype,srcfilemd5,srcfileurl,method,charset,filename,";

	// the queue's id (IdFactory); the asker's id, which the reply carries
	public int id;
	public int requestId;
	// the command type, under the names the queues (type), the transfer queue and scripts
	// (requestType) and the background connection (commandType) give it
	public int type;
	public int requestType;
	public int commandType;
	public int mode;
	public String appId;
	public GestureEvent params = new GestureEvent();
	public GestureEvent headers = new GestureEvent();
	public String url;
	public String rawUrl;
	public String reqCharset;
	public String pageId;
	public String pageTag;
	public String groupKey;
	public String key;
	public String fileName;
	// where the reply's body is saved (downloads), or the file a command sends
	public String filePath;
	// where a script asked its download to go (JSUtil.download): a folder, or the file itself
	public String savePath;
	public String localPath;
	public String path;
	public String pushIdentifier = "";
	public byte[] data;
	public byte[] body;
	public byte[] postData;
	public byte[] uploadData;
	public GestureEvent headerParams = new GestureEvent();
	public GestureEvent bodyParams = new GestureEvent();
	public GestureEvent formParams;
	public GestureEvent formFields;
	public GestureEvent fileEntries;
	public GestureEvent uploadFiles;
	public MultipartData multipart;
	// the parts of a direct multipart form submit (DirectFormSubmitInfo)
	public ArrayList multipartParts = new ArrayList();
	public Object payload;
	// the JSON payload's values by name (parseParams)
	public Bundle jsonParams;
	public int priority;
	public int flags;
	public int connectType;
	public int subType;
	public int timeout;
	public int timeoutSec;
	public int retryCount;
	// 2: an app package, saved to a file
	public int downloadMode;
	public long downloadedSize;
	public int method;
	public int viewId;
	public ViewState viewState;
	public ViewState view;
	public boolean silent;
	public boolean silentFlag;
	public boolean showProgress;
	public boolean showLoading;
	public boolean hasLoading;
	public boolean ncShown;
	public boolean handled;
	public boolean notified;
	public boolean isMain;
	public boolean needLoad;
	public boolean skipSizeCheck;
	public boolean cancellable;
	public boolean paused;
	public boolean finished;
	public boolean cancelled;

	// where the reply goes
	public HtmlPage page;
	// a script's download (JSUtil.download): page's function called with the file, or with the status
	public Function onSuccess;
	public Function onError;
	public HtmlElement element;
	public EventTarget handler;
	public EventTarget callback;
	public DownloadNotification notification;

	// the HTTP request, under the names the queues give it once they have started it
	public HttpRequest httpRequest;
	public HttpRequest worker;
	public HttpRequest progressTask;
	public HttpRequest task;

	// Values the queues only carry along.
	public Object cacheMode;
	public Object sendMode;
	public Object extra;
	public Object extraData;
	public Object userData;
	public Object tag;
	public Object info;
	public Object formData;
	public Object formOwner;
	public Object dataFlag;
	public Object callbackTag;
	public Object bodyType;
	public Object sortKey;
	public Object flag;
	public Object version;
	public Object owner;
	public Object ownerTwo;
	public Object source;
	public Object token;
	public Object streamData;
	public Object retry;
	public Object ttl;
	public Object groupIndex;
	public Object sequence;
	public Object maxRetry;
	public Object tagA;
	public Object tagB;
	public Object tagC;
	public Object tagOne;
	public Object tagTwo;
	public Object tagThree;
	public Object tagFour;
	public Object optionOne;
	public Object optionTwo;
	public Object optionThree;
	public Object optionFour;
	public Object optionFive;
	public Object optionSix;
	public Object optionSeven;
	public Object optionEight;
	public Object optionNine;

	// a request of ConnectManager2, sent to a URL of its own
	private boolean direct;
	private boolean prepared;
	private boolean executed;
	private boolean requeue;
	private boolean loading;
	// sent on a thread of its own; finish waits for it with this context
	private boolean sending;
	private Context finishContext;

	/** Main queue: the request that will carry it. */
	public void attach(HttpRequest request) {
		httpRequest = request;
	}

	/** Main queue: the attached request is started for the gateway URL of the command type. */
	public void createWorker() {
		// Needs attach first; worker and httpRequest are then the same object, and current()
		// prefers worker.
		worker = httpRequest;
		worker.requestInfo = this;
		worker.setMode(mode);
		// The URL depends on the command type, so type must be set before this.
		worker.setUrl(AppConfig.getInstance().getRequestUrl(type));
	}

	/** Direct requests: the request that will carry it; from now on it counts as started. */
	public void setRequestBuilder(HttpRequest builder) {
		httpRequest = builder;
		progressTask = builder;
		builder.requestInfo = this;
		// direct makes execute use prepareRequest, and keeps send and finish from treating the
		// reply as a gateway reply or a download.
		direct = true;
	}

	/** With requeue, a request that gets no reply is sent again, up to three times in all. */
	public void setRequeue(boolean requeue) {
		this.requeue = requeue;
	}

	public void setDone(boolean done) {
		finished = done;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isFinished() {
		// A cancelled request counts as finished here.
		return finished || cancelled;
	}

	/** Its time in the queue is over: it has ended, or its exchange has stalled. */
	public boolean isTimeout() {
		HttpRequest request = current();
		// Unlike isFinished, cancelled alone does not end its time in the queue.
		return finished || (request != null && request.isStalled());
	}

	/** The values of the JSON payload (command type 18) into jsonParams. */
	public void parseParams() {
		// jsonParams is replaced even when parsing fails; values read before a fault stay in it.
		jsonParams = new Bundle();
		try {
			// A payload that is not a JSONObject is parsed from its text. A null payload becomes
			// "null", which fails and leaves jsonParams empty.
			JSONObject json = payload instanceof JSONObject ? (JSONObject) payload
					: new JSONObject(String.valueOf(payload));
			for (Iterator it = json.keys(); it.hasNext();) {
				String name = (String) it.next();
				// optString stores numbers and nested values as text.
				jsonParams.putString(name, json.optString(name));
			}
		} catch (Exception e) {
			Logger.log("RequestInfo.parseParams(): " + e.getMessage());
		}
	}

	/**
	 * A gateway command: the client's headers, "cmd" for the commands that have one, and the
	 * params that are not body records as headers ("url", and values that are not plain ASCII,
	 * under "$name", URL-encoded). The local MANIFEST.data of a differential update goes as the
	 * body record "manifes.data". Downloads are saved under the download folder, or where a
	 * script asked (savePath).
	 */
	public void prepare() {
		HttpRequest request = current();
		// Marked first, so execute does not prepare it a second time.
		prepared = true;
		request.requestInfo = this;
		GestureEvent client = new GestureEvent();
		// Headers are added in this order: RequestHeaders, then the common ones, then the
		// command's own.
		Iterator it = RequestHeaders.getHeaders().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			client.setValue((String) entry.getKey(), (String) entry.getValue());
		}
		ClientSettings settings = AppConfig.getSettings();
		ViewUtils.addCommonHeaders(client, true, settings == null || !settings.sessionCookieDisabled);
		if (type != 2) {
			client.setValue("Accept-Encoding", "gzip");
		}
		client.setValue("os", "android");
		// Only types 6, 7, 24 and 14 carry a cmd header.
		String cmd = type == 6 ? "URLREQ" : type == 7 || type == 24 ? "FORMSUBMIT" : type == 14 ? "EXITAPP" : null;
		if (cmd != null) {
			client.setValue("cmd", cmd);
		}
		copy(client, request);
		// Leading and trailing commas make the BODY_PARAMS lookup match whole names only, so "url"
		// does not match "srcfileurl". For file commands those names are left out here.
		boolean fileCommand = type == 9 || type == 15 || type == 26 || type == 27;
		for (int i = 0; params != null && i < params.size(); i++) {
			String name = params.getKey(i);
			// This param is never sent itself. The file it names goes as the body record, and an
			// unreadable file sends nothing.
			if (name.equals("manifes.data.path")) {
				String manifest = FileUtils.readText(params.getValue(i), null);
				if (manifest != null) {
					request.addRecord("manifes.data", manifest.getBytes(UTF8));
				}
			} else if (!fileCommand || BODY_PARAMS.indexOf("," + name + ",") < 0) {
				addParam(request, name, params.getValue(i));
			}
		}
		// The request's own appId is added only when params hold no non-empty appid.
		if (appId != null && appId.length() > 0 && (params == null || params.get("appid").length() == 0)) {
			addParam(request, "appid", appId);
		}
		// a form's fields, as body records after those the queue wrote
		for (int i = 0; formParams != null && i < formParams.size(); i++) {
			// $ is escaped before ':', so the "$" of "$colon" is not escaped again: "a$b:c"
			// becomes "a$dollarb$colonc". A null value is sent as an empty record.
			String value = formParams.getValue(i);
			request.addRecord(formParams.getKey(i).replace("$", "$dollar").replace(":", "$colon"),
					(value == null ? "" : value).getBytes(UTF8));
		}
		if (jsonParams != null) {
			for (Iterator names = jsonParams.keySet().iterator(); names.hasNext();) {
				String name = (String) names.next();
				addParam(request, name, jsonParams.getString(name));
			}
		}
		// filePath is left as it was when the command saves no file.
		String saveTo = downloadPath();
		if (saveTo != null) {
			filePath = saveTo;
			request.setSaveFile(saveTo, false);
		}
	}

	// "<download folder><name>" for the commands whose reply is a file to keep: app packages
	// (type 5, action 2), the client package (4) and downloads by URL (9), which go to their
	// savePath when they have one; the download list (DownloadManager.add) then takes a download's
	// file and URL from fileName and url
	private String downloadPath() {
		String folder = AppConfig.getInstance().getDownloadPath();
		// Only action "2" of type 5 is a package download, e.g. appid "mail", version "1.2" gives
		// <folder>mail_1.2.zip.
		if (type == 5 && "2".equals(params.get("action"))) {
			downloadMode = 2;
			return folder + safeName(params.get("appid")) + "_" + safeName(params.get("version")) + ".zip";
		}
		// For example, version "3.0" gives <folder>client_3.0.apk.
		if (type == 4) {
			return folder + "client_" + safeName(params.get("version")) + ".apk";
		}
		if (type == 9) {
			// The name is fileName, else the filename param, else the last part of the url param.
			String name = fileName != null && fileName.length() > 0 ? fileName : params.get("filename");
			if (name.length() == 0) {
				name = FileUtils.getFileName(params.get("url"));
			}
			// A savePath ending in '/', or naming an existing folder, gets the name appended:
			// "dl/" gives "dl/a.pdf". Any other savePath is the file itself.
			if (savePath != null && savePath.length() > 0) {
				fileName = savePath.endsWith("/") || new File(savePath).isDirectory()
						? new File(savePath, safeName(name)).getPath() : savePath;
			} else {
				// fileName is overwritten with the full path, which the download list reads later.
				fileName = folder + safeName(name);
			}
			url = params.get("url");
			return fileName;
		}
		return null;
	}

	/**
	 * Only the last segment is kept, e.g. "x/y.zip" gives "y.zip"; null or "" becomes "download".
	 */
	private static String safeName(String name) {
		String s = name == null ? "" : new File(name).getName();
		return s.length() == 0 ? "download" : s;
	}

	private void addParam(HttpRequest request, String name, String value) {
		if (value == null) {
			value = "";
		}
		// appid goes lower-case unless it is the home app's id, which keeps its case. Locale.US
		// keeps the lower-casing the same on every device locale.
		if (name.equals("appid") && !value.equalsIgnoreCase(AppConfig.homeAppId)) {
			value = value.toLowerCase(Locale.US);
		}
		// url, and any value with control or non-ASCII characters, goes URL-encoded under "$name",
		// since header values must be plain ASCII.
		if (name.equals("url") || !isPlain(value)) {
			request.addHeader("$" + name, ViewUtils.urlEncode(value));
		} else {
			request.addHeader(name, value);
		}
	}

	private static boolean isPlain(String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Printable ASCII only: 0x20 (space) to 0x7e (~).
			if (c < 0x20 || c > 0x7e) {
				return false;
			}
		}
		return true;
	}

	private static void copy(GestureEvent from, HttpRequest to) {
		for (int i = 0; i < from.size(); i++) {
			String value = from.getValue(i);
			// Null values are skipped, not sent empty.
			if (value != null) {
				to.addHeader(from.getKey(i), value);
			}
		}
	}

	/**
	 * A direct request: to its own URL (without a "directurl:" mark), by the method its params
	 * name, with its headers and body; a download (105) is saved to a file of data/tmp.
	 */
	public void prepareRequest() {
		HttpRequest request = current();
		prepared = true;
		// url when it is set, else rawUrl; "directurl:x" is sent to "x".
		String target = url != null ? url : rawUrl;
		if (target.startsWith("directurl:")) {
			target = target.substring("directurl:".length());
		}
		request.setUrl(target);
		// Any method other than POST, in any case, is sent as GET.
		request.setMethod("POST".equalsIgnoreCase(params.get("method")) ? "POST" : "GET");
		copy(headers, request);
		// An entity set before is kept; body is used only when there is none.
		if (request.getEntity() == null && body != null) {
			request.setEntity(new ByteArrayEntity(body));
		}
		// Saved as "direct<requestId>", e.g. "direct12", so each asker gets its own file.
		if (type == 105) {
			filePath = ViewUtils.getFullPath("tmp", "direct" + requestId);
			request.setSaveFile(filePath, false);
		}
	}

	/**
	 * Sends the request and keeps its reply: on this thread, or, on the main thread (where the
	 * platform allows no network), on a thread of its own; finish then waits for its end.
	 */
	public void execute() {
		final HttpRequest request = current();
		task = request;
		// Prepared here if its queue did not; direct picks which form is used.
		if (!prepared) {
			if (direct) {
				prepareRequest();
			} else {
				prepare();
			}
		}
		// finish delivers only once this is set; a request never executed is finished with no
		// reply.
		executed = true;
		if (Looper.myLooper() != Looper.getMainLooper()) {
			send(request);
			return;
		}
		// Set before the thread starts, so a finish called right after execute waits for the
		// thread instead of delivering an empty reply.
		sending = true;
		new Thread("request " + id) {
			@Override
			public void run() {
				send(request);
				Context waiting;
				// Read together under the lock. A finish that came earlier is run here; one that
				// comes later finds sending false and runs itself.
				synchronized (RequestInfo.this) {
					sending = false;
					waiting = finishContext;
				}
				// With no waiting context, finish is left to its caller.
				if (waiting != null) {
					finish(waiting);
				}
			}
		}.start();
	}

	private void send(HttpRequest request) {
		// requeue gives three tries, else one. Only an IOException leads to another try, and a
		// cancel stops further tries.
		for (int attempt = requeue ? 3 : 1; attempt > 0 && !cancelled; attempt--) {
			try {
				request.execute();
				break;
			} catch (IOException e) {
				Logger.log("RequestInfo.execute(" + request.getUrl() + "): " + e.getMessage());
			}
		}
		// The session cookie and licence are taken only from gateway replies.
		if (!direct) {
			keepSession(request.responseHeaders);
		}
		// A whole 2xx download reports its final size as both done and total, so the list marks it
		// finished; a 0-byte file never counts as done. A false return means it was cancelled
		// meanwhile.
		if (filePath != null && !direct) {
			File file = new File(filePath);
			if (request.statusCode / 100 == 2
					&& !DownloadManager.getInstance().progress(id, filePath, file.length(), file.length())) {
				cancelled = true;
			}
		}
	}

	// the gateway's session cookie (sent again by ViewUtils.addCommonHeaders) and licence
	private static void keepSession(GestureEvent reply) {
		String cookie = reply.get("set-cookie");
		if (cookie.length() > 0) {
			int end = cookie.indexOf(';');
			// Only the part before the first ';' is kept: "SID=ab; Path=/" gives "SID=ab". A
			// header starting with ';' is kept whole.
			AppConfig.getInstance().historyIndex = end > 0 ? cookie.substring(0, end) : cookie;
		}
		String license = reply.get("license");
		if (license.length() > 0) {
			AppConfig.getInstance().license = license;
		}
	}

	/** Sender threads: sends it and hands the reply on. */
	public void process(Context ctx) {
		// execute may hand the send to a thread of its own; finish then waits for it through
		// finishContext.
		execute();
		finish(ctx);
	}

	/** Direct requests that show no progress: sent on a thread of their own. */
	public void dispatch(final Context ctx) {
		new Thread("request " + id) {
			@Override
			public void run() {
				process(ctx);
			}
		}.start();
	}

	/** Told of the bytes of the reply's body read so far, of total (-1 when unknown). */
	public void onProgress(long done, long total) {
		downloadedSize = done;
		// Only a known, positive total updates the notification.
		if (notification != null && total > 0) {
			notification.updateProgress((int) done, (int) total);
		}
		// Only 2xx bodies count as download progress, so an error page is not listed.
		if (filePath != null && !direct && current().statusCode / 100 == 2
				&& !DownloadManager.getInstance().progress(id, filePath, done, total)) {
			// cancelled (DownloadManager.failTask): the transfer stops here
			cancelled = true;
			// finish later delivers nothing, since cancelled is set.
			current().abort();
		}
	}

	/**
	 * Marks it finished and, when it was sent and is not cancelled, hands its reply on (on the
	 * main thread) and tells the network module that it has ended.
	 */
	public void finish(Context ctx) {
		synchronized (this) {
			// While a send thread runs, the call is only recorded, and the thread calls finish
			// again when it ends. A later call replaces the context of an earlier one.
			if (sending) {
				finishContext = ctx;
				return;
			}
		}
		// Taken before finished is set, so a second finish delivers nothing: a reply is handed on
		// at most once.
		boolean deliver = executed && !cancelled && !finished;
		finished = true;
		// The notification is removed whether or not the reply is delivered.
		if (notification != null && notification.manager != null) {
			notification.removeNotification(ViewUtils.parseInt(notification.itemId, -1));
		}
		// Posted because a window's views may be touched only on the main thread.
		if (loading) {
			// the window's waiting view that the transfer queue showed for it
			ViewUtils.mainHandler.post(new Runnable() {
				public void run() {
					EventTarget window = CoreManager.getInstance().getWindow(0);
					if (window instanceof CoreWindow) {
						((CoreWindow) window).viewHost.cancelWaiting();
					}
				}
			});
		}
		if (!deliver) {
			return;
		}
		final AppTask reply = toAppTask();
		final Context context = ctx;
		// A download with a non-2xx reply, or with none, loses its file and list entry; the reply
		// is still delivered.
		if (filePath != null && !direct && reply.statusCode / 100 != 2) {
			// what came is no download (a fault, or nothing): neither kept nor listed
			new File(filePath).delete();
			DownloadManager.getInstance().drop(filePath);
		}
		if (direct) {
			final ConnectManager2 owner = ConnectManager2.instance;
			// Types 104, 105 and 106 go back to ConnectManager2 whole, others to the asking
			// element. With neither, nothing receives the reply.
			if (type == 104 || type == 105 || type == 106) {
				owner.dispatchRequest(this);
			} else if (element != null) {
				ViewUtils.mainHandler.post(new Runnable() {
					public void run() {
						// data is never null here, since toAppTask gives an empty array.
						element.onData(reply.data, 0, reply.data.length, pageTag != null ? pageTag : "");
					}
				});
			}
			// its queue starts the next one
			ViewUtils.mainHandler.post(new Runnable() {
				public void run() {
					owner.sendRequests(context);
				}
			});
			// Direct requests send no ConnMessage 17; their own queue goes on through
			// sendRequests.
			return;
		}
		// Script downloads: the success function gets filePath, the error function the status
		// (e.g. 404).
		if ((onSuccess != null || onError != null) && page != null && page.getJScript() != null) {
			final boolean ok = reply.statusCode / 100 == 2;
			ViewUtils.mainHandler.post(new Runnable() {
				public void run() {
					page.getJScript().callJSFunction(ok ? onSuccess : onError,
							new Object[] { ok ? (Object) filePath : Integer.valueOf(reply.statusCode) });
				}
			});
		}
		// The asker's handler comes first, then the HTTP request's callback, then callback.
		// Calling the script functions above does not stop this.
		final EventTarget target = handler != null ? handler
				: httpRequest != null && httpRequest.getCallback() != null ? httpRequest.getCallback() : callback;
		if (target != null) {
			ViewUtils.mainHandler.post(new Runnable() {
				public void run() {
					target.handleEvent(reply, context);
				}
			});
		} else {
			// With no target, app management (5) goes to the action module (2) and the rest to the
			// data module (1).
			CoreManager.getInstance().schedule(type == 5 ? 2 : 1, reply, ctx);
		}
		// Sent for every delivered gateway reply, whichever way it went.
		ConnMessage ended = new ConnMessage(17, id);
		ended.requestType = type;
		CoreManager.getInstance().schedule(3, ended, ctx);
	}

	/**
	 * The reply as the modules take it; status -1 and no data when none came. A reply without
	 * one, or a refusal (status 400 or more), has data type 0: it is neither a page nor a file.
	 */
	public AppTask toAppTask() {
		HttpRequest request = current();
		AppTask reply = new AppTask();
		reply.appId = appId;
		reply.id = id;
		reply.requestId = requestId;
		reply.requestType = type;
		reply.priority = priority;
		reply.silent = silent;
		reply.page = page;
		reply.handler = handler;
		reply.showProgress = showProgress;
		reply.userData = userData;
		reply.tag = tag;
		reply.filePath = filePath;
		// The reply shares this request's params object.
		if (params != null) {
			reply.params = params;
		}
		if (request != null) {
			reply.statusCode = request.statusCode;
			reply.headers = request.responseHeaders;
			reply.data = request.data;
		}
		// Never null, so readers can take data.length.
		if (reply.data == null) {
			reply.data = new byte[0];
		}
		String contentType = reply.headers.get("content-type");
		reply.contentType = ViewUtils.getContentType(contentType);
		// Type 0 for no status or 400 and up. Otherwise content type 1 gives 1 and any other gives
		// 2, so a 3xx reply counts as content.
		reply.dataType = reply.statusCode <= 0 || reply.statusCode >= 400 ? 0 : reply.contentType == 1 ? 1 : 2;
		int at = contentType.toLowerCase(Locale.US).indexOf("charset=");
		if (at >= 0) {
			// The charset runs to the next ';', trimmed and unquoted: "text/html;
			// charset=\"UTF-8\"; x" gives UTF-8.
			reply.charset = contentType.substring(at + 8).split(";")[0].trim().replace("\"", "");
		}
		return reply;
	}

	// the request that carries it, under whichever name its queue gave it
	private HttpRequest current() {
		// worker once createWorker has run, else httpRequest; null before either is set.
		return worker != null ? worker : httpRequest;
	}
}
