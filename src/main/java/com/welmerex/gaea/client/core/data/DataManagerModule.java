/*
 * Turns page, form, file, registration and startup-image requests into commands for other modules,
 * and matches the network replies that come back to the requests that caused them. Most request
 * builders record a PendingRequest with a fresh request id in pendingRequests and put the same id
 * on the command they send to module 3. handleNetworkResponse later looks that id up, routes the
 * reply by request type and data type, and removes the entry. handleEvent dispatches each incoming
 * request on its type. pendingRequests stays null until a type 1 request runs initPendingList, so
 * that request must come before any request that records or matches a pending entry. Startup
 * images are fetched, cached on disk and in a store, and one current image is copied into the
 * welcome image directory.
 */
package com.welmerex.gaea.client.core.data;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.DateTime;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.global.xml.XmlNode;
import com.welmerex.gaea.client.global.xml.XmlParser;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.config.http.HttpMethod;
import com.welmerex.gaea.client.core.a.OpenPageRequest;
import com.welmerex.gaea.client.core.event.FileMessage;
import com.welmerex.gaea.client.core.event.HttpRequestEvent;
import com.welmerex.gaea.client.core.event.PreviewMessage;
import com.welmerex.gaea.client.core.message.AppInfoMessage;
import com.welmerex.gaea.client.core.message.AppTask;
import com.welmerex.gaea.client.core.message.CachedFileMessage;
import com.welmerex.gaea.client.core.message.CallbackMessage;
import com.welmerex.gaea.client.core.message.CommandMessage;
import com.welmerex.gaea.client.core.message.DownloadMessage;
import com.welmerex.gaea.client.core.message.DownloadTask;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.core.message.FetchFileMessage;
import com.welmerex.gaea.client.core.message.FormRequestMessage;
import com.welmerex.gaea.client.core.message.FormResponseMessage;
import com.welmerex.gaea.client.core.message.HtmlMessage;
import com.welmerex.gaea.client.core.message.NoticeMessage;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.core.message.ResponseMessage;
import com.welmerex.gaea.client.core.event.RequestParams;
import com.welmerex.gaea.client.core.message.StartupImageMessage;
import com.welmerex.gaea.client.core.message.StatusMessage;
import com.welmerex.gaea.client.core.event.SubmitRequestMessage;
import com.welmerex.gaea.client.core.message.SyncEvent;
import com.welmerex.gaea.client.core.message.TimerMessage;
import com.welmerex.gaea.client.core.message.UploadMessage;
import com.welmerex.gaea.client.core.message.UserInfoMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.ContentView;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.StartupImage;
import com.welmerex.gaea.client.appmanager.DownloadManager;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.view.ViewManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Event target answering as module 1. Its pendingRequests list is what ties each network reply to
 * the request that caused it.
 */
public class DataManagerModule extends EventTarget
{

	/**
	 * Request state codes 0 to 3, assigned in the static block below rather than at their
	 * declaration. They are non-final static fields, so other code can reassign them.
	 */
	public static int STATE_IDLE;
	public static int STATE_PENDING;
	public static int STATE_DONE;
	public static int STATE_FAILED;
	
	/**
	 * Raw list of PendingRequest entries, one per outgoing command whose reply must be matched.
	 * initPendingList creates it and the request builders append to it. Only handleNetworkResponse
	 * removes entries, and only for a reply it matched.
	 */
	public ArrayList pendingRequests;

	static
	{
		STATE_IDLE = 0;
		STATE_PENDING = 1;
		STATE_DONE = 2;
		STATE_FAILED = 3;
	}
	

	/**
	 * search pendingRequests list to get request index
	 * 
	 * @param requestId - int type
	 * @return the index of the pending request, or -1 if there is none
	 */
	private int findPendingIndex(int requestId)
	{
		// The result stays -1 when nothing matches, and callers test for that with idx >= 0.
		int idx = -1;
		// Scans from the newest entry backwards, so if two entries share an id, the most recently
		// added one wins. Null entries are skipped.
		for (int i = pendingRequests.size() - 1; i >= 0; i--)
		{
			
			PendingRequest pending = (PendingRequest) pendingRequests.get(i);
			if (pending != null && pending.requestId == requestId)
			{
				idx = i;
				break;
			}
			
		}
		
		return idx;
	}

	/**
	 * sends the page carried by a forwarded response, or hands the response
	 * back to its listener
	 * 
	 * @param des - PendingRequest type
	 */
	private void sendPageResponse(AppTask rsp, PendingRequest des, Context context)
	{
		
		// A forwarded reply that carries page source is shown as a page. Otherwise the reply goes
		// back to the handler on the task, but only while ViewManager still reports that handler
		// as valid.
		if(rsp.pageSource != null && rsp.pageSource.length() > 0) {
			
			//create ui message
			String page = new String(rsp.data);
			String pageid = rsp.headers.get("pageid");
			
			HtmlMessage msg = new HtmlMessage();
			// sendPushRequest filled pushUrl from the request's url param, so the page keeps the
			// address it came from.
			msg.sourceUrl = des.pushUrl;
			msg.content = rsp.pageSource;
			msg.pageData = page;
			msg.appId = des.appId;
			msg.background = des.background;
			msg.target = des.target;
			msg.openMode = des.openMode;
			// Optional fields are copied only when they are non-empty; otherwise the message's
			// defaults stay in place.
			if(pageid != null && pageid.length() > 0) msg.pageId = pageid;
			if(des.pushIdentifier != null && des.pushIdentifier.length() > 0) msg.pushIdentifier = des.pushIdentifier;
			if(des.channelId != null && des.channelId.length() > 0) msg.channelId = des.channelId;
			msg.requestPath = des.requestPath;
			// When the request asked for background delivery and the app is not active, the page
			// goes out as a notification instead of going to module 0.
			if(des.background && !ViewUtils.isAppActive(AppContext.appContext))
			{
				ViewUtils.notifyPage(msg, context);
			}
			else
			{
				aSend(0, msg, context);
			}
		} else {
			if(ViewManager.getInstance().isValid(rsp.handler)) {
				rsp.handler.handleEvent(rsp, AppContext.getCurrentContext());
			}
		}
		
	}

	/*
	 * handles the server's answer to an uploaded error log
	 */
	private void uploadErrorLog(StatusMessage rsp) {
		
		// An empty or missing body means nothing is done, even for a 200 status, so the local log
		// file is kept.
		if(rsp.data != null && rsp.data.length > 0) {
			
			String serverRet;
			try {
				// If decoding fails, the result is an empty string, which the non-200 branch then
				// skips.
				serverRet = new String(rsp.data, "utf-8");
            } catch (UnsupportedEncodingException e) {
            	e.printStackTrace();
            	serverRet = "";
            }
			// A 200 status means the server took the log, so the local error log file is deleted
			// if it exists.
			if(rsp.statusCode == 200) {
				// the log was accepted, remove the local error log file
				String logDirPath = "data";
				String filePath = ViewUtils.getFullPath(logDirPath, "emperrorlog_");
				File errorLogFile = new File(filePath);
				if(errorLogFile.exists()) {
					errorLogFile.delete();
				}
			} else if(serverRet != null && serverRet.length() > 0) {
				
				String retStatus = new String(serverRet);
				StringBuffer status = new StringBuffer("-1");
				StringBuffer fileURL = new StringBuffer();
				StringBuffer platform = new StringBuffer();
				StringBuffer model = new StringBuffer();
				ViewUtils.parseStatus(retStatus, status, fileURL, platform, model);
			}
		}
	}
	
