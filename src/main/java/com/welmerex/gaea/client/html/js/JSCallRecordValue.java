package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * A call of the call log: the number and name of the other party, start and end (milliseconds
 * since 1970) and the kind (callType: 1 incoming, 2 outgoing, 3 missed ...).
 */
public class JSCallRecordValue extends ScriptableObject {

	private static final long serialVersionUID = -3290514420577806718L;

	/**
	 * Null and 0 until a setter runs.
	 */
	private String phoneNumber;
	private String name;
	private long startTime;
	private long endTime;
	private int callType;

	@Override
	public String getClassName() {
		return "JSCallRecordValue";
	}

	/**
	 * Each jsGet_/jsSet_ pair is one property scripts can read and write.
	 */
	public String jsGet_phoneNumber() {
		return phoneNumber;
	}

	public void jsSet_phoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String jsGet_name() {
		return name;
	}

	public void jsSet_name(String name) {
		this.name = name;
	}

	public long jsGet_startTime() {
		return startTime;
	}

	/**
	 * Rhino converts the script's number to a long here.
	 */
	public void jsSet_startTime(long startTime) {
		this.startTime = startTime;
	}

	public long jsGet_endTime() {
		return endTime;
	}

	public void jsSet_endTime(long endTime) {
		this.endTime = endTime;
	}

	public int jsGet_callType() {
		return callType;
	}

	public void jsSet_callType(int callType) {
		this.callType = callType;
	}
}
