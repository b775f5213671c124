package com.welmerex.gaea.client.core.message;

/**
 * A status reply of the server for the data module (module 1): messageType 529 is the answer to
 * an uploaded error log, whose local file goes once the server took it (statusCode 200).
 */
public class StatusMessage extends Request {

	/**
	 * This is separate from getType(), which is 83. messageType names what the server replied to;
	 * 529 is the answer to an error-log upload.
	 */
	public int messageType;
	public int statusCode;
	public byte[] data;

	public StatusMessage() {
		super(83);
	}
}