	/**
	 * queue request to queue pool
	 * 
	 * @param task - DownloadTask
	 * @return true
	 */
	private boolean queueDownloadRequest(DownloadTask task) {
		
		// Creates a type 18 entry, which handleNetworkResponse passes to
		// sendOnlineDownloadResponse. It keeps replyModule, callbackId, submitType, windowId and
		// listener so the reply can be routed back without the original task.
		PendingRequest pending = new PendingRequest();
		pending.requestId = ViewUtils.nextRequestId();
		pending.page = null;
		pending.element = null;
		pending.background = false;
		pending.isRefresh = false;
		// A target of -1 means no page target, and the entry has no page or element.
		pending.target = -1;
		pending.requestType = 18;
		pending.appId = task.appId;
		pending.pageId = task.pageId;
		pending.requestPath = "";
		pending.formResponse = false;
		pending.submitType = task.submitType;
		pending.windowId = task.windowId;
		pending.replyModule = task.replyModule;
		pending.callbackId = task.callbackId;
		pending.listener = task.listener;
		
		//add to the pending list
		pendingRequests.add(pending);
		
		// The command sent is a new DownloadTask built from the caller's task and given the
		// pending id, so its reply can be found in pendingRequests.
		DownloadTask taskClone = new DownloadTask(task);
		taskClone.requestId = pending.requestId;
		
		aSend(3, taskClone, AppContext.getCurrentContext());
		
		return true;
	}

	/**
	 * opens the file from the local cache, or requests it from the server
	 * 
	 * @param theMsg - DownloadMessage type
	 * @return false
	 */
	private boolean downloadFile(DownloadMessage theMsg, Context context)
	{
		// A missing or empty page number defaults to "1", both in the message and in the recorded
		// entry.
		if (null == theMsg.pageNum || theMsg.pageNum.length() <= 0) {
			theMsg.pageNum = "1";
		}
		// The md5 from DownloadManager keys the cache lookup. It is also sent to the server and
		// stored on the pending entry.
		String md5 = DownloadManager.getInstance().getMd5(theMsg);
		
		// When openFromCache reports a hit, the file is opened locally and no pending entry or
		// command is created.
		if (!DownloadManager.getInstance().openFromCache(theMsg, md5, context, theMsg.fileName, "")) {
			PendingRequest pending = new PendingRequest();
			pending.requestId = ViewUtils.nextRequestId();
			pending.page = null;
			pending.element = null;
			pending.background = false;
			pending.isRefresh = false;
			pending.target = theMsg.target;
			// For type 15 replies, handleNetworkResponse opens text, image, XML and HTML content
			// through openDownloadedFile and shows uixml content as a page.
			pending.requestType = 15;
			// appId and pageId must be non-null here, because new String(null) throws a
			// NullPointerException.
			pending.appId = new String(theMsg.appId);
			pending.pageId = new String(theMsg.pageId);
			pending.requestPath = "";
			pending.formResponse = false;
			pending.fileType = theMsg.fileType;
			pending.path = theMsg.path;
			pending.pageNum = theMsg.pageNum;
			pending.url = theMsg.url;
			pending.md5 = md5;
			pending.userData = theMsg.userData;
			pending.extraData = theMsg.extraData;
			pending.srcFileUrl = theMsg.srcFileUrl;
			
			pendingRequests.add(pending);
			
			CommandMessage message = new CommandMessage(theMsg.appId, 15);
			// Connect type 4 is set on each file command built in this class: download, fetch and
			// upload.
			message.connectType = 4;
			
			message.params.put("url", theMsg.url);
			message.params.put("pagenum",
					theMsg.pageNum); 
			message.params.put("type", theMsg.fileType);
			message.params.put("method",
					theMsg.method);
			message.params.put("charset",
					theMsg.charset);
			message.params.put("md5", md5);
			// The datatype param is added only for downloads, not for fetches or uploads.
			message.params.put("datatype", "1");
			// A source file URL is sent together with its own md5 under a separate key.
			if(theMsg.srcFileUrl != null && theMsg.srcFileUrl.length() > 0) {
				message.params.put("srcfileurl", theMsg.srcFileUrl);
				String srcFileMD5 = ViewUtils.md5(theMsg.srcFileUrl);
				message.params.put("srcfilemd5", srcFileMD5);
			}
			
			if (null != theMsg.fileName && theMsg.fileName.length() > 0) {
				message.params.put(
						"filename",
						theMsg.fileName);
			}
			if (theMsg.path != null && theMsg.path.length() > 0)
				message.params.put(
						"path",
						theMsg.path);
			
			message.charset = theMsg.charset;
			message.requestId = pending.requestId;
			message.requestMode = 1;
			message.formResponse = false;
			message.pageId = theMsg.pageId;
			// set http header.
			if (theMsg.headers != null) {
				message.headers = theMsg.headers;
				theMsg.headers = null;
			} else if (FormView.defaultHeaders != null) {
				message.headers = FormView.defaultHeaders;
			}
			if (theMsg.hideProgress) {
				message.hideProgress = true;
			} else {
				message.hideProgress = false;
			}
			aSend(3, message, context);
			
		}
		
		// Returns false whether the file came from the cache or a command was sent.
		return false;
	}

	/**
	 * requests the content of a file from the server
	 * 
	 * @param theMsg - FetchFileMessage type
	 * @return false
	 */
	private boolean fetchFileContent(FetchFileMessage theMsg, Context context) {
		
		if (null == theMsg.pageNum || theMsg.pageNum.length() <= 0)
		{
			theMsg.pageNum = "1";
		}
		String fileUrl = theMsg.url;
		// Unlike downloadFile, this uses the plain md5 of the URL rather than DownloadManager's
		// key, and no cache is checked.
		String md5 = ViewUtils.md5(fileUrl);
		
		PendingRequest pending = new PendingRequest();
		pending.requestId = ViewUtils.nextRequestId();
		pending.page = null;
		pending.element = null;
		pending.background = false;
		pending.isRefresh = false;
		pending.target = theMsg.target;
		// When a type 27 reply arrives, handleNetworkResponse reloads the current content view if
		// it still shows this app and page.
		pending.requestType = 27;
		pending.appId = new String(theMsg.appId);
		pending.pageId = new String(theMsg.pageId);
		pending.requestPath = "";
		pending.formResponse = false;
		pending.fileType = theMsg.fileType;
		pending.path = theMsg.path;
		pending.pageNum = theMsg.pageNum;
		pending.url = theMsg.url;
		pending.md5 = md5;
		pending.userData = theMsg.userData;
		pending.extraData = theMsg.extraData;
		
		pendingRequests.add(pending);
		
		CommandMessage message = new CommandMessage(theMsg.appId, 27);
		message.connectType = 4;
		
		message.params.put("url", theMsg.url);
		message.params.put("pagenum", theMsg.pageNum); 
		message.params.put("type", theMsg.fileType);
		message.params.put("method", theMsg.method);
		message.params.put("charset", theMsg.charset);
		message.params.put("md5", md5);
		
		if (null != theMsg.fileName && theMsg.fileName.length() > 0) {
			message.params.put("filename", theMsg.fileName);
		}
		if (theMsg.path != null && theMsg.path.length() > 0)
			message.params.put("path", theMsg.path);
		
		message.requestId = pending.requestId;
		message.requestMode = 1;
		message.formResponse = false;
		message.pageId = theMsg.pageId;
		// set http header.
		if (theMsg.headers != null) {
			message.headers = theMsg.headers;
			theMsg.headers = null;
		} 
		if (theMsg.hideProgress) {
			message.hideProgress = true;
		} else {
			message.hideProgress = false;
		}
		aSend(3, message, context);
		
		// Returns false after the command is sent.
		return false;

	}

