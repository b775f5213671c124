package com.welmerex.gaea.client.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.welmerex.gaea.client.core.event.EnterAnim;
import com.welmerex.gaea.client.core.event.ExitAnim;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.global.xml.XmlNode;
import com.welmerex.gaea.client.global.xml.XmlParser;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.util.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The client's global configuration: root folder, device, screen, and the settings of
 * data/sys/setting.xml (ClientSettings). loadConfig(ctx), called at start, gives it its context.
 */
public class AppConfig {

	private static final String SETTING_FILE = "data/sys/setting.xml";

	private static AppConfig instance;
	private static ClientSettings settings;
	private static Context context;

	// root folder of the client, ending in "/": apps/<appid>/ and data/; null until loadConfig
	public static String appRoot;
	// folder for recordings, ending in "/"
	public static String recordDir;
	// versionName of the installed package; version is JSUtil's cache of it
	public static String clientVersion = "";
	public static String version;
	// current APN (or network type), lower case; both names are the same value
	public static String currentApn = "";
	public static String apnSuffix = "";
	public static boolean isPad;
	public static boolean sessionKeepCookie;
	public static File tempPhotoFile;
	public static Uri cameraUri;
	public static String cameraPath;
	public static String homeAppId = "home_exmobi@welmerex";
	public static String defaultAppId = "";
	public static String mainAppId;
	// subtracted, with the view's top, from the screen height to get the keyboard-free height
	public static int statusOffset;
	public static boolean fastFling;

	// device
	public String esn = "";
	public String imsi;
	public String osName = "Android ";
	public String osVersion = "";
	public String phoneModel = "";
	// product name; "sdk" in it marks an emulator
	public String deviceType = "";
	private int dpi;

	// screen, in px: the display, and the canvas the pages draw on (0 = the display's size).
	// The canvas width and height are kept under the names RelativeView reads.
	public int screenWidth;
	public int screenHeight;
	public int pageUrl;
	public int onStartFunction;
	public boolean isLandscape;
	public boolean orientationChanged;
	public int statusBarHeight;
	public float notifyBarHeight;
	// height of a shown title bar or toolbar (a shown type-35 spacer)
	public int titleBarHeight;
	public int toolbarHeight;
	// display height below the status bar
	public int windowHeight;
	// top of the page view on the screen, taken from the first layout
	public float visibleTop;
	// a popup that would start above this y is flipped below its anchor
	public int bottomLimit;
	public boolean adaptive;
	public boolean layoutDirty;
	public boolean skipStyleSync;

	// app ids and launch parameters (appId -> map of name -> value)
	public String currentAppId;
	public String extAppId = "";
	public String shareId = "";
	public HashMap appParams = new HashMap();

	// connection state
	// a form with files is first announced by its formsubmitid (command 24, no file data) to be
	// resumed with a Range; nothing sends it on after that, so off: it goes as one submit (7)
	public boolean multipartEnabled = false;
	public boolean alwaysSaveTemp;
	public boolean legacyServer;
	public String license;
	// session id of the gateway
	public String historyIndex;
	public String pendingUpdateUrl;

	// UI
	public EnterAnim defaultEnterAnim;
	public ExitAnim defaultExitAnim;
	public boolean enterAnimEnabled = true;
	public boolean exitAnimEnabled = true;
	// theme of confirm dialogs; 0 = the platform's default
	public int dialogTheme;
	public boolean compressImage;
	// copies of settings.forceSaveAlbum and settings.pushEnabled, refreshed on load and save
	public boolean saveToAlbum;
	public boolean pushEnabled;

	/**
	 * Made on first use; this one object holds the device and screen fields.
	 */
	public static AppConfig getInstance() {
		if (instance == null)
			instance = new AppConfig();
		return instance;
	}

	// ---- settings: one object under every name callers use; null until loadConfig

	public static ClientSettings getCurrentConfig() {
		return settings;
	}

	public static ClientSettings getConfig() {
		return settings;
	}

	public static ClientSettings getSettings() {
		return settings;
	}

	public static ClientSettings getServerConfig() {
		return settings;
	}

	public static ClientSettings getServerSettings() {
		return settings;
	}

	public static void setConfig(ClientSettings config) {
		settings = config;
	}

	// the screen fields live on this object
	public static AppConfig getScreenInfo() {
		return getInstance();
	}

	// ---- root folder, under all the names callers use

	public static String getRootPath() {
		return appRoot;
	}

