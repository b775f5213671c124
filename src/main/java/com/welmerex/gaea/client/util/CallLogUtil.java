/*
 * Reads the device's call log through the app context's content resolver into CallRecord objects,
 * newest first, keeping only one call type unless that type is 0.
 */
package com.welmerex.gaea.client.util;

import android.database.Cursor;
import android.provider.CallLog.Calls;

import com.welmerex.gaea.client.base.AppContext;

import java.util.ArrayList;

/** The device's call log (the CallLog provider). */
public class CallLogUtil {

	/** The calls of a kind (CallLog.Calls.TYPE; 0 for all), the latest first. */
	public static ArrayList<CallRecord> getCallRecords(int type) {
		ArrayList<CallRecord> records = new ArrayList<CallRecord>();
		Cursor c = AppContext.getContext().getContentResolver().query(Calls.CONTENT_URI,
				new String[] { Calls.NUMBER, Calls.CACHED_NAME, Calls.DATE, Calls.DURATION, Calls.TYPE },
				type == 0 ? null : Calls.TYPE + "=?", type == 0 ? null : new String[] { String.valueOf(type) },
				Calls.DATE + " DESC");
		// A null cursor yields an empty list.
		if (c != null) {
			while (c.moveToNext()) {
				CallRecord r = new CallRecord();
				r.phoneNumber = c.getString(0);
				r.name = c.getString(1);
				r.startTime = c.getLong(2);
				// The duration column is in seconds, so it is turned into milliseconds before it
				// is added to the start; a start of 1000 with a duration of 5 gives an end of
				// 6000.
				r.endTime = r.startTime + c.getLong(3) * 1000;
				r.callType = c.getInt(4);
				records.add(r);
			}
			c.close();
		}
		return records;
	}
}