	/**
	 * forwards an element's http request to the network module; multipart
	 * data is sent as a separate submit request
	 * 
	 * @param theMsg - FormRequestMessage type
	 * @return true
	 */
	private boolean forwardHttpRequest(FormRequestMessage theMsg, Context context) {
		// Headers are made non-null first, because the multipart check and the appid, target and
		// push lookups below all read them.
		if (null == theMsg.headers) {
			theMsg.headers = new GestureEvent();
		}
		// check if file data have , create multipart data
		if (null != theMsg.files && theMsg.files.size() > 0) {
			// check if multipart enable
			boolean multiPartEnable = AppConfig.getInstance().multipartEnabled;
			if (multiPartEnable) {
				String value = theMsg.headers.get("Range");
				if (value == null || value.length() <= 0) {
					SubmitRequestMessage tempSubmitRequest = new SubmitRequestMessage();

					// The submit id is computed before params and files are moved off the message,
					// because buildFormSubmitId reads both of them.
					String strSubmitId = this.buildFormSubmitId(theMsg);
					// move header.
					tempSubmitRequest.headers = theMsg.headers;
					theMsg.headers = null;
					tempSubmitRequest.headers.put("formsubmitid", strSubmitId);
					tempSubmitRequest.headers.put("appid", theMsg.appId);
					// move query.
					tempSubmitRequest.formParams = theMsg.params;
					theMsg.params = null;
					// move multipart data.
					tempSubmitRequest.fileEntries = theMsg.files;
					theMsg.files = null;
					tempSubmitRequest.submitCallback = theMsg.submitCallback;
					tempSubmitRequest.responseListener = theMsg.responseListener;

					aSend(3, tempSubmitRequest, context);
					// No pending entry is recorded for a multipart submit. The submit request
					// carries the submit callback and the response listener instead.
					return true;
				}
			}

		}
		String url = theMsg.params.get("url");
		String tmpAppid = "";
		// With multipart enabled, the app id comes from the appid header; otherwise it starts
		// empty. In both cases an empty value falls back to the message's appId.
		if (AppConfig.getInstance().multipartEnabled)
			tmpAppid = theMsg.headers.get("appid");
		String tmpTarget = theMsg.headers.get("target");
		if (tmpAppid.length() <= 0) {
			tmpAppid = theMsg.appId;
		}

		PendingRequest pending = new PendingRequest();
		pending.requestId = ViewUtils.nextRequestId();
		// requestPath is the path part of the url param. It is later copied onto the page message
		// built from the reply.
		pending.requestPath = ViewUtils.getUrlPath(url);
		pending.appId = tmpAppid;
		pending.target = ViewUtils.parseTarget(tmpTarget);
		// the reply page opens where the form's target says, as a link's page does
		pending.openMode = pending.target;
		// an async form's reply goes back to the form (a FormResponseMessage), which stays
		pending.formResponse = theMsg.async;
		// The form element is kept so the reply can be returned to it as a FormResponseMessage.
		pending.element = theMsg.response.form;
		if (null != theMsg.headers) {
			String pusheridentifier = theMsg.headers
					.get("pushidentifier");
			if (null != pusheridentifier && pusheridentifier.length() > 0) {
				pending.pushIdentifier = pusheridentifier;
			}
			String channelid = theMsg.headers.get("channelid");
			if (null != channelid && channelid.length() > 0) {
				pending.channelId = channelid;
			}
		}

		pendingRequests.add(pending);
		
		// The forwarded request is a new FormRequestMessage built from the original, carrying the
		// pending id and the response listener.
		FormRequestMessage tempElement = new FormRequestMessage(theMsg);
		tempElement.requestId = pending.requestId;
		tempElement.responseListener = theMsg.responseListener;
		aSend(3, tempElement, context);
		
		return true;
	}

	/**
	 * send push registration information
	 * 
	 * @param theMsg - RequestParams type
	 * @return true
	 */
	private boolean sendPushRequest(RequestParams theMsg,
			Context context) {
		// Copies the caller's request fields into the pending entry, so the reply can be built as
		// a page, a form answer or a file without the original message.
		PendingRequest pending = new PendingRequest();
		pending.requestId = ViewUtils.nextRequestId();
		pending.page = theMsg.page;
		pending.url = theMsg.url;
		pending.element = theMsg.listener;
		pending.background = theMsg.background;
		pending.isRefresh = theMsg.isRefresh;
		pending.target = theMsg.target;
		pending.requestType = theMsg.requestType;
		pending.appId = theMsg.appId;
		pending.pageId = theMsg.pageId;
		pending.requestPath = theMsg.requestPath;
		pending.formResponse = theMsg.formResponse;
		pending.windowId = theMsg.windowId;
		pending.submitType = theMsg.submitType;
		// the page the reply brings opens the way the link asked
		pending.openMode = theMsg.openMode;
		
		// For form replies, the url param is kept as path, and the FormResponseMessage later
		// carries it back.
		if(pending.formResponse) {
			
			pending.path = theMsg.params.get("url");
		}
		// When params exist, the pushidentifier and channelid keys are expected in them, since
		// their length is read directly. Only non-empty values are recorded.
		if (null != theMsg.params) {
			String pusheridentifier = theMsg.params
					.get("pushidentifier");
			String channelid = theMsg.params.get("channelid");
			// push request ,need pass the url to the page message.
			pending.pushUrl = theMsg.params.get("url");
			if (pusheridentifier.length() > 0) {
				pending.pushIdentifier = pusheridentifier;
			}
			// push channel id.
			if (channelid.length() > 0) {
				pending.channelId = channelid;
			}
		}
		pendingRequests.add(pending);
		
		// The command holds the same params map object as the request, not a copy.
		CommandMessage cm = new CommandMessage(theMsg.appId, theMsg.requestType);
		cm.params = theMsg.params;
		cm.requestId = pending.requestId;
		cm.requestMethod = theMsg.requestMethod;
		cm.requestBody = theMsg.requestBody;
		
		cm.requestMode = theMsg.requestMode;        
		
		cm.formResponse = theMsg.formResponse;
		cm.windowId = theMsg.windowId;
		cm.submitType = theMsg.submitType;
		cm.url = theMsg.url;
		cm.element = theMsg.listener;
		cm.page = theMsg.page;
		cm.option = theMsg.option;
		cm.callbackName = theMsg.callbackName;
		cm.handler = theMsg.handler;
		cm.pageId = theMsg.pageId;
		aSend(3, cm, context);

		return true;
	}

