package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.appmanager.DownloadNotification;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HtmlElement;

import java.util.ArrayList;

import org.mozilla.javascript.Function;

/**
 * A network command for the network module (module 3): fetch a page (6), submit a form (7),
 * download (9), install (5), report app info (10), update the client (12), direct ajax
 * (104-106) and the others listed with the command types in the server protocol. The network
 * managers copy the fields they know into their queued requests; the rest ride along to the
 * reply.
 */
public class CommandMessage extends Request {

	public String appId;
	// the command type (the second constructor argument)
	public int type;
	public int requestId;
	public int id;
	public int priority;

	// request params and headers, as "key:value" records or HTTP headers
	public GestureEvent params;
	public GestureEvent headers;
	public GestureEvent headerParams;
	public GestureEvent bodyParams;
	public byte[] body;
	public byte[] data;
	public byte[] uploadData;
	public String url;
	public String rawUrl;
	public String charset;
	public String reqCharset;
	public String fileName;
	public String filePath;
	public String path;
	public String savePath;
	public String pushIdentifier;
	public String pageId;
	public String pageTag;
	// requests of one group are queued together (ConnectManager, mode 2)
	public String groupKey;
	/**
	 * This is a raw ArrayList, so its elements come back as Object and every reader has to cast
	 * them.
	 */
	public ArrayList formValues;
	public FormRequestMessage request;
	// text and file fields of a multipart body
	public MultipartData multipart;
	// key of the download record of a transfer (DownloadManager)
	public String key;

	// where the reply goes
	public HtmlPage page;
	public HtmlElement element;
	public Function onSuccess;
	public Function onError;
	/**
	 * The overlay the window shows for this command. It stays null unless the sender sets it.
	 */
	public ViewState view;
	public DownloadNotification notification;

	public boolean silent;
	public boolean saveTemp;
	public boolean showProgress;
	public boolean hideProgress;
	public boolean showDialog;
	public boolean showNotify;
	public boolean autoStart;
	public boolean ready;
	public boolean sync;
	public boolean formResponse;
	public boolean differential;
	public boolean isMain;
	public boolean needLoad;
	public int flags;
	public int subType;
	public int timeout;
	public int retryCount;
	public int connectType;
	public int requestMode;
	public int submitType;
	public int windowId;
	public int commandId;
	public int fileType;
	public int mode;
	public String account;
	public String credential;
	// passed on from RequestParams as they are
	public int requestMethod;
	public byte[] requestBody;
	public int option;
	public String callbackName;
	public EventTarget handler;

	// Values that no first-commit code fills or reads: the queued requests only carry them.
	public Object deviceInfo;
	public Object uploadCallback;
	public Object userData;
	public Object extra;
	public Object extraData;
	public Object info;
	public Object formData;
	public Object callbackTag;
	public Object dataFlag;
	public Object bodyType;
	public Object sortKey;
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
	public Object owner;
	public Object ownerTwo;
	public Object source;
	public Object token;
	public Object payload;
	public Object streamData;
	public Object flag;
	public Object version;
	public Object sendMode;
	public Object cacheMode;
	public Object retry;
	public Object ttl;
	public Object groupIndex;
	public Object sequence;
	public Object maxRetry;

	public CommandMessage(String appId, int type) {
		// Every CommandMessage has message type 130. The command type the network module acts on
		// is the field type, taken from the second argument.
		super(130);
		// appId is stored as given and may be null. Only params, headers, groupKey and
		// pushIdentifier get non-null defaults here. Every other reference field starts null, ints
		// start at 0 and booleans at false.
		this.appId = appId;
		this.type = type;
		// Callers fill params and headers right after construction, and the queues copy
		// groupKey and read pushIdentifier's length without checking for null.
		this.params = new GestureEvent();
		this.headers = new GestureEvent();
		this.groupKey = "";
		this.pushIdentifier = "";
	}
}
