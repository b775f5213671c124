package com.welmerex.gaea.client.util;

/** A contact group of the address book; isSystem for the groups the system keeps. */
public class VcardGroup {

	public String id;
	public String name;
	/**
	 * True when the provider row has a SYSTEM_ID.
	 */
	public boolean isSystem;
}