	/**
	 * handle network response
	 * 
	 * @param rsp - AppTask type
	 * @return true if a pending request matched the response
	 */
	private boolean handleNetworkResponse(AppTask rsp, Context context) {
		
		// A reply whose id matches no pending entry is left alone, and false tells the dispatcher
		// it was not handled.
		boolean handled = false;
		int idx = findPendingIndex(rsp.requestId);
		if (idx >= 0) {
			// Type 23 is the user info command built by sendUserInfo. Its reply goes through
			// handleStatusResponse before the type routing below.
			if(23 == rsp.requestType) {
				handleStatusResponse(rsp, context);
			}
			
			PendingRequest des = (PendingRequest) pendingRequests.get(idx);
			// Types 6, 7 and 11 are routed by data type in the else branch. Every other type is
			// routed here by its request type.
			if (rsp.requestType != 6 && rsp.requestType != 7 && rsp.requestType != 11) {
				if (rsp.requestType == 15) {
					
					String filePrevPath = rsp.headers.get("filepreview"); 
					// The header is looked up under its lower-case name, "content-type".
					String contentType = rsp.headers.get("Content-Type".toLowerCase());
					String[] filePreStr = DownloadManager.getInstance().parsePreview(filePrevPath); 
					String fileName = rsp.params.get("filename");
					
					// Text, image, XML and HTML content is opened as a downloaded file, and uixml
					// content is sent to module 0 as a page. Replies with any other content type
					// are not passed on.
					if(contentType != null && 
							(contentType.indexOf("text/plain") >= 0 
									|| contentType.startsWith("image") 
									|| contentType.indexOf("text/xml") >= 0
									|| contentType.indexOf("text/html") >= 0))
					{
						DownloadManager.getInstance().openDownloadedFile(des, rsp.data, filePreStr, context, rsp.downloadOption, fileName, rsp.jsCallback);
					} else if (contentType != null && 
							(contentType.indexOf("application/uixml+xml") >= 0)) {
						String viewData = new String(rsp.data);
						String pageid = rsp.headers.get("pageid");
						HtmlMessage msg = new HtmlMessage();
						msg.content = viewData;
						msg.appId = des.appId;
						msg.background = des.background;
						msg.target = des.target;
						if(pageid != null && pageid.length() > 0) msg.pageId = pageid;
						msg.requestPath = des.requestPath;
						aSend(0, msg, context);
					}
				} else if (rsp.requestType == 26) {
					String filePrevPath = rsp.headers.get("filepreview"); 
					String contentType = rsp.headers.get("Content-Type".toLowerCase());
					String[] filePreStr = DownloadManager.getInstance().parsePreview(filePrevPath);
					String fileName = rsp.params.get("filename");
					
					// A JSON callback set on the reply's page takes precedence over the callback
					// on the reply itself.
					String jsonCallback = null != rsp.page && null != rsp.page.jsonCallback && rsp.page.jsonCallback.length() > 0 ? 
							rsp.page.jsonCallback : rsp.jsCallback;
					
					if(contentType != null && 
							(contentType.indexOf("text/plain") >= 0 
									|| contentType.startsWith("image") 
									|| contentType.indexOf("text/xml") >= 0
									|| contentType.indexOf("text/html") >= 0))
					{
						// Accepts the same content types as type 15, but the data goes to
						// handleUploadResult together with the upload info.
						DownloadManager.getInstance().handleUploadResult(
								des, rsp.data, filePreStr, rsp.uploadInfo, context, rsp.downloadOption, fileName, jsonCallback);
					}
				} else if (rsp.requestType == 18) {
					this.sendOnlineDownloadResponse(rsp, des);
				} else if (rsp.requestType == 25) {
					handleStartupImageResponse(rsp);
				} else if (rsp.requestType == 27) {
					// The current view is cast to ContentView. Its page's app and page ids are
					// compared with the entry's, ignoring case.
					HtmlElement view = DownloadManager.getInstance().currentView;
					if (null != view) {
						HtmlPage page = DownloadManager.getInstance().currentView.getPage();
						String urid = page.appId;
						String viewpageid = page.pageId;

						if (des.appId.equalsIgnoreCase(urid)
								&& viewpageid.equalsIgnoreCase(des.pageId)) { 
							((ContentView) view).reload();
						}
					}
				}
			} else {
				// Data type 1 is treated as page text, and types 2 to 4 as file data opened
				// through DownloadManager.
				int kind = rsp.dataType;
				// a page the server refused (status 400 or more, no data type) is an error
				if (0 == kind && rsp.statusCode >= 400 && !des.formResponse) {
					handleStatusResponse(rsp, context);
				}
				if(1 == kind) {
					if(!des.formResponse) {
						
						// Forwarded replies carry their own page source and go through
						// sendPageResponse. Other replies use the body as the page content.
						if(rsp.isForward) {
							sendPageResponse(rsp, des, context);
						} else {
							//submit page 
							String message = new String(rsp.data);
							String pageid = rsp.headers.get("pageid");
							HtmlMessage msg = new HtmlMessage();
							msg.sourceUrl = des.pushUrl;
							// the page's relative links go to where it came from
							msg.baseUrl = des.pushUrl;
							msg.content = message;
							msg.appId = des.appId;
							msg.background = des.background;
							msg.target = des.target;
							msg.openMode = des.openMode;
							if(pageid != null && pageid.length() > 0) msg.pageId = pageid;
							if(des.pushIdentifier != null && des.pushIdentifier.length() > 0) msg.pushIdentifier = des.pushIdentifier;
							if(des.channelId != null && des.channelId.length() > 0) msg.channelId = des.channelId;
							msg.requestPath = des.requestPath;
							if(des.background && !ViewUtils.isAppActive(AppContext.appContext))
							{
								ViewUtils.notifyPage(msg, context);
							}
							else
							{
								aSend(0, msg, context);
							}
						}

					} else if(des.formResponse) {
						
						// An async form's reply goes back to its element as a FormResponseMessage,
						// together with the response headers and status code.
						FormResponseMessage respData = new FormResponseMessage();
						respData.element = des.element;
						respData.page = des.page;
						respData.pageId = des.pageId;
						respData.data = rsp.data;
						respData.appId = des.appId;
						respData.submitType = des.submitType;
						respData.windowId = des.windowId;
						respData.path = des.path;
						respData.headerData = rsp.headerData;
						respData.statusCode = rsp.statusCode;
						aSend(0, respData, context);
					} else if(des.isRefresh){
						
						String message = new String(rsp.data);
						String pageid = rsp.headers.get("pageid");
						HtmlMessage msg = new HtmlMessage();
						msg.content = message;
						msg.appId = des.appId;
						msg.background = des.background;
						msg.target = 0;
						if(pageid != null && pageid.length() > 0) msg.pageId = pageid.toString();
						msg.requestPath = des.requestPath;
						aSend(0, msg, context);
					}
				} else if(!des.formResponse && !des.isRefresh) {
					
					if(kind != 2 && kind != 3 && kind != 4 || !des.formResponse && !des.isRefresh) {
						// Only non-empty file data with one of the listed content types is opened.
						// An empty body or another content type produces no message.
						if((2 == kind || 3 == kind || 4 == kind) && !des.formResponse && rsp.data.length > 0) {
							String filePrevPath = rsp.headers.get("filepreview"); 
							String contentType = rsp.headers.get("Content-Type".toLowerCase());
	
							String[] filePreStr = DownloadManager.getInstance().parsePreview(filePrevPath);
							String fileName = rsp.params.get("filename");
							if(contentType != null && 
									(contentType.indexOf("text/plain") >= 0 
											|| contentType.startsWith("image") 
											|| contentType.indexOf("text/xml") >= 0
											|| contentType.indexOf("text/html") >= 0)) {
								DownloadManager.getInstance().openDownloadedFile(
										des, rsp.data, filePreStr, context, rsp.downloadOption, fileName, rsp.jsCallback);
							}
						}
					} else {
						FormResponseMessage respData = new FormResponseMessage();
						respData.element = des.element;
						respData.page = des.page;
						respData.pageId = des.pageId;
						respData.data = rsp.data;
						respData.appId = des.appId;
						respData.submitType = des.submitType;
						respData.windowId = des.windowId;
						respData.path = des.path;
						respData.headerData = rsp.headerData;
						aSend(0, respData, context);
					}
				} else {
					// This branch is reached by form or refresh requests whose data type is not 1.
					// The reply returns to the element as a form response with its status.
					FormResponseMessage respData = new FormResponseMessage();
					respData.element = des.element;
					respData.page = des.page;
					respData.pageId = des.pageId;
					respData.data = rsp.data;
					respData.appId = des.appId;
					respData.submitType = des.submitType;
					respData.windowId = des.windowId;
					respData.path = des.path;
					respData.headerData = rsp.headerData;
					respData.statusCode = rsp.statusCode;
					aSend(0, respData, context);
				}
			}

			// The entry is removed only after routing, because des is read throughout the branches
			// above.
			pendingRequests.remove(idx);
			handled = true;
		}

		return handled;
	}
	
