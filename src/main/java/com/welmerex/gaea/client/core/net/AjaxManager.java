package com.welmerex.gaea.client.core.net;

import android.app.Activity;
import android.util.Log;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.engine.AjaxResponse;
import com.welmerex.gaea.client.core.event.ConnectState;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.html.js.JSAjaxValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * Ajax requests of the pages that go through the gateway (a direct ajax goes to its URL through
 * ConnectManager2): the gateway's proxy (/process/w?url=..&appid=..) fetches the URL for the
 * client. Each request runs on a thread of its own; its reply comes back on the main thread, to
 * the script's success or fail function (sendAjax), to the htmlview that asked (load) or to the
 * sliding page that asked (addRequest). With isShowProcess the window's waiting view shows while
 * it runs.
 */
public class AjaxManager {

	private static final String TAG = "AjaxManager";

	private static AjaxManager instance;

	/**
	 * Synchronized so that two threads asking at the same time get the same instance.
	 */
	public static synchronized AjaxManager getInstance() {
		if (instance == null) {
			instance = new AjaxManager();
		}
		return instance;
	}

	/** A script's Ajax: on status 200 its success function, else its fail function, gets it. */
	public void sendAjax(JSAjaxValue ajax) {
		start(ajax.ajaxInfo, ajax);
	}

	/** The web page of an htmlview (info.htmlView); the view gets the reply whatever its status. */
	public void load(AjaxValueInfo info) {
		start(info, null);
	}

	/** The remote content of a sliding page (info.slidePage), which shows it on status 200. */
	public void addRequest(AjaxValueInfo info) {
		start(info, null);
	}

