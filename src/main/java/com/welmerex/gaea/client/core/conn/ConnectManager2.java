/*
 * Queues HTTP requests built from script calls and page loads, hands them one at a time to a
 * background worker thread, and routes each response back to the script callbacks of the page that
 * asked. The send methods turn a script value into a command message carrying headers, encoded
 * URL, body and charset and pass it to another manager; enqueueRequest and enqueueFormSubmit later
 * turn such messages into RequestInfo entries in a queue guarded by a shared lock. sendRequests
 * prunes finished entries and starts the first idle one, attaching a multipart file body for form
 * uploads. Each script call is kept in a holder list under a generated id until the matching
 * handle method looks it up, fires callbacks and drops it.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;
import android.os.Message;

import com.welmerex.gaea.client.common.http.RequestBuilder;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.appmanager.DownloadNotification;
import com.welmerex.gaea.client.appmanager.RequestInfo;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.util.Logger;
import com.welmerex.gaea.client.util.CharsetType;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.message.CommandMessage;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.CancelParams;
import com.welmerex.gaea.client.core.message.AppTask;
import com.welmerex.gaea.client.core.message.ViewState;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.html.js.DirectFormSubmitInfo;
import com.welmerex.gaea.client.html.js.JSDirectAjaxValue;
import com.welmerex.gaea.client.html.js.JSDirectDownloadValue;
import com.welmerex.gaea.client.html.js.JSDirectFormSubmitValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.ExmobiViewHost;
import com.welmerex.gaea.client.html.view.HtmlElement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * One instance is normally shared through getInstance; its queue, worker thread and holder list
 * are per instance, while the mode, pause flag, HTTP parameters and upload counter are static and
 * shared by any instances.
 */
public class ConnectManager2 {
	/**
	 * Connection mode copied into every RequestInfo; mode 2 turns on group ordering in
	 * enqueueRequest and mode 3 turns on the extra handling in dispatchRequest and cancelRequests.
	 * Every call to getInstance overwrites it.
	 */
	public static int mode = 0;
	public Context context;
	/**
	 * Empty array used only as a monitor; queue insertions and removals synchronize on it, while
	 * reads such as size and get in sendRequests are not wrapped in it.
	 */
	public Object[] lock = {};
	/**
	 * Shared by every client built here; the static block sets a 15000 ms connect timeout and the
	 * constructor sets HTTP/1.1 on the same object.
	 */
	public static HttpParams httpParams = new BasicHttpParams();
	static {
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
	}
	public DefaultHttpClient httpClient = null;
	public IdFactory sequenceSource;
	/**
	 * Raw list of RequestInfo entries waiting for or undergoing transfer, kept in send order; in
	 * mode 2 the head entry decides where new requests go.
	 */
	public ArrayList requestQueue;
	/**
	 * Background thread that receives message code 101 with a RequestInfo to run; sendRequests
	 * starts a new one if this is null.
	 */
	public ConnectionThread requestWorker;
	RequestInfo pendingRequest = null;
	/**
	 * Suffix for temporary upload file names; buildUploadEntity cycles it through 0 to 100, so
	 * file names are reused and an older file with the same name is overwritten.
	 */
	private static int uploadFileCounter = 0;
	/**
	 * When true, sendRequests still prunes finished entries but starts nothing; cancelRequests
	 * clears it whenever the queue is non-empty.
	 */
	public static boolean paused = false;
	public static ConnectManager2 instance = null;
	/**
	 * OS_VESION and PHONE_MODEL are placeholders replaced in addDefaultHeaders; the rest of the
	 * string is sent as written.
	 */
	public static String userAgentTemplate = "Mozilla/5.0 (Linux; U; OS_VESION; zh-cn; PHONE_MODEL Build/GINGERBREAD) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	/**
	 * Stores connMode even when the instance already exists, so the last caller's mode applies to
	 * every later request. The first call constructs the instance, which also starts the worker
	 * thread.
	 */
	public static ConnectManager2 getInstance(int connMode) {
		mode = connMode;
		if (instance == null) {
			instance = new ConnectManager2();
		}
		return instance;
	}

	public ConnectManager2() {
		// Only the plain http scheme on port 80 is registered, so a URL with any other scheme has
		// no socket factory in this registry.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		// The thread-safe pooled manager lets the worker thread and other callers share the one
		// client.
		ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		httpClient = new DefaultHttpClient(connectionManager, httpParams);
		// Source of ids for getRequestId; the cast requires the core manager registered at index 3
		// to be an IdFactory when this constructor runs.
		sequenceSource = (IdFactory) CoreManager.getInstance().getManager(3);
		if (requestQueue == null) {
			requestQueue = new ArrayList();
		}
		if (requestWorker == null) {
			// The worker starts as soon as the manager is built, before any request has been
			// queued.
			requestWorker = new ConnectionThread(this);
			requestWorker.start();
		}
		if (ajaxCalls == null) {
			ajaxCalls = new ArrayList();
		}
	}

	/**
	 * Creates a byte entity only when the buffer holds bytes; with nothing written to the fresh
	 * stream the size check fails and null is returned, so the builder receives a null entity
	 * unless a later step replaces it.
	 */
	public static ByteArrayEntity buildRequestEntity(RequestInfo req,
			Context ctx) {
		ByteArrayEntity httpentity = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (baos != null && baos.size() > 0) {
			httpentity = new ByteArrayEntity(baos.toByteArray());
			try {
				baos.close();
			} catch (IOException e) {
			}
		}

		return httpentity;
	}

	/**
	 * Inserts at pos when pos is zero or more, else appends. An out-of-range pos makes add throw;
	 * the exception is logged and the request is not queued.
	 */
	private void addRequest(RequestInfo requestInfo, int pos) {
		synchronized (lock) {
			try {
				if (pos >= 0) {
					requestQueue.add(pos, requestInfo);
				} else {
					requestQueue.add(requestInfo);
				}
			} catch (Exception e) {
				Logger.log("ConnectManager setReqInfo(): " + e.getMessage());
			}
		}
	}

