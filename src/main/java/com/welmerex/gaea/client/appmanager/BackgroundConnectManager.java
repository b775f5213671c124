/*
 * Sends push-service commands to a gateway as HTTP POSTs and turns each reply into a stored
 * message, a channel list, push settings or server endpoints. A caller fills a RequestInfo
 * directly, through sendMessage or through one of the query methods. executeRequest then adds
 * headers with addHttpHeaders, encodes the body with buildRequestEntity, posts through requestUrl
 * with retries, reads and unpacks the reply and hands an AppTask to dispatchResponse.
 * dispatchResponse routes by command number: URL and form replies store a message and fetch its
 * attachments, while query replies go through handleQueryResponse to the per-command handlers.
 * Per-instance fields such as requestHeaders, httpResponse and channels are overwritten by each
 * request, while results meant for the rest of the app go into static PushManager and AppConfig
 * fields and shared preferences.
 */
package com.welmerex.gaea.client.appmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.conn.ServerConfig;
import com.welmerex.gaea.client.core.message.AppTask;
import com.welmerex.gaea.client.core.message.CommandMessage;
import com.welmerex.gaea.client.core.message.FormRequestMessage;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.core.message.HttpRequestParams;
import com.welmerex.gaea.client.core.url.UrlParser;
import com.welmerex.gaea.client.core.url.UrlType;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.DialogType;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.global.http.SessionEntity;
import com.welmerex.gaea.client.global.xml.XmlNode;
import com.welmerex.gaea.client.global.xml.XmlParser;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.SessionDecoder;
import com.welmerex.gaea.client.util.SessionKeeper;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.html.view.LoadingDialog;
import com.welmerex.gaea.client.util.Logger;
import com.welmerex.xpush.model.ChannelInfo;
import com.welmerex.xpush.model.ChannelSubscription;
import com.welmerex.gaea.client.core.data.PendingRequest;
import com.welmerex.xpush.model.ServiceResult;
import com.welmerex.xpush.script.ScriptChannelObject;
import com.welmerex.xpush.service.ChannelListParser;
import com.welmerex.xpush.manager.PushManager;
import com.welmerex.xpush.service.XpushParser;
import com.welmerex.xpush.util.text.XmlEscaper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.ByteArrayBuffer;
import org.mozilla.javascript.Function;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Sends push service requests over HTTP and handles their responses.
 */
public class BackgroundConnectManager {
	
	/**
	 * Shared by the client of every instance; the static block sets HTTP/1.0 on it before any
	 * constructor runs, so every request from this class goes out as HTTP/1.0.
	 */
	public static HttpParams httpParams = new BasicHttpParams();
	
	/**
	 * Per-instance client; requestUrl registers an https scheme on its connection manager and sets
	 * and clears its default proxy around each call.
	 */
	protected DefaultHttpClient httpClient = null;
	
	/**
	 * The POST in flight: requestUrl sets it before execute and clears it in its finally block, so
	 * abortRequest only has something to abort while a request is executing.
	 */
	protected HttpPost httpPost = null;		
	/**
	 * Last response from requestUrl, kept even when the status is not 200 so the retry loop in
	 * executeRequest can read that status; reset to null at the start of each requestUrl call.
	 */
	protected HttpResponse  httpResponse = null;
	/**
	 * Headers for the next request, cleared and rebuilt by addHttpHeaders, then rewritten by
	 * normalizeParams inside requestUrl before being added to the POST.
	 */
	protected HashMap requestHeaders = null;
	
	private HttpEntity responseEntity = null;
    private InputStream responseStream = null;
	/**
	 * 1 when the last reply declared gzip content encoding, else 0; executeRequest sets it before
	 * reading the body and uses it to decide whether to wrap the stream.
	 */
	private int contentEncoding = 0;
	
	/**
	 * Channel list from the last GETCHANNELLIST reply, written by handleChannelListRsp and read by
	 * queryChannels after executeRequest returns.
	 */
	private List channels;
	
	static {		
		HttpProtocolParams.setVersion(httpParams,HttpVersion.HTTP_1_0);
	}
	
	/**
	 * Each instance gets its own client and an empty header map; only the parameters object is
	 * shared between instances.
	 */
	public BackgroundConnectManager()
	{
		httpClient = new DefaultHttpClient(httpParams);
		requestHeaders = new HashMap(0);
	}

	public Function callbackFunction;
	public Function successFunction;
	public Function errorFunction;
	/**
	 * Set by handleSubscribeRsp from the SUBSCRIBE result: true for any non-zero result code,
	 * false for zero.
	 */
	public boolean hasError;
	public boolean forceUpdate;
	// whether the last subscription of a script (ScriptLoadThread) showed a loading dialog, for a
	// success callback (pending) or an error callback (cancelled)
	public boolean pending;
	public boolean cancelled;
	
	/**
	 * method to start thread for background connection establishment
	 * 
	 * @param jsObj
	 * @param fn
	 *            listcallback function object
	 */
	public void startAsyncQuery(List channelIDs, Context context,
			Function fn, boolean forceUpdate, String appId, ScriptChannelObject jsObj, LoadingDialog jsView) {
		// Runs ScriptLoadThread on a new thread, so this returns at once and results reach the
		// caller only through what that thread does with fn, jsObj and jsView.
		new ScriptLoadThread(this, channelIDs, fn, forceUpdate, appId, context, jsView, jsObj)
				.start();
	}

	/**
	 * The subscription of a push form (SubscriptionClient), sent on the caller's thread as a
	 * script's is, which starts the push service; true when the gateway took it.
	 */
	public boolean subscribe(List channels, Context context, String appId) {
		ScriptChannelObject result = new ScriptChannelObject();
		// run() instead of start() executes the thread body on this thread, so result.hasError is
		// final when the next line reads it.
		new ScriptLoadThread(this, channels, null, false, appId, context, null, result).run();
		return !result.hasError;
	}
	
