package com.welmerex.gaea.client.util;

/**
 * A contact of the device's address book as VcardManager reads and writes it: the phone numbers
 * and e-mail addresses by kind, and the group the contact is in (groupSystem "true" or "false").
 */
public class Vcard {

	public String id;
	public String name;

	/**
	 * Each phone and e-mail field holds one value of its provider TYPE; when a contact has two of
	 * the same type, the one read last stays.
	 */
	public String phone;
	public String mobile;
	public String workPhone;
	public String workFax;
	public String homeFax;
	public String pager;
	public String otherPhone;
	public String customPhone;

	public String email;
	public String workEmail;
	public String otherEmail;
	public String customEmail;

	public String address;
	public String birthday;
	public String company;

	public String groupId;
	public String groupName;
	public String groupSystem;
}
