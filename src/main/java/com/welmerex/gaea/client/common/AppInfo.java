package com.welmerex.gaea.client.common;

/**
 * A native Android application offered by the market or installed on the device (the light app
 * read from an app's config.xml is com.welmerex.gaea.client.app.AppInfo).
 */
public class AppInfo {
	/**
	 * Every string field starts empty rather than null, so a reader can compare or show it without
	 * first checking for null.
	 */
	public String appId = "";
	public String name = "";
	public String version = "";
	public String packageName = "";
	// the icon's address on the server, and the file it is kept in once downloaded
	public String iconUrl = "";
	public String iconPath = "";
	// the address the newer package is downloaded from
	public String updateUrl = "";
	public boolean installed;
}