	/**
	 * sends the downloaded data back to the requesting module according to
	 * the submit type, then passes it to the listener
	 * 
	 * @param rsp		- AppTask about response result.
	 * @param des  - PendingRequest about repond request.
	 * @return true
	 */
	private boolean sendOnlineDownloadResponse(
			AppTask rsp, PendingRequest des) {
		
		// Submit types 2 and 3 send the data back to the module recorded in replyModule, and type
		// 3 also names the window. Other submit types send nothing here.
		if(2 == des.submitType) {
			AppTask respData = new AppTask();
			respData.data = rsp.data;
			respData.appId = des.appId;
			respData.callbackId = des.callbackId;
			respData.submitType = 2;
			this.aSend(des.replyModule, respData, AppContext.getCurrentContext());
		} else if(3 == des.submitType) {
			AppTask respData = new AppTask();
			respData.data = rsp.data;
			respData.appId = des.appId;
			respData.callbackId = des.callbackId;
			respData.submitType = 3;
			respData.windowId = des.windowId;
			this.aSend(des.replyModule, respData, AppContext.getCurrentContext());
		}
		
		// A listener that is still valid then receives the raw data as a CallbackMessage, whatever
		// the submit type.
		if(null != des.listener && ViewManager.getInstance().isValid(des.listener)) {
			CallbackMessage callBackValue = new CallbackMessage();
			callBackValue.data = rsp.data;
			des.listener.handleEvent(callBackValue, AppContext.getCurrentContext());
		}
		
		return true;
	}

	/**
	 * send user info to server
	 * 
	 * @param data - UserInfoMessage type
	 * @return true
	 */
	private boolean sendUserInfo(UserInfoMessage data, Context context) {
		// The entry holds only the id. handleNetworkResponse matches the type 23 reply against it
		// and passes that reply to handleStatusResponse.
		PendingRequest pending = new PendingRequest();
		pending.requestId = ViewUtils.nextRequestId();
		pendingRequests.add(pending);
		// This is the fallback app id. A non-empty configured default replaces it, and the page's
		// own app id replaces that when the page is still valid.
		String appId = "home_exmobi@welmerex";
		if (null != AppConfig.defaultAppId && AppConfig.defaultAppId.length() > 0)
			appId = AppConfig.defaultAppId;
		if (ViewManager.getInstance().isValid(data.page))
			appId = data.page.appId;
		CommandMessage cm = new CommandMessage(appId, 23);
		cm.requestId = pending.requestId;
		cm.hideProgress = data.hideProgress;
		cm.params.put("ec", data.ec);
		cm.params.put("name", data.name);
		cm.params.put("msisdn", data.msisdn);
		cm.requestMode = 1;
		cm.page = data.page;
		cm.account = data.account;
		cm.credential = data.credential;
		// userData rides on the command. handleStatusResponse looks for a ResponseMessage in the
		// reply's userData to find a registration's callbacks.
		cm.userData = data.userData;
		// a registration's account, key and password (the credential) go with them
		cm.params.put("account", data.account);
		cm.params.put("key", data.key);
		cm.params.put("password", data.credential);

		aSend(3, cm, context);
		return true;
	}

	/**
	 * A script's registration (JSUtil.setRegister): the user info command (sendUserInfo) with the
	 * user's settings and the registration; the message rides along to the status reply
	 * (userData), whose handling calls its callbacks.
	 */
	private boolean sendRegistration(ResponseMessage theMsg, Context context) {
		// ec, name and msisdn come from the stored client settings. The page, account, key and
		// password come from the script's message.
		ClientSettings settings = AppConfig.getSettings();
		UserInfoMessage info = new UserInfoMessage();
		info.ec = settings.ecCode;
		info.name = settings.userName;
		info.msisdn = settings.msisdn;
		info.page = theMsg.page;
		info.account = theMsg.account;
		info.key = theMsg.key;
		info.credential = theMsg.password;
		// Passing the message itself lets the status handling find onSuccess, onError and the
		// response object.
		info.userData = theMsg;
		return sendUserInfo(info, context);
	}

	/**
	 * send app info to server including appid, appversion
	 * 
	 * @param theMsg - AppInfoMessage type
	 * @return true
	 */
	private boolean sendAppInfo(AppInfoMessage theMsg, Context context) {
		// Sends command type 0x0a (10) with appid and appversion params. No pending entry is
		// recorded; the handler travels on the command instead.
		CommandMessage cm = new CommandMessage(theMsg.appId, 0x0a);
		cm.appId = theMsg.appId;

		cm.params.put("appid", cm.appId);
		cm.params.put("appversion", theMsg.appVersion);

		cm.deviceInfo = theMsg.deviceInfo;
		cm.handler = theMsg.handler;
		// deviceInfo moves to the command and is cleared on the message.
		theMsg.deviceInfo = null;

		aSend(3, cm, context);
		return true;
	}
	
	/**
	 * uploads a file to the server and remembers the request as pending
	 * 
	 * @param theMsg - UploadMessage type
	 * @return false
	 */
	private boolean uploadFile(UploadMessage theMsg, Context context) {
		if (null == theMsg.pageNum || theMsg.pageNum.length() <= 0) {
			theMsg.pageNum = "1";
		}
		// The md5 of the target url is sent with the command and stored on the entry.
		String md5 = ViewUtils.md5(theMsg.url);
		
		PendingRequest pending = new PendingRequest();
		pending.requestId = ViewUtils.nextRequestId();
		pending.page = null;
		pending.element = null;
		pending.background = false;
		pending.isRefresh = false;
		pending.target = theMsg.target;
		
		// When a type 26 reply arrives, handleNetworkResponse passes it to handleUploadResult
		// together with the upload info.
		pending.requestType = 26;
		pending.appId = new String(theMsg.appId);
		pending.pageId = new String(theMsg.pageId);
		pending.requestPath = "";
		pending.formResponse = false;
		pending.fileType = theMsg.fileType;
		pending.path = theMsg.path;
		pending.pageNum = theMsg.pageNum;
		pending.url = theMsg.url;
		pending.md5 = md5;
		pending.userData = theMsg.userData;
		pending.extraData = theMsg.extraData;
		
		pendingRequests.add(pending);
		
		CommandMessage message = new CommandMessage(theMsg.appId, 26);
		message.connectType = 4;
		
		message.params.put("url", theMsg.url);
		message.params.put("pagenum", theMsg.pageNum); 
		message.params.put("charset", theMsg.charset);
		message.params.put("md5", md5);
		
		if (null != theMsg.fileName && theMsg.fileName.length() > 0) {
			message.params.put("filename", theMsg.fileName);
		}

		if (theMsg.path != null && theMsg.path.length() > 0)
			message.params.put("path", theMsg.path);
		
		message.requestId = pending.requestId;
		message.requestMode = 1;
		message.formResponse = false;
		// filePath is the local file to upload, while the url param names the server address.
		message.filePath = theMsg.filePath;
		message.pageId = theMsg.pageId;
		if (theMsg.headers != null) {
			message.headers = theMsg.headers;
			theMsg.headers = null;
		} 
		if (theMsg.hideProgress) {
			message.hideProgress = true;
		} else {
			message.hideProgress = false;
		}
		message.uploadCallback = theMsg.uploadCallback;
		message.page = theMsg.page;
		aSend(3, message, context);
		
		// Returns false after the command is sent.
		return false;

	}

