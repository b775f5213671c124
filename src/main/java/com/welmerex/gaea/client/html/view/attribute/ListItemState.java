/*
 * Plain data holder for one list row: display flags, a key/value pair, its bounds and vertical
 * offset, and JSON parameters, read and written directly by the list view.
 */
package com.welmerex.gaea.client.html.view.attribute;

import com.welmerex.gaea.client.common.Rect2;

import org.json.JSONObject;

public class ListItemState {
	public String label;
	public boolean clicked;
	public boolean expanded;
	public boolean enabled;
	public boolean loaded = false;
	public String key = "";
	public String value = "";
	public Rect2 bounds = new Rect2();
	public String sortKey = "";
	public JSONObject params;
	public String tag;
	public int offsetY;
	public boolean exportable;
}
