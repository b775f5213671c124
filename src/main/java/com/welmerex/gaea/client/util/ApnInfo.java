package com.welmerex.gaea.client.util;

/** An access point of the device's APN list: its row id and name. */
public class ApnInfo {

	/**
	 * The row's _ID, as text.
	 */
	public String id;
	public String name;
}
