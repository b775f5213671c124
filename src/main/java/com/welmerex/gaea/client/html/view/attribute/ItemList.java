/*
 * Ordered list of per-item state wrappers, each holding one JSON object. Lookups go by index, by
 * sortKey (findById), or by the decimal string of the JSON's hashCode (findByHash), the same key
 * form used for per-item link maps. The index getters return null past the end instead of
 * throwing.
 */
package com.welmerex.gaea.client.html.view.attribute;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class ItemList {

	private ArrayList items = new ArrayList();

	public ItemList() {
	}

	/**
	 * Returns the first item whose sortKey equals id, or null; id must not be null.
	 */
	public ListItemState findById(String id) {

		ListItemState result = null;
		for (Iterator i = items.iterator(); i.hasNext();) {
			ListItemState w = (ListItemState) i.next();
			if (id.equals(w.sortKey)) {
				result = w;
				break;
			}
		}

		return result;
	}

	public void clear() {
		items.clear();
	}

	public void removeAt(int index) {
		if (index < items.size()) {
			items.remove(index);
		}
	}

	public void add(JSONObject item) {
		ListItemState state = new ListItemState();
		state.params = item;
		items.add(state);
	}

	/**
	 * An index past the end, or a negative one, falls back to appending.
	 */
	public void insert(JSONObject item, int index) {
		ListItemState state = new ListItemState();
		state.params = item;

		try {
			items.add(index, state);
		} catch (IndexOutOfBoundsException e) {
			items.add(state);
		}
	}

	public boolean remove(ListItemState item) {
		return items.remove(item);
	}

	public int size() {
		return items.size();
	}

	public ListItemState findByHash(String hash) {

		ListItemState result = null;
		for (Iterator i = items.iterator(); i.hasNext();) {
			ListItemState w = (ListItemState) i.next();
			if (hash.equals(w.params.hashCode() + "")) {
				result = w;
				break;
			}
		}

		return result;
	}

	public JSONObject getJson(int index) {
		return (index >= items.size()) ? null
				: ((ListItemState) items.get(index)).params;
	}

	public ListItemState getItem(int index) {
		return (index >= items.size()) ? null
				: (ListItemState) items.get(index);
	}

	public ArrayList getItems() {
		return items;
	}

	/**
	 * The list cannot be used after this, since every method would hit the null list.
	 */
	public void destroy() {
		items.clear();
		items = null;
	}
}
