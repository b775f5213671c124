package com.welmerex.gaea.client.setting;

import com.welmerex.gaea.client.common.AppConfig;

import java.util.HashMap;

/**
 * The client's settings: AppConfig.loadConfig reads them from data/sys/setting.xml and
 * AppConfig.save writes them back. Each setting is an element named after its field in lower case,
 * except the ports, which sit in <port><normalport/><sslport/></port>.
 * The fields marked "in use" and "same as" are worked out by AppConfig on load and save.
 */
public class ClientSettings {
	// gateway address set on the phone
	public String ip = "";
	/**
	 * Default values, which hold until AppConfig loads setting.xml.
	 */
	public int port = 8001;
	public int sslPort = 8443;
	public boolean isSsl;
	public String cacheTime = "0";
	// gateway address the server may set; where not empty it wins over ip and the ports
	public String dynamicIp = "";
	/**
	 * These are kept as text; an empty string means the server set none, and then port and sslPort
	 * are used.
	 */
	public String dynamicPort = "";
	public String dynamicSslPort = "";
	public String serviceUrl = "";
	public boolean useServiceUrl;
	// address in use: the dynamic one where set, else ip and the ports
	public String host = "";
	/**
	 * Worked out on load; it starts equal to the port default.
	 */
	public int hostPort = 8001;
	public int httpsPort = 8443;
	// same as isSsl
	public boolean isSecure;

	// registration: EC code, user name, phone number
	public String ec = "";
	public String name = "";
	public String phone = "";
	// same as ec, name and phone
	public String ecCode = "";
	public String userName = "";
	public String msisdn = "";
	public String registerAccount = "";
	public String registerKey = "";
	public String registerPassword = "";

	// VPN
	public String vpnIp = "";
	public String vpnPort = "";
	public String authName = "";
	public String authPassword = "";
	public String certFile = "";
	public String certPassword = "";

	// HTTP proxy of the background connection
	public String proxyHost = "";
	public int proxyPort = 80;
	public boolean useProxy;
	public boolean sessionCookieDisabled;

	public String clientName = "";
	// the installed package's version where setting.xml gives none
	public String clientVersion = "";
	public String clientConfigUrl = "";
	// main app bundled with the client
	public String appName = "";
	public int appVersion;
	public String customAppId = "";
	// UI language code, e.g. "EN"; the device's language where setting.xml gives none
	public String language = "";
	public int themeMode;
	public String rootActivityName = "";

	public boolean independentMode;
	public boolean supportDiffUpdate;
	public boolean pushEnabled;
	public int pushFrequency;
	public String selectedPushType = "";
	// channel id -> "true" when subscribed
	public HashMap pushChannels = new HashMap();
	public boolean forceCustomCamera;
	public boolean forceSaveAlbum;
	public int pageDataClearDay;

	// not saved: path to open once the client download is done, apps running now
	public String pendingPath = "";
	public HashMap runningApps = new HashMap();

	/**
	 * http://host:hostPort/process/c, the gateway address in use.
	 */
	public String getServerUrl() {
		return "http://" + host + ":" + hostPort + "/process/c";
	}

	public int getScreenWidth() {
		// The screen size is not stored here; it is always read from the AppConfig instance.
		return AppConfig.getInstance().getScreenWidth();
	}

	public int getScreenHeight() {
		return AppConfig.getInstance().getScreenHeight();
	}

	public int getThemeMode() {
		return themeMode;
	}
}
