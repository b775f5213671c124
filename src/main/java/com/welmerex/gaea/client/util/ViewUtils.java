package com.welmerex.gaea.client.util;

import android.content.Context;

import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.app.AppStyle;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.global.xml.XmlNode;
import com.welmerex.gaea.client.global.xml.XmlParser;

public class ViewUtils {

	/**
	 * Reads an app's config.xml; null when the file is missing or not xml.
	 */
	public static AppInfo loadAppInfo(String path, Context ctx) {
		XmlNode root = XmlParser.parse(path, ctx);
		if (root == null)
			return null;
		return parseAppInfo(root, ctx);
	}

	/**
	 * Maps a config.xml root, or an <app> entry of the server's app list, to an AppInfo. Each field
	 * is a child element with the value as text:
	 * appid, name, title, version, date, description, homepage, iconmain, iconlogo,
	 * iconselectedlogo, themeid, style ("html5" or other), sysapp, active, autoupdate, independent,
	 * extra. "res:" icons are resolved to files in the app's folder.
	 */
	public static AppInfo parseAppInfo(XmlNode node, Context ctx) {
		AppInfo info = new AppInfo();
		info.appId = childText(node, "appid", "");
		info.name = childText(node, "name", "");
		info.appName = info.name;
		info.title = childText(node, "title", "");
		info.version = childText(node, "version", "");
		info.defaultVersion = info.version;
		info.date = childText(node, "date", "");
		info.description = childText(node, "description", "");
		info.summary = info.description;
		info.homePageSrc = childText(node, "homepage", "");
		info.startPage = info.homePageSrc;
		info.iconMain = childText(node, "iconmain", "");
		info.iconLogo = childText(node, "iconlogo", "");
		info.iconSelectedLogo = childText(node, "iconselectedlogo", "");
		info.mainIconPath = appResPath(info.appId, info.iconMain);
		info.iconPath = appResPath(info.appId, info.iconLogo);
		info.selectedIconPath = appResPath(info.appId, info.iconSelectedLogo);
		info.themeId = childText(node, "themeid", "");
		info.style = "html5".equalsIgnoreCase(childText(node, "style", "")) ? AppStyle.HTML5_STYLE
				: AppStyle.defaultStyle;
		info.sysApp = "true".equalsIgnoreCase(childText(node, "sysapp", "false"));
		info.active = "true".equalsIgnoreCase(childText(node, "active", "true"));
		info.autoUpdate = "true".equalsIgnoreCase(childText(node, "autoupdate", "false"));
		info.independent = "true".equalsIgnoreCase(childText(node, "independent", "false"));
		info.extra = childText(node, "extra", "");
		info.extraInfo = info.extra;
		return info;
	}

	private static String childText(XmlNode node, String name, String def) {
		XmlNode child = node.getChild(name);
		String text = child == null ? null : child.getText();
		return text == null ? def : text.trim();
	}

	// "res:x" -> <root>apps/<appId>/x; other values (sys:, http:, paths) are kept as they are
	private static String appResPath(String appId, String value) {
		if (value.startsWith("res:"))
			return AppConfig.getRootPath() + "apps/" + appId + "/" + value.substring(4);
		return value;
	}
}
