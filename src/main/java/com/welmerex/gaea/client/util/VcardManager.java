/*
 * Reads and writes the device's address book through ContentResolver calls on the Data,
 * RawContacts and Groups tables. Every contact read goes through query, which walks Data rows
 * sorted by raw contact id and folds the rows of one id into one Vcard. The lookups by name and by
 * group then filter that full list in memory. Writes insert a raw contact and then one Data row
 * per non-empty field (writeData, insert). Group membership is itself a Data row, so an update
 * deletes the other row kinds and keeps it. The resolver comes from the given Context, or from
 * AppContext when that is null.
 */
package com.welmerex.gaea.client.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.welmerex.gaea.client.base.AppContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * The device's address book (the ContactsContract provider) as scripts use it. A Vcard is a raw
 * contact (its id is the raw contact id) and its fields are its data rows. The kinds of phone
 * numbers and e-mail addresses are the provider's own TYPE numbers, which the scripts use too
 * (phone: 0 custom, 1 home, 2 mobile, 3 work, 4 work fax, 5 home fax, 6 pager, 7 other; e-mail:
 * 0 custom, 1 home, 2 work, 3 other). A group is named by its id or by its title.
 */
public class VcardManager {

	/**
	 * query reads these by index: 0 raw contact id, 1 mime type, 2 value, 3 type; reordering them
	 * breaks every read.
	 */
	private static final String[] DATA_COLUMNS = { Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2 };

	// ---- contacts

	public static ArrayList<Vcard> getAllVcards(Context ctx) {
		return query(resolver(ctx), null, null);
	}

	public static Vcard getVcardById(String id) {
		// Only the rows of that one raw contact are picked, so the list holds at most one Vcard.
		ArrayList<Vcard> found = query(resolver(null), Data.RAW_CONTACT_ID + "=?", new String[] { id });
		return found.isEmpty() ? null : found.get(0);
	}

	/** The first contact named exactly name, or null. */
	public static Vcard getVcardByName(String name) {
		for (Vcard v : getAllVcards(null)) {
			if (name.equals(v.name)) {
				return v;
			}
		}
		return null;
	}

	/** The contacts whose name contains name. */
	public static ArrayList<Vcard> getVcardsByName(String name) {
		ArrayList<Vcard> found = new ArrayList<Vcard>();
		for (Vcard v : getAllVcards(null)) {
			// contains is case-sensitive, and an empty name matches every contact that has a name.
			if (v.name != null && v.name.contains(name)) {
				found.add(v);
			}
		}
		return found;
	}

	/** The members of a group (by id or title). */
	public static ArrayList<Vcard> getVcardsByGroup(Context ctx, String group) {
		ContentResolver cr = resolver(ctx);
		HashSet<String> members = new HashSet<String>();
		// findGroup gives -1 for an empty or unknown group; no membership row has that id, so the
		// result is an empty list.
		Cursor c = cr.query(Data.CONTENT_URI, new String[] { Data.RAW_CONTACT_ID },
				Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?",
				new String[] { GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(findGroup(group)) }, null);
		if (c != null) {
			while (c.moveToNext()) {
				members.add(c.getString(0));
			}
			c.close();
		}
		ArrayList<Vcard> found = new ArrayList<Vcard>();
		// members holds ids read as strings from the Data rows, the same text form query gives
		// Vcard.id, so contains compares like with like.
		for (Vcard v : query(cr, null, null)) {
			if (members.contains(v.id)) {
				found.add(v);
			}
		}
		return found;
	}

	/** Adds the contact, in group (id or title) when there is one; its id, "" when it failed. */
	public static String addNewVcard(Vcard v, String group) {
		ContentResolver cr = resolver(null);
		ContentValues values = new ContentValues();
		// Null account type and name make a raw contact that belongs to no account.
		values.putNull(RawContacts.ACCOUNT_TYPE);
		values.putNull(RawContacts.ACCOUNT_NAME);
		Uri uri = cr.insert(RawContacts.CONTENT_URI, values);
		if (uri == null) {
			return "";
		}
		// parseId takes the number at the end of the returned uri, the new raw contact id.
		long id = ContentUris.parseId(uri);
		writeData(cr, id, v);
		// The group is looked up after the fields are written; an unknown group leaves the contact
		// added but in no group, and its id is still returned.
		long groupId = findGroup(group);
		if (groupId >= 0) {
			addVcardToGroup(id, (int) groupId);
		}
		return String.valueOf(id);
	}

	public static boolean addVcard(Vcard v, String group) {
		// addNewVcard returns "" only when the raw contact could not be inserted.
		return addNewVcard(v, group).length() > 0;
	}

	public static String saveVcard(Vcard v) {
		return addNewVcard(v, null);
	}