	/**
	 * Searches only the direct children of htmlNodeCur, not deeper levels, and returns the first
	 * child whose name equals name exactly, or null; handleAlertPage relies on body sitting
	 * directly under the root and alert directly under body.
	 */
	private HtmlNode findElementByName(HtmlNode htmlNodeCur, String name) {
		HtmlNode htmlNode = null;
		int childCount = htmlNodeCur.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			htmlNode = htmlNodeCur.getChild(i);
			if ((htmlNode != null) && ((htmlNode.getName() != null)))
			{
				String nodeName = htmlNode.getName();
				if (nodeName.equals(name))
				{
					return htmlNode;
				}
			} 
		}
		return null;
	}
	
	/**
	 * Resolves a form file path to a readable stream, first from the file system and then from the
	 * packaged assets; null means the name was empty or neither source had the file. The caller
	 * owns the returned stream and must close it.
	 */
	public static InputStream getFileInputStream2(String fileName, Context context)
    {
    	InputStream fileStream = null;    	
    	try
    	{
	        if ( (fileName == null) || (fileName.length() == 0) )
	        {
	            return null;
	        }
	
	        // Convert \\ to /
	        fileName = fileName.replace('\\', '/');
	    	// Paths already under the app data directory or the storage root are kept; any other
	    	// path is made relative by dropping one leading ./ or / and is prefixed with
	    	// AppConfig.appRoot, so with appRoot R both ./pages/a.xml and /pages/a.xml become R
	    	// followed by pages/a.xml.
	    	if ( !fileName.startsWith( "/data/data/" ) && !fileName.startsWith( AppConfig.getStorageRoot() ) )
	    	{
		        if ( fileName.startsWith( "./" ) )
		            fileName = fileName.substring( 2 );
		        else if ( fileName.startsWith( "/" ) )
		            fileName = fileName.substring( 1 );
		        fileName = AppConfig.appRoot + fileName;
	    	}
	        // Collapses the doubled slash that joining appRoot and the name can leave;
	        // String.replace works left to right without overlap, so a run of three slashes still
	        // leaves two.
	        fileName = fileName.replace("//", "/");
	        try
	        {
		        File file = new File( fileName );
		        if ( file.exists() && !file.isDirectory() )
		        {
		        	fileStream = new FileInputStream( file );
		        }
	    	}
	    	catch (Exception e)
	    	{
	    		Logger.info("ExMobiMessageManager----getFileInputStream(): " + e.getMessage());
	    	}
	        // When no file opened, the name is made relative to appRoot again and looked up in the
	        // assets; a null appRoot ends the search with null.
	        if (fileStream == null)
	        {
	        	if (AppConfig.appRoot == null)
	        	{
			        return null;
	        	}
		    	
			    // fall back to the packaged assets
			    fileName = fileName.substring(AppConfig.appRoot.length());
		        // A name starting with data/sys loses its first five characters, so data/sys/x.png
		        // is looked up as sys/x.png in the assets.
		        if (fileName.startsWith("data/sys"))
		        {
		        	fileName = fileName.substring(5);
		        }
		        if (fileName != null)
		        {
		        	fileStream = context.getAssets().open( fileName );
		        }
	        }
    	} catch (IOException e)
    	{
    		Logger.info("ExMobiMessageManager----getFileInputStream(): " + e.getMessage());
    	}
        return fileStream;
    }
	
	/**
	 * Builds the SUBSCRIBE XML: every non-blank channel id inside channels, then one params list
	 * inside params. Items of the input must be ChannelSubscription or the cast throws; a null or
	 * empty list yields empty channels and params elements.
	 */
	private String buildSubscribeXml(List channels2) {		
		List channels = new ArrayList();
		ChannelInfo channel = null;
		for (int i = 0; channels2 != null && channels2.size() > 0 && i < channels2.size(); i++) {
			channel = new ChannelInfo();			
			channel.id = ((ChannelSubscription) channels2.get(i)).id;
			channel.params = ((ChannelSubscription) channels2.get(i)).params;
			channels.add(channel);
		}
		
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<subscribe>");
		
		xml.append("<channels>");

		// keep the largest parameter list of all channels
		ChannelInfo temp = new ChannelInfo();
		// Only one params list is sent for all channels: the first non-null list, replaced later
		// only by a strictly longer one. With lists of sizes 2, none, 3 and 3 in that order, the
		// first size-3 list is written.
		Iterator it = channels.iterator();
		while (it.hasNext()) {
			ChannelInfo info = (ChannelInfo) it.next();
			if (info.id != null && info.id.trim().length() > 0) {
				xml.append("<channel>" + info.id + "</channel>");
			}
			
			if (temp.params != null && info.params != null
					&& info.params.size() > temp.params.size()) {
				temp.params = info.params;
			} else if (temp.params == null) {
				temp.params = info.params;
			}
		}
		xml.append("</channels>");
		
		// params
		xml.append("<params>");
		// Each entry of a param map becomes attributes of one param element, in the map's
		// insertion order. Entries named key or name are written as key and value attributes, so
		// key=city, name=north gives key="city" value="north"; any other entry k=v adds both a
		// key="k" and a value="v" attribute.
		if (temp.params != null && temp.params.size() > 0) {
			for (int i = 0; i < temp.params.size(); i++) {
				xml.append("<param ");
				LinkedHashMap paramMap = (LinkedHashMap) temp.params
						.get(i);
				Iterator it2 = paramMap.entrySet().iterator();
				while (it2.hasNext()) {
					Map.Entry entry = (Map.Entry) it2.next();
					if (!((String) entry.getKey()).equals("key")
							&& !((String) entry.getKey()).equals("name")) {
						xml.append(String
								.format(
										"key=\"%s\" ",
										XmlEscaper
												.escape((String) entry.getKey()))
								+ " "
								+ String
										.format(
												"value=\"%s\" ",
												XmlEscaper
														.escape((String) entry
																.getValue())));
					} else {
						String key = (String) entry.getKey();
						if ("name".equals(key)) {
							key = "value";
						}
						xml.append(key
								+ "=\""
								+ XmlEscaper
										.escape((String) entry.getValue())
								+ "\" ");
					}
				}
				xml.append("/>");
			}
		}

		xml.append("</params>");
		xml.append("</subscribe>");
		return xml.toString();
	}
	
	/** The SUBSCRIBE body for the channels (ChannelSubscription) a script picked. */
	public String buildRequestBody(List channels) {
		return buildSubscribeXml(channels);
	}

	/**
	 * Sends the subscription of a script (ScriptLoadThread), which gives the command as
	 * requestType, the body as postData and the app id as url.
	 */
	void sendRequest(RequestInfo requestInfo, Context context, String title, String cookie,
			String pushidentifier, long notificationid, String msgID, String extra) {
		requestInfo.commandType = requestInfo.requestType;
		requestInfo.uploadData = requestInfo.postData;
		requestInfo.appId = requestInfo.url;
		executeRequest(requestInfo, context, title, cookie, pushidentifier, notificationid, msgID, extra);
	}

	/**
	 * Reads the param children of the root, taking each one's key attribute and its text, into a
	 * map. Params without a non-empty key are skipped, a repeated key keeps its last text, and
	 * null or unparseable input gives an empty map. handlePushParamsRsp reads pushserviceurl,
	 * pushservicesslurl and subscribed from the result.
	 */
	public static HashMap parseParams(String paramsXml) {
		HashMap arr = new HashMap();		
		if (paramsXml != null) {			
			XmlNode root = XmlParser.parse(paramsXml);
			if (root != null) {
				ArrayList paramList = root.getChildren("param");
				final int size = paramList.size();
				String key, value;
				for (int i = 0; i < size; i++) {
					XmlNode p = (XmlNode) paramList.get(i);
					if (p != null) {
						key = p.getAttribute("key");
						value = p.getText();
						if (key != null && key.length() > 0) {
							Logger.info("xpush----param key===" + key);
							Logger.info("xpush----param value===" + value);
							arr.put(key, value);
						}
					}
				}
			}	
		}
		return arr;
	}
	
	/**
	 * Moves a url header to $url with its value URL-encoded, changing the given map in place;
	 * requestUrl calls it on requestHeaders just before adding them to the POST.
	 */
	private HashMap normalizeParams(HashMap paramHeaders) {
		if (paramHeaders.containsKey("url")) {
			String tmpHeaders = (String) paramHeaders.get("url");
			String enStr = ViewUtils.urlEncode(tmpHeaders);
			paramHeaders.remove("url");
			paramHeaders.put("$url", enStr);
		}
		if (paramHeaders.containsKey("filename")) {
			String filename = (String) paramHeaders.get("filename");
			String enStr = ViewUtils.urlEncode(filename);
			paramHeaders.remove("url");
			paramHeaders.put("$url", enStr);
		}
		return paramHeaders;
	}

	/**
	 * Only XML replies (content type 6) reach the per-command handlers, and only when isHtmlFault
	 * finds no fault page; an unknown type (-1) is checked and relabelled as 1 but handled no
	 * further, and any other type is ignored.
	 */
	private void handleQueryResponse(AppTask ev, Context context2,
			String cookie) {
		String respXml = null;
		 if (ev.contentType == -1)
		 {
			StringBuffer param3 = new StringBuffer();
			StringBuffer param4 = new StringBuffer();
			StringBuffer param5 = new StringBuffer();
			String str = new String(ev.data);
			boolean res = ViewUtils.isHtmlFault(str, new StringBuffer("-1"), param3, param4, param5);
			if((!res) && (ev.contentType == -1))
			{
				ev.contentType = 1;
			}
		 }
		 else
		 {
			switch (ev.contentType)
			{
				case 6 :
					try {
						respXml = new String(ev.data, "utf-8");
					} catch (UnsupportedEncodingException e) {
						Logger.error("recvQueryLatestClientComplete(): " + e.getMessage());
						respXml = "";
					}
					boolean isFault = ViewUtils.isHtmlFault(respXml, new StringBuffer("-1"), new StringBuffer(), new StringBuffer(), new StringBuffer());
					if(isFault){
						return;
					}
					// Routes by the command that produced the reply: 19 fills the channel list, 20
					// sets push parameters, 21 records the subscribe result and 22 applies new
					// server endpoints.
					switch (ev.requestType) {
					case 19:
						handleChannelListRsp(respXml, context2, cookie);
						break;
					case 20:
						handlePushParamsRsp(respXml, context2, cookie);
						break;
					case 21:
						handleSubscribeRsp(respXml, context2, cookie);
						break;
					case 22:
						 Logger.info("jdoe@@@@Command_QueryLatestUrl=Rsp==" + respXml);
						 // executeRequest copied the interfaceversion response header into
						 // ev.headers; parseServerConfig uses it to recognise a 4.0.0 server that
						 // sends no bcsurl.
						 String serVersion = ev.headers.get("interfaceversion");
						 Logger.info("jdoe@@@@serVersion=Rsp===" + serVersion);
						 applyServerVersion(serVersion, respXml, context2);
						 break;
					 default:
						 break;
					}
					
					break;
				 default:
					 break;
			 }
		 }
	}

	private void handleSubscribeRsp(String xml, Context appContext, String cookie) {
		ServiceResult res = XpushParser.parseResult(xml);
		if (res.resultCode != 0) {
			hasError = true;
		} else {
			hasError = false;
		}
	}
	/**
	 * Copies the index-paired keys and values of a GestureEvent into the header map; a key already
	 * present is overwritten by the later value.
	 */
	private void copyParams(HashMap targetParamHeaders,
			GestureEvent gestureEvent) {
		int paramCount = gestureEvent.size();
		for (int i = 0; i < paramCount; i++) {
			targetParamHeaders.put(gestureEvent.getKey(i), gestureEvent.getValue(i));
		}

	}

	/**
	 * Sends one URLREQ (command 6) per next action whose URL parses as HTTP, each on a fresh
	 * BackgroundConnectManager and synchronously on this thread, so the actions run one after
	 * another in list order. Actions with an empty URL or any other URL type send nothing.
	 */
	private void executeNextActions2( boolean saveTempFlag, Context context,
			 String appID, ArrayList nextActions, String contentType, String title, String cookie,
			 String pushidentifier ,long notificationid, String msgID ,
			String extra, String pushidentfiler2) {
		for( int i = 0 ;i < nextActions.size() ;i++){			
			HtmlEvent curNextAction = (HtmlEvent)nextActions.get(i);
			if(curNextAction.url.length() > 0){
				curNextAction.saveTemp = saveTempFlag;
				StringBuffer filePath = new StringBuffer();
				UrlType result = UrlParser.getUrlType(curNextAction.url, filePath);
				if(result == UrlType.URL_HTTP
						|| result == UrlType.URL_FILE
						|| result == UrlType.URL_LOCALRES){
					if(result == UrlType.URL_HTTP){
						// Requests from the home app take the app id of the action instead, and
						// appID stays replaced for the remaining actions of the list.
						if ( appID.equalsIgnoreCase( "home_exmobi@welmerex" ) )
						{
							appID = curNextAction.appId;
						}
						HttpRequestParams requestParams = new HttpRequestParams(appID, 6);
						if ( AppConfig.getInstance().alwaysSaveTemp || curNextAction.saveTemp ) {
							requestParams.saveTemp = true;
						}
						requestParams.showLoading = false;
						requestParams.keepAlive = true;
						requestParams.useProxy = false;
						requestParams.listener = null;
						requestParams.priority = 3;
						requestParams.mode = curNextAction.openMode.shortValue();
						requestParams.appId = appID;
						requestParams.urlPath = ViewUtils.extractUrlPath(curNextAction.url);
						requestParams.bodyParams.put("url", curNextAction.url);
						
						// An empty charset from the alert page falls back to GB2312.
						requestParams.bodyParams.put("charset", "".equals(contentType) ? "GB2312" : contentType);
						
						if (curNextAction.method.length() > 0)
							requestParams.bodyParams.put("method", curNextAction.method);
						requestParams.headerParams.put("appid", requestParams.appId);
						
						CommandMessage msg = new CommandMessage(appID, 6);
						msg.headerParams = requestParams.headerParams;
						msg.bodyParams = requestParams.bodyParams;
						msg.requestId = ViewUtils.newRequestId();
						msg.priority = requestParams.priority;
						msg.saveTemp = requestParams.saveTemp;
						msg.pushIdentifier = pushidentfiler2;
						Logger.info("ExMobiMessageManager----executeNextActions(): link = " + curNextAction.url);							
						Logger.info("ExMobiMessageManager----executeNextActions(): cookie = " + cookie);
						// A separate manager keeps this instance's headers and response fields
						// untouched while the nested request runs to its end.
						BackgroundConnectManager bgm = new BackgroundConnectManager();
						bgm.sendMessage(msg, context, title, cookie,
								pushidentifier, notificationid, msgID, extra);
					}
				}
			}
		}
	}

	/**
	 * Reads the first faultcode and faultstring elements of a reply; for faultcode 3 and
	 * faultstring busy it gives resultCode 3 and resultDesc busy. Returns null when the XML does
	 * not parse, either element is missing or empty, or faultcode is not an integer, so a normal
	 * parameter reply without fault elements also yields null.
	 */
	private ServiceResult parseFaultResult(String xml) {
		ServiceResult faultResult = new ServiceResult();
		try {
			xml = xml.trim();
			ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
					xml.getBytes("UTF-8"));
			DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
			domfac.setIgnoringElementContentWhitespace(true);
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			Document doc = dombuilder.parse(tInputStringStream);
			Element root = doc.getDocumentElement();

			String errorCode = "1";
			try {
				NodeList faultstring = root.getElementsByTagName("faultcode");
				Node faultcode = faultstring.item(0);
				errorCode = faultcode.getFirstChild().getNodeValue();
				faultstring = root.getElementsByTagName("faultstring");
				Node faultdesc = faultstring.item(0);
				faultResult.resultDesc = faultdesc.getFirstChild()
						.getNodeValue();
				faultResult.resultCode = Integer.parseInt(errorCode);
			} catch (Exception e) {
				Logger.info("xmlParse resultcode fail:" + errorCode);
				faultResult = null;
			}
		} catch (Exception ex) {
			Logger.info("xmlParse xml fail:" + xml);
			faultResult = null;
		}
		return faultResult;
	}
	
	/**
	 * Handles a reply to a URL request: drops fault pages, marks and removes the pending request
	 * for this notification, stores the reply as a message, broadcasts its id within the app's own
	 * package and then fetches any attachments the reply lists. The order matters because the
	 * stored message id is both the broadcast's maxid and the name of the attachment folder.
	 */
	private void processOpenUrlRsp2(AppTask recvedMessage, Context context,
			String title, String cookie, String pushidentifier,
			long notificationid, String msgID, String extra, String pushidentfiler2) {
		int dataID = -1;
		int noticeID = -1;
		if (recvedMessage.contentType == -1) {
			StringBuffer h = new StringBuffer();
			StringBuffer t = new StringBuffer();
			StringBuffer b = new StringBuffer();
			String responseStr = new String(recvedMessage.data);
			boolean flag = ViewUtils.isHtmlFault(responseStr, new StringBuffer("-1"), h,
					t, b);
			Logger.info("ExMobiMessageManager----processOpenUrlRsp():EventObj.CT_UNKOWN,Utils.isHtmlFault return flag = "
					+ flag);
			if (flag) {
				return;
			}
			if (recvedMessage.contentType == -1) {
				recvedMessage.contentType = 1;
			}
		} else if (recvedMessage.contentType == 6) {
			StringBuffer h = new StringBuffer();
			StringBuffer t = new StringBuffer();
			StringBuffer b = new StringBuffer();
			String responseStr = new String(recvedMessage.data);
			boolean flag = ViewUtils.isHtmlFault(responseStr, new StringBuffer("-1"), h,
					t, b);
			Logger.info("ExMobiMessageManager----processOpenUrlRsp():EventObj.CT_XML,Utils.isHtmlFault return flag = "
					+ flag);
			if (flag) {
				return;
			}
		}
		// Every pending request whose notificationId equals this notificationid is marked with
		// state 5 and the current time, but findPosition keeps only the last match, so that entry
		// alone is removed once the message is saved.
		int findPosition = -1;
		for (int i = 0; PushManager.pendingRequests != null
				&& i < PushManager.pendingRequests.size(); i++) {
			PendingRequest pr = (PendingRequest) PushManager.pendingRequests.get(i);
			if (Long.toString(notificationid).equals(pr.notificationId)) {
				((PendingRequest) PushManager.pendingRequests
						.get(i)).updateTime = System
						.currentTimeMillis();
				((PendingRequest) PushManager.pendingRequests
						.get(i)).state = 5;
				findPosition = i;
			}
		}
		// saveMessage returns the stored message id, used below as maxid in the broadcast and as
		// the attachment folder name; a negative value skips the broadcast.
		dataID = PushManager.messageStore.saveMessage(recvedMessage.appId, new String(
				recvedMessage.data), title, cookie,
				pushidentifier, notificationid, msgID, extra, pushidentfiler2, "", "", "");
		// drop the matching pending request
		if (findPosition > -1
				&& findPosition < PushManager.pendingRequests.size()) {
			// The index was found before saveMessage ran, and the bounds check above guards it
			// before removal.
			PushManager.pendingRequests.remove(findPosition);
		}

		Bundle data = new Bundle();
		noticeID = dataID;
		Logger.info("ExMobiMessageManager----processOpenUrlRsp(): tonoticfication = " + noticeID);
		// 判断是否需要提示
		if (noticeID > -1) {
			data.putInt("maxid", noticeID);
			data.putString("pushid", pushidentfiler2);
			data.putCharSequence("title", title);
			data.putCharSequence("cookie", cookie);
			data.putCharSequence("pushidentifier", pushidentfiler2);
			// The action is the package name with a fixed suffix appended, and setPackage limits
			// delivery to receivers inside this same app.
			Intent newIntent = new Intent(context
					.getApplicationInfo().packageName
					+ "com.fh.xpush.tonotification");
			newIntent.setPackage(context.getApplicationInfo().packageName);
			newIntent.putExtras(data);
			context.sendBroadcast(newIntent);
		}

		// The reply is parsed again as a DOM; one that does not parse ends handling here, after
		// the message was already saved and broadcast.
		Element root = null;
		try {
			String responseStr = new String(recvedMessage.data);
			ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(responseStr.getBytes("UTF-8"));
			DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
			domfac.setIgnoringElementContentWhitespace(true);
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			Document doc = dombuilder.parse(tInputStringStream);
			root = doc.getDocumentElement();
		} catch (ParserConfigurationException e) {
			Logger.info("ExMobiMessageManager----processOpenUrlRsp():parse doclist fail,ParserConfigurationException!");
			return;
		} catch (UnsupportedEncodingException e) {
			Logger.info("ExMobiMessageManager----processOpenUrlRsp():parse doclist fail,UnsupportedEncodingException!");
			return;
		} catch (SAXException e) {
			Logger.info("ExMobiMessageManager----processOpenUrlRsp():parse doclist fail,SAXException!");
			return;
		} catch (IOException e) {
			Logger.info("ExMobiMessageManager----processOpenUrlRsp():parse doclist fail,IOException!");
			return;
		}
		// 存在附件，继续下载文件（单文件），递交自身
		NodeList filesetList = root.getElementsByTagName("fileset");
		if (filesetList != null) {
			for (int i = 0; i < filesetList.getLength(); i++) {
				Element fileset = (Element) filesetList.item(i);
				NodeList itemlist = fileset.getElementsByTagName("item");
				for (int j = 0; itemlist != null && j < itemlist.getLength(); j++) {
					Element item = (Element) itemlist.item(j);
					String url = item.getAttribute("href");
					if (url == null
							|| (!url.startsWith("http") && !url
									.startsWith("https"))) {
						continue;
					}
					// getAttribute gives an empty string for a missing attribute, and then the
					// file name part of the path below is empty.
					String filename = (item.getAttribute("text"));

					HttpRequestParams requestParams = new HttpRequestParams(
							recvedMessage.appId,
							6);
					requestParams.showLoading = false;
					requestParams.useProxy = true;
					requestParams.keepAlive = true;
					requestParams.fileName = null;
					requestParams.priority = 0;
					requestParams.appId = recvedMessage.appId;
					requestParams.mode = (short) 1;
					requestParams.headerParams.put("appid", recvedMessage.appId);
					requestParams.bodyParams.put("url", url);//URL地址
					requestParams.bodyParams.put("filename", filename);//文件名
					CommandMessage msg = new CommandMessage(recvedMessage.appId,
							6);
					msg.headerParams = requestParams.headerParams;
					// These requests run on this same instance; executeRequest has already read
					// and closed the reply being processed before dispatching it, though headers
					// and response fields are overwritten by each attachment request.
					msg.silent = true;
					// the file is kept where the scripts' getPushAttachment lists the message's files
					msg.path = ViewUtils.getDataPath() + "newpushfile/" + dataID + "/" + new File(filename).getName();
					// The path set above keeps only File.getName of the text attribute: for
					// message id 12 and text docs/a.pdf it ends in newpushfile/12/a.pdf.
					msg.bodyParams = requestParams.bodyParams;
					msg.requestId = ViewUtils.newRequestId();
					msg.priority = requestParams.priority;
					msg.saveTemp = requestParams.saveTemp;
					sendMessage(msg, context, title, cookie, pushidentifier,
							notificationid, msgID, extra);
				}
			}
		} else {
			httpClient.getConnectionManager().shutdown();
			abortRequest();
		}
	}
	
	/**
	 * Parses the GETCHANNELLIST reply into the channels field read by queryChannels; a reply whose
	 * result description is empty raises an alert dialog on the current activity instead.
	 */
	private void handleChannelListRsp(String xml, Context appContext, String cookie) {
		String tmpxml = xml.trim();
		ServiceResult baseObj = XpushParser.parseResult(tmpxml);
		 
		if (baseObj != null && baseObj.resultDesc != null && baseObj.resultDesc.length() == 0) {
			if (baseObj.resultDesc.length() == 0) {
				ViewUtils.showAlert(DialogType.ALERT_INFO,
						 ResourceUtil.getString("exmobi_res_msg_tip", appContext),
						 ResourceUtil.getString("exmobi_exmobimessagemanager_getchannellistfail",appContext),
						 "", null, 0 , AppContext.getActivity());
			} else {
				ViewUtils.showAlert(DialogType.ALERT_INFO,
						 ResourceUtil.getString("exmobi_res_msg_tip", appContext),
						baseObj.resultDesc, "", null, 0 , AppContext.getActivity());
			}
		} else {
			// channels is reset first so that a reply that fails to parse leaves null rather than
			// an older list.
			channels = null;
			try {
				channels = ChannelListParser.parse(tmpxml
						.getBytes("UTF-8"));
			} catch (Exception e) {
				Log.e("channel", "parse channel xml fail", e);
				Logger.info("xpush----从服务器下载频道列表失败，频道信息文件格式不正确。");
			}
		}
	} 
	
	/**
	 * Cancels the alarm whose PendingIntent matches a broadcast with action repeating and request
	 * code 0; AlarmManager.cancel matches through Intent.filterEquals, so the scheduling side must
	 * use the same action, no data, type, component or categories, and request code 0.
	 */
	final void cancelRepeatingAlarm(Context context) {
		 
		// create the same intent, and thus a matching IntentSender, for
		// the one that was scheduled
		Intent poll = new Intent();
		poll.setAction("repeating");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				 poll, PendingIntent.FLAG_IMMUTABLE);
		SystemClock.elapsedRealtime();
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// use the same pending intent (matching IntentSender) to cancel
		// the recurring timer
		alarmManager.cancel(pendingIntent);
	}
	
	/**
	 * Handles a reply to a form submit (command 7): a fault page is dropped, an alert page runs
	 * its next actions through handleAlertPage, and any other page is handled like a URL reply and
	 * stored as a message.
	 */
	private void processSubmitRsp2(AppTask recvedMessage, Context context,
			String title, String cookie, String pushidentifier,
			long notificationid, String msgID, String extra, String pushidentfiler2) {
		
		String responseStr = new String(recvedMessage.data);
		StringBuffer h = new StringBuffer();
		StringBuffer t = new StringBuffer();
		StringBuffer b = new StringBuffer();
		boolean flag = ViewUtils.isHtmlFault(responseStr, new StringBuffer("-1"), h, t, b);
		Logger.info("ExMobiMessageManager----processSubmitRsp(): Utils.isHtmlFault return flag = " + flag);
		if (flag) {
			return;// 格式符合HTML格式出错页面
		}		
		if (recvedMessage.contentType == -1) {
			recvedMessage.contentType = 1;
		}
		boolean isAleart = handleAlertPage( recvedMessage.appId, responseStr, context, title, cookie, pushidentifier, notificationid, msgID, extra, pushidentfiler2);
		if (!isAleart) {
			Logger.info("ExMobiMessageManager----processSubmitRsp():isAleart goes successfully!");
			processOpenUrlRsp2(recvedMessage, context, title, cookie, pushidentifier,
					notificationid, msgID, extra, pushidentfiler2);
		}
	}
	
	/**
	 * Applies the GETPUSHPARAMS reply to the static PushManager settings; parseFaultResult returns
	 * null for a reply without fault elements, which sends it to the parameter branch.
	 */
	private void handlePushParamsRsp(String xml, Context appContext, String cookie) {
		ServiceResult baseObj = parseFaultResult(xml);

		if (baseObj != null && baseObj.resultDesc != null && baseObj.resultDesc.length() == 0) {
			Logger.info("xpush----获取PNS参数失败");
		} else {
			try {
				HashMap paramsMap = parseParams(xml);
				if (paramsMap != null) {

					final String paramservicesslurl = "pushservicesslurl";
					final String paramserviceurl = "pushserviceurl";

					String pushPNSUrl = ActivityUtil.getString(
							appContext, "apnPnsUrl", "");
					String pushPSslNSUrl = ActivityUtil.getString(
							appContext, "apnSslPnsUrl", "");
					String currentApn = ActivityUtil.getString( appContext,
							"apnName" + AppConfig.currentApn, "");
					Logger.info("xpush----Global.apnname==currentApn=="
							+ currentApn);
					// The stored apnPnsUrl and apnSslPnsUrl values are used when the stored name
					// for the current APN equals it; otherwise the URLs come from the
					// pushserviceurl and pushservicesslurl params of this reply.
					// applyServerVersion stores apnName plus X as X for each APN X the server
					// listed.
					if ((AppConfig.currentApn != null
							&& AppConfig.currentApn.length() > 0
							&& currentApn.length() > 0 && AppConfig.currentApn
							.equals(currentApn))) {
						PushManager.pushPnsUrl = pushPNSUrl;
						PushManager.pushPnsSslUrl = pushPSslNSUrl;
					} else {
						PushManager.pushPnsUrl = (String) paramsMap
								.get(paramserviceurl);
						PushManager.pushPnsSslUrl = (String) paramsMap
								.get(paramservicesslurl);
					}

					Logger.info("xpush----Services.pushPNSUrl===="
							+ PushManager.pushPnsUrl);
					// subscribed is true only for the exact string true, and the service counts as
					// enabled only when the server reports a subscription and push is enabled in
					// the app config.
					PushManager.subscribed = "true".equals((paramsMap.get("subscribed")));
					PushManager.serviceEnabled = PushManager.subscribed && AppConfig.getInstance().pushEnabled;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Body built by buildRequestEntity for the current request, reused unchanged by every retry in
	 * executeRequest.
	 */
	private ByteArrayEntity requestBody;
	/**
	 * Response being read by executeRequest; cleared in its finally block.
	 */
	private HttpResponse lastResponse;
	private boolean useCache;

	/**
	 * Created on the first https request and shared by all instances afterwards.
	 */
	private static SSLSocketFactory sslSocketFactory = null;
	/**
	 * True when the last reply carried a session-keepcookie header and session cookies are not
	 * disabled; the reply body is then run through SessionDecoder.
	 */
	boolean hasSessionCookie;
	boolean started;
	boolean completed;
	
	/**
	 * Posts to url and returns 0 for status 200, or -1 for any other status or a failure that is
	 * not rethrown. A ClientProtocolException is always rethrown; other failures are rethrown
	 * unchecked through sneakyThrow only when throwException is true.
	 */
	public int requestUrl(String httpMethod, String url, Map params,
			ByteArrayEntity body, boolean throwException)
	{
		HttpHost clientProxyHost;
		httpResponse = null;	
	
		// https requests use the port from the settings and never a proxy; the scheme is
		// registered again on each call, replacing the previous https registration.
		if ( url.startsWith( "https://" ) )
		{
			int port =  AppConfig.getSettings().httpsPort;
			try
			{	
				if(sslSocketFactory == null){
					sslSocketFactory = SSLSocketFactory.getSocketFactory();
				}
				
				Scheme sch = new Scheme("https", sslSocketFactory, port);
				httpClient.getConnectionManager().getSchemeRegistry().register(sch);
				clientProxyHost = null;
			}
			catch (Exception e)
			{
				Logger.info("ExMobiMessageManager----requestURL(): " + e.getMessage());
				return -1;
			}
		}
		else
		{
			// Plain HTTP goes through the configured proxy when useProxy is set, except on the wap
			// APN for the listed device types; the proxy is both set as the client's default proxy
			// and passed as the host to execute.
			String managerProxyAdd = AppConfig.getSettings().proxyHost;
			int managerProxyPort = AppConfig.getSettings().proxyPort;
			boolean useServiceSvr = AppConfig.getSettings().useProxy;
			String type = AppConfig.getInstance().deviceType;
			// these devices bypass the proxy on a WAP connection
			if ("wap".equals( AppConfig.currentApn )
					&& (( type != null && type.toUpperCase().contains( "MT810" ))
							|| "OMS1_5".equalsIgnoreCase( type )))
			{
				useServiceSvr = false;
			}

			if( useServiceSvr )
			{
				HttpHost proxyHost = new HttpHost( managerProxyAdd, managerProxyPort, "http" );
				clientProxyHost = new HttpHost(managerProxyAdd, managerProxyPort, "http");
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
			}
			else
			{
				clientProxyHost = null;
			}
		}
		
		httpPost = new HttpPost(url);
		Logger.info("ExMobiMessageManager----requestURL(): url = " + url);
		
		Logger.info("ExMobiMessageManager----requestURL(): header = " + requestHeaders.toString());

		// Headers are added in three layers: the shared RequestHeaders set, session-keepcookie
		// when session cookies are on, then this request's own headers; addHeader appends, so a
		// name present in several layers is sent more than once.
		Iterator it = RequestHeaders.getHeaders().entrySet().iterator();			
		while( it.hasNext() )
		{
			Map.Entry entry = (Map.Entry)it.next();
			httpPost.addHeader((String)entry.getKey(), (String)entry.getValue());
		}
		
		if( AppConfig.sessionKeepCookie ) {
			httpPost.addHeader( "session-keepcookie", SessionKeeper.getKeepCookie() );
		}
		
		normalizeParams(requestHeaders);

		it = requestHeaders.entrySet().iterator();			
		while( it.hasNext() )
		{
			Map.Entry entry = (Map.Entry)it.next();
			httpPost.addHeader((String)entry.getKey(), (String)entry.getValue());
		}
		// sessionKeepCookie is switched on by executeRequest once any reply carries
		// session-keepcookie, and from then on every body is wrapped in SessionEntity.
		if (body != null) {
			if (AppConfig.sessionKeepCookie) {
				httpPost.setEntity(new SessionEntity(body));
			} else {
				httpPost.setEntity(body);
			}
		}
		try {

			// A null cookie store keeps cookies from earlier replies out of the request; the
			// Cookie header comes only from addHttpHeaders.
			httpClient.setCookieStore(null);
		    if( clientProxyHost != null ) {
		    	httpResponse = httpClient.execute(clientProxyHost, httpPost);
		    } else {
		    	httpResponse = httpClient.execute(httpPost);
		    }
			int statusCode = httpResponse.getStatusLine().getStatusCode();
					
			// httpResponse is kept for a non-200 status so executeRequest can check for 500 before
			// retrying.
			if (statusCode != 200) {
				return -1;
			}
		} catch (ClientProtocolException e) {
			Logger.info("ExMobiMessageManager----requestURL(): " + e.getMessage());
			throw sneakyThrow(e);
		} catch (SocketTimeoutException e) {
			Logger.info("ExMobiMessageManager----requestURL(): " + e.getMessage());
			if (throwException) {
				throw sneakyThrow(e);
			} else {
				return -1;
			}
		} catch (InterruptedIOException e) {
			Logger.info("ExMobiMessageManager----requestURL(): " + e.getMessage());
			if (throwException) {
				throw sneakyThrow(e);
			} else {
				return -1;
			}

		} catch (Exception e) {
			Logger.info("ExMobiMessageManager----requestURL(): " + e.getMessage());
			if (throwException) {
				throw sneakyThrow(e);
			} else {
				return -1;
			}
		} finally {
			// The proxy parameter is removed after every call, so each request decides on the
			// proxy afresh; clearing httpPost here makes abortRequest do nothing once execute has
			// returned.
			httpPost = null;
			httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}	
		return 0;
	}

	/**
	 * Header names are lower-cased, so callers look up keys such as content-encoding in lower
	 * case; when a name repeats, the value of the last such header is kept.
	 */
	public HashMap getResponseHeaders(HttpResponse response) {
		HashMap map = new HashMap();
		Header headers[] = response.getAllHeaders();
		Header header = null;
		for (int i = 0, len = headers.length; i < len; i++) {
			header = headers[i];
			map.put(header.getName().toLowerCase(), header.getValue());
		}
		return map;
	}
	
	/**
	 * Fetches the channel list synchronously: the reply flows through executeRequest,
	 * dispatchResponse and handleQueryResponse into handleChannelListRsp, which sets channels
	 * before this method reads it. This method only ever clears jsObj.empty, and a failed query
	 * returns null.
	 */
	public List queryChannels(ScriptChannelObject jsObj, Context context, Function fn,
			boolean forceUpdate, String appId) {
		this.callbackFunction = fn;
		this.useCache = forceUpdate;
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.commandType = 19;
		requestInfo.silent = false;
		requestInfo.appId = appId;
		executeRequest(requestInfo, context, null, null, null, -1L,
				null, null);
		jsObj.channels = channels;
		if (channels != null && channels.size() > 0) {
			jsObj.empty = false;
		}
		return channels;
	}
	
	public HttpResponse getResponse(){
		return this.httpResponse;
	}
	
	/**
	 * Encodes the request body. SUBSCRIBE (21) sends uploadData as it is; other commands send each
	 * body param as key:value and a zero byte, in UTF-8 with the value trimmed, so url=abc gives
	 * url:abc followed by a zero byte. Returns null when nothing was written, and the POST then
	 * has no body.
	 */
	public ByteArrayEntity buildRequestEntity(RequestInfo info, Context context) {
		int mLen = 0;
		ByteArrayOutputStream mByBuff = new ByteArrayOutputStream();
		if (info.commandType == 21) // 订阅命令，发送XML格式的参数
		{
			try {
				mByBuff.write(info.uploadData);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if (info.bodyParams != null && info.bodyParams.size() > 0) {
			int paramCount = info.bodyParams.size();
			for (int i = 0; i < paramCount; i++) {
				String hn = info.bodyParams.getKey(i);
				try {
					try {									
						mByBuff.write(hn.getBytes("UTF-8"));
					} catch (Exception e) {
						Logger.info("ExMobiMessageManager----ByteArrayEntity(): " + e.getMessage());
						mByBuff.write(hn.getBytes());
					}
					mByBuff.write(':');
					try {
						mByBuff.write(info.bodyParams.getValue(i).trim().getBytes(
								"UTF-8"));
					} catch (Exception e) {
						Logger.info("ExMobiMessageManager----ByteArrayEntity(): " + e.getMessage());
						mByBuff.write(info.bodyParams.getValue(i).getBytes());
					}
					mByBuff.write(0);
				} catch (IOException e) {
					Logger.info("ExMobiMessageManager----ByteArrayEntity(): " + e.getMessage());
				}
			}
		}
		// body部分参数
		if (info.bodyParams != null && info.bodyParams.size() > 0) {
			// Form files are appended only when there are body params. formFields pairs a
			// name.filename entry with a name.data entry holding a local path; pLen stays -1 when
			// formFields is null, which skips every loop below.
			int pLen = -1;
			if( info.formFields != null)
				pLen = info.formFields.size();
			if(info.commandType == 7 && !info.skipSizeCheck){				
				for( int i = 0; i < pLen; i++)
				{
					String en = info.formFields.getKey( i );
					if( en == null)
						continue;
					mLen += en.getBytes().length;
					if( en.indexOf( ".filename" ) > 0)
					{
						en = en.substring( 0, en.indexOf( ".filename" ) );							
						for( int j = 0; j < pLen; j++)
						{
							String bodyN = info.formFields.getKey(j);
							if( bodyN == null || bodyN.toString().indexOf( ".data" ) <= 0 )
								continue;

							mLen += bodyN.getBytes().length;
							if( !en.equals( bodyN.toString().substring( 0,
									bodyN.toString().indexOf( ".data" ) ) ) )
								continue;
																
							if(info.formFields.getValue(j) == null)
								continue;
							InputStream ch = null;
							ch = getFileInputStream2( info.formFields.getValue(j).toString(), context );
							if (ch != null) {
								try {
									mLen += ch.available();
								} catch (IOException e) {
									Logger.info("ExMobiMessageManager----ByteArrayEntity(): " + e.getMessage());
								}
							}
						}
					}
				}
			}
			
			// For each name.filename key with at least one character before the suffix, this
			// writes name.filename:value and a zero byte, then for each name.data key with the
			// same prefix writes name.data: followed by the file's bytes and a zero byte. With
			// photo.filename=a.jpg and photo.data=pics/a.jpg the body gets photo.filename:a.jpg, a
			// zero byte, photo.data:, the contents of a.jpg and a zero byte.
			for( int i = 0; i < pLen; i++)
			{
				String en = info.formFields.getKey(i);
				if( en == null || en.indexOf( ".filename" ) <= 0 )
					continue;
				
				try {
					
					en = en.substring( 0, en.indexOf( ".filename" ) );

					try {									
						mByBuff.write(info.formFields.getKey( i ).getBytes( "UTF-8" ) );
					} catch (Exception e) {
						Logger.info("ExMobiMessageManager----ByteArrayEntity(): " + e.getMessage());
						mByBuff.write(info.formFields.getKey( i ).getBytes());
					}
					mByBuff.write(':');
					try {									
						mByBuff.write(info.formFields.getValue(i).getBytes( "UTF-8" ) );
					} catch (Exception e) {
						Logger.info("ExMobiMessageManager----ByteArrayEntity(): " + e.getMessage());
						mByBuff.write(info.formFields.getValue(i).getBytes());
					}
					mByBuff.write(0);
		
					for( int j = 0; j < pLen; j++)
					{
						String bodyN = info.formFields.getKey(j);
						if( bodyN == null || bodyN.toString().indexOf( ".data" ) <= 0 )
							continue;

						if( !en.equals( bodyN.toString().substring( 0,
								bodyN.toString().indexOf( ".data" ) ) ) )
							continue;

						try {									
							mByBuff.write(bodyN.toString().getBytes(
									"UTF-8"));
						} catch (Exception e) {
							Logger.info("ExMobiMessageManager----ByteArrayEntity(): " + e.getMessage());
							mByBuff.write(bodyN.toString().getBytes());
						}
						mByBuff.write(':');
						
						if(info.formFields.getValue(j) == null)
							continue;
						InputStream ch = null;
						// The data value goes through getFileInputStream2, so a relative path is
						// read from under AppConfig.appRoot or else from the assets.
						ch = getFileInputStream2( info.formFields.getValue(j).toString(), context );
						if (ch != null) {
							byte[] tmp = new byte[1024];
							int len = 0;
							while ((len = ch.read(tmp)) > 0) {
								mByBuff.write(tmp, 0, len);
							}
							mByBuff.write(0);
						}
					}
				} catch (UnsupportedEncodingException e) {
					Logger.info("ExMobiMessageManager----ByteArrayEntity(): " + e.getMessage());
				} catch (IOException e) {
					Logger.info("ExMobiMessageManager----ByteArrayEntity(): " + e.getMessage());
				}
			}				
		}
		if (mByBuff != null && mByBuff.size() > 0) {
			return new ByteArrayEntity(mByBuff.toByteArray());
		} else {
			// body is empty
			return null;
		}
	}
	
	/**
	 * Asks for push parameters (GETPUSHPARAMS, command 20); the reply updates PushManager through
	 * handlePushParamsRsp and is then written to preferences by dispatchResponse.
	 */
	public void queryPushParams(Context appContext) {
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.commandType = 20;
		requestInfo.silent = false;
		executeRequest(requestInfo, appContext,  null, null,
				null, -1L, null, null);
	}
	
	/**
	 * Runs one request to its end on the calling thread: resolves the gateway URL, builds headers
	 * and body, posts with retries, reads and unpacks the reply and dispatches it. Failures are
	 * logged and swallowed by the catch blocks below, so callers see only the effects of the
	 * handlers.
	 */
	public void executeRequest(RequestInfo requestInfo,
			Context appContext,  String title, String cookie,
			 String pushidentifier,
			long notificationid,  String msgID,
			 String extra) {

		// Settings are loaded on demand when missing or when no client config URL is set.
		if (AppConfig.getSettings() == null
				|| AppConfig.getSettings().clientConfigUrl.trim().length() < 1) {
			AppConfig.getInstance().loadConfig( appContext, 0, true);
		}

		// QUERYLATESTCLIENT always goes to the configured BCS URL: the stored override is dropped
		// first, and a new one is written only if the reply supplies one (see parseServerConfig).
		if(requestInfo.commandType == 22){
			SharedPreferences sharedPreferences = appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor sharedEditor = sharedPreferences.edit(); 
			sharedEditor.remove("pushBCSUrl"); 
			sharedEditor.commit(); 
		}
		
		// The gateway URL is the pushBCSUrl saved from an earlier QUERYLATESTCLIENT reply, or the
		// configured BCS URL when none is stored.
		String external_url = appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE).getString("pushBCSUrl", "");
		if(external_url == null || external_url.length() <=0 ){
			Logger.info("jdoe@@@@getSharedPreferences==" + external_url);
			external_url = AppConfig.getInstance().getBcsUrl();
			Logger.info("jdoe@@@@MNG==" + external_url);
		}
		
		String method = "post";
		Logger.info("jdoe@@@@" + requestInfo.commandType);
		addHttpHeaders(requestInfo, cookie, appContext);
		requestBody = null;
		requestBody = buildRequestEntity(requestInfo, appContext);
		if (requestInfo.commandType == 19 || requestInfo.commandType == 20 || requestInfo.commandType == 22) {
			method = "get";
		}

		try {

			// A missing network is only logged; the request is still attempted.
			if (PushManager.context != null
					&& !NetworkUtil.isNetworkAvailable(PushManager.context.getApplicationContext())) {
				Logger.info("xpush----============> NetworkAvailable==false");
			}

			// The first attempt rethrows failures for every command except 22, and a protocol
			// error for all commands, so those failures leave through the catch blocks below
			// without a retry; otherwise a failure returns -1 and enters the loop.
			int ret = requestUrl(method, external_url, null, requestBody,
					requestInfo.commandType != 22);
			// Retries report failures as -1. Command 22 waits two minutes before each retry, up to
			// four, unless the last reply had status 500, which allows one more try only; any
			// other command that gets here retries once at once. For 22 with no reply at all that
			// is five attempts over about eight minutes.
			int tryTime = 4;
			while (tryTime > 0 && ret != 0) {
				if (requestInfo.commandType == 22 &&
						(getResponse() == null
						 || (getResponse().getStatusLine().getStatusCode()) != 500))
				{					
					Thread.sleep( 2* 60 * 1000 );
					tryTime--;
				} else {
					tryTime = 0;
				}
				Logger.info("xpush----Command_QueryLatestUrl== res =="
						+ ret);
				ret = requestUrl(method, external_url, null, requestBody,
						false);
			}

			// Commands 3 and 14 are sent without reading the reply.
			if (!(requestInfo.commandType == 3 || requestInfo.commandType == 14)) {
				lastResponse = getResponse();
				responseEntity = lastResponse.getEntity();
				
				HashMap HttpHeaders = getResponseHeaders(lastResponse);
				hasSessionCookie = false;	
				// A session-keepcookie header in a reply switches on AppConfig.sessionKeepCookie
				// for all later requests and marks this reply for SessionDecoder, unless session
				// cookies are disabled in the settings.
				if(!AppConfig.getSettings().sessionCookieDisabled)
				{
					String cookieV = (String) HttpHeaders
							.get("session-keepcookie");
					if (cookieV != null && cookieV.length() > 0) {
						AppConfig.sessionKeepCookie = true;
						hasSessionCookie = true;
					}
				}
				
				// The body is unzipped only when Content-Encoding is exactly gzip; the comparison
				// is case-sensitive.
				String contentEncoding = (String) HttpHeaders
						.get("Content-Encoding".toLowerCase());					
				if(contentEncoding != null && contentEncoding.equals("gzip"))
				{
					this.contentEncoding = 1;
				}
				else
				{
					this.contentEncoding = 0;
				}
				PushManager.pushServerVersion = (String) HttpHeaders
						.get("interfaceversion");
				// 查询是否支持TCP推送
				String str_features = (String) HttpHeaders
						.get("accept-feature");
				// accept-feature holds names separated by ;, and a tcppush entry in any letter
				// case sets PushManager.tcpPushSupported, which this method never resets.
				if (str_features != null && str_features.length() > 0) {
					Logger.info("xpush----acceptFeature===="+str_features);
					ArrayList features = ViewUtils.split(str_features, ';');
					for (int i=0; i<features.size(); i++) {
						String f = (String)features.get(i);
						if (f.equalsIgnoreCase("tcppush")) {
							Logger.info("xpush----acceptFeature===="+f);
							PushManager.tcpPushSupported=true;
							break;
						}
					}
				}
				
				Logger.info("xpush----Services.pushServerVersion===="
						+ PushManager.pushServerVersion);

				AppTask ev;
				if (ret == 0) {
					if(lastResponse != null)
					{
						// The whole body is read into memory in 1 KB chunks, through a
						// GZIPInputStream when the reply was gzip.
						responseStream = responseEntity.getContent();
		
						if (this.contentEncoding == 1) {
							responseStream  = new GZIPInputStream(
									responseStream);
						}
					
						byte[] buf = new byte[1024];
						int numRead = 0;
						ByteArrayBuffer baf = new ByteArrayBuffer(1024);
						while ((numRead = responseStream.read(buf)) > 0) {
							baf.append(buf, 0, numRead);
						}
						byte[] data = baf.toByteArray();
						 
						// SessionDecoder is skipped for commands 22 and 12 even when the reply
						// carried session-keepcookie.
						if (hasSessionCookie && 
								requestInfo.commandType != 22 &&
								requestInfo.commandType != 12) {
							SessionDecoder in = new SessionDecoder();
							data = in.decode(data, data.length);
						}						
						
						responseStream.close();
														
						// The AppTask carries the request's id, command, priority, path, user data
						// and tag together with the reply's content type, status, body and
						// interface version to dispatchResponse.
						ev = new AppTask();
						ev.requestId = requestInfo.requestId;
						ev.requestType = requestInfo.commandType;
						ev.priority = requestInfo.priority;
						ev.filePath = requestInfo.path;
						ev.userData = requestInfo.userData;
						ev.tag = requestInfo.tag;

						String contType = (String) HttpHeaders.get("Content-Type".toLowerCase());
						
						ev.contentType = ViewUtils.getContentType(contType);
						ev.appId = requestInfo.appId;	
						ev.headers.put("interfaceversion", PushManager.pushServerVersion);
						ev.statusCode = lastResponse.getStatusLine().getStatusCode();
						ev.silent = requestInfo.silent;

						if (data != null) {
							ev.data = data;
						}
						
						// Only the name=value part before the first ; of Set-Cookie is passed on,
						// so sid=abc; Path=/ becomes sid=abc; without a Set-Cookie header the
						// caller's cookie is passed on instead.
						String respCookie = (String) HttpHeaders.get("Set-Cookie".toLowerCase());
						if (respCookie != null && respCookie.length() > 0) {
							int wordFoundedAt = -1;
							wordFoundedAt = respCookie.indexOf(';');
							if (wordFoundedAt > 0)//仅保留该串中，;以前的内容
								respCookie = respCookie.substring(0, wordFoundedAt);
							Logger.info("ExMobiMessageManager----processHttpClientReq(): cookie@@@@ = " + respCookie);
						} else {
							respCookie = cookie;
						}
						
						// A non-empty license header replaces the license kept in AppConfig.
						String licenseType = (String) HttpHeaders.get("license");
						if( licenseType != null && licenseType.length() > 0 )
						{
							AppConfig.getInstance().license = licenseType;
						}
						
						// a silent request with a path is a message's attachment: its file is kept
						if (ev.silent && ev.filePath != null && ev.statusCode == 200) {
							FileUtils.writeFile(ev.filePath, data);
						}
						// Silent replies stop here, after an attachment file may have been
						// written, and reach no handler.
						if( ev.silent )
							return;
						
						dispatchResponse(ev, appContext,  title,
								respCookie, pushidentifier, notificationid,
								msgID, extra, requestInfo.pushIdentifier);
					}
				}
			}
		} catch (ClientProtocolException e) {
			Logger.info("ExMobiMessageManager----BackGroundConnectManager.processHttpClientReq 3: http connect Failed "
					+ e.getMessage());
		} catch (SocketTimeoutException ste) {
			Logger.info("ExMobiMessageManager----BackGroundConnectManager.processHttpClientReq 4: http connect Failed "
					+ ste.getMessage());
		} catch (IOException e) {
			Logger.info("ExMobiMessageManager----BackGroundConnectManager.processHttpClientReq 5:"
					+ e.getMessage());
		} catch (Exception e) {
			Logger.info("ExMobiMessageManager----BackGroundConnectManager.processHttpClientReq 6:"
					+ e.getMessage());
		} finally {
			// The response references are dropped after every request, whether it succeeded or
			// not.
			lastResponse = null;
			responseEntity = null;
		}
	}
	/**
	 * Rebuilds requestHeaders for the command in requestInfo. If the push config fails to load it
	 * returns early, before the map is cleared or filled.
	 */
	public void addHttpHeaders(RequestInfo requestInfo, String cookie, Context appContext)
	{
		try {
			PushManager.pushConfig.load();
		}catch (Exception e) {
			return;
		}
		
		int requestType = requestInfo.commandType;
		requestHeaders.clear();
		
		Logger.info("ExMobiMessageManager----addHttpHeader(): cookie = " + cookie);
		
		// The Cookie header prefers the cookie saved in the message store when
		// ViewUtils.isWithinMinutes accepts its saved time against now with a window of 30;
		// otherwise the caller's cookie is sent and saved with the current time. Without a message
		// store no Cookie header is set.
		if (PushManager.messageStore != null) {
			String cookie2 = PushManager.messageStore.getCookie();
			long ti = ViewUtils.parseLong(PushManager.messageStore.getCookieTime(), 0);
			long tt = System.currentTimeMillis();
			boolean ib = ViewUtils.isWithinMinutes(ti, tt, 30);
			if (cookie2 != null && cookie2.length() > 0 && ib) {
				requestHeaders.put("Cookie", cookie2);
			} else if (cookie != null && cookie.length() > 0) {
				requestHeaders.put("Cookie", cookie);
				PushManager.messageStore.saveCookie(cookie, tt);
			}
		}

		String msisdn = AppConfig.getSettings().msisdn;

		String username = AppConfig.getSettings().userName;
		String cecc = AppConfig.getSettings().ecCode;
		
		// Re-reading the UTF-8 bytes as ISO-8859-1 maps each byte to one char, so the header
		// carries the raw UTF-8 bytes; a character that takes two bytes becomes two chars.
		try {
			msisdn = new String(msisdn.getBytes("UTF-8"), "ISO-8859-1");
			cecc = new String(cecc.getBytes("UTF-8"), "ISO-8859-1");
			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// On device types containing sdk, an empty msisdn or imsi is replaced by a fixed value.
		if( (msisdn == null || msisdn.length() == 0)
				&& ( AppConfig.getInstance().deviceType.toLowerCase().contains("sdk") ))
		{
			msisdn = "13000000004";
		}
		
		String imsi = AppConfig.getInstance().imsi;
		if( (imsi == null || imsi.length() == 0)
				&& ( AppConfig.getInstance().deviceType.toLowerCase().contains("sdk") ))
		{
			imsi = "100000000000004";
		}
		requestHeaders.put("Accept-Language", AppConfig.getInstance().getLanguage(appContext));
		requestHeaders.put( "imsi", imsi );
		requestHeaders.put( "mac", AppConfig.getInstance().getMacAddress(appContext) );
		requestHeaders.put("msisdn", msisdn);

		// pushidentifier is sent only when non-empty; requestInfo.pushIdentifier must not be null
		// here.
		if (requestInfo.pushIdentifier.length() > 0) {
			requestHeaders.put("pushidentifier",
					requestInfo.pushIdentifier);
		}

		// A non-empty user name goes URL-encoded under $name; an empty one is sent as an empty
		// name header.
		if (username.length() > 0)
			requestHeaders.put("$name", ViewUtils.urlEncode(username));
		else
			requestHeaders.put("name", "");
		if (cecc != null && cecc.length() > 0)
			requestHeaders.put("ec", cecc);
		
		// Every command except 2 asks for gzip, and executeRequest unzips the reply when it says
		// gzip.
		if (requestType != 2) {
			requestHeaders.put("Accept-Encoding", "gzip");
		} 
		requestHeaders.put("os", "android");  //os type
		
		// EXITAPP (14) overwrites any Cookie chosen above with an empty value, and URLREQ (6)
		// copies the message's own header params, which may include a url that normalizeParams
		// later moves to $url.
		switch(requestType)
		{
			case 7:
				requestHeaders.put("cmd", "FORMSUBMIT");
				requestHeaders.put("appid", requestInfo.appId);
				break;
			case 6:
				requestHeaders.put("cmd", "URLREQ");
				copyParams(requestHeaders, requestInfo.headerParams);
				break;
			case 14:
				requestHeaders.put("cmd", "EXITAPP");
				requestHeaders.put("appid", requestInfo.appId);
				requestHeaders.put("Cookie", "");
				break;
			case 19:
				requestHeaders.put("cmd", "GETCHANNELLIST");
				requestHeaders.put("appid", requestInfo.appId);
				break;
			case 20:
				requestHeaders.put("cmd", "GETPUSHPARAMS");
				requestHeaders.put("clientconfigurl", AppConfig.getSettings().clientConfigUrl);
				requestHeaders.put("clientconfigurl", AppConfig.getSettings().clientConfigUrl);
				break;
			case 21:
				requestHeaders.put("cmd", "SUBSCRIBE");
				requestHeaders.put("appid", requestInfo.appId);
				break;
			case 22:
				requestHeaders.put("cmd", "QUERYLATESTCLIENT");
				requestHeaders.put("appid", requestInfo.appId);
				requestHeaders.put("clientconfigurl", AppConfig.getSettings().clientConfigUrl);
				break;
			default:
				break;
		}
	}

	/***
	 * Dispatches a background HTTP response by its command type.
	 */
	public void dispatchResponse(AppTask ev, Context context2, String title,
			String cookie, String pushidentifier, long notificationid,
			String msgID, String extra, String pushidentifier2) {
		int type = ev.requestType;
		// A non-200 reply is only checked for a fault page and logged; nothing is stored or
		// handled.
		if ((ev.statusCode != 200)) {
			StringBuffer h = new StringBuffer();
			StringBuffer t = new StringBuffer();
			StringBuffer b = new StringBuffer();
			String str = new String(ev.data);
			boolean key = ViewUtils.isHtmlFault(str, new StringBuffer("-1"), h, t, b);
			if (!key) {
				Logger.info("ExMobiMessageManager----dispatchHttpRespEvent():Utils.isHtmlFault failed!");
			}
		} else {
			switch (type) {
			case 6:
				Logger.info("ExMobiMessageManager----dispatchHttpRespEvent():processOpenUrlRsp");
				processOpenUrlRsp2(ev, context2, title, cookie, pushidentifier,
						notificationid, msgID, extra, pushidentifier2);
				break;
			case 7:
				Logger.info("ExMobiMessageManager----dispatchHttpRespEvent():processSubmitRsp");
				processSubmitRsp2(ev, context2, title, cookie, pushidentifier,
						notificationid, msgID, extra, pushidentifier2);
				break;
			case 19:
				handleQueryResponse(ev, context2, cookie);

				break;
			case 20:
				handleQueryResponse(ev, context2, cookie);
				
				// After the push params are applied, the stored values are removed when no server
				// version was stored or it differs from this reply's, and then the new version,
				// PNS URLs and subscribed flag are written, so the stored values come from this
				// reply.
				SharedPreferences sharedPreferences = context2.getSharedPreferences(context2.getPackageName(), Context.MODE_PRIVATE);
				String tmpVersion = sharedPreferences.getString("pushServerVersion", "");
				if(tmpVersion == null || tmpVersion.trim().length() ==0 || (tmpVersion != null && !tmpVersion.equals(PushManager.pushServerVersion ))){
					SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
					sharedEditor.remove("pushServerVersion");  
					sharedEditor.remove("pushPNSUrl");
					sharedEditor.remove("pushSubscribed");
					sharedEditor.commit();  
					Logger.info("xpush---- isStartPush()");
				}
				
				ActivityUtil.putValue(context2, "pushServerVersion", PushManager.pushServerVersion);
				ActivityUtil.putValue(context2, "pushPNSUrl", PushManager.pushPnsUrl);
				ActivityUtil.putValue(context2, "pushPSslNSUrl", PushManager.pushPnsSslUrl);
				ActivityUtil.putValue(context2, "pushSubscribed", Boolean.valueOf(PushManager.subscribed));
			
				Logger.info("xpush----Services.pushServerVersion======================"+PushManager.pushServerVersion);
				break;
			case 21:
				handleQueryResponse(ev, context2, cookie);
				break;

			case 22:
				
				// The stored gateway override is removed before the reply is applied, so
				// afterwards only a URL from this reply, if any, is stored.
				SharedPreferences sharedPreferences2 = context2.getSharedPreferences(context2.getPackageName(), Context.MODE_PRIVATE);
				SharedPreferences.Editor sharedEditor2 = sharedPreferences2.edit(); 
				sharedEditor2.remove("pushBCSUrl"); 
				sharedEditor2.commit();
				
				handleQueryResponse(ev, context2, cookie);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Applies a QUERYLATESTCLIENT reply. When parseServerConfig reports a new server, the BCS URL
	 * is stored and the config refreshed, the TCP push URL for the current APN is chosen, and each
	 * listed APN's PNS, SSL PNS and TCP URLs are stored under keys suffixed with the APN name.
	 */
	public void applyServerVersion(String serVersion, String rspXml, Context context2) {
		 
		ServerConfig respose = new ServerConfig(); 
		//解析ServerVersion文件
		if (parseServerConfig(serVersion, rspXml, respose)) {
			Logger.info("jdoe@@@@serVersion=Rsp==respose.isNewServer==" + serVersion + "==" + respose.isNewServer);
			if (respose.isNewServer) {
				ActivityUtil.putValue(context2, "isApnPush", "false");				
				String bcsUrl = respose.bcsUrl;				
				Logger.info("jdoe@@@@respose.bcsUrl=Rsp==" + respose.bcsUrl);
				ActivityUtil.putValue(context2, "pushBCSUrl", bcsUrl); 
				AppConfig.getInstance().refreshConfig(context2);
				
				String pushPnsTCPUrl ="";
				// Blanks the per-APN keys up to the current APN and takes that APN's TCP URL;
				// apnNames and apnTcpPushUrls are parallel lists, so index i of one matches index
				// i of the other. With no match, or a match with an empty URL, the server-wide
				// pnsTcpUrl is used.
				for ( int i=0; i<respose.apnNames.size(); i++) {
					ActivityUtil.putValue(context2, "apnPnsUrl"+respose.apnNames.get(i),	"");
					ActivityUtil.putValue(context2, "apnPnsSslUrl"+respose.apnNames.get(i),	"");
					ActivityUtil.putValue(context2, "apnName"+respose.apnNames.get(i), "");
					ActivityUtil.putValue(context2, "apnTcpPushUrl"+respose.apnNames.get(i), "");
					if (AppConfig.currentApn != null
							&& AppConfig.currentApn
									.equals(respose.apnNames.get(i))) {
						pushPnsTCPUrl = (String)respose.apnTcpPushUrls.get(i);
						break;
					}
				}
				if (pushPnsTCPUrl.length() <= 0) {
					pushPnsTCPUrl = respose.pnsTcpUrl;
				}
				PushManager.pushTcpUrl = pushPnsTCPUrl;
				
				Logger.info("jdoe@@@@respose.pnsTcpUrl=Rsp==" + respose.pnsTcpUrl);
				ActivityUtil.putValue(context2, "pushPnsTCPUrl", respose.pnsTcpUrl);
				// Writes every listed APN again, including apnName plus X set to X, which
				// handlePushParamsRsp compares with the current APN.
				for ( int i=0; i<respose.apnNames.size(); i++) {
					String apnName = (String)respose.apnNames.get(i);
					Logger.info("jdoe@@@@respose.apnName=Rsp==" + respose.apnNames);
					ActivityUtil.putValue(context2, "apnName"+apnName, apnName);
					String apnPnsUrl = ( String)respose.apnPnsUrls.get( i );
					Logger.info("jdoe@@@@respose.apnPnsUrl=Rsp==" + respose.apnPnsUrls);
					ActivityUtil.putValue(context2, "apnPnsUrl"+apnName, apnPnsUrl);	
					String apnPnsSslUrl = (String)respose.apnPnsSslUrls.get(i);
					Logger.info("jdoe@@@@respose.apnPnssslUrl=Rsp==" + respose.apnPnsSslUrls);
					ActivityUtil.putValue(context2, "apnPnsSslUrl"+apnName, apnPnsSslUrl);
					String apnTcpPushUrl = (String)respose.apnTcpPushUrls.get(i);
					Logger.info("jdoe@@@@respose.apnTcpPushUrl=Rsp==" + respose.apnTcpPushUrls);
					ActivityUtil.putValue(context2, "apnTcpPushUrl"+apnName, apnTcpPushUrl);
				}
			
				// With no APN list, the current APN's keys are blanked so no earlier per-APN value
				// remains for it.
				if (respose.apnNames.size() <= 0) {
					ActivityUtil.putValue(context2, "apnPnsUrl"+AppConfig.currentApn,
							"");
					ActivityUtil.putValue(context2, "apnName"+AppConfig.currentApn, "");
					ActivityUtil.putValue(context2, "apnTcpPushUrl"+AppConfig.currentApn, "");
				}
				
			}  
		}
	}
	
	/**
	 * Maps a FormRequestMessage to a FORMSUBMIT (7) carrying its params and files, or a
	 * CommandMessage to a request of its own type, then runs it synchronously through
	 * executeRequest; uploadData is taken only for command 8.
	 */
	public boolean sendMessage(Request msg, Context context,
			String title, String cookie,
			String pushidentifier,
			long notificationid, String msgID,
			String extra) {
		
		RequestInfo requestInfo = new RequestInfo();
		if (msg instanceof FormRequestMessage) {
			FormRequestMessage formMessage = ((FormRequestMessage) msg);
			requestInfo.commandType = 7;
			requestInfo.appId = formMessage.appId;
			requestInfo.bodyParams = formMessage.params;
			requestInfo.formFields = formMessage.files;
			requestInfo.priority = formMessage.priority;
			requestInfo.requestId = formMessage.requestId;
			requestInfo.silent = false;
			requestInfo.pushIdentifier = formMessage.pushIdentifier;
		} else if (msg instanceof CommandMessage) {
			CommandMessage cmd = (CommandMessage) msg;
			requestInfo.commandType = cmd.type;
			requestInfo.requestId = cmd.requestId;
			requestInfo.appId = cmd.appId;
			requestInfo.headerParams = cmd.headerParams;
			requestInfo.bodyParams = cmd.bodyParams;
			requestInfo.priority = cmd.priority;
			requestInfo.path = cmd.path;
			requestInfo.userData = cmd.userData;
			requestInfo.silent = cmd.silent;
			requestInfo.pushIdentifier = cmd.pushIdentifier;
			if(cmd.uploadData != null && cmd.type == 8){
				requestInfo.uploadData = cmd.uploadData;
			}
		}
		
		executeRequest(requestInfo, context, title, cookie,
				 pushidentifier, notificationid, msgID,
				 extra);
		return false;
	}
	
	/**
	 * Returns false when the HTML has no body directly under the root or no alert directly under
	 * the body; any page with an alert returns true even when no action runs. Next actions run
	 * only when the alert has no msg child with content.
	 */
	public boolean handleAlertPage(String appId, String responseStr,
			Context context, String title, String cookie,
			String pushidentifier, long notificationid,
			String msgID, String extra,
			String pushidentifier2) {
		boolean isAlertPage = false;
		// 在显示alert提示框前就对所有同步命令处理（要么执行nextaction要么处理隐藏输入框）
		HtmlParser parser = new HtmlParser(new HtmlPage());
		parser.parse(responseStr);	
		HtmlNode htmlNode = parser.getRoot();
		HtmlNode bodyNode = findElementByName(htmlNode, "body");
		HashMap hiddenFields = new HashMap(0);
		HtmlNode msgNode = null;
		if (bodyNode == null)
			return false;

		HtmlNode alertNode = findElementByName(bodyNode, "alert");
		if (alertNode == null)
			return false;

		// A get method becomes 1 and any other non-empty method 2; the charset of the last
		// nextaction is used for all actions.
		ArrayList nextActionLists = new ArrayList(0);
		String charset = "";
		int number = alertNode.getChildCount();
		for (int a = 0; a < number; a++) {
			HtmlNode childNode = alertNode.getChild(a);
			if (childNode != null) {
				if (childNode.getName().equals("msg")) {
					msgNode = childNode;
				} else if (childNode.getName()
						.equals("nextaction")) {
					HtmlEvent nextAction = new HtmlEvent();

					nextAction.url = childNode.getAttributes()
							.getValue(216, "").trim();
					nextAction.openMode = ViewUtils.parseShort(childNode.getAttributes()
							.getValue(234, ""));

					String method = childNode.getAttributes().getValue(224, "");
					if (method.length() > 0)
						nextAction.method = (method.toLowerCase().equals("get") ? "1"
								: "2");
					charset = childNode.getAttributes().getValue(226, "");

					nextActionLists.add(nextAction);
				} else if (childNode.getName().equals(
						"input")
						&& (childNode.getAttributes().getValue(204, "").equalsIgnoreCase("hidden"))) {
					if (hiddenFields == null)
						hiddenFields = new HashMap(0);
					hiddenFields
							.put(childNode.getAttributes().getValue(200, ""),
									childNode.getAttributes().getValue(201, ""));
				}
			}
		}

		isAlertPage = true;
		if (msgNode != null && msgNode.getChildCount() > 0) {
			// a message page loads no next action
		} else {
			executeNextActions2(true, context, 
					 appId, nextActionLists, charset, title,
					cookie, pushidentifier, notificationid, msgID, extra,
					pushidentifier2);
		}
		return isAlertPage;
	}
	
	/**
	 * Fills respose from the children of the reply's root and saves the BCS and PNS URLs to
	 * preferences through the context from AppContext. Returns false for null input or XML that
	 * does not parse and true otherwise; AppConfig.legacyServer is reset to false on every call
	 * that gets past the null check.
	 */
	public boolean parseServerConfig(String version,
			String externalUrlXml,
			ServerConfig respose) {
		
		boolean ret = false;
		if (externalUrlXml == null || respose == null) {
			return false;
		}
		
		AppConfig.getInstance().legacyServer = false;
		XmlNode root = XmlParser.parse(externalUrlXml);
		if (root == null) {
			return false;
		}
		XmlNode titleNode = root.getChild("force");
		if (titleNode != null) {
			respose.force = ViewUtils.parseInt(titleNode.getText(), -1);
		}
		titleNode = root.getChild("msg");
		if (titleNode != null) {
			respose.msg = titleNode.getText();
		}
		titleNode = root.getChild("url");
		if (titleNode != null) {
			respose.url = titleNode.getText();
		}
		// A bcsurl element marks a new server. Without it, only interface version 4.0.0 counts as
		// one, marked as legacy and given the configured BCS URL; for any other version
		// isNewServer is left unchanged.
		titleNode = root.getChild("bcsurl");
		if (titleNode != null) {
			respose.bcsUrl = titleNode.getText();
			respose.isNewServer = true;
		} else {
			// a 4.0.0 server sends no bcsurl element
			if (version != null && "4.0.0".equalsIgnoreCase(version)) {
				AppConfig.getInstance().legacyServer = true;
				respose.isNewServer = true;
				respose.bcsUrl = AppConfig.getInstance().getBcsUrl();
			}
		}
		// respose.bcsUrl must not be null here, since its length is read.
		if (respose.bcsUrl.length() > 0) {
			ActivityUtil.putValue(AppContext.getContext(), "pushBCSUrl", respose.bcsUrl);
		}
		titleNode = root.getChild("latestversion");
		if (titleNode != null) {
			respose.latestVersion = titleNode.getText();
		}
		titleNode = root.getChild("bcssslurl");
		if (titleNode != null) {
			respose.bcsSslUrl = titleNode.getText();
		}
		titleNode = root.getChild("pnsurl");
		if (titleNode != null) {
			respose.pnsUrl = titleNode.getText();
			ActivityUtil.putValue(AppContext.getContext(), "pushPNSUrl", respose.pnsUrl);
		}
		titleNode = root.getChild("pnssslurl");
		if (titleNode != null) {
			respose.pnsSslUrl = titleNode.getText();
		}
		titleNode = root.getChild("pnstcpurl");
		if (titleNode != null) {
			respose.pnsTcpUrl = titleNode.getText();
		}
		titleNode = root.getChild("clientdownloadurl");
		if (titleNode != null) {
			respose.clientDownloadUrl = titleNode.getText();
		} else {
			// A missing clientdownloadurl is recorded as -1.
			respose.clientDownloadUrl = "-1";
		}
		titleNode = root.getChild("serveralertmsg");
		if (titleNode != null) {
			respose.serverAlertMsg = titleNode.getText();
		}				
		titleNode = root.getChild("license");
		if (titleNode != null) {
			XmlNode node = null;
			node = titleNode.getChild("type");
			if (node != null) {
				respose.licenseType = node.getText();
			}
			node = titleNode.getChild("licenseserveraddress");
			if (node != null) {
				respose.licenseServerAddress = node.getText();
			}
			node = titleNode.getChild("msg");
			if (node != null) {
				respose.msg = node.getText();
			}
		}
		 
		// Only the first apn child of each apnlist element is read; its name and its apnpnsurl,
		// apnpnssslurl and apnpnstcpurl children fill the four parallel lists at the same index.
		ArrayList apnlist = root.getChildren("apnlist");
		for (int i = 0; i < apnlist.size(); i++) {
			XmlNode apnNode = (XmlNode) apnlist.get(i);
			XmlNode apn = apnNode.getChild("apn");
			if (apn != null) {
				String name = apn.getAttribute("name");
				respose.apnNames.add(name);
				XmlNode pnsUrlNode = apn.getChild("apnpnsurl");
				respose.apnPnsUrls.add(pnsUrlNode.getText());
				XmlNode pnsSslUrlNode = apn.getChild("apnpnssslurl");
				respose.apnPnsSslUrls.add(pnsSslUrlNode.getText());
				XmlNode tcpUrlNode = apn.getChild("apnpnstcpurl");
				respose.apnTcpPushUrls.add(tcpUrlNode.getText());
			}
		}

		ret = true;
		return ret;
	}

	/**
	 * Aborts the POST only while requestUrl is inside execute, since httpPost is cleared when it
	 * returns; this lets another thread cut a hanging request short.
	 */
	public void abortRequest()
	{
		if( httpPost != null )
		{
			httpPost.abort();
		}
		httpPost = null;
	}

	/**
	 * Asks for the latest client and server endpoints (QUERYLATESTCLIENT, command 22); this
	 * command gets the long retry loop in executeRequest.
	 */
	public void queryLatestClient( Context appContext)
 	{
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.commandType = 22;
		requestInfo.silent = false;
		executeRequest(requestInfo, appContext,  null, null,
				null, -1L, null, null);
 	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each throw sneakyThrow(e) site, so checked
		// exceptions leave requestUrl without a throws clause; the cast is unchecked and does
		// nothing at run time, and the throw at the call site is never reached.
		throw (T) thrown;
	}

}
