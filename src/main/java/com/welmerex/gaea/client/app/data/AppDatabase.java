package com.welmerex.gaea.client.app.data;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The SQLite database of a light app, data/db/<appId>.db3 under the client root (SrvManager
 * deletes the file with the app). The app's PageStack opens it; its scripts run their SQL on it
 * through JSDbValue and JSDateBaseValue, with the values as parameters.
 */
public class AppDatabase {

	private static final String TAG = "AppDatabase";

	public String appId;
	private SQLiteDatabase db;

	/**
	 * Opens data/db/name for the app appId, made (with its folder) when missing and create is
	 * set; false when it cannot be opened. The platform's SQLite has no users or passwords: the
	 * callers pass empty ones.
	 */
	public synchronized boolean open(String name, boolean create, String user, String password, String appId) {
		// appId is updated even when an already open database is kept, so log lines name the
		// latest caller.
		this.appId = appId;
		// A second open keeps the open database; name and create are then ignored.
		if (db != null && db.isOpen()) {
			return true;
		}
		String path = AppConfig.getRootPath() + "data/db/" + name;
		// Without create, a missing file is refused here before SQLite is asked.
		if (!create && !new File(path).exists()) {
			return false;
		}
		try {
			// Opened read-write either way; CREATE_IF_NECESSARY is added only when create is set.
			db = SQLiteDatabase.openDatabase(FileUtils.getFile(path).getPath(), null,
					SQLiteDatabase.OPEN_READWRITE | (create ? SQLiteDatabase.CREATE_IF_NECESSARY : 0));
			return true;
		} catch (SQLException e) {
			Log.e(TAG, "open " + path + ": " + e.getMessage());
			return false;
		}
	}

	public synchronized void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/** Runs a statement with its ? parameters; false when it fails or the database is not open. */
	public synchronized boolean exec(String sql, Object[] args) {
		if (db == null) {
			return false;
		}
		try {
			// SQLiteDatabase.execSQL with bind arguments rejects a null array, hence the empty
			// one.
			db.execSQL(sql, args != null ? args : new Object[0]);
			return true;
		} catch (SQLException e) {
			Log.e(TAG, appId + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * The rows of a query with its ? parameters, each as column name -> value (Long, Double,
	 * String, byte[] or null); null when it fails or the database is not open.
	 */
	public synchronized ArrayList<LinkedHashMap<String, Object>> query(String sql, String[] args) {
		if (db == null) {
			return null;
		}
		Cursor c = null;
		try {
			c = db.rawQuery(sql, args);
			ArrayList<LinkedHashMap<String, Object>> rows = new ArrayList<LinkedHashMap<String, Object>>();
			String[] names = c.getColumnNames();
			while (c.moveToNext()) {
				// LinkedHashMap keeps the columns in query order. When a column name repeats, the
				// last value wins.
				LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 0; i < names.length; i++) {
					// Each value keeps its SQLite storage class; text, and any other type, is read
					// with getString.
					switch (c.getType(i)) {
					case Cursor.FIELD_TYPE_NULL: row.put(names[i], null); break;
					case Cursor.FIELD_TYPE_INTEGER: row.put(names[i], c.getLong(i)); break;
					case Cursor.FIELD_TYPE_FLOAT: row.put(names[i], c.getDouble(i)); break;
					case Cursor.FIELD_TYPE_BLOB: row.put(names[i], c.getBlob(i)); break;
					default: row.put(names[i], c.getString(i)); break;
					}
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			Log.e(TAG, appId + ": " + e.getMessage());
			return null;
		} finally {
			// The cursor is closed whether the query succeeds, fails, or throws something other
			// than SQLException.
			if (c != null) {
				c.close();
			}
		}
	}
}
