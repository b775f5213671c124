package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * A place a map search found, as scripts see it: its position (as text), name, address and city.
 */
public class JSAddrInfo extends ScriptableObject {

	private static final long serialVersionUID = 3022713342735418853L;

	/**
	 * Position kept as text, so scripts get strings, not numbers.
	 */
	public String latitude;
	public String longitude;
	public String name;
	public String address;
	public String city;

	/**
	 * The class name Rhino reports for this host object.
	 */
	@Override
	public String getClassName() {
		return "JSAddrInfo";
	}

	/**
	 * Each jsGet_ method is a read-only property in scripts; an unset field reads as null.
	 */
	public String jsGet_latitude() {
		return latitude;
	}

	public String jsGet_longitude() {
		return longitude;
	}

	public String jsGet_name() {
		return name;
	}

	public String jsGet_address() {
		return address;
	}

	public String jsGet_city() {
		return city;
	}
}
