package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.activity.MapMarkInfo;

import org.mozilla.javascript.ScriptableObject;

/**
 * A point of a Baidu map as its locations list shows it to scripts, read only: id, name, position,
 * address, city and group (the line or polygon it belongs to).
 */
public class JSGmapInfo extends ScriptableObject {

	private static final long serialVersionUID = 6305846153521707719L;

	/**
	 * Empty info until setGmapInfo; there are no setters, so scripts only read it.
	 */
	private MapMarkInfo info = new MapMarkInfo();

	@Override
	public String getClassName() {
		return "JSGmapInfo";
	}

	public void setGmapInfo(MapMarkInfo info) {
		// Keeps the given instance, so later changes to it show through the getters.
		this.info = info;
	}

	public String jsGet_id() {
		return info.markId;
	}

	public String jsGet_name() {
		return info.name;
	}

	public double jsGet_latitude() {
		return info.latitude;
	}

	public double jsGet_longitude() {
		return info.longitude;
	}

	public String jsGet_address() {
		return info.address;
	}

	public String jsGet_city() {
		return info.city;
	}

	public String jsGet_group() {
		return info.group;
	}
}
