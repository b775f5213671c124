package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.message.Request;

/**
 * Tells the views to stop their timers of the given kill level (sent when the activity's
 * configuration changes).
 */
public class MessageEvent extends Request {

	/**
	 * Both fields are final, so one event can go to every view without any of them changing it for
	 * the next.
	 */
	public final int code;
	public final KillLevel killLevel;

	public MessageEvent(int code, KillLevel killLevel) {
		super(222);
		this.code = code;
		this.killLevel = killLevel;
	}
}
