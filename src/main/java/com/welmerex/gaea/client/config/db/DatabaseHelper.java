package com.welmerex.gaea.client.config.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * A SQLite database file run by SQL text: statements through execSql, queries through query,
 * whose rows come back as text with the column names first.
 */
public class DatabaseHelper {
	private static final String TAG = "DatabaseHelper";

	private final SQLiteDatabase db;

	/** Opens the database file at path, made with its folders when missing. */
	public DatabaseHelper(String path) {
		// openOrCreateDatabase fails when the folders are missing. mkdirs does nothing when they
		// already exist.
		new File(path).getParentFile().mkdirs();
		db = SQLiteDatabase.openOrCreateDatabase(path, null);
	}

	/** Runs one statement; false when it fails (bad SQL, a table that is already there). */
	public synchronized boolean execSql(String sql) {
		try {
			db.execSQL(sql);
			return true;
		} catch (SQLException e) {
			Log.e(TAG, "execSql: " + e.getMessage());
			return false;
		}
	}

	/** Row 0: the column names; then one row per record. Null when the query fails. */
	public synchronized ArrayList<String[]> query(String sql) {
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			ArrayList<String[]> rows = new ArrayList<String[]>();
			// Column names are added even when no row matches, so an empty result has size 1, not
			// 0.
			rows.add(c.getColumnNames());
			while (c.moveToNext()) {
				String[] row = new String[c.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					// getString gives null for a NULL column.
					row[i] = c.getString(i);
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			Log.e(TAG, "query: " + e.getMessage());
			return null;
		} finally {
			// The cursor is closed on failure as well as on success.
			if (c != null) {
				c.close();
			}
		}
	}
}
