package com.welmerex.xpush.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.welmerex.gaea.client.appmanager.BackgroundConnectManager;
import com.welmerex.gaea.client.appmanager.RequestHeaders;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.core.data.PendingRequest;
import com.welmerex.gaea.client.core.message.CommandMessage;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.xpush.manager.PushManager;
import com.welmerex.xpush.model.PushMessage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Fetches the push messages, on a thread of its own: asks the push service (PushManager.pushPnsUrl,
 * which GETPUSHPARAMS gives) for the messages waiting for this client, and has the background
 * connection fetch the page of each one that is neither kept nor being fetched from the gateway
 * (URLREQ), which keeps it and announces it (BackgroundConnectManager.processOpenUrlRsp2).
 * Without a network the fetch is put off by RETRY_MS; PushManager.delayedMessages holds the
 * fetch put off.
 */
public class PushHandler extends Handler {

	private static final String TAG = "PushHandler";
	private static final int GET_PUSHLIST = 1;
	// the state of a message's PendingRequest while its page is fetched (5 once it is kept)
	private static final int STATE_SENT = 1;
	/**
	 * 6000 ms, so a fetch without a network is tried again 6 s later.
	 */
	static final long RETRY_MS = 6000;
	// a message whose fetch got no reply in this time is fetched again
	private static final long PENDING_TIMEOUT_MS = 60 * 1000;

	public PushHandler(Looper looper) {
		super(looper);
	}

	/** Fetches the messages waiting, now, or RETRY_MS later when there is no network. */
	public void requestPushList() {
		Context ctx = PushManager.context;
		// Without a context the network is not checked and the fetch is queued at once.
		if (ctx != null && !NetworkUtil.isNetworkAvailable(ctx)) {
			// Records when the put-off fetch is due: asked at 1,000,000 ms, it holds 1,006,000.
			PushManager.delayedMessages.add(Long.valueOf(System.currentTimeMillis() + RETRY_MS));
			sendEmptyMessageDelayed(GET_PUSHLIST, RETRY_MS);
		} else {
			sendEmptyMessage(GET_PUSHLIST);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == GET_PUSHLIST) {
			// One fetch covers every request queued so far: the due times are cleared and any
			// other waiting GET_PUSHLIST is dropped, so a burst of requests makes one fetch.
			PushManager.delayedMessages.clear();
			removeMessages(GET_PUSHLIST);
			fetchPushList(PushManager.context);
		}
	}

	/** The fetch itself, on the calling thread. */
	public void fetchPushList(Context ctx) {
		BackgroundConnectManager connection = new BackgroundConnectManager();
		// Without a push address it first asks the gateway for the push parameters, then reads the
		// address again, as that call may have set it.
		if (PushManager.pushPnsUrl == null || PushManager.pushPnsUrl.length() == 0) {
			connection.queryPushParams(ctx);
		}
		String url = PushManager.pushPnsUrl;
		if (url == null || url.length() == 0) {
			Log.i(TAG, "no push service address");
			return;
		}
		String reply = get(url);
		if (reply == null) {
			return;
		}
		List<PushMessage> messages = XpushParser.parsePushList(reply);
		long now = System.currentTimeMillis();
		for (int i = 0; i < messages.size(); i++) {
			PushMessage message = messages.get(i);
			String id = message.pushIdentifier;
			// Skips a message already stored or one whose fetch is under a minute old; a stale
			// fetch is dropped there and the message is sent again.
			if (PushManager.messageStore.hasNotification(id) || isBeingFetched(id, now)) {
				continue;
			}
			PendingRequest pending = new PendingRequest();
			pending.notificationId = id;
			pending.appId = message.appId;
			pending.pushUrl = message.url;
			pending.channelId = message.channel;
			pending.keep = message.keep;
			pending.state = STATE_SENT;
			pending.updateTime = now;
			// Recorded before sending, so a list fetched again in the meantime does not send the
			// same message twice.
			PushManager.pendingRequests.add(pending);
			CommandMessage request = new CommandMessage(message.appId, 6);
			request.headerParams = new GestureEvent();
			request.headerParams.put("appid", message.appId);
			request.bodyParams = new GestureEvent();
			request.bodyParams.put("url", message.url);
			request.bodyParams.put("charset", "UTF-8");
			request.requestId = ViewUtils.newRequestId();
			request.pushIdentifier = id;
			// parseLong cannot fail: parsePushList keeps only ids of 1 to 18 digits with no
			// leading zero, all below Long.MAX_VALUE (19 digits).
			connection.sendMessage(request, ctx, message.title, null, id, Long.parseLong(id), id, "");
		}
	}

	// whether a fetch of the message is under way; one that timed out is dropped to be sent again
	private static boolean isBeingFetched(String notificationId, long now) {
		// Iterating the synchronized list needs its lock; removing a stale entry happens under it
		// too.
		synchronized (PushManager.pendingRequests) {
			Iterator it = PushManager.pendingRequests.iterator();
			while (it.hasNext()) {
				PendingRequest pending = (PendingRequest) it.next();
				if (notificationId.equals(pending.notificationId)) {
					// Sent at 0 and now 59,999 ms: still under way; at 60,000 it is dropped and
					// sent again.
					if (now - pending.updateTime < PENDING_TIMEOUT_MS) {
						return true;
					}
					// The loop goes on after a removal, so every stale entry for the id is
					// dropped.
					it.remove();
				}
			}
		}
		return false;
	}

	// the push service's answer, with the client's identity headers; null when it failed
	private static String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 s to connect and 45 s to read; a stalled server holds only the push thread.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(45000);
			Iterator it = RequestHeaders.getHeaders().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry header = (Map.Entry) it.next();
				conn.setRequestProperty((String) header.getKey(), (String) header.getValue());
			}
			// Set after the shared headers, so it replaces any "os" among them.
			conn.setRequestProperty("os", "android");
			// Any status but 200, 204 included, counts as a failure.
			if (conn.getResponseCode() != 200) {
				Log.i(TAG, "push list: status " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read gives -1 at the end; with a non-empty buffer a blocking read does not return 0.
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				data.write(buf, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the server declares.
			return new String(data.toByteArray(), "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "push list failed: " + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
