package com.welmerex.gaea.client.core.message;

/**
 * The data of an online download's reply, handed to the listener of the download.
 */
public class CallbackMessage extends Request {

	public byte[] data;

	public CallbackMessage() {
		// Message type 150. data stays null until the sender fills it.
		super(150);
	}
}
