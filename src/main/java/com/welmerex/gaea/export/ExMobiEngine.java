/*
 * Static entry points let a host app drive the engine: initialize it, open, install, update and
 * remove apps, read app, download, register and setting data, and deliver push messages. Most
 * calls check AppContext.initialized and until init has run they do nothing or return false, null
 * or an empty list. Installs and updates are queued as AppTask objects and removal as an
 * ActionRequest. Each is handed to CoreManager with the caller's listener for completion. App
 * metadata is read through ViewUtils and copied into ExMobiAppInfo objects whose resource paths
 * getUrlPath rewrites.
 */
package com.welmerex.gaea.export;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.common.PathUtil;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.message.AppTask;
import com.welmerex.gaea.client.core.message.ActionRequest;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.util.Logger;
import com.welmerex.xpush.manager.PushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ExMobiEngine {
	
	/**
	 * Once initialized this returns true whether or not the delete succeeds; false means nothing
	 * was touched.
	 */
	public static boolean clearDownload(Context context) {
		if (AppContext.initialized) {
			FileUtils.deleteDirectory(AppConfig.getInstance().getDownloadPath());
			return true;
		}
		return false;
	}
	
	public static void exit(Context context) {
		if (AppContext.initialized)
			AppContext.getEngine().shutdown(context, true);
	}
	
	/**
	 * Never returns null. If config.xml yields no AppInfo or loading throws, the caller gets an
	 * object with unset fields.
	 */
	public static ExMobiAppInfo getAppInfo(Context context, String appId) {
		ExMobiAppInfo appInfo = new ExMobiAppInfo();
		try {
			String appInfoPath = ViewUtils.getFilePath(appId, "config.xml");
			AppInfo info = ViewUtils.loadAppInfo(appInfoPath, context);
			if (info != null) {
				appInfo.appId = info.appId;
				appInfo.appName = info.appName;
				appInfo.date = info.date;
				appInfo.description = info.description;
				appInfo.homePageSrc = getUrlPath(info.homePageSrc, info.appId, context);
				appInfo.iconLogo = getUrlPath(info.iconLogo, info.appId, context);
				appInfo.iconMain = getUrlPath(info.iconMain, info.appId, context);
				appInfo.iconSelectedLogo = getUrlPath(info.iconSelectedLogo, info.appId, context);
				appInfo.version = info.version;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appInfo;
	}
	
	/**
	 * Each listed app is copied the same way as in getAppInfo. An exception stops the loop and
	 * returns the apps copied so far.
	 */
	public static ArrayList getAppInfos(Context context) {
		ArrayList retList = new ArrayList();
		try {
			ArrayList appList = new ArrayList();
			ViewUtils.listAppInfos(appList);
			for (int i = 0; i < appList.size(); i++) {
				AppInfo info = (AppInfo) appList.get(i);
				ExMobiAppInfo appInfo = new ExMobiAppInfo();
				appInfo.appId = info.appId;
				appInfo.appName = info.appName;
				appInfo.date = info.date;
				appInfo.description = info.description;
				appInfo.homePageSrc = getUrlPath(info.homePageSrc, info.appId, context);
				appInfo.iconLogo = getUrlPath(info.iconLogo, info.appId, context);
				appInfo.iconMain = getUrlPath(info.iconMain, info.appId, context);
				appInfo.iconSelectedLogo = getUrlPath(info.iconSelectedLogo, info.appId, context);
				appInfo.version = info.version;
				retList.add(appInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retList;
	}
	
	public static String getAppPath(Context context, String appId) {
		if (AppContext.initialized) {
			return ViewUtils.getFilePath(appId, "");
		}
		return null;
	}
	
	public static String getDifferencePath(Context context, String appId) {
		// Unlike getAppPath this does not check initialization; a null or empty appId gives null.
		String path = null;
		if (appId != null && appId.length() > 0)
			path = ViewUtils.getFilePath(appId, "MANIFEST.data");
		return path;
	}
	
	public static ArrayList getDownloadInfos(Context context, int itemType) {
		ArrayList infoArray = new ArrayList();
		
		if (AppContext.initialized) {
			// itemType is passed through unchanged with a null second argument, and results are
			// appended to infoArray, which stays empty before init.
			ViewUtils.loadDownloads(itemType, null, infoArray);
		}
		
		return infoArray;
	}
	
	public static ExMobiRegisterInfo getRegisterInfo(Context context) {
		ExMobiRegisterInfo info = new ExMobiRegisterInfo();
		
		// When no config is loaded, loadConfig reads it first.
		ClientSettings appConfig = AppConfig.getCurrentConfig();
		// If loading still leaves no config, the returned info keeps its default field values.
		if (appConfig == null) {
			AppConfig.getInstance().loadConfig(context);
			appConfig = AppConfig.getCurrentConfig();
		}
		if (appConfig != null) {
			info.ec = appConfig.ec;
			info.name = appConfig.name;
			info.phone = appConfig.phone;
		} 
		
		return info;
	}
	
	public static String getSdkVersion(Context context) {
		return "5.4.0.1";
	}
	
	public static ExMobiSettingInfo getSettingInfo(Context context) {
		ExMobiSettingInfo info = new ExMobiSettingInfo();
		
		// Same as getRegisterInfo.
		ClientSettings appConfig = AppConfig.getCurrentConfig();
		if (appConfig == null) {
			AppConfig.getInstance().loadConfig(context);
			appConfig = AppConfig.getCurrentConfig();
		}
		if (appConfig != null) {
			info.cacheTime = ViewUtils.formatTime(appConfig.cacheTime, 3);
			info.ip = appConfig.ip;
			info.isSsl = appConfig.isSsl;
			// port and sslPort become strings here, so 8080 turns into "8080".
			info.port = String.valueOf(appConfig.port);
			info.sslPort = String.valueOf(appConfig.sslPort);
			info.rootActivityName = appConfig.rootActivityName;
		} 
		
		return info;
	}
	
	/**
	 * Rewrites a resource url in two steps. For app "demo", "res:img/a.png" first becomes
	 * "apps/demo/img/a.png". Any value starting with "apps" then gets the root path and device
	 * directory prefixed, giving root + "/" + deviceDir + "/apps/demo/img/a.png". Other urls are
	 * returned unchanged.
	 */
	private static String getUrlPath(String url, String appId, Context context) {
		String retUrl = url;
		if (url.startsWith("res:")) {
			StringBuffer strBuff = new StringBuffer();
			strBuff.append("apps");
			strBuff.append("/").append(appId).append("/").append(url.substring(4));
			retUrl = strBuff.toString();
		}
		if (retUrl.startsWith("apps")) {
			retUrl = AppConfig.getRootPath() + "/" + PathUtil.getDeviceDir(context) + "/" + retUrl;
		}
		return retUrl;
	}
	
	public static void init(Context context, ExMobiSettingInfo setInfo, ExMobiRegisterInfo regInfo) {
		AppContext.init(context, setInfo, regInfo);		
	}
	
	/**
	 * An app counts as present only when its MANIFEST.data file exists. A null or empty appId, or
	 * an empty path, gives false.
	 */
	public static boolean isAppExist(Context context, String appId) {
		String manifestFile = "";
		if (appId != null && appId.length() > 0)
			manifestFile = ViewUtils.getFilePath(appId, "MANIFEST.data");
		if (manifestFile != null && manifestFile.length() > 0) {
			return new File(manifestFile).exists();
		}
		
		return false;
	}
	
	public static boolean isInit() {
		return AppContext.initialized;
	}
	
	private static void oncallBack(Context context, String appId, int type, String path, ExMobiEngineListener listener) {
		// Reports failure to the listener with the fixed codes 2 and -1.
		listener.onError(2, -1);
	}
	
	public static void openApp(Context context, String appId, String params) {
		if (AppContext.initialized) {
			// key=value pairs joined by '&', or one pair alone; a string with no key before its
			// first '=' is ignored.
			if (params != null && params.length() > 0 && params.indexOf("=")>0) {
				try {
					// Example: "a=1&b=&=x&c" stores a and b (b with an empty value before
					// encoding) and skips "=x" and "c". A repeated key keeps its last value, and
					// each value goes through ViewUtils.encodeValue.
					String[] array = params.split("&");
					HashMap paramsMap = new HashMap();
					for (int i = 0; i < array.length; i++) {
						String p = array[i];
						if (p != null && p.length() > 0 && p.indexOf("=")>0) {
							int index = p.indexOf("=");
							String key = p.substring(0, index);
							String value = p.substring(index+1);
							value = ViewUtils.encodeValue(value);
							paramsMap.put(key, value);
						}
					}
					// The map is stored per appId before the launch below. If parsing throws, the
					// error is printed and the app still opens without these params.
					AppConfig.getInstance().appParams.put(appId, paramsMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			AppContext.prepare(context);
			ViewUtils.launchApp(appId, context, true);
		}
	}
	
	public static void pushNotify(Context context, ExMobiPushInfo info) {
		String id = info.id;
		String type = info.type;
		String message = info.message;
		
		// Only when id, type and message are all non-empty is the push broadcast by type; any
		// other type is ignored.
		if(id.length()>0&&type.length()>0&&message.length()>0){
			if(type.equalsIgnoreCase("Notify")||type.equalsIgnoreCase("App")||type.equalsIgnoreCase("appinstall")){			
				// The action is the package name with the suffix appended directly, and setPackage
				// keeps this broadcast inside this app.
				Intent intent = new Intent(context.getApplicationInfo().packageName+"com.fh.exmobisdk.derecttcppush");// 消息type的远程数据处理广播
				intent.putExtra("pushmsgtype", type);
				intent.putExtra("pushmsgcontent", message);
				intent.putExtra("drectpushid", id);			
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			}
			else if(type.equalsIgnoreCase("bomb")){				
				Intent intent = new Intent(context.getApplicationInfo().packageName+"com.fh.exmobisdk.derecttcppush.bomb");// 消息type爆炸的处理广播
				context.sendBroadcast(intent);
			}
		} else if(message.length()>0){// 缺少 id 或 type 时，改为请求推送列表
			Logger.log("TCPPushTCPPushEventHandler.EVENT_GET_PUSHLIST");
			if (PushManager.context!=null&&!NetworkUtil.isNetworkAvailable(PushManager.context.getApplicationContext())) {
	    		Logger.log("xpush============> NetworkAvailable==false");
			}
			// PushManager is set up with this context on first use, before the push list is
			// requested.
			if(PushManager.instance==null){
				PushManager.context = context;
				PushManager.init();
			}
			// While delayed messages are queued, only a log line is written and no request is sent
			// here.
			if(PushManager.delayedMessages!=null&&PushManager.delayedMessages.size()>0){
				Logger.log("xpush==Delayed=6000ms==>TCPPushEventHandler.EVENT_GET_PUSHLIST");								
			}else{
				PushManager.pushHandler.requestPushList();
			}									
		}
	}
	
	public static void removeApp(Context context, String appId, ExMobiEngineListener listener) {
		if (AppContext.initialized) {
			StringBuffer strBuff = new StringBuffer();
			// Removal is expressed as a local script url carrying the app id and is run by
			// CoreManager with the listener attached.
			strBuff.append("script:srvmng.removeimmediate?id=").append(appId).append("");
			
			ActionRequest action = new ActionRequest(); 
			action.url = strBuff.toString();
			action.listener = listener;
			action.local = true;
			
			CoreManager.getInstance().executeAction(2,
					action, context);
		}
	}
	
	public static void setupApp(Context context, String appId, String path, ExMobiEngineListener listener) {
		if (AppContext.initialized) {
			// Installs from the package at path with gettype "0", no progress display and a
			// notification to the listener when finished.
			AppTask task = new AppTask();
			task.appId = appId;
			task.taskType = 5;
			task.action = 9;
			task.filePath = path;
			task.showProgress = false;
			task.notifyOnFinish = true;
			task.listener = listener;
			task.params.put("appid", appId);
			task.params.put("gettype", "0");
			
			CoreManager.getInstance().getTask(0).aSend(2, task, context);
		}
	}
	
	public static void upadateApp(Context context, String appId, int type, String path, ExMobiEngineListener listener) {
		if (AppContext.initialized) {
			// A null, empty or nonexistent path is reported through the listener without queuing a
			// task.
			if (path == null || path.length()<=0 || !(new File(path).exists())) {
				oncallBack(context, appId, type, path, listener);
				return;
			}
			
			AppTask task = new AppTask();
			task.appId = appId;
			task.taskType = 5;
			task.action = 9;
			task.filePath = path;
			task.showProgress = false;
			// This differs from setupApp only in isUpdate and in sending the caller's type as
			// gettype.
			task.isUpdate = true;
			task.notifyOnFinish = true;
			task.listener = listener;
			task.params.put("appid", appId);
			task.params.put("gettype", String.valueOf(type));
			
			CoreManager.getInstance().getTask(0).aSend(2, task, context);
		}
	}
}