	/**
	 * builds the form submit id from the query and multipart data; file
	 * entries also add their length.
	 * @param theMsg - the request whose data is hashed.
	 * @return the md5 of the collected data.
	 */
	public String buildFormSubmitId(FormRequestMessage theMsg) {
		// Query pairs are appended in order as key then value. For example, params {url: "a"} with
		// no files give "urla", and the md5 of that text is the id.
		StringBuffer buffer = new StringBuffer(500);
		for(int i = 0 ; i < theMsg.params.size() ; i++){
			String key = theMsg.params.getKey(i);
			String value = theMsg.params.getValue(i);
			buffer.append(key).append(value);
		}
		// files is read without a null check. forwardHttpRequest calls this only after finding a
		// non-empty file list.
		for (int i = 0; i < theMsg.files.size(); i++) {
			String key = theMsg.files.getKey(i);
			String value = theMsg.files.getValue(i);
			buffer.append(key).append(value);
			// Only entries at odd indices get their file length appended; with four entries, that
			// means indices 1 and 3. A value that names a missing file adds no length.
			if(i % 2 != 0){
				File file = new File(value);
				if(file.exists()){
					buffer.append(file.length());
				}
			}
		}
		return ViewUtils.md5(buffer.toString());
	}


	
	/**
	 * Copies a registration's callbacks onto the task, parses the server status, then either calls
	 * the script callbacks or shows an error or closes the progress view. The return value is
	 * always 0.
	 */
	private int handleStatusResponse(AppTask task, Context context){
		// a script's registration (sendRegistration) brings its callbacks
		if (task.userData instanceof ResponseMessage) {
			ResponseMessage registration = (ResponseMessage) task.userData;
			task.onSuccess = registration.onSuccess;
			task.onError = registration.onError;
			task.jsResponse = registration.response;
		}
		// no reply came: the network's error
		if (task.statusCode <= 0) {
			task.statusCode = 7001;
		}
		String content = null;
		if(null != task.data){
			content = new String(task.data);
		}else{
			content = "";
		}
		StringBuffer retStatus = new StringBuffer();
		StringBuffer err_msg = new StringBuffer();
		// parseStatus fills the status code and error message buffers, and its boolean result
		// tells whether the body held a status.
		boolean statusSuccess = ViewUtils.parseStatus(content, retStatus, err_msg, new StringBuffer(), new StringBuffer());
		// A status of "1011" or "101" skips all of the handling below.
		if(!retStatus.toString().equals("1011") && !retStatus.toString().equals("101")){
			if(statusSuccess){
				// A parsed status replaces the HTTP code, and toInt falls back to 500.
				task.statusCode = ViewUtils.toInt(retStatus.toString(), 500);
			}
			else if (task.statusCode != 404 && task.statusCode != 403 && task.statusCode != 7001) {
				task.statusCode = 200;
				retStatus.append("0");
			}
			
			// js response 
			if(null != task.onSuccess
					||	null != task.onError){
				
				HtmlPage curPage = task.page;
				// Callbacks need a valid page and a response object. If either is missing, the
				// method returns without showing an error.
				if(!ViewManager.getInstance().isValid(curPage)){
					return 0;
				}
				JScript js = curPage.getJScript();
				if (null == task.jsResponse) {
					return 0;
				}
				JSResponseInfoValue info = task.jsResponse;
				// status is the parsed status text as a number, or -1 when the text is not a
				// number.
				info.status = ViewUtils.toInt(retStatus.toString(), -1);
				if(null != task.data){
					info.responseText = new String(task.data);
				}
				//call the js function.
				if( js != null ){							
					if(task.statusCode == 200){
						//handle the success response.
						if(null != task.onSuccess){
							js.callJSFunction(task.onSuccess, new Object[]{info});
							return 0;
						}
					}else if(null != task.onError){
						//handle the fail response.
						info.status = task.statusCode;
						if (null == info.responseText
								|| info.responseText.length() <= 0) {
							info.responseText = ViewUtils.getDefaultErrorText();
						}
						js.callJSFunction(task.onError, new Object[]{info});
						return 0;
					}
				}
			}
			// Without a matching callback, a non-200 status shows an error, preceded by a notice
			// for 500 or 412, and a 200 status closes the progress view.
			if(task.statusCode != 200){
				if (task.statusCode == 500 || task.statusCode == 412) {
					// show notice dialog
					NoticeMessage showNotice = new NoticeMessage();
					showNotice.noticeType = 26;
					aSend(0, showNotice, context);
				}
				ViewUtils.showError(
						err_msg.toString(), retStatus.toString(),
						task.appId, AppContext.getCurrentContext(), "");
			}else if(task.statusCode != 404 && task.statusCode != 403 && task.statusCode != 7001){
				ViewUtils.closeProgress(AppContext.getCurrentContext());
			}
		}
		
		return 0;
	}

