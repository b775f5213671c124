/*
 * Copies the gateway settings from AppConfig.getConfig() once, in the constructor, into its own
 * fields, which scripts then read and change. Later changes to the config are not seen here, and
 * changes made here do not reach the config on their own. Ports are kept as text and cachetime as
 * an int.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.util.ViewUtils;

import org.mozilla.javascript.ScriptableObject;

/**
 * The gateway settings for a script to change and hand to JSUtil.saveSetting: address, ports,
 * SSL and the cache time. It starts as the settings have them.
 */
public class JSSettingInfo extends ScriptableObject {

	private static final long serialVersionUID = 3068934757052247610L;

	private String ip = "";
	private String port = "";
	private String sslport = "";
	private boolean isssl;
	/**
	 * With no config every field keeps its default: "", "", "", false and 0.
	 */
	private int cachetime;

	public JSSettingInfo() {
		ClientSettings config = AppConfig.getConfig();
		if (config != null) {
			ip = config.ip;
			// String.valueOf turns each port into text; a port of 8080 becomes "8080".
			port = String.valueOf(config.port);
			sslport = String.valueOf(config.sslPort);
			isssl = config.isSsl;
			// ViewUtils.parseIntOr is given 0 as its fallback for cacheTime.
			cachetime = ViewUtils.parseIntOr(config.cacheTime, 0);
		}
	}

	@Override
	public String getClassName() {
		return "JSSettingInfo";
	}

	public String jsGet_ip() {
		return ip;
	}

	public void jsSet_ip(String ip) {
		this.ip = ip;
	}

	public String jsGet_port() {
		return port;
	}

	public void jsSet_port(String port) {
		this.port = port;
	}

	public String jsGet_sslport() {
		return sslport;
	}

	public void jsSet_sslport(String sslport) {
		this.sslport = sslport;
	}

	public boolean jsGet_isssl() {
		return isssl;
	}

	public void jsSet_isssl(boolean isssl) {
		this.isssl = isssl;
	}

	public int jsGet_cachetime() {
		return cachetime;
	}

	public void jsSet_cachetime(int cachetime) {
		this.cachetime = cachetime;
	}
}
