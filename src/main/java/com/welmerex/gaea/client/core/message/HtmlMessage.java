package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.core.url.UrlType;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * A page to show, for the window module (module 0), which hands it to the app's PageStack
 * (pushPage): the page source from the server, a cached or local file, or one built in code.
 */
public class HtmlMessage extends Request {

	public String appId;
	public String content;
	public String pageData;
	public String title;
	public int type;
	public boolean isUrl;
	// the link a local form opens (FormView), and its kind
	public String url;
	public UrlType urlType;
	// the local file of the page
	public String pagePath;
	public String pageName;
	public String baseUrl;
	public String groupId;
	public String pageId;
	public String requestPath;
	public String sourceUrl;
	public String extra;
	public String identifierKey;
	public String pushIdentifier;
	public String channelId;
	public HashMap<String, String> params;
	public ByteArrayOutputStream postData;
	// The code (ViewUtils.parseTarget) of the window the page goes to, as DataManagerModule and
	// FormView set it; PageStack takes it as the page's EventTarget only when a sender gives one.
	public Object target;
	public Object requestData;
	public int requestCode;
	public int pageType;
	public int openMode;
	public int index;
	// given (SrvManager: the app list 0, an app's information 1) for a page the client builds itself
	public int windowMethod;
	public int menuType;
	public boolean initApp;
	public boolean background;
	public boolean reload;
	public boolean cached;

	public HtmlMessage() {
		// Message type 131. The field type is a separate value that this constructor leaves at 0.
		super(131);
		// PageStack reads the lengths of these without checking for null, and treats -1 as "not
		// given" for the page type, the request code and the window method (CoreWindow).
		pushIdentifier = "";
		channelId = "";
		// These start at -1 rather than Java's default 0, because 0 is a real value for them:
		// windowMethod 0, for example, is the app list.
		pageType = -1;
		requestCode = -1;
		windowMethod = -1;
	}
}
