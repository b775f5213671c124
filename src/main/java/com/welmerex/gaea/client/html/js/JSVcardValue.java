/*
 * Holds one contact for scripts: scalar fields with plain getters and setters, a groupInfo object,
 * and two lists of typed entries. The lists are public, so Java code can fill them directly.
 * Scripts receive them as arrays built by RhinoHelper.newArray and replace them whole through the
 * setters, which keep only entries of the right class.
 */
package com.welmerex.gaea.client.html.js;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * A contact of the address book as scripts see it (JSUtil's Vcard functions): its fields, all its
 * phone numbers and e-mail addresses by kind (phones, emails), and its group (groupInfo).
 */
public class JSVcardValue extends ScriptableObject {

	private static final long serialVersionUID = 8862174435097431520L;

	/**
	 * A setter clears and refills this same list instead of replacing it, so any Java code holding
	 * the reference sees the change.
	 */
	public ArrayList<JSVcardPhoneInfoValue> phones = new ArrayList<JSVcardPhoneInfoValue>();
	public ArrayList<JSVcardEmailInfoValue> emails = new ArrayList<JSVcardEmailInfoValue>();

	/**
	 * All eight start as null and are stored exactly as given, with no trimming or checks.
	 */
	private String id, name, phone, mobile, email, birthday, company, address;
	private JSVcardGroupInfoValue groupInfo;

	public JSVcardValue() {
	}

	/**
	 * Takes the window and the arguments but ignores both, leaving every field null and both lists
	 * empty.
	 */
	public JSVcardValue(JSWindowValue glob, Object[] args) {
	}

	@Override
	public String getClassName() {
		return "JSVcardValue";
	}

	public String jsGet_id() {
		return id;
	}

	public void jsSet_id(String id) {
		this.id = id;
	}

	public String jsGet_name() {
		return name;
	}

	public void jsSet_name(String name) {
		this.name = name;
	}

	public String jsGet_phone() {
		return phone;
	}

	public void jsSet_phone(String phone) {
		this.phone = phone;
	}

	public String jsGet_mobile() {
		return mobile;
	}

	public void jsSet_mobile(String mobile) {
		this.mobile = mobile;
	}

	public String jsGet_email() {
		return email;
	}

	public void jsSet_email(String email) {
		this.email = email;
	}

	public String jsGet_birthday() {
		return birthday;
	}

	public void jsSet_birthday(String birthday) {
		this.birthday = birthday;
	}

	public String jsGet_company() {
		return company;
	}

	public void jsSet_company(String company) {
		this.company = company;
	}

	public String jsGet_address() {
		return address;
	}

	public void jsSet_address(String address) {
		this.address = address;
	}

	public JSVcardGroupInfoValue jsGet_groupInfo() {
		return groupInfo;
	}

	public void jsSet_groupInfo(JSVcardGroupInfoValue groupInfo) {
		this.groupInfo = groupInfo;
	}

	public NativeArray jsGet_phones() {
		return RhinoHelper.newArray(phones);
	}

	/** The phone numbers, from an array of JSVcardPhoneInfoValue. */
	public void jsSet_phones(NativeArray list) {
		// Clearing first means an empty array leaves the contact with no phones.
		phones.clear();
		// Items of any other class are skipped silently; [phoneA, "x", emailB] leaves phones
		// holding only phoneA.
		for (Object item : list) {
			if (item instanceof JSVcardPhoneInfoValue) {
				phones.add((JSVcardPhoneInfoValue) item);
			}
		}
	}

	public NativeArray jsGet_emails() {
		return RhinoHelper.newArray(emails);
	}

	/** The e-mail addresses, from an array of JSVcardEmailInfoValue. */
	public void jsSet_emails(NativeArray list) {
		emails.clear();
		// Same filtering as jsSet_phones, so a JSVcardPhoneInfoValue in the array is dropped here.
		for (Object item : list) {
			if (item instanceof JSVcardEmailInfoValue) {
				emails.add((JSVcardEmailInfoValue) item);
			}
		}
	}
}
