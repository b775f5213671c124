package com.welmerex.gaea.client.core.a;

/**
 * The app and installed version whose update is checked; remote when the page came from the
 * server.
 */
public class VersionCheckInfo {

	public String appId;
	public String version;
	/**
	 * Not set by the constructor, so it stays false until a caller marks a page from the server.
	 */
	public boolean remote;

	public VersionCheckInfo(String appId, String version) {
		this.appId = appId;
		this.version = version;
	}
}
