package com.welmerex.xpush.storage.file;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.data.PendingRequest;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.xpush.manager.PushManager;
import com.welmerex.xpush.model.DirectPushMessage;
import com.welmerex.xpush.model.PushMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The push messages kept under the client's root: their records in data/db/xpush.db3 (table
 * push for the messages fetched from the gateway, directpush for those the host app passed on),
 * the files of a message in data/newpushfile/&lt;record id&gt;/, and the gateway cookie of the
 * background connection. Queries take the "where ..." clause scripts build (JSUtil).
 */
public class PushFiles {

	// the columns of a push record, in the order getPushInfo gives them
	private static final String[] PUSH_COLUMNS = { "recordid", "content", "appid", "title", "pushidentifier",
			"channel", "receivedate", "keep", "isreaded", "extra", "cookie", "notificationid", "msgid", "pushid",
			"attachment" };

	private final Context context;
	private SQLiteDatabase db;

	public PushFiles(Context context) {
		this.context = context;
	}

	/** The text of a file of a message (UTF-8); an exception when it cannot be read. */
	public static String readText(String path) throws FileNotFoundException {
		String text = FileUtils.readText(path, null);
		if (text == null) {
			throw new FileNotFoundException(path);
		}
		return text;
	}

	/**
	 * Opened once and kept, under the object's lock so two threads never open two handles. The
	 * tables are made on that first open, so a new root gets them with no separate set-up step.
	 */
	private synchronized SQLiteDatabase db() {
		if (db == null) {
			// The root path must be loaded before it is used, or the concatenation below would
			// give a path starting with "null".
			if (AppConfig.getRootPath() == null) {
				AppConfig.getInstance().loadConfig(context, 0, false);
			}
			File file = new File(AppConfig.getRootPath() + "data/db/xpush.db3");
			// SQLite creates the file but not missing directories, so data/db must exist first.
			file.getParentFile().mkdirs();
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
			StringBuilder sql = new StringBuilder("create table if not exists push (recordid integer primary key autoincrement");
			// Starts at 1 because recordid, PUSH_COLUMNS[0], is the autoincrement key declared
			// above. Every other column is text, so flags are kept as strings such as "true" or
			// "0".
			for (int i = 1; i < PUSH_COLUMNS.length; i++) {
				sql.append(", ").append(PUSH_COLUMNS[i]).append(" text");
			}
			db.execSQL(sql.append(")").toString());
			db.execSQL("create table if not exists directpush (recordid integer primary key autoincrement,"
					+ " pushid text, type text, content text, receivedate text)");
		}
		return db;
	}

