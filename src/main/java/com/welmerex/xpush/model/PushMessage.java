package com.welmerex.xpush.model;

/**
 * A push message kept on the client (PushFiles): its record id, the id the push service gave it,
 * the app and channel it came for, its title and page, when it came ("yyyy-MM-dd HH:mm:ss"),
 * and the flags "true"/"false" of having attachments and "1"/"0" of having been read. A message
 * the push service announces has its id, app, channel and title, the url of its page and
 * whether it is kept ("false": shown once).
 */
public class PushMessage {

	public int recordId;
	public String pushIdentifier;
	public String appId;
	public String channel;
	public String title;
	public String content;
	public String receiveDate;
	/**
	 * Flags are strings, not booleans: hasAttachment "true"/"false", isRead "1"/"0"; compare as
	 * text.
	 */
	public String hasAttachment;
	public String isRead;
	public String extra;
	public String url;
	/**
	 * Only an exact "false" from the list sets this to "false"; everything else becomes "true".
	 */
	public String keep;
}
