package com.welmerex.gaea.client.core.message;

/**
 * Asks the window module (module 0) to start a timer: timerId fires after delay milliseconds,
 * once or, with repeat, again every delay.
 */
public class TimerMessage extends Request {

	public int timerId;
	/**
	 * In milliseconds. With repeat set, the same delay is also the period between firings.
	 */
	public int delay;
	public boolean repeat;

	public TimerMessage() {
		super(134);
	}
}
