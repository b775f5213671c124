package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.activity.MapMarkInfo;

import org.mozilla.javascript.ScriptableObject;

/**
 * A mark of a Baidu map as scripts see and make it: the point's id, name, position, address, city,
 * icon, phone and POI name and address. The map's addMark, addMarks, updateMark, addLine and
 * addPolygon take these; getSelectedMark and the searches give them.
 */
public class JSMapMark extends ScriptableObject {

	private static final long serialVersionUID = -4113658231417208375L;

	/**
	 * A fresh empty info; scripts fill it through the setters.
	 */
	private MapMarkInfo info = new MapMarkInfo();

	public JSMapMark() {
	}

	/** A mark a page's script makes (new JSMapMark()), with no position until it sets one. */
	public JSMapMark(JSWindowValue glob, Object[] args) {
	}

	@Override
	public String getClassName() {
		return "JSMapMark";
	}

	public MapMarkInfo getGmapInfo() {
		// The same instance the setters change, not a copy.
		return info;
	}

	public void setMarkInfo(MapMarkInfo info) {
		// Setters after this write into the given instance.
		this.info = info;
	}

	public String jsGet_id() {
		return info.markId;
	}

	public void jsSet_id(String id) {
		info.markId = id;
	}

	public String jsGet_name() {
		return info.name;
	}

	public void jsSet_name(String name) {
		info.name = name;
	}

	public double jsGet_latitude() {
		return info.latitude;
	}

	public void jsSet_latitude(double latitude) {
		info.latitude = latitude;
	}

	public double jsGet_longitude() {
		return info.longitude;
	}

	public void jsSet_longitude(double longitude) {
		info.longitude = longitude;
	}

	public String jsGet_address() {
		return info.address;
	}

	public void jsSet_address(String address) {
		info.address = address;
	}

	public String jsGet_city() {
		return info.city;
	}

	public void jsSet_city(String city) {
		info.city = city;
	}

	public String jsGet_icon() {
		return info.icon;
	}

	public void jsSet_icon(String icon) {
		info.icon = icon;
	}

	public String jsGet_phone() {
		return info.phone;
	}

	public void jsSet_phone(String phone) {
		info.phone = phone;
	}

	/**
	 * Scripts use the lower-case names poiname and poiaddress.
	 */
	public String jsGet_poiname() {
		return info.poiName;
	}

	public void jsSet_poiname(String poiName) {
		info.poiName = poiName;
	}

	public String jsGet_poiaddress() {
		return info.poiAddress;
	}

	public void jsSet_poiaddress(String poiAddress) {
		info.poiAddress = poiAddress;
	}
}
