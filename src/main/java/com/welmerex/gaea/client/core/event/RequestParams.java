package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HtmlElement;

/**
 * A request for a URL on behalf of a page: a page to open or a resource (image) an element shows.
 * Sent to module 1 (DataManagerModule), which files it as pending and sends a CommandMessage of
 * requestType to the network module. params holds the request's url, appid, pushidentifier,
 * channelid and charset.
 */
public class RequestParams extends Request {

	public String appId;
	// command type of the CommandMessage sent for it (6: URL request)
	public int requestType;
	/**
	 * Holds the request's url, appid, pushidentifier, channelid and charset.
	 */
	public GestureEvent params = new GestureEvent();

	public HtmlPage page;
	public String pageId;
	// key of the requesting page (its app id and the time it was made)
	public String pageKey;
	public String pageName;
	public boolean mainPage;
	// link element the request came from
	public HtmlElement source;
	public int openMode;
	public int flags;
	public String baseUrl;
	public String rootDir;
	public String content;
	public boolean isGroup;
	public boolean isPageRequest;
	// child page that builds the response
	public EventTarget responseHandler;

	// element the response data goes to (its onData), with the id and type it gets back
	public HtmlElement listener;
	/**
	 * Given back with the data, alongside tag, so the listener can match the response to its
	 * request.
	 */
	public int requestId;
	public String url;
	public String requestPath;
	public int target;
	public boolean background;
	public boolean isRefresh;
	public boolean formResponse;
	public int windowId;
	public int submitType;

	/**
	 * By default a request shows progress, can be cancelled, uses the cache and is tried 3 times.
	 * A caller clears what it does not want.
	 */
	public boolean showProgress = true;
	public boolean cancelable = true;
	public boolean async;
	public boolean hook;
	public boolean forView;
	public boolean binary;
	public boolean useCache = true;
	public int retryCount = 3;
	public int priority;
	// returned with the data, to tell the listener's requests apart
	public String tag;
	public String sessionInfo;

	// passed on to the CommandMessage as they are
	public int requestMethod;
	public byte[] requestBody;
	public int requestMode;
	public int option;
	public String callbackName;
	public EventTarget handler;

	/**
	 * Only appId and requestType are taken here. Every other field keeps its default.
	 */
	public RequestParams(String appId, int requestType) {
		// Every RequestParams is type 22, whatever requestType its CommandMessage gets.
		super(22);
		this.appId = appId;
		this.requestType = requestType;
	}
}