	/**
	 * Called repeatedly to advance the queue: each call starts at most one request and always
	 * returns 0. The context passed in is stored and used when a request is dispatched directly.
	 */
	public int sendRequests(Context context) {
		this.context = context;
		// Walks from the back so removing an entry does not shift the indices still to be visited.
		for (int i = requestQueue.size() - 1; i >= 0; i--) {
			RequestInfo req = (RequestInfo) requestQueue.get(i);
			if (req.isFinished()) {
				synchronized (lock) {
					requestQueue.remove(i);
				}
			}
		}
		if (!paused) {
			// Size is read once, so entries added by other threads during the scan wait for the
			// next call.
			int nPendingRequests = requestQueue.size();
			if (nPendingRequests > 0) {
				for (int i = 0; i < nPendingRequests; i++) {
					RequestInfo req = (RequestInfo) requestQueue.get(i);
					RequestBuilder builder = new RequestBuilder();
					// An entry with a progress task is already in flight, so the first entry with
					// none that is not finished is the one started.
					if (req.progressTask == null && !req.isFinished()) {
						builder.setHttpClient(httpClient);
						builder.setTimeout(req.timeout);
						ByteArrayEntity httpentity = buildRequestEntity(
								req, AppContext.getContext());
						builder.setEntity(httpentity);
						req.setRequestBuilder(builder);
						// Types 104 to 107 are prepared here; when showProgress is false the
						// request is dispatched directly with the stored context and the method
						// returns. With showProgress true, or for any other type, control falls
						// out of the switch and the request is posted to the worker.
						switch (req.type) {
						case 104:
						case 105:
						case 106:
						case 107:
							// Form uploads replace the byte entity with the multipart file body
							// when buildUploadEntity produced one; a null result keeps the earlier
							// entity.
							if (req.type == 106) {
								FileEntity fileEntity = buildUploadEntity(req);
								if (fileEntity != null) {
									builder.setEntity(fileEntity);
								}
							}
							req.prepareRequest();
							if (!req.showProgress) {
								req.dispatch(context);
								return 0;
							}
						}
						// The request travels in msg.obj under code 101; if the worker is null a
						// new thread is started before posting, so a request is never posted to a
						// missing worker.
						if (requestWorker != null) {
							Message msg = new Message();
							msg.what = 101;
							RequestInfo info = req;
							msg.obj = info;
							requestWorker.post(msg);
						} else {
							requestWorker = new ConnectionThread(this);
							requestWorker.start();
							Message msg = new Message();
							msg.what = 101;
							RequestInfo info = req;
							msg.obj = info;
							requestWorker.post(msg);
						}
						return 0;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Same back-to-front pruning as the start of sendRequests, without starting anything.
	 */
	public void removeFinishedRequests() {
		for (int i = requestQueue.size() - 1; i >= 0; i--) {
			RequestInfo req = (RequestInfo) requestQueue.get(i);
			if (req.isFinished()) {
				synchronized (lock) {
					requestQueue.remove(i);
				}
			}
		}
	}

	/**
	 * Fills in only headers whose current value has zero length, so values copied from the script
	 * stay as they are. The header object's get must return a non-null string for each of these
	 * names, since length is called on it.
	 */
	public void addDefaultHeaders(GestureEvent headers) {
		String header = headers.get("Accept");
		if (header.length() <= 0) {
			headers.setValue("Accept", "*/*");
		}
		header = headers.get("Accept-Language");
		if (header.length() <= 0) {
			headers.setValue("Accept-Language", "zh-cn");
		}
		header = headers.get("Accept-Encoding");
		if (header.length() <= 0) {
			headers.setValue("Accept-Encoding", "gzip");
		}
		header = headers.get("Accept-Charset");
		if (header.length() <= 0) {
			headers.setValue("Accept-Charset", "utf-8");
		}
		header = headers.get("User-Agent");
		// Example: osName Android and osVersion 2.3 put Android2.3 in place of OS_VESION, with no
		// space between them, and phoneModel replaces PHONE_MODEL.
		if (header.length() <= 0) {
			headers.setValue("User-Agent", userAgentTemplate.replace("OS_VESION",
					AppConfig.getInstance().osName + AppConfig.getInstance().osVersion).replace("PHONE_MODEL",
					AppConfig.getInstance().phoneModel));
		}
		header = headers.get("Connection");
		if (header.length() <= 0) {
			headers.setValue("Connection", "Keep-Alive");
		}
	}

	/**
	 * Only mode 3 does anything here; in other modes the call returns without posting. The chosen
	 * task is posted to the main-thread handler, so its work runs later on that thread.
	 */
	public void dispatchRequest(final RequestInfo info) {
		if (mode == 3) {
			switch (info.type) {
			case 104:
			case 106:
				// Types 104 and 106 get a PostTask; type 105 gets a ProgressTask after the view
				// host is flagged as showing and given this request's id.
				ViewUtils.mainHandler.post(new PostTask(this, info));
				break;
			case 105:
				CoreWindow window = (CoreWindow) CoreManager.getInstance()
						.getManager(0);
				ExmobiViewHost viewHost = window.viewHost;
				if (window.viewState != ViewState.ShowNcView) {
					viewHost.showing = false;
				}
				viewHost.showing = true;
				viewHost.pendingRequestId = info.requestId;
				info.notified = true;
				ViewUtils.mainHandler.post(new ProgressTask(this, info));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Looks up the holder by the response id, which sendDirectAjax stored as the request id,
	 * decodes the body by charset and fires the page's script callbacks. The holder is removed
	 * afterwards whether or not any callback ran; an id with no holder does nothing.
	 */
	public void handleAjaxResponse(AppTask res, Context myContext) {
		int index = this.findAjaxIndex(res.id);
		if (index >= 0) {
			AjaxRequestHolder holder = (AjaxRequestHolder) ajaxCalls.get(index);
			JSDirectAjaxValue ajaxValue = holder.ajaxValue;
			if (ajaxValue != null) {
				AjaxValueInfo info = holder.info;
				info.mStatus = res.statusCode;
				// Charset order: the page's declared response charset first, then the response's
				// own charset, then gb2312 as the fallback.
				if (info.rspCharset_.length() <= 0) {
					if (res.charset != null && res.charset.length() > 0) {
						info.rspCharset_ = res.charset;
					} else {
						info.rspCharset_ = "gb2312";
					}
				}
				String charsetValue = new String();
				if (info.rspCharset_.equalsIgnoreCase("GB2312")) {
					charsetValue = new String("GB2312");
				} else if (info.rspCharset_.equalsIgnoreCase("utf-8")) {
					charsetValue = new String("utf-8");
				} else {
					// For any other charset name the value is read from the contenttype header
					// instead. Example: text/html; charset=gbk; x has charset at index 11, plus 7
					// plus 1 to skip the equals sign gives 19, the next semicolon is at 22, so the
					// value is gbk.
					String contentTypeStr = res.headers.get("contenttype");
					if (contentTypeStr.length() > 0) {
						int index_a = contentTypeStr.indexOf("charset");
						if (index_a >= 0) {
							String name = "charset";
							index_a += name.length();
							index_a++;
							int index_b = contentTypeStr.indexOf(';', index_a);
							if (index_b > 0) {
								charsetValue = contentTypeStr.substring(index_a,
										index_b);
							} else {
								charsetValue = contentTypeStr
										.substring(index_a);
							}
							charsetValue = charsetValue.trim();
						}
					}
				}
				// GBK and GB2312 bodies are decoded as GB2312 and re-encoded with String.getBytes,
				// which uses the platform default charset; every other charset passes the bytes
				// through unchanged.
				if (charsetValue.equalsIgnoreCase("GBK") || charsetValue.equalsIgnoreCase("GB2312")) {
					try {
						if (res.data != null) {
							info.mResponseText = (new String(res.data, "GB2312"))
									.getBytes();
						} else {
							info.mResponseText = res.data;
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					info.mResponseText = res.data;
				}
				JScript jScript = info.mPage.scriptEngine;
				if (jScript != null) {
					// Status 200 counts as success and any other status as failure. When both are
					// set, the direct callback runs before the plain one.
					if (info.mStatus == 200) {
						if ((info.mDirectSuccessFunction != null)
								&& (info.mDirectSuccessFunction.length() > 0)) {

							jScript.callJSFunction(info.mDirectSuccessFunction,
									new Object[] { ajaxValue });
						}
						if (info.mSuccessFunction != null) {
							jScript.callJSFunction(info.mSuccessFunction,
									new Object[] { ajaxValue });
						}
					} else {
						if ((info.mDirectFailFunction != null)
								&& (info.mDirectFailFunction.length() > 0)) {
							// A null response is replaced with an empty byte array before a
							// failure callback runs, so the script never reads a null body there.
							if (info.mResponseText == null
									|| info.mResponseText.length <= 0) {
								info.mResponseText = "".getBytes();
							}
							jScript.callJSFunction(info.mDirectFailFunction,
									new Object[] { ajaxValue });
						}
						if (info.mFailFunction != null) {
							if (info.mResponseText == null
									|| info.mResponseText.length <= 0) {
								info.mResponseText = "".getBytes();
							}
							jScript.callJSFunction(info.mFailFunction,
									new Object[] { ajaxValue });
						}
					}
				}
			}
			// Removal happens after the callbacks; holders added during them are appended at the
			// end and do not move this index.
			ajaxCalls.remove(index);
		}
	}

	/**
	 * Turns a script ajax value into a type 104 command message and hands it on; the reply comes
	 * back through handleAjaxResponse, matched by the generated id stored in both the holder and
	 * req.id.
	 */
	public void sendDirectAjax(JSDirectAjaxValue ajaxVal) {
		if (ajaxVal != null) {
			CommandMessage req = null;
			AjaxRequestHolder holder = new AjaxRequestHolder(this);
			holder.info = ajaxVal.ajaxInfo;
			holder.ajaxValue = ajaxVal;
			holder.ajaxId = ViewUtils.generateId();
			ajaxCalls.add(holder);
			HtmlPage page = holder.info.mPage;
			String appId = page.appId;
			req = new CommandMessage(appId, 104);
			req.params.put("appid", appId);
			String methoda = "POST";
			// Any method other than post, compared ignoring case, is sent as GET; for example put
			// becomes GET.
			if ("post".equalsIgnoreCase(holder.info.mMethod)) {
				methoda = "POST";
			} else {
				methoda = "GET";
			}
			req.params.put("method", methoda);
			Set<String> strSet = holder.info.mRequestHeader.keySet();
			Iterator<String> it = strSet.iterator();
			String key = null;
			String value = null;
			while (it.hasNext()) {
				key = it.next();
				value = (String) holder.info.mRequestHeader.get(key);
				// Script headers are copied before the defaults are added, so addDefaultHeaders
				// leaves them as set.
				req.headers.put(key, value);
			}
			addDefaultHeaders(req.headers);
			String contenttype = req.headers.get("Content-type");
			// A content type is added only for POST when the script gave none; GET requests carry
			// none.
			if (contenttype.length() <= 0) {
				if (holder.info.mMethod.equalsIgnoreCase("POST")) {
					req.headers.setValue("Content-type",
							"application/x-www-form-urlencoded; charset=utf-8");
				}
			}
			String encodedUrl = "";
			try {
				encodedUrl = ViewUtils.encodeUrl(holder.info.mUrl,
						holder.info.reqCharset_);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			// encodeUrl throwing leaves encodedUrl empty and lands here too: the direct failure
			// callback, if set, runs with empty response text and nothing is sent.
			if (encodedUrl == null || encodedUrl.length() <= 0) {
				if ((ajaxVal.ajaxInfo.mDirectFailFunction != null)
						&& (ajaxVal.ajaxInfo.mDirectFailFunction.length() > 0)) {
					if (ajaxVal.ajaxInfo.mResponseText == null
							|| ajaxVal.ajaxInfo.mResponseText.length <= 0) {
						ajaxVal.ajaxInfo.mResponseText = ViewUtils.emptyText()
								.getBytes();
					}
					ajaxVal.ajaxInfo.mPage.scriptEngine.callJSFunction(
							ajaxVal.ajaxInfo.mDirectFailFunction,
							new Object[] { ajaxVal });
				}
				return;
			}
			req.url = encodedUrl;
			req.pageId = appId;
			req.id = holder.ajaxId;
			req.timeout = holder.info.timeout_;
			if (holder.info != null) {
				if (holder.info.mData != null) {
					req.body = ViewUtils.encodeData(holder.info.mData,
							holder.info.reqCharset_, page);
				}
			}
			// An empty response charset leaves req.charset unset; otherwise a charset the page
			// classifies as ANSI maps to GB2312 and anything else to utf-8.
			if (holder.info.rspCharset_ != null) {
				if (holder.info.rspCharset_.length() > 0) {
					CharsetType charset = ViewUtils.charsetOf(
							holder.info.rspCharset_, page);
					if (charset == CharsetType.CHARSET_ANSI) {
						req.charset = "GB2312";
					} else {
						req.charset = "utf-8";
					}
				}
			}
			req.ready = true;
			req.reqCharset = holder.info.reqCharset_;
			req.showProgress = holder.info.isShowProcess;
			// Delivery goes through the core manager at index 2 rather than straight into this
			// queue.
			CoreManager.getInstance().getManager(2).aSend(3, req, AppContext.getContext());
		}
	}

	/**
	 * Same message building as sendDirectAjax, but as type 105 with the download value kept in the
	 * holder so handleDownloadResponse can find it and save the file.
	 */
	public void sendDirectDownload(JSDirectDownloadValue ajaxVal) {
		if (ajaxVal != null) {
			CommandMessage req = null;
			AjaxRequestHolder holder = new AjaxRequestHolder(this);
			holder.info = ajaxVal.ajaxInfo;
			holder.downloadValue = ajaxVal;
			holder.ajaxId = ViewUtils.generateId();
			ajaxCalls.add(holder);
			HtmlPage page = holder.info.mPage;
			String appId = page.appId;
			req = new CommandMessage(appId, 105);
			req.params.put("appid", appId);
			String methoda = "POST";
			if ("post".equalsIgnoreCase(holder.info.mMethod)) {
				methoda = "POST";
			} else {
				methoda = "GET";
			}
			req.params.put("method", methoda);
			Set<String> strSet = holder.info.mRequestHeader.keySet();
			Iterator<String> it = strSet.iterator();
			String key = null;
			String value = null;
			while (it.hasNext()) {
				key = it.next();
				value = (String) holder.info.mRequestHeader.get(key);
				req.headers.put(key, value);
			}
			addDefaultHeaders(req.headers);
			String contenttype = req.headers.get("Content-type");
			if (contenttype.length() <= 0) {
				if (holder.info.mMethod.equalsIgnoreCase("POST")) {
					req.headers.setValue("Content-type",
							"application/x-www-form-urlencoded; charset=utf-8");
				}
			}

			String encodedUrl = "";
			try {
				encodedUrl = ViewUtils.encodeUrl(holder.info.mUrl,
						holder.info.reqCharset_);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			if (encodedUrl == null || encodedUrl.length() <= 0) {
				if ((ajaxVal.ajaxInfo.mDirectFailFunction != null)
						&& (ajaxVal.ajaxInfo.mDirectFailFunction.length() > 0)) {
					if (ajaxVal.ajaxInfo.mResponseText == null
							|| ajaxVal.ajaxInfo.mResponseText.length <= 0) {
						ajaxVal.ajaxInfo.mResponseText = ViewUtils.emptyText()
								.getBytes();
					}
					ajaxVal.ajaxInfo.mPage.scriptEngine.callJSFunction(
							ajaxVal.ajaxInfo.mDirectFailFunction,
							new Object[] { ajaxVal });
				}
				return;
			}
			req.url = encodedUrl;
			req.pageId = appId;
			req.id = holder.ajaxId;
			req.timeout = holder.info.timeout_;
			if (holder.info != null) {
				if (holder.info.mData != null) {
					req.body = ViewUtils.encodeData(holder.info.mData,
							holder.info.reqCharset_, page);
				}
			}
			if (holder.info.rspCharset_ != null) {
				if (holder.info.rspCharset_.length() > 0) {
					CharsetType charset = ViewUtils.charsetOf(
							holder.info.rspCharset_, page);
					if (charset == CharsetType.CHARSET_ANSI) {
						req.charset = "GB2312";
					} else {
						req.charset = "utf-8";
					}
				}
			}
			req.reqCharset = holder.info.reqCharset_;
			req.ready = true;
			req.showProgress = holder.info.isShowProcess;
			CoreManager.getInstance().getManager(2).aSend(3, req, AppContext.getContext());
		}
	}

	/**
	 * Form submission as type 106: unlike the ajax path, the content type is always set, choosing
	 * multipart when any field is a file, and the fields travel in req.formValues for
	 * enqueueFormSubmit to turn into a body.
	 */
	public void sendDirectFormSubmit(JSDirectFormSubmitValue formSubmit) {
		if (formSubmit != null) {
			CommandMessage req = null;
			AjaxRequestHolder holder = new AjaxRequestHolder(this);
			holder.info = formSubmit.ajaxInfo;
			holder.formSubmitValue = formSubmit;
			holder.ajaxId = ViewUtils.generateId();
			ajaxCalls.add(holder);
			HtmlPage page = holder.info.mPage;
			String appId = page.appId;
			req = new CommandMessage(appId, 106);
			req.params.put("appid", appId);
			String methoda = "POST";
			if ("post".equalsIgnoreCase(holder.info.mMethod)) {
				methoda = "POST";
			} else {
				methoda = "GET";
			}
			req.params.put("method", methoda);
			Set<String> strSet = holder.info.mRequestHeader.keySet();
			Iterator<String> it = strSet.iterator();
			String key = null;
			String value = null;
			while (it.hasNext()) {
				key = it.next();
				value = (String) holder.info.mRequestHeader.get(key);
				req.headers.put(key, value);
			}

			addDefaultHeaders(req.headers);
			boolean hasFileUpload = false;
			String boundary = "";
			// The header takes the boundary of the first file field, while buildUploadEntity
			// writes each part with its own boundary_, so the header and body agree only when all
			// parts share one boundary.
			for (int i = 0; i < formSubmit.ajaxInfo.directSubmitDatas_.size(); i++) {
				DirectFormSubmitInfo info = (DirectFormSubmitInfo) formSubmit.ajaxInfo.directSubmitDatas_
						.get(i);
				if (info.type_ == 1) {
					hasFileUpload = true;
					boundary = info.boundary_;
					break;
				}
			}
			if (hasFileUpload) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("multipart/form-data");
				// Example: boundary XYZ gives multipart/form-data;boundary=XYZ.
				buffer.append(";boundary=").append(boundary);
				req.headers.setValue("Content-type", buffer.toString());
			} else {
				req.headers.setValue("Content-type",
						"application/x-www-form-urlencoded; charset=utf-8");
			}
			String encodedUrl = "";
			try {
				encodedUrl = ViewUtils.encodeUrl(holder.info.mUrl,
						holder.info.reqCharset_);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			if (encodedUrl == null || encodedUrl.length() <= 0) {
				if ((formSubmit.ajaxInfo.mDirectFailFunction != null)
						&& (formSubmit.ajaxInfo.mDirectFailFunction.length() > 0)) {
					if (formSubmit.ajaxInfo.mResponseText == null
							|| formSubmit.ajaxInfo.mResponseText.length <= 0) {
						formSubmit.ajaxInfo.mResponseText = ViewUtils
								.emptyText().getBytes();
					}
					formSubmit.ajaxInfo.mPage.scriptEngine.callJSFunction(
							formSubmit.ajaxInfo.mDirectFailFunction,
							new Object[] { formSubmit });
				}
				return;
			}

			req.url = encodedUrl;
			req.pageId = appId;
			req.id = holder.ajaxId;
			req.timeout = holder.info.timeout_;
			req.formValues = formSubmit.ajaxInfo.directSubmitDatas_;
			if (holder.info != null) {
				if (holder.info.mData != null) {
					// Multipart data is sent as raw bytes in the platform default charset;
					// urlencoded data goes through encodeData with the request charset.
					if (hasFileUpload) {
						req.body = holder.info.mData.getBytes();
					} else {
						req.body = ViewUtils.encodeData(holder.info.mData,
								holder.info.reqCharset_, page);
					}
				}
			}
			if (holder.info.rspCharset_ != null) {
				if (holder.info.rspCharset_.length() > 0) {
					CharsetType charset = ViewUtils.charsetOf(
							holder.info.rspCharset_, page);

					if (charset == CharsetType.CHARSET_ANSI) {
						req.charset = "GB2312";
					} else {
						req.charset = "utf-8";
					}
				}
			}
			req.ready = true;
			req.showProgress = holder.info.isShowProcess;
			CoreManager.getInstance().getManager(2).aSend(3, req, AppContext.getContext());
		}
	}

	/**
	 * Page resource loads always use GET, a timeout of 45 and no progress display; the message
	 * type comes from the caller and empty or null URLs are ignored.
	 */
	public void loadUrl(String url, HtmlElement element, String tag,
			HtmlPage pageElement, int type) {
		if (url != null && url.length() > 0) {
			CommandMessage req = null;
			String appId = pageElement.appId;
			req = new CommandMessage(appId, type);
			req.params.put("appid", appId);
			req.params.put("method", "GET");
			req.rawUrl = url;
			addDefaultHeaders(req.headers);
			// gb2312 is the URL charset unless the element declares a non-empty one.
			String charset = "gb2312";
			if (element != null && element.charset != null
					&& element.charset.length() > 0) {
				charset = element.charset;
			}
			String encodedUrl = url;
			// A directurl: prefix is kept and only the part after it is encoded, so directurl:x
			// becomes directurl: followed by the encoding of x. If encoding throws, the unencoded
			// url stays in place in both branches.
			if (url.length() > 0 && url.startsWith("directurl:")) {
				String urlpage = url.substring("directurl:".length());
				try {
					urlpage = ViewUtils.encodeUrl(urlpage, charset);
					encodedUrl = "directurl:" + urlpage;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}else{
				
				try {
					encodedUrl = ViewUtils.encodeUrl(encodedUrl, charset);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				
			}
			
			req.element = element;
			req.pageTag = tag;
			req.url = encodedUrl;
			req.pageId = appId;
			req.page = pageElement;
			req.ready = true;
			req.groupKey = pageElement.groupKey;
			req.timeout = 45;
			req.showProgress = false;
			CoreManager.getInstance().getManager(2).aSend(3, req, AppContext.getContext());
		}
	}

	/**
	 * Converts a command message into a queued RequestInfo with a fresh id. Returns false only
	 * when mode 2 puts the request at the front because a group key is missing; every other path
	 * returns true.
	 */
	public boolean enqueueRequest(Request req0) {
		int i = 0;
		CommandMessage req = (CommandMessage) req0;
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.requestId = getRequestId();
		requestInfo.id = req.id;
		requestInfo.headers = req.headers;
		requestInfo.type = req.type;
		requestInfo.body = req.body;
		requestInfo.params = req.params;
		requestInfo.pageId = req.pageId;
		requestInfo.flag = req.flag;
		requestInfo.groupKey = new String(req.groupKey);
		requestInfo.formData = req.formData;

		// 设置模式
		requestInfo.mode = this.mode;
		requestInfo.showProgress = req.showProgress;
		requestInfo.extra = req.extra;
		requestInfo.dataFlag = req.dataFlag;
		requestInfo.reqCharset = req.reqCharset;
		requestInfo.tagA = req.tagA;
		requestInfo.tagB = req.tagB;
		requestInfo.tagC = req.tagC;
		requestInfo.page = req.page;
		requestInfo.callbackTag = req.callbackTag;
        requestInfo.url = req.url;
        requestInfo.rawUrl = req.rawUrl;
        requestInfo.retryCount = req.retryCount;
        requestInfo.bodyType = req.bodyType;
        requestInfo.view = req.view;
        requestInfo.extraData = req.extraData;
        requestInfo.sortKey=req.sortKey;
        requestInfo.timeout=req.timeout;
        requestInfo.element = req.element;
        requestInfo.pageTag = req.pageTag;
        requestInfo.priority = req.priority;
        requestInfo.notification = req.notification;
		// Background downloads with no progress view get a notification, keyed by the request id
		// as text.
		if (!requestInfo.showProgress) {
			if (requestInfo.type == 105) {
				requestInfo.notification = new DownloadNotification(AppContext.context);
				String title = "连接中...";
				requestInfo.notification.showNotification(title, requestInfo.requestId+ "");
			}
		}
        // In mode 2 a request joins the run of same-group entries at the head of the queue.
        // Example: queue A(g1) B(g1) C(g2) and a new g1 request stop the scan at index 2, giving A
        // B new C. If every entry is g1 the scan runs off the end and the request is appended. A
        // head of another group puts the new request first. Other modes always append.
        if (mode == 2) {
            if (requestQueue.size() <= 0) {
                this.addRequest(requestInfo, -1);
            } else {
                RequestInfo localRequestInfo = (RequestInfo)this.requestQueue.get(0);
                if (localRequestInfo == null || localRequestInfo.groupKey == null || req.groupKey == null) {
                    this.addRequest(requestInfo, 0);
                    return false;
                }
                if (localRequestInfo.groupKey.equalsIgnoreCase(req.groupKey)) {
                    // 找到队首同组请求之后的插入位置
                    while (true) {
                        if (i >= requestQueue.size()) {
                            i = -1;
                            break;
                        }
                        RequestInfo ri =
                                (RequestInfo) requestQueue.get(i);
                        if (ri.groupKey == null || !ri.groupKey.equalsIgnoreCase(req.groupKey)) {
                            break;
                        }
                        i++;
                    }
                    if (i != -1) {
                        this.addRequest(requestInfo, i);
                        return true;
                    }
                    this.addRequest(requestInfo, -1);
                    return true;
                }
                this.addRequest(requestInfo, 0);
            }
        } else {
            this.addRequest(requestInfo, -1);
        }
        return true;
	}

	/**
	 * Marks each queued request with the given id as cancelled. In mode 3 matches are also stopped
	 * and removed; when all is set the first match is stopped and removed and the scan ends there.
	 * Other matches stay queued with only the flag set. Returns true when any id matched.
	 */
	public boolean cancelRequests(Request req0, Context context) {
		boolean cancelled = false;
		CancelParams cre = (CancelParams) req0;
		int cancelId = cre.requestId;
		ArrayList locallist = new ArrayList();
		// The iterator runs without the lock, so a change from another thread can make next throw;
		// the scan then stops with the matches found so far.
		Iterator itr = requestQueue.iterator();
		while (itr.hasNext()) {
			RequestInfo req;
			try {
				req = (RequestInfo) itr.next();
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			if (req.requestId == cancelId) {
				req.cancelled = true;
				switch (mode) {
				case 3:
					if (req.progressTask != null) {
						req.progressTask.cancel();
					}
					req.setCancelled(true);
					locallist.add(req);
					break;
				default:
					break;
				}
				if (cre.all) {
					if (req.progressTask != null) {
						req.progressTask.cancel();
					}
					req.setCancelled(true);
					locallist.add(req);
					cancelled = true;
					break;
				} else {
					cancelled = true;
				}
			}
		}

		try {
			if (this.requestQueue.size() > 0) {
				synchronized (lock) {
					this.requestQueue.removeAll(locallist);
				}
				// The static pause flag is cleared whenever the queue is non-empty, so the next
				// sendRequests call can start a request.
				this.paused = false;
			}
		} catch (ConcurrentModificationException ce) {
		} catch (Exception e) {
		}
		return cancelled;
	}

	public int getRequestId() {
		return sequenceSource.nextId();
	}

	/**
	 * Holders for script calls awaiting a reply, appended by the send methods and removed by the
	 * handle methods; this list is not guarded by the lock.
	 */
	public ArrayList ajaxCalls;

	// 查找ajax的id
	public int findAjaxIndex(int id) {
		int i = 0;
		// Searches from the newest holder backward and returns the first index with the id, or -1
		// when none matches.
		for (i = ajaxCalls.size() - 1; i >= 0; i--) {
			AjaxRequestHolder holder = (AjaxRequestHolder) ajaxCalls.get(i);
			if (holder.ajaxId == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Writes the multipart body of a form upload to a temporary file and wraps it as a file
	 * entity; returns null when the request has no parts. Each part gets a line break, its header
	 * text built in enqueueFormSubmit, then either the named file's bytes or the value in UTF-8;
	 * the closing boundary follows the last part.
	 */
	public FileEntity buildUploadEntity(RequestInfo info) {
		FileEntity fileEntity = null;
		FileOutputStream fos = null;
		boolean error = false;
		if (info.multipartParts != null && info.multipartParts.size() > 0) {
			// Example: with the counter at 100 the file is uploadfile100 and the counter becomes
			// 101, over the limit, so it resets to 0 for the next upload.
			String tmpPath = AppConfig.getDataDir() + "data/tmp/uploadfile"
					+ uploadFileCounter++;
			if (uploadFileCounter > 100)
				uploadFileCounter = 0;
			File f = FileUtils.getFile(tmpPath);
			try {
				fos = new FileOutputStream(f);
			} catch (Exception e) {
				error = true;
			}
			// If the temp file cannot be opened nothing is written, yet the entity below still
			// points at that file.
			if (error) {

			} else {
				// Any exception while writing stops at that point without being reported; the
				// partly written file is still closed and wrapped below.
				try {
					for (int i = 0; i < info.multipartParts.size(); i++) {
						fos.write("\r\n".getBytes());
						fos.write(((DirectFormSubmitInfo) info.multipartParts
								.get(i)).boundaryInfo_.toString().getBytes());
						if (((DirectFormSubmitInfo) info.multipartParts.get(i)).type_ == 1) {
							InputStream in = FileUtils
									.openStream(
											((DirectFormSubmitInfo) info.multipartParts
													.get(i)).value_,
											AppContext.getContext());
							if (in != null) {
								byte[] tmp = new byte[1024];
								int len = 0;
								while ((len = in.read(tmp)) > 0) {
									fos.write(tmp, 0, len);
								}
							}
						} else {
							fos.write(((DirectFormSubmitInfo) info.multipartParts
									.get(i)).value_.getBytes("UTF-8"));
						}
						if (i == info.multipartParts.size() - 1) {
							// The closing line uses the last part's boundary, giving CRLF,
							// --XYZ--, CRLF for boundary XYZ.
							String end = "\r\n" + "--"
									+ ((DirectFormSubmitInfo) info.multipartParts
											.get(i)).boundary_ + "--" + "\r\n";
							fos.write(end.getBytes());
						}
					}
				} catch (Exception e) {

				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			fileEntity = new FileEntity(f, "multipart/form-data");
		}
		return fileEntity;
	}

	/**
	 * Same charset and callback flow as handleAjaxResponse, for holders created by
	 * sendDirectFormSubmit; callbacks receive the form submit value instead of an ajax value.
	 */
	public void handleFormSubmitResponse(AppTask res, Context myContext) {
		int index = this.findAjaxIndex(res.id);
		if (index >= 0) {
			AjaxRequestHolder holder = (AjaxRequestHolder) ajaxCalls.get(index);
			JSDirectFormSubmitValue info = holder.formSubmitValue;
			if (info != null) {
				AjaxValueInfo valueInfo = holder.info;
				valueInfo.mStatus = res.statusCode;
				if (valueInfo.rspCharset_.length() <= 0) {
					if (res.charset != null && res.charset.length() > 0) {
						valueInfo.rspCharset_ = res.charset;
					} else {
						valueInfo.rspCharset_ = "gb2312";
					}
				}
				String charsetValue = new String();
				if (valueInfo.rspCharset_.equalsIgnoreCase("GB2312")) {
					charsetValue = new String("GB2312");
				} else if (valueInfo.rspCharset_.equalsIgnoreCase("utf-8")) {
					charsetValue = new String("utf-8");
				} else {
					String contentTypeStr = res.headers.get("contenttype");
					if (contentTypeStr.length() > 0) {
						int index_a = contentTypeStr.indexOf("charset");
						if (index_a >= 0) {
							String name = "charset";
							index_a += name.length();
							index_a++;
							int index_b = contentTypeStr.indexOf(';', index_a);
							if (index_b > 0) {
								charsetValue = contentTypeStr.substring(index_a,
										index_b);
							} else {
								charsetValue = contentTypeStr
										.substring(index_a);
							}
							charsetValue = charsetValue.trim();
							charsetValue = charsetValue.toString();
						}
					}
				}

				// GBK or GB2312 bodies are decoded as GB2312 and re-encoded in the platform
				// default charset before the script sees them; other bodies pass through.
				if (charsetValue.equalsIgnoreCase("GBK")
						|| charsetValue.equalsIgnoreCase("GB2312")) {
					// 乱码转换开始
					try {
						valueInfo.mResponseText = (new String(res.data, "GB2312"))
								.getBytes();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// 乱码转换结束
				} else {
					valueInfo.mResponseText = res.data;
				}

				JScript jScript = valueInfo.mPage.scriptEngine;
				if (jScript != null) {
					if (valueInfo.mStatus == 200) {
						if ((valueInfo.mDirectSuccessFunction != null)
								&& (valueInfo.mDirectSuccessFunction.length() > 0)) {

							jScript.callJSFunction(
									valueInfo.mDirectSuccessFunction,
									new Object[] { info });
						}
						if (valueInfo.mSuccessFunction != null) {
							jScript.callJSFunction(valueInfo.mSuccessFunction,
									new Object[] { info });
						}
					} else {
						if ((valueInfo.mDirectFailFunction != null)
								&& (valueInfo.mDirectFailFunction.length() > 0)) {
							if (valueInfo.mResponseText == null
									|| valueInfo.mResponseText.length <= 0) {
								valueInfo.mResponseText = "".getBytes();
							}
							jScript.callJSFunction(
									valueInfo.mDirectFailFunction,
									new Object[] { info });
						}
						if (valueInfo.mFailFunction != null) {
							if (valueInfo.mResponseText == null
									|| valueInfo.mResponseText.length <= 0) {
								valueInfo.mResponseText = "".getBytes();
							}
							jScript.callJSFunction(valueInfo.mFailFunction,
									new Object[] { info });
						}
					}
				}
			}
			ajaxCalls.remove(index);
		}
	}

	/**
	 * Builds the RequestInfo for a form submission from the fields in req.formValues and appends
	 * it to the queue. sendRequests later writes the multipart file for type 106 from
	 * multipartParts.
	 */
	public void enqueueFormSubmit(Request req0) {
		int i = 0;
		CommandMessage req = (CommandMessage) req0;
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.requestId = getRequestId();
		requestInfo.id = req.id;
		requestInfo.headers = req.headers;
		requestInfo.type = req.type;
		requestInfo.info = req.info;
		requestInfo.params = req.params;
		requestInfo.showProgress = req.showProgress;
		requestInfo.dataFlag = req.dataFlag;
		requestInfo.reqCharset = req.reqCharset;
		requestInfo.callbackTag = req.callbackTag;
        requestInfo.url = req.url;
        requestInfo.mode = this.mode;
        requestInfo.retryCount = req.retryCount;
        requestInfo.view = ViewState.ShowNcView;
        requestInfo.sortKey=req.sortKey;
        requestInfo.timeout=req.timeout;

        // 判断是不是文件上传,如果是,追加二进制流
        boolean isBuildupMultipart = false;
        int j = 0;
        // Stops at the first field with type_ 1; one such field switches the whole form to
        // multipart.
        while (j < req.formValues.size()) {
            if (((DirectFormSubmitInfo)req.formValues.get(j)).type_
                    != 1) {
                j++;
            } else {
                isBuildupMultipart = true;
                break;
            }
        }

        // 如果有上传流
        if (isBuildupMultipart) {
            for (; i < req.formValues.size(); i++) {
                DirectFormSubmitInfo info1 = (DirectFormSubmitInfo)req.formValues.get(i);
                // Headers are appended to each part's existing buffer, so a part passed here twice
                // would carry them twice. Example: boundary XYZ, name f and file value /x/a.png
                // give --XYZ, CRLF, Content-Disposition: form-data; name="f";filename="/x/a.png",
                // CRLF, Content-Type: with the MIME type, then two CRLFs.
                info1.boundaryInfo_.append("--");
                info1.boundaryInfo_.append(info1.boundary_).append("\r\n");
                info1.boundaryInfo_.append("Content-Disposition: form-data; name=\"").append(
                    info1.name_).append("\"");

                if (info1.type_ == 1) {
                    info1.boundaryInfo_.append(";filename=\"").append(info1.value_).append(
                        "\"\r\n");

                    String type = ViewUtils.getMimeType(info1.value_);
                    info1.boundaryInfo_.append("Content-Type:").append(type);
                }

                info1.boundaryInfo_.append("\r\n").append("\r\n");
                requestInfo.multipartParts.add(info1);
            }
        }else{
        
            StringBuffer postParam = new StringBuffer();
            String key = null;
            String value = null;
            for (; i < req.formValues.size(); i++) {
                DirectFormSubmitInfo info = (DirectFormSubmitInfo) req.formValues
                        .get(i);
                key = info.name_;
                value = info.value_;
                // Names and values are URL-encoded and joined, for example "a=1&b=x+y", and
                // sent as UTF-8.
                postParam.append(ViewUtils.urlEncode(key)).append("=").append(ViewUtils.urlEncode(value));
                // The separator is skipped after the last field so the body has no trailing
                // ampersand.
                if(i != req.formValues.size()-1) {
                	postParam.append("&");
                }
            }
            // An empty form leaves body unset.
            if (postParam.length() > 0) {

                try {
                    requestInfo.body = postParam.toString().getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

		// Appended directly under the lock, bypassing addRequest and the mode 2 grouping.
		synchronized (lock) {
			try {
				requestQueue.add(requestInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Finishes a script download: on status 200 it copies the received temp file to its final
	 * place, records that path for the script, then fires the callbacks with the download value.
	 */
	public void handleDownloadResponse(AppTask res, Context param) {
		int index = this.findAjaxIndex(res.id);
		if (index >= 0) {
			AjaxRequestHolder holder = (AjaxRequestHolder) ajaxCalls.get(index);
			JSDirectDownloadValue info = holder.downloadValue;
			if (info != null) {
				AjaxValueInfo valueInfo = holder.info;
				valueInfo.mStatus = res.statusCode;
				if (valueInfo.rspCharset_.length() <= 0) {
					if (res.charset != null && res.charset.length() > 0) {
						valueInfo.rspCharset_ = res.charset;
					} else {
						valueInfo.rspCharset_ = "gb2312";
					}
				}

				if (valueInfo.mStatus == 200) {
					String responseFile = res.filePath;
					// A path given by the script is the target; otherwise the name comes from the
					// content-disposition header, then from the URL.
					if (valueInfo.mDirectDownloadPath.length() > 0) {
						String str = valueInfo.mDirectDownloadPath;
						File f = new File(responseFile);
						if (f.exists()) {

							ViewUtils.copyFile(responseFile, str);
							responseFile = str;
							res.filePath = responseFile;
						}
					} else {
						String filename = "";
						// Example: attachment; filename=report.pdf yields report.pdf once the text
						// after filename= is trimmed and decoded. The header value must be
						// non-null, since indexOf is called on it.
						String disposition = res.headers
								.get("content-disposition");
						String diskey = "filename=";
						int dposition = disposition.indexOf(diskey);
						if (dposition >= 0) {
							String encodeFileName = disposition.substring(
									dposition + diskey.length()).trim();
							encodeFileName = ViewUtils.decode(encodeFileName,
									valueInfo.rspCharset_);
							filename = ViewUtils
									.decodeFileName(encodeFileName);
						}

						// Fallback to the URL: decoded with the request charset, then URL-decoded,
						// and everything up to and including filename= is dropped; without that
						// marker the whole decoded URL is kept until its directory part is
						// stripped below.
						if (filename.length() <= 0) {
							filename = ViewUtils
									.decode(valueInfo.mUrl,
											valueInfo.reqCharset_);
							filename = ViewUtils.decodeUrl(filename);
							int fileflag = filename.indexOf("filename=");
							if (fileflag >= 0) {
								filename = filename.substring(fileflag
										+ "filename=".length());
							}
						}
						// 只保留文件名，防止写到下载目录之外
						filename = new File(filename).getName();

						StringBuffer buffer = new StringBuffer();
						buffer.append(ViewUtils.getDownloadDir("download"));
						buffer.append("/").append(filename);
						String str = buffer.toString();
						File f = new File(responseFile);
						// The copy happens only when the temp file exists; otherwise res.filePath
						// keeps the temp path.
						if (f.exists()) {
							ViewUtils.copyFile(responseFile, str);
							responseFile = str;
							res.filePath = responseFile;
						}
					}
				}
				// The final path, or the temp path when no copy happened, is written back so the
				// script can read it from its value.
				if (res.filePath != null && res.filePath.length() > 0) {
					valueInfo.mDirectDownloadPath = res.filePath;
				}
				try {
					valueInfo.mResponseText = res.data;
				} catch (Exception e) {
					e.printStackTrace();
				}
				JScript jScript = valueInfo.mPage.scriptEngine;
				if (jScript != null) {
					if (valueInfo.mStatus == 200) {
						if ((valueInfo.mDirectSuccessFunction != null)
								&& (valueInfo.mDirectSuccessFunction.length() > 0)) {
							jScript.callJSFunction(
									valueInfo.mDirectSuccessFunction,
									new Object[] { info });
						}
						if (valueInfo.mSuccessFunction != null) {
							jScript.callJSFunction(valueInfo.mSuccessFunction,
									new Object[] { info });
						}
					} else {
						if ((valueInfo.mDirectFailFunction != null)
								&& (valueInfo.mDirectFailFunction.length() > 0)) {
							if (valueInfo.mResponseText == null
									|| valueInfo.mResponseText.length <= 0) {
								valueInfo.mResponseText = "".getBytes();
							}
							jScript.callJSFunction(
									valueInfo.mDirectFailFunction,
									new Object[] { info });
						}
						if (valueInfo.mFailFunction != null) {
							if (valueInfo.mResponseText == null
									|| valueInfo.mResponseText.length <= 0) {
								valueInfo.mResponseText = "".getBytes();
							}
							jScript.callJSFunction(valueInfo.mFailFunction,
									new Object[] { info });
						}
					}
				}
			}
			ajaxCalls.remove(index);
		}
	}
}
