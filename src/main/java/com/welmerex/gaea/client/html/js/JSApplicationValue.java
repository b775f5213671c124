/*
 * Gives scripts read-only properties of an installed app, each getter reading straight from the
 * AppInfo in info_.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.app.AppInfo;

import org.mozilla.javascript.ScriptableObject;

/** An installed light app as scripts see it (JSUtil.getApplicationInfos). */
public class JSApplicationValue extends ScriptableObject {

	private static final long serialVersionUID = -1187532304518460374L;

	/**
	 * Getters read this object on every access, so changes to it show up in scripts without
	 * rebinding.
	 */
	public AppInfo info_ = new AppInfo();

	@Override
	public String getClassName() {
		return "JSApplicationValue";
	}

	public String jsGet_appId() {
		return info_.appId;
	}

	public String jsGet_name() {
		return info_.name;
	}

	public String jsGet_title() {
		return info_.title;
	}

	public String jsGet_version() {
		return info_.version;
	}

	public String jsGet_description() {
		return info_.description;
	}

	public String jsGet_iconPath() {
		return info_.iconPath;
	}

	/** The app's AppStatus by name, e.g. "LOCALSETUPED". */
	public String jsGet_status() {
		// name() returns the enum constant's declared name, so renaming an AppStatus constant
		// changes the text scripts see.
		return info_.status.name();
	}
}
