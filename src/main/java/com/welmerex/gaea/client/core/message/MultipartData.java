package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.common.GestureEvent;

/**
 * The fields of a multipart upload to the gateway: plain fields, and file fields as pairs
 * "<name>.filename" -> file name and "<name>.data" -> path of the file to send.
 */
public class MultipartData {

	/**
	 * Both sets start empty, so an upload with no fields has two empty sets rather than nulls.
	 */
	public GestureEvent textFields = new GestureEvent();
	public GestureEvent fileFields = new GestureEvent();
}
