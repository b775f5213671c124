package com.welmerex.gaea.client.core.message;

/**
 * Asks the window module (module 0) to show a notice of the given kind; the data module sends
 * kind 26 when a status reply is 500 or 412.
 */
public class NoticeMessage extends Request {

	public int noticeType;

	public NoticeMessage() {
		// Message type 133. noticeType carries the notice kind, such as 26.
		super(133);
	}
}
