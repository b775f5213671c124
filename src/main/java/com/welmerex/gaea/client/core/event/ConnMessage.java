package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.message.Request;

/**
 * A change of a queued network request, for the network module (module 3), which hands it to
 * every queue (ConnectManager.handleMessage): type 17 the request has ended, 9 its content is
 * not supported, 18 pause it (it is asked for again as a download), 19 and 20 it stopped,
 * 23 and 10 its connection broke. requestId is the queue's id of the request, requestType its
 * command type.
 */
public class ConnMessage extends Request {

	public int type;
	/**
	 * An id from the network module's single sequence, so it names one request across all the
	 * queues that check it.
	 */
	public int requestId;
	public int requestType;

	public ConnMessage(int type, int requestId) {
		super(139);
		this.type = type;
		this.requestId = requestId;
	}
}
