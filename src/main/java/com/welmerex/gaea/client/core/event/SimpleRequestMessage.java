package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.core.message.Request;

/**
 * A gateway command for the network module (module 3) that needs nothing but its params and an
 * optional raw body: the queues copy it into a request as they copy a CommandMessage
 * (ConnectManager.addSimpleRequest).
 */
public class SimpleRequestMessage extends Request {

	public String appId;
	// the command type, as CommandMessage.type
	public int type;
	public int requestId;
	public GestureEvent params = new GestureEvent();
	/**
	 * Optional raw body, sent besides params.
	 */
	public byte[] data;
	/**
	 * The JSON parameters of a JsonRequestMessage, which the queue copies.
	 */
	public Object payload;
	// requests of one group are queued together (mode 2)
	public String groupKey = "";
	// key of the download record of a transfer
	public String key;
	public String localPath;
	public boolean silent;
	public int flags;
	public int connectType;
	// Values the queues only carry along.
	public Object cacheMode;
	public Object extraData;

	public SimpleRequestMessage() {
		super(140);
	}

	/**
	 * For subclasses such as JsonRequestMessage that pick their own message type.
	 */
	protected SimpleRequestMessage(int messageType) {
		super(messageType);
	}
}
