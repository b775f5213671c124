package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.app.data.AppDatabase;

/**
 * The database of an app of any open page stack (JSUtil.getAppDb), with JSDbValue's functions.
 * Without a database of its own it takes the one JSUtil.getAppDb found (JSUtil.tempDataBase).
 */
public class JSDateBaseValue extends JSDbValue {

	private static final long serialVersionUID = 4113526418871206327L;

	public JSDateBaseValue(JSWindowValue glob, Object database) {
		// Anything that is not an AppDatabase, null included, falls back to JSUtil.tempDataBase as
		// it is at construction.
		super(glob, database instanceof AppDatabase ? (AppDatabase) database : JSUtil.tempDataBase);
	}

	@Override
	public String getClassName() {
		return "JSDateBaseValue";
	}
}
