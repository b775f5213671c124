package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.app.data.AppDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptableObject;

/**
 * An app's database as scripts use it (JSUtil.getDB): SQL statements and queries, the values
 * passed as ? parameters in an array.
 */
public class JSDbValue extends ScriptableObject {

	private static final long serialVersionUID = -5403417896627093471L;

	JSWindowValue glob_;
	/**
	 * May be null; then exec gives false and query null.
	 */
	private final AppDatabase database;

	public JSDbValue(JSWindowValue glob, AppDatabase database) {
		this.glob_ = glob;
		this.database = database;
	}

	@Override
	public String getClassName() {
		return "JSDbValue";
	}

	// boolean exec(string sql, [Array params])
	public boolean jsFunction_exec(Object[] args) {
		String sql = JSUtil.getParamString(args, 0);
		// Missing parameters pass null, and the statement runs without any.
		NativeArray params = JSUtil.getParamArray(args, 1);
		// False when there is no database or no SQL, otherwise the database's answer.
		return database != null && sql != null && database.exec(sql, params != null ? params.toArray() : null);
	}

	// Array query(string sql, [Array params]): one object per row, its columns as properties;
	// null when the query fails
	public Object jsFunction_query(Object[] args) {
		String sql = JSUtil.getParamString(args, 0);
		ArrayList<LinkedHashMap<String, Object>> rows = database == null || sql == null ? null
				: database.query(sql, JSUtil.toStringArray(args, 1));
		if (rows == null) {
			return null;
		}
		// An empty result gives an empty array; null comes only from failure or no SQL or
		// database.
		Object[] items = new Object[rows.size()];
		for (int i = 0; i < items.length; i++) {
			NativeObject row = new NativeObject();
			for (Map.Entry<String, Object> column : rows.get(i).entrySet()) {
				// Columns keep the result's order (LinkedHashMap) and their values as the database
				// gave them.
				row.put(column.getKey(), row, column.getValue());
			}
			items[i] = row;
		}
		return new NativeArray(items);
	}
}
