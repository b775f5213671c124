package com.welmerex.gaea.client.core.message;

/**
 * Asks the data module (module 1) for the content of the file at url (command type 27); when it
 * is in, the content view of the same page loads again. It carries what a DownloadMessage does.
 */
public class FetchFileMessage extends DownloadMessage {

	public FetchFileMessage() {
		// Uses DownloadMessage's package-private constructor to get message type 79 instead of 47.
		super(79);
	}
}
