package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.core.message.Request;

/**
 * A multipart form submit (command type 24) for the network module (module 3): the data module
 * moves the headers (with "formsubmitid" and "appid"), the plain fields (formParams) and the file
 * fields (fileEntries) of a form request into it when multipart is enabled and no "Range" header
 * is set.
 */
public class SubmitRequestMessage extends Request {

	/**
	 * Includes "formsubmitid" and "appid".
	 */
	public GestureEvent headers;
	/**
	 * Plain fields, kept apart from the file fields in fileEntries.
	 */
	public GestureEvent formParams;
	public GestureEvent fileEntries;
	public int flags;
	// Values that no first-commit code fills or reads: the queued request only carries them.
	public Object responseListener;
	public Object submitCallback;
	public Object formOwner;
	public Object optionNine;

	public SubmitRequestMessage() {
		// Type 136. The data module makes it when multipart is enabled and no "Range" header is
		// set.
		super(136);
	}
}
