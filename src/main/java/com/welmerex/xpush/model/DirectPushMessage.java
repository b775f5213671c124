package com.welmerex.xpush.model;

/**
 * A message the host app passed straight to the client (ExMobiEngine.pushNotify with an id and
 * a type: "Notify", "App" or "appinstall"), kept with its record id; its notification has the
 * push id as its id.
 */
public class DirectPushMessage {

	public int recordId;
	/**
	 * Kept as a String; the notification id is derived from it.
	 */
	public String pushId;
	public String type;
	public String content;
	public String receiveDate;
}