	public static String getBasePath() {
		return appRoot;
	}

	public static String getBaseDir() {
		return appRoot;
	}

	public static String getDataDir() {
		return appRoot;
	}

	public static String getAppRoot() {
		return appRoot;
	}

	/**
	 * The storage holding the root folder (the app's files dir), without a trailing "/".
	 */
	public static String getStorageRoot() {
		// Null before loadConfig. The File drops the trailing "/", so the parent of
		// ".../files/gaea/" is ".../files".
		return appRoot == null ? null : new File(appRoot).getParent();
	}

	public String getDownloadPath() {
		return appRoot + "data/download/";
	}

	public String getAlbumPath() {
		return appRoot + "data/album/";
	}

	// ---- loading and saving

	public void loadConfig(Context ctx) {
		loadConfig(ctx, 0, true);
	}

	/**
	 * Reads the device, and data/sys/setting.xml when reload is set or nothing is loaded yet (a
	 * reload drops changes that were not saved). Callers pass mode 0: the file is the only source.
	 */
	public void loadConfig(Context ctx, int mode, boolean reload) {
		// The application context is kept, since this static field outlives any screen.
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		// The root is set on every load, before the settings are read from under it.
		appRoot = new File(context.getFilesDir(), "gaea").getPath() + "/";
		recordDir = appRoot + "data/record/";
		Request.imageCachePath = appRoot + "data/imagecache/";
		// Runs on every call, reload or not, so screen, APN and version are fresh after each load.
		readDevice(context);
		// Without reload, the first load still reads the file; later ones keep the object and its
		// unsaved changes.
		if (reload || settings == null) {
			ClientSettings loaded = new ClientSettings();
			XmlNode root = XmlParser.parse(appRoot + SETTING_FILE, context);
			// With no parsed root, the new object keeps its own defaults.
			if (root != null)
				readSettings(root, loaded);
			// No language in the file: the device's, e.g. "EN"; Locale.US keeps the upper-casing
			// independent of the device's language.
			if (loaded.language.length() == 0)
				loaded.language = Locale.getDefault().getLanguage().toUpperCase(Locale.US);
			// No version in the file: the installed package's, which readDevice has just set.
			if (loaded.clientVersion.length() == 0)
				loaded.clientVersion = clientVersion;
			// the fields that are never saved survive a reload
			if (settings != null) {
				loaded.pendingPath = settings.pendingPath;
				loaded.runningApps = settings.runningApps;
			}
			// Later loads copy into the existing object, so references held elsewhere see the
			// reload.
			if (settings == null)
				settings = loaded;
			else
				copySettings(loaded, settings);
		}
		// Runs even when the file was not read, so the derived fields always follow the settings.
		applySettings();
	}

