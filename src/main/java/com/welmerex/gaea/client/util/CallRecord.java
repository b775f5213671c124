package com.welmerex.gaea.client.util;

/**
 * A call of the device's call log: the other party, the start and end (milliseconds since
 * 1970) and the kind (CallLog.Calls.TYPE: 1 incoming, 2 outgoing, 3 missed ...).
 */
public class CallRecord {

	public String phoneNumber;
	public String name;
	public long startTime;
	/**
	 * The start time plus the call's duration.
	 */
	public long endTime;
	public int callType;
}