	public static boolean insertVcard(Vcard v) {
		return addNewVcard(v, null).length() > 0;
	}

	/** Replaces the fields of contact id by v's (its groups stay); the id. */
	public static String updateVcard(Vcard v, int id) {
		ContentResolver cr = resolver(null);
		// The <> condition keeps the group membership rows and deletes every field row, so a field
		// left empty in v is gone afterwards.
		cr.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "<>?",
				new String[] { String.valueOf(id), GroupMembership.CONTENT_ITEM_TYPE });
		writeData(cr, id, v);
		return String.valueOf(id);
	}

	/** Removes the contacts named name. */
	public static boolean removeVcard(String name) {
		boolean removed = false;
		for (Vcard v : getAllVcards(null)) {
			if (name.equals(v.name)) {
				// |= keeps true once any delete has succeeded, and every other contact of the same
				// name is still removed.
				removed |= removeNewVcard(v.id);
			}
		}
		return removed;
	}

	/** Removes the contact of that id. */
	public static boolean removeNewVcard(String id) {
		return resolver(null).delete(RawContacts.CONTENT_URI, RawContacts._ID + "=?", new String[] { id }) > 0;
	}

	// ---- groups

	public static ArrayList<VcardGroup> getGroups(Context ctx) {
		ArrayList<VcardGroup> groups = new ArrayList<VcardGroup>();
		Cursor c = resolver(ctx).query(Groups.CONTENT_URI, new String[] { Groups._ID, Groups.TITLE, Groups.SYSTEM_ID },
				Groups.DELETED + "=0", null, null);
		if (c != null) {
			while (c.moveToNext()) {
				VcardGroup g = new VcardGroup();
				g.id = c.getString(0);
				g.name = c.getString(1);
				// A group that has a SYSTEM_ID counts as a system group.
				g.isSystem = c.getString(2) != null;
				groups.add(g);
			}
			c.close();
		}
		return groups;
	}

	/** Adds a group of that title; its id, -1 when it failed. */
	public static int addGroup(String name) {
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, name);
		Uri uri = resolver(null).insert(Groups.CONTENT_URI, values);
		return uri == null ? -1 : (int) ContentUris.parseId(uri);
	}

	public static boolean removeGroupByName(String name) {
		// Removes every group with that title, not only the first.
		return resolver(null).delete(Groups.CONTENT_URI, Groups.TITLE + "=?", new String[] { name }) > 0;
	}

	public static boolean removeGroupById(String id) {
		return resolver(null).delete(Groups.CONTENT_URI, Groups._ID + "=?", new String[] { id }) > 0;
	}

	public static boolean setGroupName(long id, String name) {
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, name);
		return resolver(null).update(Groups.CONTENT_URI, values, Groups._ID + "=?",
				new String[] { String.valueOf(id) }) > 0;
	}

	public static boolean addVcardToGroup(long vcardId, int groupId) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, vcardId);
		values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
		values.put(GroupMembership.GROUP_ROW_ID, groupId);
		return resolver(null).insert(Data.CONTENT_URI, values) != null;
	}

	public static boolean removeVcardFromGroup(int vcardId, int groupId) {
		return resolver(null).delete(Data.CONTENT_URI,
				Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?",
				new String[] { String.valueOf(vcardId), GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId) }) > 0;
	}

	// ---- rows

	private static ContentResolver resolver(Context ctx) {
		// With a null ctx, AppContext must already hold a context.
		return (ctx != null ? ctx : AppContext.getContext()).getContentResolver();
	}

	// the id of the group whose id or title is group; -1 for none
	private static long findGroup(String group) {
		if (group != null && group.length() > 0) {
			for (VcardGroup g : getGroups(null)) {
				// Ids are compared before titles, and the first group in getGroups order wins; a
				// title that looks like another group's id matches that group.
				if (group.equals(g.id) || group.equals(g.name)) {
					return Long.parseLong(g.id);
				}
			}
		}
		return -1;
	}

	// the contacts whose data rows the selection picks, in the order of their ids
	private static ArrayList<Vcard> query(ContentResolver cr, String selection, String[] args) {
		LinkedHashMap<String, Vcard> cards = new LinkedHashMap<String, Vcard>();
		LinkedHashMap<String, VcardGroup> groups = new LinkedHashMap<String, VcardGroup>();
		// Sorting by raw contact id, together with the LinkedHashMap, keeps the Vcards in id
		// order.
		Cursor c = cr.query(Data.CONTENT_URI, DATA_COLUMNS, selection, args, Data.RAW_CONTACT_ID);
		if (c == null) {
			return new ArrayList<Vcard>();
		}
		while (c.moveToNext()) {
			Vcard v = cards.get(c.getString(0));
			if (v == null) {
				v = new Vcard();
				v.id = c.getString(0);
				cards.put(v.id, v);
			}
			String mime = c.getString(1);
			String value = c.getString(2);
			// Rows without a numeric DATA2, such as name rows, give -1; only the phone, e-mail and
			// event branches use the type.
			int type = ViewUtils.parseIntOr(c.getString(3), -1);
			// A later row of the same kind overwrites an earlier one; with two mobile numbers, the
			// one read last is kept.
			if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
				v.name = value;
			} else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
				setPhone(v, type, value);
			} else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
				setEmail(v, type, value);
			} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
				v.address = value;
			} else if (Event.CONTENT_ITEM_TYPE.equals(mime) && type == Event.TYPE_BIRTHDAY) {
				v.birthday = value;
			} else if (Organization.CONTENT_ITEM_TYPE.equals(mime)) {
				v.company = value;
			} else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mime)) {
				// The groups are loaded at most once per query call, and only when a membership
				// row appears. A contact in several groups keeps the group read last.
				if (groups.isEmpty()) {
					for (VcardGroup g : getGroups(null)) {
						groups.put(g.id, g);
					}
				}
				VcardGroup g = groups.get(value);
				v.groupId = value;
				// A group id that getGroups does not list gives the name "" and groupSystem
				// "false".
				v.groupName = g != null ? g.name : "";
				v.groupSystem = String.valueOf(g != null && g.isSystem);
			}
		}
		c.close();
		return new ArrayList<Vcard>(cards.values());
	}

	private static void setPhone(Vcard v, int type, String value) {
		// Types not listed here, including the -1 of a missing type, are dropped.
		switch (type) {
		case Phone.TYPE_HOME: v.phone = value; break;
		case Phone.TYPE_MOBILE: v.mobile = value; break;
		case Phone.TYPE_WORK: v.workPhone = value; break;
		case Phone.TYPE_FAX_WORK: v.workFax = value; break;
		case Phone.TYPE_FAX_HOME: v.homeFax = value; break;
		case Phone.TYPE_PAGER: v.pager = value; break;
		case Phone.TYPE_OTHER: v.otherPhone = value; break;
		case Phone.TYPE_CUSTOM: v.customPhone = value; break;
		}
	}

	private static void setEmail(Vcard v, int type, String value) {
		switch (type) {
		case Email.TYPE_HOME: v.email = value; break;
		case Email.TYPE_WORK: v.workEmail = value; break;
		case Email.TYPE_OTHER: v.otherEmail = value; break;
		case Email.TYPE_CUSTOM: v.customEmail = value; break;
		}
	}

	// the data rows of v's fields (the non-empty ones) for raw contact id
	private static void writeData(ContentResolver cr, long id, Vcard v) {
		insert(cr, id, StructuredName.CONTENT_ITEM_TYPE, v.name, -1);
		// The array index is the TYPE written: 0 custom, 1 home, 2 mobile, 3 work, 4 work fax, 5
		// home fax, 6 pager, 7 other, the same numbers setPhone reads back. Reordering the array
		// changes the stored kinds.
		String[] phones = { v.customPhone, v.phone, v.mobile, v.workPhone, v.workFax, v.homeFax, v.pager, v.otherPhone };
		for (int type = 0; type < phones.length; type++) {
			insert(cr, id, Phone.CONTENT_ITEM_TYPE, phones[type], type);
		}
		// The index is the e-mail TYPE: 0 custom, 1 home, 2 work, 3 other, matching setEmail.
		String[] emails = { v.customEmail, v.email, v.workEmail, v.otherEmail };
		for (int type = 0; type < emails.length; type++) {
			insert(cr, id, Email.CONTENT_ITEM_TYPE, emails[type], type);
		}
		// The whole address goes into DATA1 as one home address.
		insert(cr, id, StructuredPostal.CONTENT_ITEM_TYPE, v.address, StructuredPostal.TYPE_HOME);
		insert(cr, id, Event.CONTENT_ITEM_TYPE, v.birthday, Event.TYPE_BIRTHDAY);
		insert(cr, id, Organization.CONTENT_ITEM_TYPE, v.company, Organization.TYPE_WORK);
	}

	private static void insert(ContentResolver cr, long id, String mime, String value, int type) {
		// Null or empty fields write no row, so reading the contact back leaves them null.
		if (value == null || value.length() == 0) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, id);
		values.put(Data.MIMETYPE, mime);
		values.put(Data.DATA1, value);
		// A negative type leaves DATA2 unset; the name row is written this way.
		if (type >= 0) {
			values.put(Data.DATA2, type);
		}
		cr.insert(Data.CONTENT_URI, values);
	}
}
