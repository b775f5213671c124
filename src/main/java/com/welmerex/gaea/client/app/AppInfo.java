package com.welmerex.gaea.client.app;

import android.text.TextUtils;

/**
 * A light app as its config.xml, or an <app> entry of the server's app list, describes it
 * (ViewUtils.parseAppInfo reads it, toXml writes it back). Text fields are never null.
 */
public class AppInfo {
	/**
	 * Text fields start as "" so readers need no null checks.
	 */
	public String appId = "";
	// name and appName are both the <name> element
	public String name = "";
	public String appName = "";
	public String title = "";
	public String version = "";
	// the version the server offers; set when the lists are merged
	public String serverVersion = "";
	// the version read from the xml, kept when version is moved to serverVersion
	public String defaultVersion = "";
	public String date = "";
	// description and summary are both the <description> element
	public String description = "";
	public String summary = "";
	// extra and extraInfo are both the <extra> element
	public String extra = "";
	public String extraInfo = "";
	// size attribute of a server list entry
	public String size = "";
	public AppStatus status = AppStatus.NOTSETUP;
	public boolean sysApp;
	public boolean active = true;
	public String themeId = "";
	public int style = AppStyle.defaultStyle;
	public boolean autoUpdate;
	public boolean independent;
	// installed here but not in the server's list
	public boolean localOnly;
	// startPage and homePageSrc are both the <homepage> element, e.g. "res:index.xhtml"
	public String startPage = "";
	public String homePageSrc = "";
	// icons as config.xml names them ("res:...")
	public String iconLogo = "";
	public String iconMain = "";
	public String iconSelectedLogo = "";
	// the same icons as file paths under the app's folder
	public String iconPath = "";
	public String selectedIconPath = "";
	public String mainIconPath = "";

	/**
	 * The config.xml text of this app.
	 */
	public String toXml() {
		// Only one of each twin field is written (name, description, extra, homePageSrc). appName,
		// summary, extraInfo, startPage, the icon paths, status, size and the server and default
		// versions stay out of the file.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config>\n");
		element(sb, "appid", appId);
		element(sb, "name", name);
		element(sb, "title", title);
		element(sb, "version", version);
		element(sb, "date", date);
		element(sb, "description", description);
		element(sb, "homepage", homePageSrc);
		element(sb, "iconmain", iconMain);
		element(sb, "iconlogo", iconLogo);
		element(sb, "iconselectedlogo", iconSelectedLogo);
		element(sb, "themeid", themeId);
		// Any style other than HTML5_STYLE is written as "default".
		element(sb, "style", style == AppStyle.HTML5_STYLE ? "html5" : "default");
		element(sb, "sysapp", String.valueOf(sysApp));
		element(sb, "active", String.valueOf(active));
		element(sb, "autoupdate", String.valueOf(autoUpdate));
		element(sb, "independent", String.valueOf(independent));
		element(sb, "extra", extra);
		return sb.append("</config>\n").toString();
	}

	private static void element(StringBuilder sb, String name, String value) {
		sb.append('\t').append('<').append(name).append('>');
		// Values are HTML-escaped, so <, > and & in a title keep the XML well formed. A null value
		// becomes an empty element.
		sb.append(TextUtils.htmlEncode(value == null ? "" : value));
		sb.append("</").append(name).append(">\n");
	}
}