	private void start(final AjaxValueInfo info, final JSAjaxValue ajax) {
		// A request without a page goes out with an empty appid.
		final String appId = info.mPage != null ? info.mPage.appId : "";
		String target = info.mUrl;
		// For a GET, the key data goes into the query string, and info.mData is not sent at all; a
		// POST sends both in its body instead. Example: "a/b" with {k: v} becomes "a/b?k=v", and
		// "a/b?x=1" becomes "a/b?x=1&k=v", with k and v encoded.
		if (!"POST".equalsIgnoreCase(info.mMethod) && !info.mKeyData.isEmpty()) {
			target += (target.indexOf('?') >= 0 ? "&" : "?") + pairs(info, "");
		}
		// The base URL is read on every call, so a change in the configured server applies to the
		// next request.
		final String url = proxyUrl(AppConfig.getInstance().getBaseUrl(), target, appId);
		final CoreWindow window = (CoreWindow) CoreManager.getInstance().getWindow(0);
		final Activity activity = AppContext.getCurrentActivity();
		// The waiting view needs both a window and an activity. Without them the request still
		// runs, just without the view, and nothing is cancelled later.
		final boolean waiting = info.isShowProcess && window != null && activity != null;
		if (waiting) {
			window.viewHost.showWaiting(0, 0, ConnectState.ConnectServer, activity);
		}
		// The connection blocks, so it runs on its own thread. Only the delivery of the result is
		// posted back.
		new Thread() {
			@Override
			public void run() {
				fetch(info, url);
				ViewUtils.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The waiting view is hidden before the callbacks run, so a callback that
						// opens a page or dialog is not covered by it.
						if (waiting) {
							window.viewHost.cancelWaiting();
						}
						deliver(info, ajax);
					}
				});
			}
		}.start();
	}

	/** The gateway's proxy address for url: base's /process/c becomes /process/w. */
	static String proxyUrl(String base, String url, String appId) {
		// Every "/process/c" in base becomes "/process/w", and a base without it is used as it is.
		// Example: ".../process/c" gives ".../process/w?url=<encoded url>&appid=<encoded id>".
		return base.replace("/process/c", "/process/w") + "?url=" + ViewUtils.encode(ViewUtils.getRealUrl(url))
				+ "&appid=" + ViewUtils.encode(appId);
	}

	/**
	 * data followed by the script's string data (setStringData), "key=value" pairs URL-encoded and
	 * joined by '&': a GET sends them in the URL, a POST in its body.
	 */
	static String pairs(AjaxValueInfo info, String data) {
		// A null data counts as empty. '&' goes only between parts, so data "a=1" with {k: v}
		// gives "a=1&k=v", and empty data gives "k=v".
		StringBuilder all = new StringBuilder(data == null ? "" : data);
		for (Map.Entry<String, String> pair : info.mKeyData.entrySet()) {
			if (all.length() > 0) {
				all.append('&');
			}
			all.append(ViewUtils.encode(pair.getKey())).append('=').append(ViewUtils.encode(pair.getValue()));
		}
		return all.toString();
	}

	// fills in info's status and reply; status 0 when the gateway could not be reached
	private static void fetch(AjaxValueInfo info, String address) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			// timeout_ is in seconds, and connect and read get the same limit: 30 gives 30000 ms
			// each. A timeout_ of 0 means no limit for HttpURLConnection.
			conn.setConnectTimeout(info.timeout_ * 1000);
			conn.setReadTimeout(info.timeout_ * 1000);
			// This is a raw iterator, so every header key and value must be a String or the cast
			// fails and the request ends with status 0.
			Iterator it = info.mRequestHeader.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry header = (Map.Entry) it.next();
				conn.setRequestProperty((String) header.getKey(), (String) header.getValue());
			}
			if ("POST".equalsIgnoreCase(info.mMethod)) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// A Content-Type the script set is kept; the form encoding is assumed only when
				// there is none. Request properties must be set before getOutputStream, because
				// after connecting they can no longer be changed.
				if (conn.getRequestProperty("Content-Type") == null) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				}
				OutputStream out = conn.getOutputStream();
				// The body is always UTF-8, which matches the charset the default Content-Type
				// names.
				out.write(pairs(info, info.mData).getBytes("UTF-8"));
				out.close();
			}
			info.mStatus = conn.getResponseCode();
			// getInputStream throws for status 400 and above, so the error stream is read for
			// those. It can be null, which gives an empty reply.
			InputStream in = info.mStatus < 400 ? conn.getInputStream() : conn.getErrorStream();
			info.mResponseText = in == null ? new byte[0] : toText(read(in), conn.getContentType());
		} catch (Exception e) {
			Log.e(TAG, info.mUrl + ": " + e.getMessage());
			info.mStatus = 0;
			info.mResponseText = new byte[0];
		} finally {
			if (conn != null) {
				// In finally, so the connection is released even when reading fails.
				conn.disconnect();
			}
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at the end of the stream, and the loop stops there.
		for (int n = in.read(buf); n > 0; n = in.read(buf)) {
			data.write(buf, 0, n);
		}
		in.close();
		return data.toByteArray();
	}

	/**
	 * The reply as text in the platform's charset (what scripts and views decode it with): bytes
	 * in the charset the content type names are converted; without one they are taken as they are.
	 */
	static byte[] toText(byte[] data, String contentType) throws Exception {
		// Example: "text/html; charset=\"ISO-8859-1\"; x=1" gives the charset ISO-8859-1. A
		// content type with no "charset=" returns the bytes unchanged.
		int at = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
		if (at < 0) {
			return data;
		}
		String charset = contentType.substring(at + 8).split(";")[0].trim().replace("\"", "");
		// An unknown charset name throws here, and fetch turns that into status 0. getBytes() with
		// no argument uses the platform's default charset.
		return new String(data, charset).getBytes();
	}

	private static void deliver(AjaxValueInfo info, JSAjaxValue ajax) {
		if (ajax != null) {
			// Without a page or a script object, the reply to a script's Ajax is dropped.
			JScript js = info.mPage != null ? info.mPage.getJScript() : null;
			if (js != null) {
				// the functions given by name (new Ajax({...})), then those given as functions
				js.callJSFunction(info.mStatus == 200 ? info.mDirectSuccessFunction : info.mDirectFailFunction,
						new Object[] { ajax });
				js.callJSFunction(info.mStatus == 200 ? info.mSuccessFunction : info.mFailFunction,
						new Object[] { ajax });
			}
		} else if (info.htmlView != null) {
			// An htmlview gets every reply, failed ones included, together with the status.
			info.htmlView.onAjaxResponse(new AjaxResponse(info.mStatus, info.mResponseText));
		} else if (info.slidePage != null && info.mStatus == 200) {
			// Non-200 replies are ignored for a sliding page. new String without a charset decodes
			// with the same platform charset that toText encoded to.
			info.slidePage.setInnerHtml2(new String(info.mResponseText), AppContext.getContext());
			// The new content only shows after the page paints again.
			info.slidePage.requestRepaint();
		}
	}
}