	private static String now() {
		// A new formatter each call, since SimpleDateFormat cannot be shared between threads.
		// Locale.US keeps the digits ASCII, so receivedate strings sort in time order.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * Keeps a message fetched from the gateway, unread. The channel and the keep flag not given
	 * are those of the message's PendingRequest (PushManager.pendingRequests), and the attachment
	 * flag not given is whether the page lists files (a fileset). The record id, or -1 when it
	 * could not be written.
	 */
	public int saveMessage(String appId, String content, String title, String cookie, String pushIdentifier,
			long notificationId, String msgId, String extra, String pushId, String channel, String keep,
			String attachment) {
		// The pending request's notification id is text, and the column stores the same text, so
		// hasNotification matches it.
		PendingRequest pending = findPending(String.valueOf(notificationId));
		// A channel or keep the caller gives wins; only a null or empty one is taken from the
		// pending request.
		if (pending != null && (channel == null || channel.length() == 0)) {
			channel = pending.channelId;
		}
		if (pending != null && (keep == null || keep.length() == 0)) {
			keep = pending.keep;
		}
		ContentValues values = new ContentValues();
		values.put("appid", appId);
		values.put("content", content);
		values.put("title", title);
		values.put("cookie", cookie);
		values.put("pushidentifier", pushIdentifier);
		values.put("notificationid", String.valueOf(notificationId));
		values.put("msgid", msgId);
		values.put("extra", extra);
		values.put("pushid", pushId);
		values.put("channel", channel);
		// With neither the caller nor a pending request giving one, keep is "true".
		values.put("keep", keep == null || keep.length() == 0 ? "true" : keep);
		// For example, content holding "<fileset" gives "true", and null content gives "false".
		values.put("attachment", attachment == null || attachment.length() == 0
				? String.valueOf(content != null && content.indexOf("<fileset") >= 0) : attachment);
		values.put("receivedate", now());
		values.put("isreaded", "0");
		// SQLiteDatabase.insert returns -1 on failure; otherwise the long row id is narrowed to
		// int.
		return (int) db().insert("push", null, values);
	}

	private static PendingRequest findPending(String notificationId) {
		// The shared list is locked while it is scanned, so other threads cannot change it
		// mid-loop. The first match wins.
		synchronized (PushManager.pendingRequests) {
			for (int i = 0; i < PushManager.pendingRequests.size(); i++) {
				PendingRequest pending = (PendingRequest) PushManager.pendingRequests.get(i);
				// Called on the argument, so a pending request with a null id is simply no match.
				if (notificationId.equals(pending.notificationId)) {
					return pending;
				}
			}
		}
		return null;
	}

	/** Whether a message with this notification id is kept. */
	public boolean hasNotification(String notificationId) {
		Cursor c = db().rawQuery("select count(*) from push where notificationid=?", new String[] { notificationId });
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	public ArrayList<PushMessage> getPushList(String where) {
		ArrayList<PushMessage> list = new ArrayList<PushMessage>();
		// where is put into the SQL as given: "" for every record, or a "where ..." clause. An
		// autoincrement id only grows, so the newest come first.
		Cursor c = db().rawQuery("select recordid, pushidentifier, appid, channel, title, content, receivedate,"
				+ " attachment, isreaded, extra from push " + where + " order by recordid desc", null);
		try {
			while (c.moveToNext()) {
				PushMessage m = new PushMessage();
				// The indexes follow the select list above; the two must change together.
				m.recordId = c.getInt(0);
				m.pushIdentifier = c.getString(1);
				m.appId = c.getString(2);
				m.channel = c.getString(3);
				m.title = c.getString(4);
				m.content = c.getString(5);
				m.receiveDate = c.getString(6);
				m.hasAttachment = c.getString(7);
				m.isRead = c.getString(8);
				m.extra = c.getString(9);
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public int countPushes(String where) {
		Cursor c = db().rawQuery("select count(*) from push " + where, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** The columns of a record (PUSH_COLUMNS' order), or null when there is none. */
	public String[] getPushInfo(int recordId) {
		// A query on the key gives at most one row.
		Cursor c = db().query("push", PUSH_COLUMNS, "recordid=?", new String[] { String.valueOf(recordId) }, null,
				null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			String[] row = new String[PUSH_COLUMNS.length];
			for (int i = 0; i < row.length; i++) {
				// The cursor gives the columns in the order asked, so row[i] is PUSH_COLUMNS[i],
				// with recordid read as text.
				row[i] = c.getString(i);
			}
			return row;
		} finally {
			c.close();
		}
	}

	public void markRead(String pushIdentifier) {
		ContentValues values = new ContentValues();
		values.put("isreaded", "1");
		// Marks every record with this identifier; nothing happens when there is none.
		db().update("push", values, "pushidentifier=?", new String[] { pushIdentifier });
	}

	/** Deletes the messages with this push identifier and their files; false when there was none. */
	public boolean deletePush(String pushIdentifier) {
		return delete("pushidentifier=?", new String[] { pushIdentifier }) > 0;
	}

	/** Deletes the messages of an app and their files. */
	public void removeApp(String appId) {
		delete("appid=?", new String[] { appId });
	}

	/** Deletes every message and its files: 0, or -1 when the store could not be changed. */
	public int deleteAll() {
		try {
			// A null where clause deletes every row. Only runtime exceptions, such as
			// SQLException, become -1.
			delete(null, null);
			return 0;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private int delete(String where, String[] args) {
		// The directories go first because their names are the record ids, which are lost once the
		// rows are deleted.
		Cursor c = db().query("push", new String[] { "recordid" }, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				// A message's files are under data/newpushfile/<record id>.
				FileUtils.deleteDirectory(AppConfig.getRootPath() + "data/newpushfile/" + c.getInt(0));
			}
		} finally {
			c.close();
		}
		// The number of rows deleted, which deletePush turns into its result.
		return db().delete("push", where, args);
	}

	/** Keeps a message the host app passed on; its record id, or -1. */
	public int saveDirectPush(String pushId, String type, String content) {
		ContentValues values = new ContentValues();
		values.put("pushid", pushId);
		values.put("type", type);
		values.put("content", content);
		values.put("receivedate", now());
		return (int) db().insert("directpush", null, values);
	}

	public ArrayList<DirectPushMessage> getDirectPushInfos(String where) {
		ArrayList<DirectPushMessage> list = new ArrayList<DirectPushMessage>();
		Cursor c = db().rawQuery("select recordid, pushid, type, content, receivedate from directpush " + where
				+ " order by recordid desc", null);
		try {
			while (c.moveToNext()) {
				DirectPushMessage m = new DirectPushMessage();
				m.recordId = c.getInt(0);
				m.pushId = c.getString(1);
				m.type = c.getString(2);
				m.content = c.getString(3);
				m.receiveDate = c.getString(4);
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	// ---- the gateway cookie of the background connection and when it was kept (ms, as text)

	private SharedPreferences prefs() {
		return context.getSharedPreferences("xpush", Context.MODE_PRIVATE);
	}

	public String getCookie() {
		// "" when no cookie was ever saved.
		return prefs().getString("cookie", "");
	}

	public String getCookieTime() {
		// "0" when never saved, so parsing it gives 0 ms.
		return prefs().getString("cookietime", "0");
	}

	public void saveCookie(String cookie, long time) {
		// Both keys are in one edit, so they change together. apply writes to disk later.
		prefs().edit().putString("cookie", cookie).putString("cookietime", String.valueOf(time)).apply();
	}
}
