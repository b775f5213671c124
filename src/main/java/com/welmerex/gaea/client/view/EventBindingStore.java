/*
 * Keeps EventBinding rows in one SQLite table with no key. getInstance opens the file once and
 * opens it again when the handle was closed. Every public method is synchronized on the instance.
 * select and values share one column order, pagename, name, elementid, value, valuetype, which
 * query reads back by index 0 to 4.
 */
package com.welmerex.gaea.client.view;

import java.io.File;
import java.util.ArrayList;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.common.AppConfig;

/**
 * The event bindings of all pages, kept in the database data/sys/eventbinding.db3 under the client
 * root, one row per page, event name and element. An element id of null in a query or a delete
 * stands for every element of the page and name.
 */
public class EventBindingStore {

	private static final String TABLE = "eventbinding";

	private static EventBindingStore instance;

	private SQLiteDatabase db;

	public static synchronized EventBindingStore getInstance() {
		// A closed database is replaced by a new store on the same file, so callers get an open
		// handle.
		if (instance == null || !instance.db.isOpen())
			instance = new EventBindingStore(AppConfig.getDataDir() + "data/sys/eventbinding.db3");
		return instance;
	}

	EventBindingStore(String path) {
		// Creates data/sys under the data dir on first use, because openOrCreateDatabase needs the
		// folder to exist.
		new File(path).getParentFile().mkdirs();
		db = SQLiteDatabase.openOrCreateDatabase(path, null);
		// IF NOT EXISTS keeps earlier rows when the file is reopened. With no key, inserting the
		// same page, name and element twice leaves two rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (pagename TEXT, name TEXT, elementid TEXT, value TEXT, valuetype TEXT)");
	}

	public synchronized boolean contains(String pageName, String name, String elementId) {
		Cursor c = select(pageName, name, elementId);
		try {
			// True when at least one row matches; the cursor is closed either way.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public synchronized ArrayList query(String pageName, String name, String elementId) {
		ArrayList list = new ArrayList();
		Cursor c = select(pageName, name, elementId);
		try {
			while (c.moveToNext()) {
				EventBinding b = new EventBinding();
				// The indexes follow the column order of the SELECT in select.
				b.pageName = c.getString(0);
				b.name = c.getString(1);
				b.elementId = c.getString(2);
				b.value = c.getString(3);
				b.valueType = c.getString(4);
				list.add(b);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public synchronized boolean insert(EventBinding b) {
		// SQLiteDatabase.insert returns -1 on failure, which gives false here.
		return db.insert(TABLE, null, values(b)) != -1;
	}

	/** Sets the value of the binding of b's page, name and element. */
	public synchronized boolean update(EventBinding b) {
		// Rewrites all five columns, the three matched ones with their same values; the result is
		// false when no row matched.
		return db.update(TABLE, values(b), "pagename=? AND name=? AND elementid=?",
				new String[] { b.pageName, b.name, b.elementId }) > 0;
	}

	public synchronized boolean delete(EventBinding b) {
		// A null element id removes every binding of the page and name; the result is false when
		// nothing was removed.
		if (b.elementId == null)
			return db.delete(TABLE, "pagename=? AND name=?", new String[] { b.pageName, b.name }) > 0;
		return db.delete(TABLE, "pagename=? AND name=? AND elementid=?",
				new String[] { b.pageName, b.name, b.elementId }) > 0;
	}

	private Cursor select(String pageName, String name, String elementId) {
		String columns = "SELECT pagename, name, elementid, value, valuetype FROM " + TABLE;
		// The names are bound as arguments, not joined into the SQL text.
		if (elementId == null)
			return db.rawQuery(columns + " WHERE pagename=? AND name=?", new String[] { pageName, name });
		return db.rawQuery(columns + " WHERE pagename=? AND name=? AND elementid=?",
				new String[] { pageName, name, elementId });
	}

	private static ContentValues values(EventBinding b) {
		ContentValues v = new ContentValues();
		v.put("pagename", b.pageName);
		v.put("name", b.name);
		v.put("elementid", b.elementId);
		v.put("value", b.value);
		v.put("valuetype", b.valueType);
		return v;
	}
}