	/**
	 * send cached file to the view module
	 * 
	 * @return true if the cached file was found
	 */
	public boolean sendCachedFile(CachedFileMessage message, Context context) {
		// A null result from readText sends nothing and returns false.
		boolean res = false;
		String content = FileUtils.readText(message.path, context);
		if (null != content) {
			//create ui message
			HtmlMessage msg = new HtmlMessage();
			msg.content = content;
			msg.target = message.target;
			msg.background = message.background;
			msg.appId = message.appId;
			msg.requestPath = message.requestPath;
			msg.extra = message.extra;
			msg.sourceUrl = message.path;
			msg.pushIdentifier = message.pushIdentifier;
			msg.channelId = message.channelId;
			// a local page: its links resolve beside its file, and it opens the way its link asked
			msg.pagePath = message.path;
			msg.baseUrl = message.path;
			msg.openMode = message.openMode;
			msg.params = message.params;
			msg.initApp = message.mainPage;
			
			if(msg.background && !ViewUtils.isAppActive(AppContext.appContext))
			{
				// The notification needs a context, so the application context is used when none
				// was passed.
				ViewUtils.notifyPage(msg, null == context ? AppContext.appContext : context);
			}
			else
			{
				aSend(0, msg, context);
			}
			res = true;
		}

		return res;

	}

	
	public boolean handleStartupImageResponse(AppTask rsp) {
		
		
		// Only a 200 reply is processed. Any other status leaves the store and the welcome
		// directory unchanged and still returns true.
		if (rsp.statusCode == 200) {
			//parse the xml and save images to local
			String xml = new String(rsp.data);
			Log.e("DataManagerModule", "handleGetClientStartupImageRsp@@##===" +xml);
			XmlNode rootNode = XmlParser.parse(xml);
			if(null != rootNode){
				// Each image child supplies an id, a start time, an end time, a message and a
				// relative url.
				ArrayList images = rootNode.getChildren("image");
				if(null != images && images.size() > 0){
					ClientSettings serverConfig = AppConfig.getServerConfig();
					String host = serverConfig.host;
					int port = serverConfig.port;
					
					for (int i = 0; i < images.size(); i++) {
						
						XmlNode node = (XmlNode) images.get(i);
						StartupImage image = new StartupImage();
						
						XmlNode idNode = node.getChild("id");
						if (null != idNode) {
							image.id = idNode.getText();
						}
						XmlNode beginTimeNode = node.getChild("starttime");
						if (null != beginTimeNode) {
							image.startTime = beginTimeNode.getText();
						}
						XmlNode endTimeNode = node.getChild("endtime");
						if (null != endTimeNode) {
							image.endTime = endTimeNode.getText();
						}
						XmlNode msgNode = node.getChild("msg");
						if (null != msgNode) {
							image.message = msgNode.getText();
						}
						XmlNode imageUrlNode = node.getChild("url");
						if (null != imageUrlNode) {
							String url = imageUrlNode.getText();
							StringBuffer imageUrl = new StringBuffer();
							imageUrl.append("http://").append(host).append(":").append(port);
							image.url = imageUrl.append("/").append(url).toString().replace("\\", "/");
						}
						
						// Only ids not yet in the store are downloaded. The entry is added before
						// the download so that a failure can remove it again.
						if(StartupImageStore.getInstance().find(image.id) == null){
							StartupImageStore.getInstance().add(image);
							//download the image from server via HTTP GET request
							String fileName = "";
							URL downloadUrl;
							try {
								downloadUrl = new URL(image.url);
							} catch (MalformedURLException e1) {
								e1.printStackTrace();
								downloadUrl = null;
							}
							
							HttpURLConnection conn;
							try {
								// A malformed url or a failed open leaves conn null, and the try
								// block below turns that into an IOException, so the entry is
								// removed.
								conn = downloadUrl == null ? null : (HttpURLConnection) downloadUrl.openConnection();
							} catch (IOException e1) {
								e1.printStackTrace();
								conn = null;
							}
							FileOutputStream outStream = null;
							try {
								if(conn == null){
									throw new IOException("no connection for image: " + image.id);
								}
								InputStream inStream = conn.getInputStream();
								if(inStream != null){
									String startUpImageCache = ViewUtils.resolvePath("sys:data/startupimg");
									File dirFile = new File(startUpImageCache);
									if(!dirFile.exists()){ 
										dirFile.mkdirs();
									}
									fileName = startUpImageCache + "/" + image.id +".jpg";
									// The file is written as <id>.jpg under the startup image
									// directory. An id whose canonical path leaves that directory
									// raises an IOException instead.
									if(!isInsideDir(dirFile, new File(fileName))){
										throw new IOException("invalid image id: " + image.id);
									}
									File file = new File(fileName); 
									if(file.exists()) file.delete();
									outStream = new FileOutputStream(fileName);
									byte[] buffer = new byte[1024];
									int len = 0;
									// Copies the stream in 1024-byte chunks until read returns 0
									// or -1.
									while((len = inStream.read(buffer)) > 0){
										outStream.write(buffer, 0, len);
									}
								}
							} catch (IOException e) {
								//fail then delete it
								StartupImageStore.getInstance().remove(image.id);
								e.printStackTrace();
								
							} finally{
								
								// Only the output stream is closed in this block.
								if(outStream != null){
									try {
										outStream.close();
									} catch (IOException e) {
									}
								}
							}
							//update the object filename
							StartupImage cached = StartupImageStore.getInstance().find(image.id);
							if(cached != null){
								cached.localPath = fileName;
								StartupImageStore.getInstance().update(cached);
							}
						}
						
					}
				}
				//delete the cached images that the server no longer lists
				ArrayList cacheImage = StartupImageStore.getInstance().getAll();
				// Ids are compared ignoring case. An unlisted image also loses its welcome copy
				// and its store entry.
				for (int i = 0; i < cacheImage.size(); i++) {
					StartupImage obj = (StartupImage) cacheImage.get(i);
					boolean needDelete = true;
					for (int j = 0; j < images.size(); j++) {
						XmlNode imageNode = (XmlNode)images.get(j);
						XmlNode idNode = imageNode.getChild("id");
						if(null == idNode) break;
						String id = idNode.getText();
						if(id != null && id.equalsIgnoreCase(obj.id)){
							needDelete = false;
							break;
						}
					}
					if(needDelete){
						//delete the local file
						File file = new File(obj.localPath);
						if(file.exists()){
							file.delete();
							String dstFileName = AppConfig.getRootPath() + "data/welcomeimage/" + obj.id + ".jpg";
							File file2 = new File(dstFileName);
							if(file2.exists() && isInsideDir(new File(AppConfig.getRootPath() + "data/welcomeimage/"), file2)){
								file2.delete();
							}
						}
						//delete the local information
						StartupImageStore.getInstance().remove(obj.id);
					}
				}
			}
			
			// Runs after every 200 reply, even when the XML did not parse.
			cleanupWelcomeImages();
		}
		
		return true;
	}


	/*
	 * removes expired startup images and copies the current one into the
	 * welcome image directory
	 */
	public void cleanupWelcomeImages(){
		// Times are compared as the int values from DateTime.getTimeValue, for the start, end and
		// update times alike.
		ArrayList cacheImage = StartupImageStore.getInstance().getAll();
		int curTime = (new DateTime()).getTimeValue();
		// minSpace starts at the current time value, so any in-range image with a smaller gap can
		// be chosen.
		int minSpace = curTime;
		int minIdx = -1;
		for (int i = 0; i < cacheImage.size(); i++) {
			StartupImage obj = (StartupImage) cacheImage.get(i);
			DateTime beginTime = DateTime.parse(obj.startTime);
			DateTime endTime = DateTime.parseEnd(obj.endTime);
			DateTime curE =  DateTime.parse(obj.updateTime);
			
			int begin = beginTime.getTimeValue();
			int end = endTime.getTimeValue();
			int cur = curE.getTimeValue();
			
			//expired
			if(curTime > end){
				//delete the local file
				File file = new File(obj.localPath);
				if(file.exists()){
					file.delete();
					String dstFileName = AppConfig.getRootPath() + "data/welcomeimage/" + obj.id + ".jpg";
					if(!isInsideDir(new File(AppConfig.getRootPath() + "data/welcomeimage/"), new File(dstFileName))){
						dstFileName = "";
					}
					
					File file2 = new File(dstFileName);
					if(file2.exists()){
						file2.delete();
					}
				}
				StartupImageStore.getInstance().remove(obj.id);
			}else if(curTime >= begin && curTime <= end){
				//in range, keep the one with the smallest gap
				if(curTime - cur < minSpace){
					minSpace = curTime - cur;
					minIdx = i;
				}
			}
		}
		if(-1!=minIdx){
			//copy the image to the welcome image directory
			StartupImage obj = (StartupImage) cacheImage.get(minIdx);
			File file = new File(obj.localPath);
			if(null != file && file.exists()){
				String dstFileName = AppConfig.getRootPath() + "data/welcomeimage/" + obj.id + ".jpg";
				
				File file2 = new File(dstFileName);
				// The welcome directory is emptied and refilled only when the chosen image's copy
				// is not already there.
				if(!file2.exists()){
					//clean dir
					String path = AppConfig.getRootPath() + "data/welcomeimage/";
					File  pathFile = new File(path);
					if(pathFile.exists()){
						File[] files = pathFile.listFiles();
						if(null!=files && files.length>0){
							for (int i = 0; i < files.length; i++) {
								files[i].delete();
							}
						}
					}
					// The copy keeps the source file name, which is <id>.jpg as written by
					// handleStartupImageResponse, so it matches the name checked above.
					FileUtils.copyFile(file, new File(path+file.getName()) );
				}
			}
		}
	}

	
	
	@Override
	public boolean handleEvent(Request request, Context context)
	{
		// Each request type maps to one handler, and the result is that handler's return value.
		boolean result;
		switch(request.getType())
		{
		case 1:
			// Must run before any type that records or matches pending entries, because
			// pendingRequests starts as null.
			result = initPendingList(request, context);
			break;
		case 3:
			result = isReady();
			break;
		case 12:
			result = sendCachedFile((CachedFileMessage)request, context);
			break;
		case 22:
			result = sendPushRequest((RequestParams)request, context);
			break;
		case 30:
			result = forwardHttpRequest((FormRequestMessage)request, context);
			break;
		case 32:
			result = sendAppInfo((AppInfoMessage)request, context);
			break;
		case 45:
			result = handleNetworkResponse((AppTask)request, context);
			break;
		case 47:
			result = downloadFile((DownloadMessage)request, context);
			break;
		case 64:
			result = queueDownloadRequest((DownloadTask)request);
			break;
		case 73:
			result = sendUserInfo((UserInfoMessage)request, context);
			break;
		case 139:
			result = sendRegistration((ResponseMessage)request, context);
			break;
		case 77:
			result = requestStartupImage((StartupImageMessage)request);
			break;
		case 78:
			result = uploadFile((UploadMessage)request, context);
			break;
		case 79:
			result = fetchFileContent((FetchFileMessage)request, context);
			break;
		case 83:
			result = handleErrorResponse((StatusMessage)request, context);
			break;
		case 121:
			result = openLocalPage((OpenPageRequest)request, context);
			break;
		case 137:
			result = previewFile((PreviewMessage)request, context);
			break;
		case 138:
			result = signFile((FileMessage)request, context);
			break;
		case 229:
			result = sendHttpRequest((HttpRequestEvent)request, context);
			break;
		case 112:
		case 113:
		case 114:
			// Sync events 112 to 114 are passed unchanged to module 2 and reported as false.
			aSend(2, (SyncEvent)request, context);
			result = false;
			break;
		default:
			// Unknown types are reported as handled.
			result = true;
			break;
		}
		return result;
	}