	/**
	 * The settings stay one object for the client's life: a caller that holds it across a reload
	 * (JSUtil.saveSangforInfo, which restarts the engine) edits the object that save() writes.
	 */
	private static void copySettings(ClientSettings from, ClientSettings to) {
		try {
			// getFields lists public fields only; any other field of the held object keeps its old
			// value.
			for (Field field : ClientSettings.class.getFields())
				field.set(to, field.get(from));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public void refreshConfig(Context ctx) {
		loadConfig(ctx, 0, true);
	}

	/**
	 * Writes the settings to data/sys/setting.xml.
	 */
	public boolean save() {
		if (settings == null || appRoot == null)
			return false;
		// The derived fields and this object's copies are brought up to date before writing.
		applySettings();
		// The file is rebuilt from the object: only the elements settingsXml writes survive a
		// save.
		return FileUtils.writeFile(appRoot + SETTING_FILE, settingsXml(settings));
	}

	// works out the "in use" and "same as" fields of the settings and this object's copies
	private void applySettings() {
		ClientSettings s = settings;
		// A dynamic address, when set, wins: ip "a" and dynamicIp "b" give host "b"; dynamicIp ""
		// gives "a".
		s.host = TextUtils.isEmpty(s.dynamicIp) ? s.ip : s.dynamicIp;
		// A dynamic port that does not parse, "" included, falls back: dynamicPort "" and port
		// 8001 give 8001.
		s.hostPort = parseInt(s.dynamicPort, s.port);
		s.httpsPort = parseInt(s.dynamicSslPort, s.sslPort);
		s.isSecure = s.isSsl;
		s.ecCode = s.ec;
		s.userName = s.name;
		s.msisdn = s.phone;
		saveToAlbum = s.forceSaveAlbum;
		pushEnabled = s.pushEnabled;
	}

	private static void readSettings(XmlNode root, ClientSettings s) {
		s.ip = text(root, "ip", s.ip);
		// Ports sit inside a port element; without it both keep their defaults.
		XmlNode ports = root.getChild("port");
		if (ports != null) {
			s.port = parseInt(text(ports, "normalport", ""), s.port);
			s.sslPort = parseInt(text(ports, "sslport", ""), s.sslPort);
		}
		// A flag is true only for "true", in any case; a missing element or other text is false.
		s.isSsl = flag(root, "isssl");
		s.cacheTime = text(root, "cachetime", s.cacheTime);
		// Most fields read "" when missing; ip, cachetime and the ports keep the ClientSettings
		// defaults.
		s.dynamicIp = text(root, "dynamicip", "");
		s.dynamicPort = text(root, "dynamicport", "");
		s.dynamicSslPort = text(root, "dynamicsslport", "");
		s.serviceUrl = text(root, "serviceurl", "");
		s.useServiceUrl = flag(root, "useserviceurl");
		s.ec = text(root, "ec", "");
		s.name = text(root, "name", "");
		s.phone = text(root, "phone", "");
		s.registerAccount = text(root, "registeraccount", "");
		s.registerKey = text(root, "registerkey", "");
		s.registerPassword = text(root, "registerpassword", "");
		s.vpnIp = text(root, "vpnip", "");
		s.vpnPort = text(root, "vpnport", "");
		s.authName = text(root, "authname", "");
		s.authPassword = text(root, "authpassword", "");
		s.certFile = text(root, "certfile", "");
		s.certPassword = text(root, "certpassword", "");
		s.proxyHost = text(root, "proxyhost", "");
		s.proxyPort = parseInt(text(root, "proxyport", ""), s.proxyPort);
		s.useProxy = flag(root, "useproxy");
		s.sessionCookieDisabled = flag(root, "sessioncookiedisabled");
		s.clientName = text(root, "clientname", "");
		s.clientVersion = text(root, "clientversion", "");
		s.clientConfigUrl = text(root, "clientconfigurl", "");
		s.appName = text(root, "appname", "");
		// Numbers that are missing or do not parse read as 0.
		s.appVersion = parseInt(text(root, "appversion", ""), 0);
		s.customAppId = text(root, "customappid", "");
		s.language = text(root, "language", "");
		s.themeMode = parseInt(text(root, "thememode", ""), 0);
		s.rootActivityName = text(root, "rootactivityname", "");
		s.independentMode = flag(root, "independentmode");
		s.supportDiffUpdate = flag(root, "supportdiffupdate");
		s.pushEnabled = flag(root, "pushenabled");
		s.pushFrequency = parseInt(text(root, "pushfrequency", ""), 0);
		s.selectedPushType = text(root, "selectedpushtype", "");
		XmlNode channels = root.getChild("pushchannels");
		if (channels != null) {
			List list = channels.getChildren("channel");
			for (int i = 0; i < list.size(); i++) {
				XmlNode channel = (XmlNode) list.get(i);
				String id = channel.getAttribute("id");
				// Channels without an id are dropped; a later channel with the same id replaces
				// the earlier one.
				if (id != null && id.length() > 0)
					s.pushChannels.put(id, channel.getText() == null ? "" : channel.getText().trim());
			}
		}
		s.forceCustomCamera = flag(root, "forcecustomcamera");
		s.forceSaveAlbum = flag(root, "forcesavealbum");
		s.pageDataClearDay = parseInt(text(root, "pagedataclearday", ""), 0);
	}

	private static String settingsXml(ClientSettings s) {
		// One tab-indented element per setting; booleans go out as "true" or "false", which flag()
		// reads back.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<setting>\n");
		element(sb, "ip", s.ip);
		// The extra tabs indent the two port elements one level deeper.
		sb.append("\t<port>\n\t");
		element(sb, "normalport", String.valueOf(s.port));
		sb.append('\t');
		element(sb, "sslport", String.valueOf(s.sslPort));
		sb.append("\t</port>\n");
		element(sb, "isssl", String.valueOf(s.isSsl));
		element(sb, "cachetime", s.cacheTime);
		element(sb, "dynamicip", s.dynamicIp);
		element(sb, "dynamicport", s.dynamicPort);
		element(sb, "dynamicsslport", s.dynamicSslPort);
		element(sb, "serviceurl", s.serviceUrl);
		element(sb, "useserviceurl", String.valueOf(s.useServiceUrl));
		element(sb, "ec", s.ec);
		element(sb, "name", s.name);
		element(sb, "phone", s.phone);
		element(sb, "registeraccount", s.registerAccount);
		element(sb, "registerkey", s.registerKey);
		element(sb, "registerpassword", s.registerPassword);
		element(sb, "vpnip", s.vpnIp);
		element(sb, "vpnport", s.vpnPort);
		element(sb, "authname", s.authName);
		element(sb, "authpassword", s.authPassword);
		element(sb, "certfile", s.certFile);
		element(sb, "certpassword", s.certPassword);
		element(sb, "proxyhost", s.proxyHost);
		element(sb, "proxyport", String.valueOf(s.proxyPort));
		element(sb, "useproxy", String.valueOf(s.useProxy));
		element(sb, "sessioncookiedisabled", String.valueOf(s.sessionCookieDisabled));
		element(sb, "clientname", s.clientName);
		element(sb, "clientversion", s.clientVersion);
		element(sb, "clientconfigurl", s.clientConfigUrl);
		element(sb, "appname", s.appName);
		element(sb, "appversion", String.valueOf(s.appVersion));
		element(sb, "customappid", s.customAppId);
		element(sb, "language", s.language);
		element(sb, "thememode", String.valueOf(s.themeMode));
		element(sb, "rootactivityname", s.rootActivityName);
		element(sb, "independentmode", String.valueOf(s.independentMode));
		element(sb, "supportdiffupdate", String.valueOf(s.supportDiffUpdate));
		element(sb, "pushenabled", String.valueOf(s.pushEnabled));
		element(sb, "pushfrequency", String.valueOf(s.pushFrequency));
		element(sb, "selectedpushtype", s.selectedPushType);
		sb.append("\t<pushchannels>\n");
		Iterator it = s.pushChannels.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			// Id and value are escaped like the other elements, so "&" or "<" in them keeps the
			// file parseable.
			sb.append("\t\t<channel id=\"").append(TextUtils.htmlEncode(String.valueOf(entry.getKey())))
					.append("\">").append(TextUtils.htmlEncode(String.valueOf(entry.getValue())))
					.append("</channel>\n");
		}
		sb.append("\t</pushchannels>\n");
		element(sb, "forcecustomcamera", String.valueOf(s.forceCustomCamera));
		element(sb, "forcesavealbum", String.valueOf(s.forceSaveAlbum));
		element(sb, "pagedataclearday", String.valueOf(s.pageDataClearDay));
		return sb.append("</setting>\n").toString();
	}

	private static String text(XmlNode parent, String name, String def) {
		XmlNode child = parent.getChild(name);
		String text = child == null ? null : child.getText();
		// A missing element, or one without text, gives def; found text is trimmed.
		return text == null ? def : text.trim();
	}

	private static boolean flag(XmlNode parent, String name) {
		return "true".equalsIgnoreCase(text(parent, name, "false"));
	}

	private static void element(StringBuilder sb, String name, String value) {
		sb.append('\t').append('<').append(name).append('>');
		// Escaped so that <, > and & stay text; null is written as an empty element.
		sb.append(TextUtils.htmlEncode(value == null ? "" : value));
		sb.append("</").append(name).append(">\n");
	}

	private static int parseInt(String text, int def) {
		try {
			// Null, empty or non-numeric text gives def; surrounding spaces are allowed.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return def;
		}
	}

	// ---- gateway

	public String getServerUrl() {
		return settings == null ? "" : settings.getServerUrl();
	}

	/**
	 * https://host:httpsPort/process/c, the gateway address in use over SSL.
	 */
	public String getSecureServerUrl() {
		return settings == null ? "" : "https://" + settings.host + ":" + settings.httpsPort + "/process/c";
	}

	/**
	 * Every request type goes to the gateway; only the SSL setting picks the URL.
	 */
	public String getRequestUrl(int type) {
		return settings != null && settings.isSsl ? getSecureServerUrl() : getServerUrl();
	}

	// the gateway URL that web views derive /process/w and the cookie host from
	public String getBaseUrl() {
		return getServerUrl();
	}

	// background connection URL when the server has given none
	public String getBcsUrl() {
		return getRequestUrl(0);
	}

	public boolean isOnline() {
		if (context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// True only for a connected active network; before loadConfig it is always false.
		return info != null && info.isConnected();
	}

	// ---- device

	private void readDevice(Context ctx) {
		Resources res = ctx.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		dpi = dm.densityDpi;
		isLandscape = conf.orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Large and extra-large screens count as a pad.
		isPad = (conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		// The platform's status bar height, looked up by name; 0 when there is none.
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		statusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
		notifyBarHeight = statusBarHeight;
		// e.g. a 1920 px display and a 72 px status bar give 1848.
		windowHeight = screenHeight - statusBarHeight;
		// the platform's standard bar height, 48dp
		titleBarHeight = Math.round(48 * dm.density);
		// Same as the title bar: 96 px at density 2.0 (48 × 2).
		toolbarHeight = titleBarHeight;
		String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		// esn is the ANDROID_ID, "" when there is none.
		esn = androidId == null ? "" : androidId;
		osVersion = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
		phoneModel = Build.MODEL == null ? "" : Build.MODEL;
		deviceType = Build.PRODUCT == null ? "" : Build.PRODUCT;
		clientVersion = readVersion(ctx);
		currentApn = getApn(ctx);
		apnSuffix = currentApn;
	}

	/**
	 * The subscriber id where the platform gives it to this app, else "".
	 */
	public void loadImsi(Context ctx) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the phone-state permission this throws; caught, so imsi reads as "".
			id = tm == null ? null : tm.getSubscriberId();
		} catch (Exception e) {
			// not allowed to read it
		}
		imsi = id == null ? "" : id;
	}

	public String readVersion(Context ctx) {
		try {
			String name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The APN name of a mobile connection, else the network type ("wifi"); "" when offline.
	 */
	public String getApn(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null)
			return "";
		// Mobile: the APN name from the extra info; other types: the type name, e.g. "WIFI".
		String apn = info.getType() == ConnectivityManager.TYPE_MOBILE ? info.getExtraInfo() : info.getTypeName();
		// Locale.US, so lower-casing does not follow the device's language.
		return apn == null ? "" : apn.toLowerCase(Locale.US);
	}

	// e.g. "zh-cn"
	public String getLanguage(Context ctx) {
		Locale locale = ctx.getResources().getConfiguration().locale;
		String country = locale.getCountry();
		// Without a country, the language alone, e.g. "zh".
		return country.length() == 0 ? locale.getLanguage() : locale.getLanguage() + "-" + country.toLowerCase(Locale.US);
	}

	public String getMacAddress(Context ctx) {
		try {
			WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Any failure, a missing Wi-Fi service included, gives "".
			String mac = wm.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public String getMac(Context ctx) {
		return getMacAddress(ctx);
	}

	public String getDeviceType() {
		return isPad ? "pad" : "phone";
	}

	public String getPlatformId() {
		return "android";
	}

	public String getDpi() {
		return String.valueOf(dpi);
	}

	// ---- screen

	public int getScreenWidth() {
		// e.g. canvas 0 and display 1080 give 1080; canvas 720 gives 720.
		return pageUrl > 0 ? pageUrl : screenWidth;
	}

	public int getScreenHeight() {
		return onStartFunction > 0 ? onStartFunction : screenHeight;
	}

	public int getWidth() {
		return getScreenWidth();
	}

	public int getHeight() {
		return getScreenHeight();
	}

	public void setCanvasWidth(int width) {
		pageUrl = width;
	}

	public void setWidth(int width) {
		setCanvasWidth(width);
	}

	public void setCanvasHeight(int height) {
		onStartFunction = height;
	}

	// the canvas size callers pass is its height, as for GaeaCanvas.setCanvasSize
	public void setCanvasSize(int height) {
		setCanvasHeight(height);
	}

	public void setScreenSize(int height) {
		setCanvasHeight(height);
	}

	/**
	 * Height of the page view without the keyboard: the display below the view's top.
	 */
	public int getFullHeight() {
		if (visibleTop > 0)
			return screenHeight - (int) visibleTop - statusOffset;
		return windowHeight;
	}

	public int getVisibleHeight() {
		return getFullHeight();
	}

	public int getClientHeight() {
		return getFullHeight();
	}

	// height of the canvas now (smaller while the keyboard is up)
	public int getViewportHeight() {
		return getScreenHeight();
	}

	// callers use it as the page width: the canvas width
	public int getAvailableHeight() {
		return getScreenWidth();
	}

	// height of the bar at the bottom of the screen
	public int getBarHeight() {
		return toolbarHeight;
	}

	public int getBackgroundColor() {
		return Color.WHITE;
	}
}
