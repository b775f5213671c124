package com.welmerex.gaea.export;

/**
 * An installed light app as ExMobiEngine.getAppInfo(s) reports it: the values of its config.xml,
 * with the home page and icons as paths under the client's root.
 */
public class ExMobiAppInfo {

	/**
	 * Every field starts as "" rather than null, so a value the config lacks reads as empty.
	 */
	public String appId = "";
	public String appName = "";
	public String version = "";
	public String date = "";
	public String description = "";
	public String homePageSrc = "";
	public String iconMain = "";
	public String iconLogo = "";
	public String iconSelectedLogo = "";
}