	/**
	 * shows a local page of an app (apps/<appId>/...), which the page linking to it found: it
	 * comes the way a cached page does, with the open mode and the parameters of its link
	 */
	private boolean openLocalPage(OpenPageRequest theMsg, Context context) {
		// Wraps the page request as a CachedFileMessage, so sendCachedFile reads and shows the
		// local file. The file path also serves as the request path.
		CachedFileMessage message = new CachedFileMessage();
		message.path = theMsg.path;
		message.appId = theMsg.appId;
		message.requestPath = theMsg.path;
		if (theMsg.pushIdentifier != null) message.pushIdentifier = theMsg.pushIdentifier;
		if (theMsg.channelId != null) message.channelId = theMsg.channelId;
		message.openMode = theMsg.openMode;
		message.params = theMsg.params;
		message.mainPage = theMsg.mainPage;
		return sendCachedFile(message, context);
	}

	/**
	 * hands a gateway command made by app management (uninstall, type 5) to the network module
	 * as a pending request; its headers travel as the command's params
	 */
	private boolean sendHttpRequest(HttpRequestEvent theMsg, Context context) {
		// The appid header names the app, and the event type becomes the command type. All headers
		// travel as params, so they must include pushidentifier and channelid, which
		// sendPushRequest reads.
		RequestParams params = new RequestParams(theMsg.headers.get("appid"), theMsg.type);
		params.params = theMsg.headers;
		params.url = theMsg.url;
		// POST maps to request method 2, and any other method maps to 1.
		params.requestMethod = theMsg.method == HttpMethod.POST ? 2 : 1;
		return sendPushRequest(params, context);
	}

	/**
	 * previews a file for a form or a "preview." action: the document at path is opened from
	 * the download cache, or the server sends it (command type 15)
	 */
	private boolean previewFile(PreviewMessage theMsg, Context context) {
		// The form's charset and headers are used only when the preview belongs to a form.
		FormRequestMessage form = theMsg.request;
		return downloadFile(documentMessage(theMsg.appId, theMsg.pageId, theMsg.path, null,
				form != null ? form.charset : null, form != null ? form.headers : null, theMsg.sync), context);
	}

	/**
	 * a file to sign for a form or a "signature." action: the file at path is uploaded to the
	 * server (command type 26), whose answer goes to the page; with preview the signed file is
	 * only shown, as a document preview
	 */
	private boolean signFile(FileMessage theMsg, Context context) {
		// With preview set, the file is only downloaded and shown; nothing is uploaded.
		if (theMsg.preview) {
			return downloadFile(documentMessage(theMsg.appId, null, theMsg.path, theMsg.fileName,
					theMsg.charset, theMsg.headers, theMsg.sync), context);
		}
		UploadMessage message = new UploadMessage();
		message.appId = theMsg.appId;
		message.pageId = "";
		message.page = ViewUtils.getCurrentPage();
		// A non-empty signPath is the upload url; otherwise the file's own path serves as both the
		// url and the local file.
		message.url = theMsg.signPath != null && theMsg.signPath.length() > 0 ? theMsg.signPath : theMsg.path;
		message.filePath = theMsg.path;
		message.fileName = theMsg.fileName != null ? theMsg.fileName : FileUtils.getFileName(theMsg.path);
		message.charset = theMsg.charset != null ? theMsg.charset : "";
		message.headers = theMsg.headers;
		// A synchronous sign shows the progress view, and an async sign hides it.
		message.hideProgress = !theMsg.sync;
		return uploadFile(message, context);
	}

	// the document at url as a type 15 request: read with GET, a progress view unless async
	private static DownloadMessage documentMessage(String appId, String pageId, String url,
			String fileName, String charset, GestureEvent headers, boolean sync) {
		DownloadMessage message = new DownloadMessage();
		message.appId = appId;
		// A null page id becomes empty, because downloadFile passes pageId to new String, which
		// would throw on null.
		message.pageId = pageId != null ? pageId : "";
		message.url = url;
		message.fileName = fileName != null && fileName.length() > 0 ? fileName : FileUtils.getFileName(url);
		message.fileType = "";
		// Method "1" is sent as the download's method param.
		message.method = "1";
		message.charset = charset != null ? charset : "";
		message.headers = headers;
		message.hideProgress = !sync;
		return message;
	}

	private boolean handleErrorResponse(StatusMessage request, Context context) {
		// Message type 529 passes the status to uploadErrorLog. Other types do nothing, and true
		// is returned in every case.
		if(request.messageType == 529)
		{
			uploadErrorLog(request);
		}else if(request.messageType == 28){
			
		}
		return true;
	}
	

	/**
	 * requests the startup images from the server, or starts a timer when no
	 * server is configured or the client is not online
	 * 
	 * @param request - StartupImageMessage type
	 * @return true
	 */
	public boolean requestStartupImage(StartupImageMessage request) {
		ClientSettings serverConfig = AppConfig.getServerConfig();
		String server = serverConfig.host;
		int port = serverConfig.port;
		boolean needStartTimer;
		// Requesting needs a host and a positive port, and the client must be online. Otherwise a
		// one-shot timer with id 1005 and delay 5000 goes to module 0 and no command is sent.
		if(server.length() > 0 && port > 0){
			needStartTimer = false;
		}else{
			needStartTimer = true;
		}
		if(!AppConfig.getInstance().isOnline()){
			needStartTimer = true;
		}
		
		if(needStartTimer){
			TimerMessage timer = new TimerMessage();
			timer.timerId = 1005;
			timer.repeat = false;
			timer.delay = 5000;
			aSend(0, timer, AppContext.getCurrentContext());
		}else{
			Log.e("startupimg", "@@@@@@@@@@@startupimg###########=== isNeedStartTime==" +needStartTimer);
			// The entry holds only the id. The type 25 reply is passed to
			// handleStartupImageResponse.
			PendingRequest pending = new PendingRequest();
			pending.requestId = ViewUtils.nextRequestId();
			pendingRequests.add(pending);
			String appId = AppConfig.getInstance().homeAppId;
			CommandMessage message = new CommandMessage(appId, 25);
			message.requestId = pending.requestId;

			aSend(3, message, AppContext.getCurrentContext());
		}
		
		return true;
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			// The separator is appended so that a sibling such as "/data/img2" does not count as
			// inside "/data/img". The directory itself does not count as inside, and an
			// IOException counts as outside.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean isReady() {
		// Always true; this answers the type 3 request.
		return true;
	}
	
	/**
	 * init pending list, for use to cache pending
	 * 
	 * @return true
	 */
	public boolean initPendingList(Request request, Context context) {
		
		// Creates the list only once, so later calls keep the existing entries.
		if (pendingRequests == null) {
			pendingRequests = new ArrayList<PendingRequest>();
		}
		
		return true;
	}

	@Override
	public short getModuleId()
	{
		// The fixed module id 1 this module answers to.
		return 1;
	}

}
