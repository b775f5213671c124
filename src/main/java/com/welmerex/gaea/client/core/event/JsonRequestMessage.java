package com.welmerex.gaea.client.core.event;

/**
 * A gateway command whose parameters are a JSON object (payload, with at least "cmd"), queued in
 * the transfer queue (HttpConnectionManager, command type 18, the online download): the queue
 * copies the payload, and the request sends its values as headers.
 */
public class JsonRequestMessage extends SimpleRequestMessage {

	public JsonRequestMessage() {
		super(141);
		// Both constructors set command type 18, so every subclass is queued as an online download
		// whatever message type it passes.
		type = 18;
	}

	/**
	 * For subclasses with their own message type that still travel as command type 18.
	 */
	protected JsonRequestMessage(int messageType) {
		super(messageType);
		type = 18;
	}
}
