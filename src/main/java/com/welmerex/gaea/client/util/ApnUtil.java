package com.welmerex.gaea.client.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Carriers;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

/**
 * The access points (APNs) of the telephony provider: those of the SIM's operator, and the
 * preferred one, which selectApn changes.
 */
public class ApnUtil {

	/**
	 * The single row of the preferred APN. getApnTypes and getSelectedApnId read it, and selectApn
	 * updates it.
	 */
	private static final Uri PREFERRED = Uri.withAppendedPath(Carriers.CONTENT_URI, "preferapn");

	/** The types ("default,mms" ...) of the preferred APN; "" when there is none. */
	public static String getApnTypes(Context ctx) {
		String types = preferred(ctx, Carriers.TYPE);
		return types != null ? types : "";
	}

	/** The id of the preferred APN; -1 when there is none. */
	public static long getSelectedApnId(Context ctx) {
		String id = preferred(ctx, Carriers._ID);
		// An id that is not a number makes parseLong throw.
		return id != null ? Long.parseLong(id) : -1;
	}

	/** The APNs of the SIM's operator (all of them when the operator is unknown). */
	public static ArrayList<ApnInfo> getApnList(Context ctx) {
		ArrayList<ApnInfo> list = new ArrayList<ApnInfo>();
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String numeric = tm != null ? tm.getSimOperator() : null;
		// The SIM operator code (MCC+MNC) is matched against the NUMERIC column. When there is no
		// code, every APN is listed.
		boolean all = numeric == null || numeric.length() == 0;
		Cursor c = ctx.getContentResolver().query(Carriers.CONTENT_URI, new String[] { Carriers._ID, Carriers.NAME },
				all ? null : Carriers.NUMERIC + "=?", all ? null : new String[] { numeric }, null);
		if (c != null) {
			while (c.moveToNext()) {
				ApnInfo apn = new ApnInfo();
				apn.id = c.getString(0);
				apn.name = c.getString(1);
				list.add(apn);
			}
			c.close();
		}
		return list;
	}

	/** Makes the APN of that id the preferred one. */
	public static void selectApn(int id, Context ctx) {
		ContentValues values = new ContentValues();
		// "apn_id" is the column the preferred-APN row takes. The number of rows updated is not
		// checked.
		values.put("apn_id", id);
		ctx.getContentResolver().update(PREFERRED, values, null, null);
	}

	private static String preferred(Context ctx, String column) {
		Cursor c = ctx.getContentResolver().query(PREFERRED, new String[] { column }, null, null, null);
		if (c == null) {
			return null;
		}
		// Only the first row is read. The cursor is closed whether or not there was a row.
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}
}
