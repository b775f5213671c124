package com.welmerex.gaea.client.common;

import java.util.ArrayList;

/**
 * An ordered list of name/value pairs: the values a form collects from its fields
 * (HtmlElement.handleGesture), and the headers or parameters of a request. A name may occur more
 * than once (several checked boxes of one group); lookups by name take the first pair and match
 * the name exactly.
 */
public class GestureEvent {

	/**
	 * These are parallel lists: every change touches both, so index i always names one pair.
	 */
	private final ArrayList<String> keys = new ArrayList<String>();
	private final ArrayList<String> values = new ArrayList<String>();

	/** Adds a pair at the end, even when the name is already there. */
	public void put(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	/** Replaces the value of the first pair named key, or adds the pair when there is none. */
	public void setValue(String key, String value) {
		// Matching uses equals, so later pairs of the same name keep their values.
		int i = keys.indexOf(key);
		if (i >= 0) {
			values.set(i, value);
		} else {
			put(key, value);
		}
	}

	/** The value of the first pair named key; "" when there is none. */
	public String get(String key) {
		int i = keys.indexOf(key);
		// A missing name and an empty value both read as "".
		return i >= 0 ? values.get(i) : "";
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int index) {
		return keys.get(index);
	}

	public String getValue(int index) {
		return values.get(index);
	}

	// the names a request body's writer (ConnectManager) reads the pairs by
	public String key(int index) {
		return getKey(index);
	}

	public String value(int index) {
		return getValue(index);
	}

	/**
	 * The pairs after index move down by one.
	 */
	public void remove(int index) {
		keys.remove(index);
		values.remove(index);
	}
}
