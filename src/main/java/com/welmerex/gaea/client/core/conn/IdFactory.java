package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.appmanager.RequestInfo;
import com.welmerex.gaea.client.core.a.RemoveEventsRequest;
import com.welmerex.gaea.client.core.event.CancelParams;
import com.welmerex.gaea.client.core.event.ConnMessage;
import com.welmerex.gaea.client.core.event.JsonRequestMessage;
import com.welmerex.gaea.client.core.event.SimpleRequestMessage;
import com.welmerex.gaea.client.core.event.SubmitRequestMessage;
import com.welmerex.gaea.client.core.message.CommandMessage;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.core.message.FormRequestMessage;
import com.welmerex.gaea.client.core.message.Request;

import java.util.ArrayList;

/**
 * Module 3, the network module. It hands out the ids of queued requests (one sequence for every
 * queue), puts the requests it is sent into the connection queues and lets each queue start its
 * next request:
 * - commands a page makes for a URL of its own (ready: direct ajax, download and form submit,
 *   resource loads) go to ConnectManager2;
 * - file transfers (command types 9 download, 15 document, 16, 18 online download, 26 upload,
 *   27 file content) and JSON requests (online downloads, DownloadTask) go to
 *   HttpConnectionManager (mode 1), which keeps the download records;
 * - every other command, simple requests, form submits (7) and multipart submits (24) go to the
 *   main queue (mode 3).
 * A cancel and a connection event go to every queue there is; a page that goes away
 * (RemoveEventsRequest) drops its direct requests that have not started.
 */
public class IdFactory extends EventTarget {

	private int lastId;
	// the queues made so far, by mode (1 and 3)
	private final ConnectManager[] queues = new ConnectManager[4];
	private ConnectManager2 direct;

	/**
	 * Synchronized so two callers never get the same id; the first id is 1.
	 */
	public synchronized int next() {
		return ++lastId;
	}

	public int nextId() {
		return next();
	}

	@Override
	public short getModuleId() {
		return 3;
	}

	@Override
	public synchronized boolean handleEvent(Request msg, Context ctx) {
		if (msg instanceof CommandMessage) {
			CommandMessage command = (CommandMessage) msg;
			if (command.ready) {
				// a form submit's request is made from its fields
				if (command.type == 106) {
					direct().enqueueFormSubmit(command);
				} else {
					direct().enqueueRequest(command);
				}
				// direct() above has just set the field, so it is not null here.
				direct.sendRequests(ctx);
				return true;
			}
			int type = command.type;
			boolean transfer = type == 9 || type == 15 || type == 16 || type == 18 || type == 26 || type == 27;
			ConnectManager queue = queue(transfer ? 1 : 3);
			queue.addStandardRequest(command);
			queue.processQueue(ctx);
			return true;
		}
		if (msg instanceof FormRequestMessage) {
			queue(3).addFormRequest(msg);
			queue(3).processQueue(ctx);
			return true;
		}
		if (msg instanceof SubmitRequestMessage) {
			queue(3).addSubmitRequest(msg);
			queue(3).processQueue(ctx);
			return true;
		}
		if (msg instanceof JsonRequestMessage) {
			queue(1).addJsonRequest(msg);
			queue(1).processQueue(ctx);
			return true;
		}
		if (msg instanceof SimpleRequestMessage) {
			queue(3).addSimpleRequest(msg);
			queue(3).processQueue(ctx);
			return true;
		}
		if (msg instanceof CancelParams) {
			// finishRequests is called before found is tested, so every queue sees the cancel even
			// after an earlier one found the request.
			boolean found = direct != null && direct.cancelRequests(msg, ctx);
			// Modes start at 1; only slots 1 and 3 are ever filled, and empty slots are skipped.
			for (int mode = 1; mode < queues.length; mode++) {
				if (queues[mode] != null && queues[mode].finishRequests(msg, ctx)) {
					found = true;
				}
			}
			// A cancel may free a queue, so each one gets the chance to start its next request.
			startAll(ctx);
			return found;
		}
		if (msg instanceof ConnMessage) {
			for (int mode = 1; mode < queues.length; mode++) {
				if (queues[mode] != null) {
					queues[mode].handleMessage((ConnMessage) msg, ctx);
				}
			}
			// A connection event may end or stop a request, so the queues are started again
			// afterwards.
			startAll(ctx);
			return true;
		}
		if (msg instanceof RemoveEventsRequest) {
			dropRequestsOf((RemoveEventsRequest) msg);
			return true;
		}
		return false;
	}

	private ConnectManager queue(int mode) {
		if (queues[mode] == null) {
			// Mode 1 is always the shared HttpConnectionManager instance, which keeps the download
			// records; any other mode gets a queue of its own.
			queues[mode] = mode == 1 ? HttpConnectionManager.getInstance() : new ConnectManager(mode);
		}
		return queues[mode];
	}

	private ConnectManager2 direct() {
		if (direct == null) {
			// in mode 3 ConnectManager2 hands the replies of its requests on itself (dispatchRequest)
			direct = ConnectManager2.getInstance(3);
		}
		return direct;
	}

	/** After a request ended, each queue starts its next one. */
	private void startAll(Context ctx) {
		for (int mode = 1; mode < queues.length; mode++) {
			if (queues[mode] != null) {
				queues[mode].processQueue(ctx);
			}
		}
		if (direct != null) {
			direct.sendRequests(ctx);
		}
	}

	/** The page of target is going away: its direct requests that have not started are dropped. */
	private void dropRequestsOf(RemoveEventsRequest remove) {
		// With nothing queued yet or no element to match, there is nothing to drop.
		if (direct == null || remove.target == null) {
			return;
		}
		ArrayList dropped = new ArrayList();
		// A request with a progressTask has started and is left alone; the others match by the
		// element or by its page.
		for (int i = 0; i < direct.requestQueue.size(); i++) {
			RequestInfo info = (RequestInfo) direct.requestQueue.get(i);
			if (info.progressTask == null && (info.element == remove.target || info.page == remove.target.getPage())) {
				// Marked cancelled as well as removed from the queue.
				info.setCancelled(true);
				dropped.add(info);
			}
		}
		// Removed after the walk, so the indices stay valid while it runs.
		synchronized (direct.lock) {
			direct.requestQueue.removeAll(dropped);
		}
	}
}
