package com.welmerex.xpush.subscribe;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.xpush.model.ChannelSubscription;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Subscribes the client to push channels of an app, or takes it off them, through the gateway:
 * a SUBSCRIBE command whose body names every channel the client is to be on, with the
 * parameters of the channels, so leaving a channel is sending the set without it. Once the
 * gateway has taken it, the settings (ClientSettings.pushChannels: channel -> "true") hold the
 * new set. The request runs on a thread of its own.
 */
public class SubscriptionClient {

	private static final String TAG = "SubscriptionClient";

	private final AppInfo appInfo;

	public SubscriptionClient(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	/** Puts the client on channels (subscribe) or takes it off them; pageName is the form's page. */
	public void updateSubscription(List<ChannelSubscription> channels, boolean subscribe, String pageName) {
		final Map settings = AppConfig.getSettings().pushChannels;
		final List<String> set = subscribedAfter(settings, channels, subscribe);
		final String body = buildBody(set, paramsOf(channels));
		final List<ChannelSubscription> changed = new ArrayList<ChannelSubscription>(channels);
		final boolean on = subscribe;
		Log.i(TAG, (subscribe ? "subscribe " : "unsubscribe ") + set + " from " + pageName);
		new Thread() {
			@Override
			public void run() {
				if (send(body)) {
					synchronized (settings) {
						for (int i = 0; i < changed.size(); i++) {
							settings.put(changed.get(i).channel, on ? "true" : "false");
						}
					}
					AppConfig.getInstance().save();
				}
			}
		}.start();
	}

	/** The channels the client is on once channels are added (subscribe) or taken off. */
	static List<String> subscribedAfter(Map settings, List<ChannelSubscription> channels, boolean subscribe) {
		List<String> set = new ArrayList<String>();
		Iterator it = settings.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if ("true".equals(entry.getValue())) {
				set.add((String) entry.getKey());
			}
		}
		for (int i = 0; i < channels.size(); i++) {
			String channel = channels.get(i).channel;
			if (subscribe && !set.contains(channel)) {
				set.add(channel);
			} else if (!subscribe) {
				set.remove(channel);
			}
		}
		return set;
	}

	// the parameters sent: those of the first channel that has any
	private static List paramsOf(List<ChannelSubscription> channels) {
		for (int i = 0; i < channels.size(); i++) {
			if (channels.get(i).params != null && channels.get(i).params.size() > 0) {
				return channels.get(i).params;
			}
		}
		return new ArrayList();
	}

	/**
	 * The SUBSCRIBE body: &lt;subscribe&gt;&lt;channels&gt;&lt;channel&gt;id&lt;/channel&gt;...
	 * &lt;/channels&gt;&lt;params&gt;&lt;param key=".." value=".."/&gt;...&lt;/params&gt;&lt;/subscribe&gt;,
	 * one param for each name of each parameter map.
	 */
	static String buildBody(List<String> channels, List params) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<subscribe><channels>");
		for (int i = 0; i < channels.size(); i++) {
			xml.append("<channel>").append(TextUtils.htmlEncode(channels.get(i))).append("</channel>");
		}
		xml.append("</channels><params>");
		for (int i = 0; i < params.size(); i++) {
			Iterator it = ((Map) params.get(i)).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				xml.append("<param key=\"").append(TextUtils.htmlEncode(String.valueOf(entry.getKey())))
						.append("\" value=\"").append(TextUtils.htmlEncode(String.valueOf(entry.getValue())))
						.append("\"/>");
			}
		}
		return xml.append("</params></subscribe>").toString();
	}

	// posts the body to the gateway's background address; true when it answered 200 with no fault
	private boolean send(String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(gatewayUrl()).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("cmd", "SUBSCRIBE");
			conn.setRequestProperty("appid", appInfo.appId);
			conn.setRequestProperty("os", "android");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != 200) {
				return false;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				data.write(buf, 0, n);
			}
			in.close();
			StringBuffer none = new StringBuffer();
			return !ViewUtils.isHtmlFault(new String(data.toByteArray(), "UTF-8"), new StringBuffer("-1"), none,
					none, none);
		} catch (Exception e) {
			Log.e(TAG, "subscribe failed: " + e.getMessage());
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// the background address the server gave (kept in the preferences), else the gateway's own
	private static String gatewayUrl() {
		Context ctx = AppContext.getContext();
		String url = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).getString("pushBCSUrl", "");
		return url.length() > 0 ? url : AppConfig.getInstance().getBcsUrl();
	}
}
