package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.message.Request;

/**
 * A value edited outside an element comes back to it; changed is false when it stayed the same.
 */
public class ValueChangeEvent extends Request {

	/**
	 * When false, value holds nothing new.
	 */
	public boolean changed;
	public String value;

	public ValueChangeEvent() {
		super(227);
	}
}
