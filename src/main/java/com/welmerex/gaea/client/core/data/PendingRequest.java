package com.welmerex.gaea.client.core.data;

import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HtmlElement;

/**
 * A request sent to the server whose reply has not come yet. The data module keeps one for each
 * command it sends (matched to the reply by requestId), with what the reply needs: where the
 * page goes, the element or listener told of it, the file it concerns. Push keeps one for each
 * message whose content it fetches (notificationId), with its state and the time it changed.
 */
public class PendingRequest {

	/**
	 * The key the reply is matched by, so it must be unique among the pending requests.
	 */
	public int requestId;
	public int requestType;
	public String appId;
	public String pageId;
	public String url;
	public String requestPath;
	// the url of the page a push message opens, given to the page as its source
	public String pushUrl;
	public String pushIdentifier;
	public String channelId;

	// where the reply goes
	public HtmlPage page;
	public HtmlElement element;
	public EventTarget listener;
	public int target;
	public boolean background;
	public boolean isRefresh;
	public boolean formResponse;
	public int submitType;
	public int windowId;
	public int replyModule;
	public int callbackId;
	public int openMode;

	// the file a transfer concerns
	public String path;
	public String fileType;
	public String pageNum;
	public String md5;
	public String srcFileUrl;
	public Object userData;
	public Object extraData;

	// a push message's request
	public String notificationId;
	public int state;
	/**
	 * Goes with state: it is stamped when state changes, so set both together.
	 */
	public long updateTime;
	// "false": the push message is shown once and not kept
	public String keep;
}
