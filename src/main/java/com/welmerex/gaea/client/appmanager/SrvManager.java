/*
 * Manages the app list and installs, updates and removes apps on local storage. Server replies
 * arrive as XML: parseAppList and onAppListResponse turn each app node into an AppInfo, with the
 * node's version moved into serverVersion. Local apps come from config.xml files under the apps
 * directory. The merge routines compare versions to give each entry a status, then reorder entries
 * by status. buildAppListHtml and showAppInfo render markup whose links call srvmng.setup,
 * srvmng.remove and srvmng.open, and send it to core module 2. A setup either unzips a package
 * into a temporary directory and swaps it in, or applies a diff.xml of add and delete entries. The
 * static lists and currentCommand are shared by every instance and caller.
 */
package com.welmerex.gaea.client.appmanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.store.ConfigStore;
import com.welmerex.gaea.client.core.message.ActionRequest;
import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.core.message.AppEvent;
import com.welmerex.gaea.client.core.message.AppTask;
import com.welmerex.gaea.client.core.message.CommandMessage;
import com.welmerex.gaea.client.core.event.ConnectState;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.core.message.HtmlMessage;
import com.welmerex.gaea.client.core.message.ViewState;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.js.JSAppManager;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.app.AppStatus;
import com.welmerex.gaea.client.common.DialogType;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.global.xml.XmlNode;
import com.welmerex.gaea.client.global.xml.XmlParser;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.view.ViewManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.Function;

/**
 * 服务管理类
 *
 */
public class SrvManager {
	/**
	 * Server-side entries, filled by onAppListResponse and read by the merge and copy routines.
	 * The field stays null until the first SrvManager is constructed, so static methods that
	 * iterate it need an instance to have been made first.
	 */
	public static ArrayList remoteApps = null; // 远程applist返回的appinfo
	/**
	 * Merged list behind the list page. buildAppListHtml replaces this reference with a newly
	 * sorted list, so a reference taken earlier keeps the old contents and order.
	 */
	public static ArrayList appList = null;
	/**
	 * Script-side listener. When it is non-null and ViewManager still reports it valid, setup and
	 * removal results go to it as an AppEvent instead of the built-in dialogs. onSetupRequest
	 * casts it to JSAppManager, so it must be that type whenever it is valid.
	 */
	public EventTarget eventHandler;
	public static Function callbackFunction = null;
	public static Context context;
	public boolean inProgress = false;
	public boolean busy = false;
	/**
	 * Cleared at the start of clearAppData. It is set true only when a directory for the id
	 * existed under apps and deleteFile was called on it, so it reports the removal result that
	 * clearAppData's return value does not.
	 */
	public static boolean appDeleted = false;
	/**
	 * Kind of the last requested operation, shared by all callers. Both request methods set
	 * CMD_SETUP and every failure path sets CMD_SETUPFAILED. onSetupFinished reads it to choose
	 * the result text, so whichever request ran last decides that text.
	 */
	public static AppCommand currentCommand = null;

	/**
	 * Returned as-is by uninstallApp once it has started the uninstall thread.
	 */
	static boolean threadStarted = false;

	/**
	 * Creates the shared lists only on first construction. Later instances reuse the existing
	 * lists with their contents intact.
	 */
	public SrvManager() {
		if (appList == null) {
			appList = new ArrayList();
		}
		if (remoteApps == null) {
			remoteApps = new ArrayList();
		}
	}

	/**
	 * Parsing of an app node is delegated to ViewUtils together with the application context.
	 */
	public static AppInfo toAppInfo(XmlNode node) {
		return ViewUtils.parseAppInfo(node, AppContext.getContext());
	}

	/**
	 * Merges remoteApps into appList in place, sorts the result, and returns the list page body.
	 * For example, a remote "Shop" at 2.0 matches a local "shop" at 1.0 because ids are compared
	 * ignoring case. compareVersion then returns a positive value, so the local entry becomes
	 * NEEDUPDATE and takes 2.0 as its serverVersion. Remote entries with no local match are
	 * appended unchanged.
	 */
	public static String buildAppListHtml(Context context) {
		// 合并remoteApps和appList
		int i, j;
		for (i = 0; i < remoteApps.size(); i++) {
			AppInfo appRemoteInfo = (AppInfo) remoteApps.get(i);
			boolean findFlag = false;
			for (j = 0; j < appList.size(); j++) {
				AppInfo appInfo = (AppInfo) appList.get(j);
				if (appInfo != null
						&& appRemoteInfo.appId
								.equalsIgnoreCase(appInfo.appId)) {
					// 比较版本，当前版本=本地版本，STATUS_SETUPED
					// 当前版本>本地版本，STATUS_NEEDUPDATE
					// 当前版本<本地版本，STATUS_HIGHVERSION
					int resultCompare = ViewUtils.compareVersion(
							appRemoteInfo.serverVersion, appInfo.version);
					// The inner loop does not break on a match, so when several local entries
					// share one id, every one of them receives the status and the server version.
					if (resultCompare > 0) {
						appInfo.status = AppStatus.NEEDUPDATE;
						appInfo.serverVersion = appRemoteInfo.serverVersion;
						findFlag = true;
					} else if (resultCompare < 0) {
						appInfo.status = AppStatus.HIGHVERSION;
						appInfo.serverVersion = appRemoteInfo.serverVersion;
						findFlag = true;
					} else {
						appInfo.status = AppStatus.SETUPED;
						appInfo.serverVersion = appRemoteInfo.serverVersion;
						findFlag = true;
					}
				}
			}

			// Unmatched remote entries go into appList itself. The second pass below therefore
			// finds them in remoteApps and leaves the status they were parsed with.
			if (findFlag == false) {
				appList.add(appRemoteInfo);
			}
		}
		// 判断本地安装的app
		for (j = 0; j < appList.size(); j++) {
			AppInfo appInfo = (AppInfo) appList.get(j);
			boolean findFlag = false;
			for (i = 0; i < remoteApps.size(); i++) {
				AppInfo appRemoteInfo = (AppInfo) remoteApps.get(i);
				if (appInfo!=null&&appRemoteInfo.appId.equalsIgnoreCase(appInfo.appId)) {
					findFlag = true;
					break;
				}
			}
			if (!findFlag&&appInfo!=null) {
				appInfo.status = AppStatus.LOCALSETUPED;
				appInfo.serverVersion = "";
			}
		}
		// 排序
		ArrayList appLstSort = new ArrayList();
		for (i = 0; i < appList.size(); i++) {
			AppInfo appInfo = (AppInfo) appList.get(i);
			if (appInfo != null && appInfo.status == AppStatus.SETUPED) {
				appLstSort.add(appInfo);
			}
		}
		for (i = 0; i < appList.size(); i++) {
			AppInfo appInfo = (AppInfo) appList.get(i);
			if (appInfo != null && appInfo.status == AppStatus.LOCALSETUPED) {
				appLstSort.add(appInfo);
			}
		}
		for (i = 0; i < appList.size(); i++) {
			AppInfo appInfo = (AppInfo) appList.get(i);
			if (appInfo != null && appInfo.status == AppStatus.HIGHVERSION) {
				appLstSort.add(appInfo);
			}
		}
		for (i = 0; i < appList.size(); i++) {
			AppInfo appInfo = (AppInfo) appList.get(i);
			if (appInfo != null && appInfo.status == AppStatus.NEEDUPDATE) {
				appLstSort.add(appInfo);
			}
		}
		for (i = 0; i < appList.size(); i++) {
			AppInfo appInfo = (AppInfo) appList.get(i);
			if (appInfo != null && appInfo.status == AppStatus.NOTSETUP) {
				appLstSort.add(appInfo);
			}
		}

		// After this line appList holds no null entries, which the render loop depends on because
		// it dereferences every entry without a check.
		appList = appLstSort;

		// Scaled sizes: scale(5) is the top margin of each button cell, and scale(55) is the
		// height of each hidden popup row.
		int marginHeightFilterLine = ViewUtils.scale(5);
		int menuHeightFilterLine = ViewUtils.scale(55);
		// 根据列表生成html返回
		StringBuffer sb = new StringBuffer();
		// For each app the markup holds an appitem whose link calls popMenu with the list index,
		// followed by a hidden div whose id is that same index. The div holds three button cells,
		// each 33% wide, chosen by status.
		sb.append("<body style=\"background-image:url(sys:res\\img\\center_desktopview.png);margin:0\">");

		for (j = 0; j < appList.size(); j++) {
			AppInfo appInfo = (AppInfo) appList.get(j);

			// An icon that is missing or zero-length on disk is replaced by a built-in image path.
			// The AppInfo itself is changed, so later renders and the info page also see the
			// fallback.
			File fileMain = new File(appInfo.iconPath);
			if (!fileMain.exists() || fileMain.length()<=0) {
				appInfo.iconPath = "sys:res\\img\\default_desktopview.png";
			}

			File fileSelected = new File(appInfo.selectedIconPath);
			if (!fileSelected.exists() || fileSelected.length()<=0) {
				appInfo.selectedIconPath = "sys:res\\img\\default_s_desktopview.png";
			}

			// The index j links each appitem's popMenu argument to the id of its popup div, so the
			// two must stay equal. Re-sorting changes the indexes from one render to the next.
			String strAppIndex = String.valueOf(j);
			sb.append("<appitem appid=\"" + appInfo.appId + "\" ");
			sb.append("href=\"javascript:popMenu('" + strAppIndex + "');\" />" + "\r\n");

			sb.append("<div name=\"popmenu\" style=\"background-image:url(sys:res\\img\\popbg_applistview.png);display:none;text-valign:middle;");

			sb.append("height:" + menuHeightFilterLine + "\" ");
			sb.append("id=\"" + strAppIndex + "\" >" + "\r\n");

			// NOTSETUP row: an install button whose srvmng.setup link carries the app id and the
			// server version inside one id parameter, a remove image with no link, and an info
			// button that calls srvmng.open.
			if (appInfo.status == AppStatus.NOTSETUP)
			{
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:" + marginHeightFilterLine + " 0 0 0" );
				sb.append("\">" + "\r\n");
				sb.append("<img src=\"sys:res\\img\\setup_applistview.png\" style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.setup?id=" + appInfo.appId+ ".@%#*" + appInfo.serverVersion + "\" ");
				sb.append("/>");
				sb.append("</div>");

				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:" + marginHeightFilterLine + " 0 0 0" );
				sb.append("\">" + "\r\n");
				sb.append("<img src=\"sys:res\\img\\remove_d_applistview.png\" style=\"width:80%\" ");
				sb.append("/>");
				sb.append("</div>");

				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:" + marginHeightFilterLine + " 0 0 0" );
				sb.append("\">" + "\r\n");
				sb.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.open?id=" + appInfo.appId + "\" ");
				sb.append("/>");
				sb.append("</div>");

			}
			else if (appInfo.status == AppStatus.NEEDUPDATE)
			{
				// NEEDUPDATE row: the update button uses the same srvmng.setup link form as
				// install, with the newer server version, followed by working remove and info
				// buttons.
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:" + marginHeightFilterLine + " 0 0 0" );
				sb.append("\">" + "\r\n");
				sb.append("<img src=\"sys:res\\img\\undate_applistview.png\" style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.setup?id=" + appInfo.appId + ".@%#*" + appInfo.serverVersion + "\" ");

				sb.append("/>");
				sb.append("</div>");

				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:" + marginHeightFilterLine + " 0 0 0" );
				sb.append("\">" + "\r\n");
				sb.append("<img src=\"sys:res\\img\\remove_applistview.png\" style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.remove?id=" + appInfo.appId + "\" ");
				sb.append("/>");
				sb.append("</div>");

				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:" + marginHeightFilterLine + " 0 0 0" );
				sb.append("\">" + "\r\n");
				sb.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.open?id=" + appInfo.appId + "\" ");
				sb.append("/>");
				sb.append("</div>");
			}
			else if (appInfo.status == AppStatus.HIGHVERSION)
			{
				// HIGHVERSION row (the local version compares higher than the server's): the sync
				// button also links to srvmng.setup with the server version, so it requests a
				// setup of the server's version. Remove and info follow.
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:" + marginHeightFilterLine + " 0 0 0" );
				sb.append("\">" + "\r\n");
				sb.append("<img src=\"sys:res\\img\\sync_applistview.png\" style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.setup?id=" + appInfo.appId + ".@%#*" + appInfo.serverVersion + "\" ");
				sb.append("/>");
				sb.append("</div>");

				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:" + marginHeightFilterLine + " 0 0 0" );
				sb.append("\">" + "\r\n");
				sb.append("<img src=\"sys:res\\img\\remove_applistview.png\" style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.remove?id=" + appInfo.appId + "\" ");
				sb.append("/>");
				sb.append("</div>");

				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:" + marginHeightFilterLine + " 0 0 0" );
				sb.append("\">" + "\r\n");
				sb.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.open?id=" +appInfo.appId + "\" ");
				sb.append("/>");
				sb.append("</div>");
			}
			else if (appInfo.status == AppStatus.LOCALSETUPED || appInfo.status == AppStatus.SETUPED)
			{
				// SETUPED and LOCALSETUPED share one row: an installed image with no link, then
				// remove and info. An entry with any other status gets an empty popup div.
				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:" + marginHeightFilterLine + " 0 0 0" );
				sb.append("\">" + "\r\n");
				sb.append("<img src=\"sys:res\\img\\setuped_applistview.png\" style=\"width:80%\" ");
				sb.append("/>");
				sb.append("</div>");

				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:" + marginHeightFilterLine + " 0 0 0" );
				sb.append("\">" + "\r\n");
				sb.append("<img src=\"sys:res\\img\\remove_applistview.png\" style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.remove?id=" + appInfo.appId + "\" ");
				sb.append("/>");
				sb.append("</div>");

				sb.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				sb.append("margin:" + marginHeightFilterLine + " 0 0 0" );
				sb.append("\">" + "\r\n");
				sb.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				sb.append("href=\"script:srvmng.open?id=" +  appInfo.appId + "\" ");
				sb.append("/>");
				sb.append("</div>");
			}

			sb.append("</div>" + "\r\n");
		}

		sb.append("</body>" + "\r\n");

		return sb.toString();
	}

	/**
	 * 从远程列表复制大小等信息到本地列表
	 */
	public static void copyCachedInfo() {
		// For each appList entry, size and extra are copied from the first remoteApps entry whose
		// id matches ignoring case. Entries with no match keep their own values. remoteApps must
		// be non-null whenever appList is non-empty.
		if (appList != null) {
			for (int i = 0; i < appList.size(); i++) {
				AppInfo appItem = (AppInfo) appList.get(i);
				for (int j = 0; j < remoteApps.size(); j++) {
					AppInfo appinfo = (AppInfo) remoteApps.get(j);
					if (appinfo != null && appItem != null
							&& appItem.appId.equalsIgnoreCase(appinfo.appId)) {
						appItem.size = appinfo.size;
						appItem.extra = appinfo.extra;
						break;
					}
				}
			}
		}
	}

	/**
	 * 显示主页
	 * 
	 * @param request
	 * @param context
	 */
	public static void showHomeApp(ActionRequest request,Context context) {

		// Sends a request for the home page only in independent mode, or when the settings name a
		// non-empty app with a positive version. Otherwise it returns without doing anything.
		ClientSettings appConfig = AppConfig.getSettings();
		String appName = appConfig.appName;
		int appVersion = appConfig.appVersion;
		
		// The && binds tighter than ||, so this reads independentMode || (name non-empty &&
		// version > 0). For example, a name "demo" with version 0 outside independent mode sends
		// nothing.
		if (AppConfig.getConfig().independentMode || appName.length() > 0 && appVersion > 0) {
			CoreWindow cw = (CoreWindow) CoreManager.getInstance().getModule(0);
			boolean isWelcomePage = false;
			// The core window is activated unless it is already active or the welcome activity is
			// in front.
			if (AppContext.currentActivity instanceof WelcomActivity) isWelcomePage = true;
			if (!cw.isActive() && !isWelcomePage) {
				cw.activate();
			}
			//获取主页
			CommandMessage sendMessage = new CommandMessage(
					"home_exmobi@welmerex", 5);
			// The message may come with a null params map, so one is created before the action key
			// is put.
			if (sendMessage.params == null)
				sendMessage.params = new GestureEvent();
			sendMessage.params.put("action", "1");
			CoreManager.getInstance().getModule(2).aSend(
					3, sendMessage, context);
		}
	}

	/***
	 * 发送安装请求
	 * 
	 * @param appId
	 * @param version
	 */

	public static void requestSetup(String appId, String version,
			String nativeUrl) {
		// 发送消息
		CommandMessage cMsg = new CommandMessage("home_exmobi@welmerex",
				5);
		// The message targets the home app id with action "2", the app id and version, the native
		// flags and the native url, and is then sent through core module 2. currentCommand is set
		// first so that the finish path picks the setup text.
		if (cMsg.params == null)
			cMsg.params = new GestureEvent();
		currentCommand = AppCommand.CMD_SETUP;
		cMsg.params.put("action", "2");
		cMsg.params.put("appid", appId);
		cMsg.params.put("version", version);
		cMsg.params.put("native", "1");
		cMsg.params.put("nativeurl", nativeUrl);
		// With diff updates enabled, an existing MANIFEST.data in the app's directory is sent as
		// gettype 1 along with its path; otherwise gettype is 0. Without diff support neither key
		// is added.
		if (AppConfig.getConfig().supportDiffUpdate) {
			String strSub = ViewUtils.getAppFilePath(appId, "MANIFEST.data");
			File manifestFile = new File(strSub);
			if (manifestFile.exists()) {
				cMsg.params.put("gettype", "1");
				cMsg.params.put("manifes.data.path", strSub);
			} else {
				cMsg.params.put("gettype", "0");
			}
		}
		CoreManager.getInstance().getModule(2).aSend(
				3, cMsg, AppContext.getContext());

	}

	/**
	 * Builds the same request as requestSetup but without the native keys, and sets the
	 * differential flag on the message. currentCommand is set to CMD_SETUP here too, so the finish
	 * path shows the setup text for updates as well.
	 */
	public static void requestUpdate(String appId, String version,
			boolean differentialUpdate) {
		// 发送消息
		CommandMessage cMsg = new CommandMessage("home_exmobi@welmerex",
				5);
		if (cMsg.params == null)
			cMsg.params = new GestureEvent();
		currentCommand = AppCommand.CMD_SETUP;
		cMsg.params.put("action", "2");
		cMsg.params.put("appid", appId);
		cMsg.params.put("version", version);
		if (AppConfig.getConfig().supportDiffUpdate) {
			String strSub = ViewUtils.getAppFilePath(appId, "MANIFEST.data");
			File manifestFile = new File(strSub);
			if (manifestFile.exists()) {
				cMsg.params.put("gettype", "1");
				cMsg.params.put("manifes.data.path", strSub);
			} else {
				cMsg.params.put("gettype", "0");
			}
		}
		cMsg.differential = differentialUpdate;
		CoreManager.getInstance().getModule(2).aSend(
				3, cMsg, AppContext.getContext());

	}

	/**
	 * When differentialUpdate is true and the temporary directory exists, the old app directory is
	 * deleted through deleteApp and the temporary one is renamed into its place. Otherwise only
	 * the temporary directory is deleted, so a failed unzip leaves the installed app as it was.
	 * Exceptions are printed and swallowed.
	 */
	private static void replaceAppDir(boolean differentialUpdate, String appId,
			String tmpDir) {
		try {
			String strDirTmp = ViewUtils.getFullPath("apps", tmpDir);
			String strDirUpdate = ViewUtils.getFullPath("apps", appId);

			File f = new File(strDirTmp);
			// 如果有暂时目录 更新目录
			if (differentialUpdate && f.exists()) {
				deleteApp(appId);
				f.renameTo(new File(strDirUpdate));
			} else {
				deleteApp(tmpDir);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 安装完成后回调
	 * 
	 * @param setupTask
	 * @return
	 */
	public static boolean onSetupFinished(InstallParams setupTask) {
		// An upgrade task applies its diff straight into the app directory. Any other task unzips
		// into "<lowercased id>tmp" under apps and passes the unzip result to replaceAppDir. For
		// example, id "shop" unpacks into apps/shoptmp, which replaces apps/shop only when the
		// unzip succeeded.
		boolean bReuslt = false;
		// 支持差量更新
		if (setupTask.upgrade) {
			bReuslt = differentialUpgrade(setupTask.appId, false, setupTask.path);
		} else {
			// 先解压到临时目录，成功后替换原目录
			String strDirTmp = setupTask.appId.toLowerCase() + "tmp";
			bReuslt = setupService2(strDirTmp, "", false, setupTask.path);
			replaceAppDir(bReuslt, setupTask.appId, strDirTmp);
		}

		// The wait indicator is closed whatever the outcome.
		CoreWindow cw = (CoreWindow) CoreManager.getInstance().getModule(0);
		if (cw.viewHost != null)
			cw.viewHost.cancelWaiting();

		// 升级飘提示
		if (setupTask.upgrade && bReuslt && setupTask.retryCount != 0) {
			Handler nHandler = ViewUtils.getHandler();
			nHandler.post(new UpdateSuccessToast(setupTask));
		}

		// On failure, currentCommand becomes CMD_SETUPFAILED, so the text chosen below is the
		// failure message. A listener, when present, gets an ErrorNotifyRunnable posted to the
		// handler.
		if (!bReuslt) {
			currentCommand = AppCommand.CMD_SETUPFAILED;
			// 未指定安装包时取tmp目录下appinfo.dat的路径
			String strTmpFinish = setupTask.path;
			if (strTmpFinish == null || strTmpFinish.length() <= 0) {
				String strTmpFinishPath = ViewUtils.getFullPath("tmp", "appinfo.dat");
			}
			// 安装脚本执行失败返回
			if (setupTask.listener != null) {
				Handler nHandler = ViewUtils.getHandler();
				nHandler.post(new ErrorNotifyRunnable(setupTask));
			}
		}
		// In independent mode, the installed config.xml is reloaded and written back with its
		// independent flag set. This happens regardless of the result whenever the file loads. The
		// installed notice to ConfigStore that follows is also sent on failure.
		if (AppConfig.getConfig().independentMode) {
			String configFile = ViewUtils.getAppFilePath(setupTask.appId,
			"config.xml");
			AppInfo ai = ViewUtils.loadAppInfo(configFile,
					AppContext.currentActivity);
			if (ai != null) {
				ai.independent = true;
				FileUtils.writeFile(
						configFile, ai.toXml());
			}
		}
		// 通知配置改变
		ConfigStore.getInstance(setupTask.context).notifyInstalled(setupTask.appId);

		// When the engine's handler is still valid, it receives an AppEvent of type 100 carrying
		// the real success flag. The method then returns true whatever the setup result was.
		if (setupTask.engine != null
				&& setupTask.engine.eventHandler != null
				&& ViewManager.getInstance().isValid(
						setupTask.engine.eventHandler)) {
			// 回调安装完成
			AppEvent e = new AppEvent();
			e.success = bReuslt;
			e.type = 100;
			setupTask.engine.eventHandler.handleEvent(e,
					setupTask.context);
			bReuslt = true;
		} else {
			// Otherwise the message text follows currentCommand. The text stays empty when
			// currentCommand matches none of the four kinds.
			String strStutus = "";
			if (currentCommand == AppCommand.CMD_UPDATE) {
				strStutus = ResourceUtil.getString(
						"exmobi_RES_MSG_UPDASUCC", setupTask.context);
			} else if (currentCommand == AppCommand.CMD_SETUP) {
				strStutus = ResourceUtil.getString(
						"exmobi_RES_MSG_INSTASUCC", setupTask.context);
			} else if (currentCommand == AppCommand.CMD_REMOVE) {
				strStutus = ResourceUtil.getString(
						"exmobi_RES_MSG_UNINSTASUCC", setupTask.context);
			} else if (currentCommand == AppCommand.CMD_SETUPFAILED) {
				strStutus = ResourceUtil.getString(
						"exmobi_RES_MSG_INSTALLFAIL", setupTask.context);
			}

			// 取消Waiting,弹出安装成功
			ViewUtils.handler.post(new CloseAppRunnable(setupTask,
					strStutus));

			// The release runnable is posted after the close runnable. Only a successful setup
			// with a listener then posts ScriptSuccessTask to run the follow-up script.
			ViewUtils.handler.post(new ReleaseRunnable());
			if (bReuslt&&setupTask.listener!=null) {
				// 执行后续脚本
				ScriptSuccessTask sst = new ScriptSuccessTask(setupTask);
				Handler nHandler = ViewUtils.getHandler();
				nHandler.post(sst);
			}
		}
		return bReuslt;
	}

	/**
	 * 删除服务
	 * 
	 * @param appId
	 * @return
	 */
	public static boolean deleteApp(String appId) {
		// The id is lowercased before its directory under apps is deleted. For example, "Shop"
		// removes apps/shop.
		return deleteAppDir(appId.toLowerCase());
	}

	public static boolean uninstallApp(String appId, String params, Context context, Function callbackFunc, boolean isFromCommand) {
		// Before the lookup, the wait indicator is set up as non-cancelable with the remove-app
		// next state. Those fields are assigned before showWaiting is called.
		CoreWindow cw = (CoreWindow) CoreManager.getInstance().getModule(0);
		if (cw.viewHost != null)
		{
			cw.viewHost.cancelWaiting();
			cw.viewState = ViewState.ShowNcView;
			cw.viewHost.windowMethod = -99999;
			cw.viewHost.cancelable = false;
			cw.viewHost.waiting = true;
			cw.viewHost.nextState = ViewState.showRemoveApp;
			cw.viewHost.showWaiting(0, 0, ConnectState.ConnectServer, context);
		}

		AppRegistry appRegistry = AppRegistry.getInstance();
		// When the registry has no such app, the wait is cancelled and false is returned.
		// Otherwise the removal runs on a new thread and this returns at once, without waiting for
		// the outcome.
		AppInfo appInfo = appRegistry.getApp(appId);
		// no such app: nothing is removed, the wait goes
		if (appInfo == null && cw.viewHost != null)
			cw.viewHost.cancelWaiting();
		if (appInfo == null)
			return false;
		new UninstallWithCallbackThread(appId, callbackFunc, isFromCommand, context).start();

		return threadStarted;
	}

	/**
	 * 安装
	 * 
	 * @param appId
	 * @param version
	 * @param isNativeApp
	 * @param strTmp
	 * @return
	 */
	public static boolean setupService2(String appId, String version,
			boolean isNativeApp, String strTmp) {
		// The target is apps/<id>, or nativeapps/<id> when isNativeApp is true. With no package
		// path given, tmp/appinfo.dat is unzipped. A non-zero unzip code returns false and leaves
		// the package in place. On success the package is deleted, a failed delete is only logged,
		// and true is returned.
		String strDir = ViewUtils.getFullPath("apps", appId);
		if (isNativeApp) {
			strDir = ViewUtils.getFullPath("nativeapps", appId);
		}
		// 未指定安装包时使用tmp目录下的appinfo.dat
		boolean bResult = false;
		String strSrcZip = strTmp;
		if (strSrcZip == null || strSrcZip.length() <= 0) {
			strSrcZip = ViewUtils.getFullPath("tmp", "appinfo.dat");
		}

		int re = FileUtils.unzip(strSrcZip, strDir + "/");
		if (re != 0) {
			bResult = false;
		} else {
			File f = new File(strSrcZip);
			if (f.exists()) {
				if (!f.delete()) {
					Log.e("SrvManager", "setupService(): Can NOT delete file = " + strSrcZip);
				}
			}
			bResult = true;
		}
		return bResult;
	}

	/** 升版本 差量更新 */
	public static boolean differentialUpgrade(String appId,
			boolean isNativeApp, String strTmp) {
		// Example for id "shop": tmpPath is "tmpshop/", the package unzips into tmp/tmpshop/, and
		// the manifest read is tmp/ plus "tmpshop//diff.xml". Any older temporary directory is
		// deleted first so stale files cannot mix in. The unzip code does not decide the result;
		// whether diff.xml parses does.
		boolean bResult = false;
		StringBuffer sb = new StringBuffer();
		sb.append("tmp" + appId + "/");
		String tmpPath = sb.toString();
		String strDir = ViewUtils.getFullPath("tmp", tmpPath); // 不包括文件名
		String fileName = sb.append("/diff.xml").toString();
		String strSrcZip = ViewUtils.getFullPath("tmp", fileName);
		File tmpfile = new File(strDir);
		if (tmpfile.exists()) {
			FileUtils.deleteFile(tmpfile);
		}
		int re = FileUtils.unzip(strTmp,
				strDir);
		if (re != 0) {

		}

		Context context = AppContext.getContext();
		XmlNode root = XmlParser.parseFile(strSrcZip,
				context);
		if (root == null) {
		} else {
			bResult = true;

			// Each child of the diff root is one entry. An element named "add" (ignoring case)
			// copies a file or folder, and any other name deletes. A filetype attribute of "dir"
			// marks the entry as a folder.
			for (int i = 0; i < root.children.size(); i++) {
				XmlNode childMTRNode = (XmlNode) root.children.get(i);
				String actionType = childMTRNode.getName();
				String strFiletype = childMTRNode.getAttribute("filetype");
				boolean isFolder = false;
				if (!strFiletype.equalsIgnoreCase("dir")) {
				} else {
					isFolder = true;
				}
				String strFilePath = childMTRNode.getText();

				// The manifest and config entries are skipped here. They are copied only after
				// every other entry has succeeded, so a partial upgrade keeps the old version
				// metadata.
				if (strFilePath.equals("/MANIFEST.data") || strFilePath.equals("/config.xml")) {
					Log.d("differentialUpgrade==", strFilePath);
					continue;
				}
				// A path containing a ".." segment ends the loop with false. Entries applied
				// before it stay applied, and the temporary directory is still removed below.
				if (!isPathInsideApp(strFilePath)) {
					Log.e("SrvManager", "differentialUpgrade(): invalid file path = " + strFilePath);
					bResult = false;
					break;
				}
				// The source comes from data/tmp/tmp<id> under the root, and doubled slashes are
				// collapsed in both paths. An existing destination is deleted first, and a failed
				// delete stops the loop with false. A missing source is skipped without changing
				// the result.
				if (actionType.equalsIgnoreCase("add")) {
					// 拷贝
					String strSrc = ViewUtils
							.getFullPath("data/tmp/tmp" + appId, strFilePath);
					strSrc = strSrc.replaceAll("//", "/");
					String strDst = ViewUtils.getAppFilePath(appId, strFilePath);
					if (isNativeApp) {
						strDst = ViewUtils.getNativeAppFilePath(appId, strFilePath);
					}
					strDst = strDst.replaceAll("//", "/");
					File fDst = new File(strDst);
					if (fDst.exists()) {
						bResult = FileUtils.deleteFile(fDst);
						if (!bResult) {
							break;
						}
					}
					File fSrc = new File(strSrc);
					if (fSrc.exists()) {
						if (isFolder) {
							FileUtils.copyDir(strSrc, strDst, context);
						} else {
							FileUtils.copyFile(strSrc, strDst);
						}

					}
				} else {
					// 删除
					String strDst = ViewUtils.getAppFilePath(appId, strFilePath);
					if (isNativeApp) {
						strDst = ViewUtils.getNativeAppFilePath(appId, strFilePath);
					}
					strDst = strDst.replaceAll("//", "/");
					File fDst = new File(strDst);
					if (fDst.exists()) {
						bResult = FileUtils.deleteFile(fDst);
					}
					if (!bResult) {
						break;
					}
				}
			}

			// Only when every entry succeeded are MANIFEST.data and config.xml copied from the
			// temporary directory, each only if it is present there.
			if (bResult) {

		
				String strSrc = ViewUtils.getFullPath("data/tmp/tmp" + appId,
						"MANIFEST.data");
				String strDst = ViewUtils.getAppFilePath(appId, "MANIFEST.data");
				if (isNativeApp) {
					strDst = ViewUtils.getNativeAppFilePath(appId, "MANIFEST.data");
				}
				File tmpManiFile = new File(strSrc);
				if (tmpManiFile.exists()) {
					FileUtils.copyFile(strSrc, strDst);
				}
				
				strSrc = ViewUtils.getFullPath("data/tmp/tmp" + appId,
						"config.xml");
				strDst = ViewUtils.getAppFilePath(appId, "config.xml");
				if (isNativeApp) {
					strDst = ViewUtils.getNativeAppFilePath(appId, "config.xml");
				}
				File tmpConfigFile = new File(strSrc);
				if (tmpConfigFile.exists()) {
					FileUtils.copyFile(strSrc, strDst);
				}
			}
		}
		// The temporary directory is removed on every path that gets past the parse, whether or
		// not the upgrade succeeded.
		tmpfile = new File(strDir);
		if (tmpfile.exists()) {
			FileUtils.deleteFile(tmpfile);
		}
		return bResult;
	}

	/**
	 * Splits on both slash kinds and rejects any ".." segment. For example, "a/../b" splits into
	 * a, .., b and returns false, while "/css/x.css" returns true; its empty leading segment is
	 * allowed.
	 */
	private static boolean isPathInsideApp(String path) {
		String[] parts = path.split("[/\\\\]");
		for (String part : parts) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 卸载
	 * 
	 * @param appId
	 * @param dropdb
	 * @param callbackFunc
	 * @return
	 */
	public static boolean clearAppData(String appId, boolean dropdb,
			Function callbackFunc) {

		// 在卸载主题
		ActivityUtil.remove(AppContext.getContext(), "apptheme_themeid_" + appId);
			// The app's theme entry, keyed "apptheme_themeid_" plus the id, is removed first. The
			// directory path is then built from the id exactly as given, without lowercasing,
			// unlike deleteApp.
			appDeleted = false;
			SrvManager.callbackFunction = callbackFunc;

			String path = AppConfig.getRootPath();
			File appf = null;
			String rootpath = path + "apps";
			String dir = rootpath + "/" + appId + "/";
			appf = new File(dir);
			if (appf.isDirectory()) {
				FileUtils.deleteFile(appf);
				appDeleted = true; // 卸载成功
			}
			
		// With dropdb, data/db/<id>.db3 under the root is also removed. The method returns true in
		// all cases, so callers must read appDeleted for the actual result.
		if (dropdb) {
			path = AppConfig.getRootPath();
			FileUtils.removeFile(path + "data/db/" + appId + ".db3");
		}
		return true;
	}

	/**
	 * 合并两个Applist
	 * 
	 * @param localApps
	 * @param remoteApps
	 * @return
	 */
	public static boolean mergeAppLists(ArrayList localApps,
			ArrayList remoteApps) {
		// Works in four passes on localApps in place. First, local entries copy size and extra
		// from the first remote match. Second, status and serverVersion are set as in
		// buildAppListHtml and unmatched remote entries are appended. Third, localOnly is set.
		// Fourth, entries are regrouped by status. Entries must be non-null, because none of the
		// loops checks for null.
		int i, j;
		for (i = 0; i < localApps.size(); i++) {
			AppInfo appInfoLocal = (AppInfo) localApps.get(i);
			for (j = 0; j < remoteApps.size(); j++) {
				AppInfo appInfoRemote = (AppInfo) remoteApps.get(j);
				if (appInfoLocal.appId.equalsIgnoreCase(appInfoRemote.appId)) {
					appInfoLocal.size = appInfoRemote.size;
					appInfoLocal.extra = appInfoRemote.extra;
					break;
				}
			}
		}

		for (i = 0; i < remoteApps.size(); i++) {
			AppInfo appInfoRemote = (AppInfo) remoteApps.get(i);
			boolean findFlag = false;
			for (j = 0; j < localApps.size(); j++) {
				AppInfo appInfo = (AppInfo) localApps.get(j);
				if (appInfoRemote.appId
						.equalsIgnoreCase(appInfo.appId)) {
					// 比较版本，当前版本=本地版本，STATUS_SETUPED
					// 当前版本>本地版本，STATUS_NEEDUPDATE
					// 当前版本<本地版本，STATUS_HIGHVERSION
					int resultCompare = ViewUtils.compareVersion(
							appInfoRemote.serverVersion, appInfo.version);
					if (resultCompare > 0) {
						appInfo.status = AppStatus.NEEDUPDATE;
						appInfo.serverVersion = appInfoRemote.serverVersion;
						findFlag = true;
					} else if (resultCompare < 0) {
						appInfo.status = AppStatus.HIGHVERSION;
						appInfo.serverVersion = appInfoRemote.serverVersion;
						findFlag = true;
					} else {
						appInfo.status = AppStatus.SETUPED;
						appInfo.serverVersion = appInfoRemote.serverVersion;
						findFlag = true;
					}
				}
			}

			// Appended remote entries are found again in remoteApps by the next pass, so they end
			// with localOnly false.
			if (findFlag == false)
				localApps.add(appInfoRemote);
		}

		// 判断本地安装的app
		for (j = 0; j < localApps.size(); j++) {
			AppInfo newAppInfo = (AppInfo) localApps.get(j);
			boolean findFlag = false;
			for (i = 0; i < remoteApps.size(); i++) {
				AppInfo appInfoRemote = (AppInfo) remoteApps.get(i);
				if (appInfoRemote.appId.equalsIgnoreCase(newAppInfo.appId)) {
					findFlag = true;
					break;
				}
			}
			if (!findFlag) {
				newAppInfo.status = AppStatus.LOCALSETUPED;
				newAppInfo.serverVersion = "";
				newAppInfo.localOnly = true;
			} else {
				newAppInfo.localOnly = false;
			}
		}

		// Entries are regrouped in the same order as the list page. localApps is then cleared and
		// refilled from the sorted list, so the caller's own list reference sees the result.
		// Statuses outside the five named ones are dropped.
		ArrayList appLstSort = new ArrayList();
		for (i = 0; i < localApps.size(); i++) {
			AppInfo newAppInfo = (AppInfo) localApps.get(i);
			if (newAppInfo.status == AppStatus.SETUPED) {
				appLstSort.add(newAppInfo);
			}
		}
		for (i = 0; i < localApps.size(); i++) {
			AppInfo newAppInfo = (AppInfo) localApps.get(i);
			if (newAppInfo.status == AppStatus.LOCALSETUPED) {
				appLstSort.add(newAppInfo);
			}
		}

		for (i = 0; i < localApps.size(); i++) {
			AppInfo newAppInfo = (AppInfo) localApps.get(i);
			if (newAppInfo.status == AppStatus.HIGHVERSION) {
				appLstSort.add(newAppInfo);
			}
		}
		for (i = 0; i < localApps.size(); i++) {
			AppInfo newAppInfo = (AppInfo) localApps.get(i);
			if (newAppInfo.status == AppStatus.NEEDUPDATE) {
				appLstSort.add(newAppInfo);
			}
		}
		for (i = 0; i < localApps.size(); i++) {
			AppInfo newAppInfo = (AppInfo) localApps.get(i);
			if (newAppInfo.status == AppStatus.NOTSETUP) {
				appLstSort.add(newAppInfo);
			}
		}

		localApps.clear();
		localApps.addAll(appLstSort);

		return true;
	}

	/**
	 * 解析服务器返回xml
	 * 
	 * @param destApps
	 * @param remoteApps
	 * @param strValue
	 * @param appMethod
	 * @return
	 */
	public static boolean parseAppList(ArrayList destApps,
			ArrayList remoteApps, String strValue, StringBuffer appMethod) {
		// Both lists are cleared first, so a null, empty or unparsable reply leaves them empty and
		// returns false. A root named fault or html, ignoring case, also returns false. Otherwise
		// the root name is appended to appMethod, app nodes are collected, local apps are loaded,
		// and the two lists are merged.
		boolean bReuslt = false;

		if (destApps == null) {
			destApps = new ArrayList();
		}
		destApps.clear();

		remoteApps.clear();
		XmlNode root = null;

		if (strValue != null && strValue.length() > 0) {
			root = XmlParser.parse(strValue);
		}

		if (root == null) {
		} else {
			String strNode = root.getName();
			boolean bFault = false;
			boolean bHtml = false;
			if ("fault".equalsIgnoreCase(strNode)) {
				bFault = true;
			}
			if ("html".equalsIgnoreCase(strNode)) {
				bHtml = true;
			}
			if (bFault || bHtml) {
			} else {
				if (appMethod != null) {
					appMethod.append(strNode);
				}
				ArrayList appNodeList = root.getChildren("app");

				for (int i = 0; i < appNodeList.size(); i++) {
					XmlNode xmlNodeApp = (XmlNode) appNodeList.get(i);
					if (xmlNodeApp != null) {
						AppInfo appInfo2 = toAppInfo(xmlNodeApp);
						// The node's version is the server's version, so it moves into
						// serverVersion and version is emptied for the merge to fill from the
						// local copy.
						appInfo2.serverVersion = appInfo2.version;
						appInfo2.version = "";
						// Entries with an empty id or the home app id are left out of remoteApps.
						appInfo2.size = xmlNodeApp.getAttribute("size");
						if (appInfo2.appId.length() > 0
								&& !appInfo2.appId.equalsIgnoreCase(AppConfig.homeAppId)) {
							remoteApps.add(appInfo2);
						}
					}
				}
				ViewUtils.fillLocalApps(destApps);
				mergeAppLists(destApps, remoteApps);
				bReuslt = true;
			}
		}
		return bReuslt;
	}

	/**
	 * 加载本地应用列表
	 * 
	 * @return
	 */
	public static ArrayList loadLocalApps() {
		// Scans the apps directory, creating it if missing. Each subdirectory whose path does not
		// end in "." and whose config.xml is non-empty and parses becomes a LOCALSETUPED entry.
		// Empty ids and the home app id are skipped. Any exception is printed, and the entries
		// collected so far are returned.
		ArrayList list = new ArrayList(0);
		try {

			File fileAppsRoot = null;
			String rootpath = AppConfig.getRootPath() + "apps";
			fileAppsRoot = new File(rootpath);
			if (fileAppsRoot.exists() == false) {
				fileAppsRoot.mkdirs();
			}

			File[] files = fileAppsRoot.listFiles();
			String configFile;
			for (File spath : files) {
				if (spath.isDirectory()) {
					String appFile = spath.getPath();
					if (appFile.endsWith(".")) {

					} else {
						configFile = appFile + "/config.xml";
						String strValue = FileUtils.readFile(configFile, null);
						if (strValue == null || strValue.length() <= 0) {
						} else {
							XmlNode root = XmlParser.parse(strValue);
							if (root != null) {
								AppInfo appInfoParse = toAppInfo(root);
								root.release();
								appInfoParse.status = AppStatus.LOCALSETUPED;
								appInfoParse.serverVersion = "";
								if ((appInfoParse != null)
										&& (appInfoParse.appId.length() > 0)
										&& (!appInfoParse.appId
												.equals("home_exmobi@welmerex")))
									list.add(appInfoParse);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static void showAppList(Context context) {

		// appList is first reset to local apps only, and size and extra are copied from whatever
		// remoteApps currently holds. buildAppListHtml then merges in the remote entries and
		// replaces appList with the sorted result.
		appList.clear();
		ViewUtils.fillLocalApps(appList);
		copyCachedInfo();

		String strValue = buildAppListHtml(context);
		HashMap foundmap = new HashMap();
		foundmap.put("appsinfo", strValue);

		String strlocalXml = null;
		String type = AppConfig.getSettings().language;

		// Only the exact language value "EN" selects the English template; every other value uses
		// the default one. The generated markup fills the "appsinfo" placeholder.
		if (type.equals("EN")) {// 英文版？
			strlocalXml = ViewUtils.getFullPath("sys",
					"srvmng_en.uixml");
		} else {
			strlocalXml = ViewUtils.getFullPath("sys",
					"srvmng.uixml");
		}

		strValue = FileUtils.fillTemplate(strlocalXml, foundmap, context);
		// An empty merged list sends an info alert instead of the page. Otherwise the page goes
		// out with windowMethod 0 and menuType 21.
		if (appList.size() == 0) {
			AlertMessage alert = new AlertMessage(DialogType.ALERT_INFO,
					ResourceUtil.getString("EXMOBI_RES_MSG_TIP", context),
					ResourceUtil.getString("exmobi_RES_MSG_APPLISTNO",
							context), "", "", null);

			CoreManager.getInstance().getModule(2)
					.aSend(0, alert, context);
		} else {

			HtmlMessage hMsg = new HtmlMessage();
			hMsg.content = strValue;
			hMsg.windowMethod = 0;
			hMsg.cached = false;
			hMsg.menuType = 21;
			CoreManager.getInstance().getModule(2)
					.aSend(0, hMsg,
							context);
		}
	}

	/** 删除目录 */
	public static boolean deleteAppDir(String softid) {
		// Deletes apps/<softid> using the name exactly as passed and returns
		// FileUtils.deleteFile's result.
		boolean bResult = false;
		String strPath = ViewUtils.getFullPath("apps", softid);
		File f = new File(strPath);
		bResult = FileUtils.deleteFile(f);
		return bResult;
	}

	public void onAppListResponse(AppTask task) {

		// Both lists are cleared and local apps reloaded before parsing. The reply bytes are
		// decoded with the platform's default charset.
		appList.clear();
		remoteApps.clear();
		ViewUtils.fillLocalApps(appList);
		// 解析服务器返回的数据
		byte[] b = task.data;
		XmlNode root = null;
		if (b != null) {
			String strData = new String(b);
			root = XmlParser.parse(strData);
		}

		if (root != null) {
			boolean bFault = false;
			boolean bHtml = false;
			String strNode = root.getName();
			if ("fault".equalsIgnoreCase(strNode)) {
				bFault = true;
			}
			if ("html".equalsIgnoreCase(strNode)) {
				bHtml = true;
			}

			// When the root has no app child list, the method returns here. That skips the cache
			// copy, the registry update and the refresh, leaving remoteApps empty and appList
			// local-only.
			ArrayList appNodeList = root.getChildren("app");
			if (appNodeList == null)
				return;

			// A fault or html root still reaches the registry update and the refresh, but with no
			// remote entries. Unlike parseAppList, the home app id is not filtered out here.
			if (bFault || bHtml) {
				appNodeList.clear();
			}
			for (int i = 0; i < appNodeList.size(); i++) {
				XmlNode xmlNodeApp = (XmlNode) appNodeList.get(i);
				if (xmlNodeApp != null) {
					AppInfo appInfo2 = ViewUtils.parseAppInfo(xmlNodeApp, context);
					appInfo2.serverVersion = appInfo2.version;
					appInfo2.version = "";
					appInfo2.size = xmlNodeApp.getAttribute("size");
					
					// In independent mode every remote entry is marked independent. Entries with
					// an empty id are skipped.
					if (AppConfig.getConfig().independentMode) {
						appInfo2.independent = true;
					}
					if (appInfo2.appId.length() > 0) {
						remoteApps.add(appInfo2);
					}
				}
			}

		}

		// 从远程列表复制大小等信息到本地列表
		copyCachedInfo();

		// 获取的所有App
		AppRegistry.getInstance().setApps(remoteApps);

		CoreWindow cw = (CoreWindow) CoreManager.getInstance().getModule(0);
		if(cw.viewHost!=null) cw.viewHost.refresh();
	}

	public void onSetupRequest(AppTask task, Context context) {
		// appid
		String appId = task.headers.get("appid");
		if (appId != null && appId.length() > 0) {
			task.appId = appId;
		}
		// 判断用户是否自定义安装进度UI
		boolean isCustomSetupProgessUI = false;
		// The setup progress UI counts as custom when a valid script listener has turned off
		// isShowSetupAppProgress. In that case the built-in progress view is not posted.
		if (eventHandler != null
				&& ViewManager.getInstance().isValid(eventHandler)) {
			if (!((JSAppManager) eventHandler).isShowSetupAppProgress) {
				isCustomSetupProgessUI = true;
			}
		}

		// Without a foreground activity, the passed context is cast to Activity, so callers must
		// then pass an Activity.
		Activity act = AppContext.getForegroundActivity();
		if (act == null) {
			act = (Activity) context;
		}

		CoreWindow cw = (CoreWindow) CoreManager.getInstance().getModule(0);

		boolean bNative = false;
		String str = task.params.get("native");
		// The task counts as native when its "native" parameter ends with "1".
		if (str != null && str.endsWith("1")) {
			bNative = true;
		}
			// The built-in progress is posted only when the core window has a view host, no custom
			// UI is in use, and the task asks to show progress. The install thread starts in every
			// case.
			if (cw.viewHost != null) {

				if (isCustomSetupProgessUI == false) {
					if (task.showProgress == true) {
						ViewUtils.handler.post(new ShowSetupRunnable(
								this, cw, bNative, act,task));
					}
				}
			}

		new InstallThread(this, task, bNative, act, cw).start();
	}
	
	public void removeApp(String appId, Context context,  ActionRequest request) {
			// The removal runs on an UninstallThread, so this returns before anything is deleted.
			new UninstallThread(this, appId, context, request).start();
	}

	
	public boolean completeSetup(SrvManager thiz,Context context, String appId, boolean bNative, String tmpFilePath) {
		// A native task applies a diff into the native app directory. Any other task unzips the
		// whole package into nativeapps/<lowercased id>, because isNativeApp is passed as true. On
		// failure, currentCommand becomes CMD_SETUPFAILED and apps/<id> is deleted using the id
		// exactly as given.
		boolean bReuslt = false;
		// 支持差量更新
		if (bNative) {
			bReuslt = differentialUpgrade(appId, true, tmpFilePath);
		} else {
			bReuslt = setupService2(appId.toLowerCase(), "", true,tmpFilePath);
		}

		if (!bReuslt) {
			currentCommand = AppCommand.CMD_SETUPFAILED;
			deleteAppDir(appId);
		}

		CoreWindow cw = (CoreWindow) CoreManager.getInstance().getModule(0);
		if (cw.viewHost != null)
			cw.viewHost.cancelWaiting();

		// As in onSetupFinished, independent mode rewrites config.xml with the independent flag.
		// ConfigStore is then told of the install whatever the result.
		if (AppConfig.getConfig().independentMode) {
			String configFile = ViewUtils.getAppFilePath(appId, "config.xml");
			AppInfo ai = ViewUtils.loadAppInfo(configFile,
					AppContext.currentActivity);
			if (ai != null) {
				ai.independent = true;
				FileUtils.writeFile(configFile,
						ai.toXml());
			}
		}

		// 通知配置改变
		ConfigStore.getInstance(context).notifyInstalled(appId);

		// The event listener is read from thiz, while InstallSuccessTask receives this, so the two
		// arguments can refer to different instances.
		if (thiz.eventHandler != null
				&& ViewManager.getInstance().isValid(thiz.eventHandler)) {
			// 回调安装完成
			AppEvent e = new AppEvent();
			e.success = bReuslt;
			e.type = 100;
			thiz.eventHandler.handleEvent(e, context);
		} else {
			ViewUtils.handler.post(new InstallSuccessTask(this,context));
		}
				
		return bReuslt;
	}
	
	public void handleRemove(String appId, Context context , ActionRequest request) {
		// The app directory (lowercased id) is deleted first. With a valid script listener,
		// ConfigStore is notified and an AppEvent of type 101 carries the delete result.
		boolean deleteCurrentApp = deleteApp(appId);

		// 脚本或者用户回调
		if (this.eventHandler != null
				&& ViewManager.getInstance().isValid(this.eventHandler)) {

			boolean bSetupSuccess = deleteCurrentApp;
			// 回调卸载完成
			AppEvent e = new AppEvent();
			e.success = bSetupSuccess;
			e.type = 101;
			ConfigStore.getInstance(context).notifyRemoved(appId);
			this.eventHandler.handleEvent(e, context);
		} else {
			// 提示卸载失败
			if (!deleteCurrentApp && request.listener == null) {
				AlertMessage alert = new AlertMessage(DialogType.ALERT_INFO,
						ResourceUtil.getString("EXMOBI_RES_MSG_TIP", context),
						ResourceUtil.getString("exmobi_RES_MSG_UNINSTAFAIL",
								context), "", "", null);
				CoreManager.getInstance().sendMessage(0, alert, context);
			}

			// 取消等待
			CoreWindow cw = (CoreWindow) CoreManager.getInstance().getModule(0);
			if (cw.viewHost != null)
				cw.viewHost.cancelWaiting();

			// 通知配置改变
			ConfigStore.getInstance(context).notifyRemoved(appId);

			// 执行后续脚本
			if (request.listener != null) {
				// A request listener receives the delete result through a CallbackRunnable posted
				// to the handler.
				CallbackRunnable callbackRun = new CallbackRunnable(this,deleteCurrentApp,request);
				Handler nHandler = ViewUtils.getHandler();
				nHandler.post(callbackRun);
			}
		}
	}
	
	
	public void showAppInfo(String appId) {

		// Does nothing for a null or empty id. The loop does not stop at the first match, so every
		// appList entry with that id, ignoring case, sends its own info page.
		if (appId == null || appId.length() <= 0)
			return;
		// 根据appid返回信息
		for (int j = 0; j < appList.size(); j++) {
			AppInfo appInfo = (AppInfo) appList.get(j);

			// 根据id查找appinfo
			if (appInfo != null && appInfo.appId.equalsIgnoreCase(appId)) {

				String strlocalXml = null;
				HashMap localMap = new HashMap();
				StringBuffer sb = new StringBuffer();
		

				// The main icon is scale(50) tall and each text row scale(25) tall.
				int imageHeight = ViewUtils.scale(50);
				int lineHeight = ViewUtils.scale(25);

				sb.append("<body style=\"background-image:url(sys:res\\img\\desktopview\\center_desktopview.png)\">");
		
				sb.append("<div style=\"text-align:center\" >" + "\r\n");
				sb.append("<div style=\"background-image:url(sys:res\\img\\applistview\\appinfobgheader_applistview.png);"
						+ "width:90%;height:10\" />");

				sb.append("<div style=\"background-image:url(sys:res\\img\\applistview\\appinfobg_applistview.png);"
						+ "width:90%;");
				sb.append("\" >" + "\r\n");

				File fileMain = new File(appInfo.mainIconPath);
				// The main icon falls back to the built-in image when its path is empty or the
				// file is missing or zero-length. The AppInfo is changed in place.
				if (!fileMain.exists()||appInfo.mainIconPath.length()<=0 ||fileMain.length()<=0) {
					appInfo.mainIconPath = "sys:res\\img\\defaultmain_desktopview.png";
				}
			
				sb.append("<div style=\"width:90%;");
				sb.append("margin:" + (0) + " 0 0 " + (10) + "; ");
				sb.append("\">" + "\r\n");

				sb.append("<img src=\"" + appInfo.mainIconPath + "\" ");
				sb.append("style=\"");
				sb.append("width:80%;");
				sb.append("height:");
				sb.append(imageHeight);
				sb.append("\" />" + "\r\n");

				sb.append("</div>" + "\r\n");

				StringBuffer sbText = new StringBuffer();
				sbText.append(appInfo.name).append("  ").append(appInfo.version);

				sb.append("<div style=\"width:90%;");
				sb.append("margin:" + (0) + " 0 0 " + (10) + "; ");
				sb.append("\">" + "\r\n");

				// 第一行
				sb.append("<div style=\"width:100%;");
				sb.append("height:" + lineHeight);
				sb.append("\">" + "\r\n");
				sbText.delete(0, sbText.length());
				sbText.append(
						ResourceUtil.getString("exmobi_res_msg_appid",
								AppContext.getContext())).append(":")
						.append(appInfo.appId);
				sb.append(
						"<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">")
						.append(sbText).append("</font>" + "\r\n");
				sb.append("</div>" + "\r\n");

				// 当前客户端版本
				if (appInfo.version != null && appInfo.version.length() > 0) {
					sbText.delete(0, sbText.length());
					sbText.append(
							ResourceUtil.getString("exmobi_res_msg_versionclient",
									AppContext.getContext()))
							.append(":").append(appInfo.version);
					sb.append("<div style=\"width:100%;");
					sb.append("height:" + lineHeight);
					sb.append("\">" + "\r\n");
					sb.append(
							"<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">")
							.append(sbText).append("</font>" + "\r\n");
					sb.append("</div>" + "\r\n");
				}

				// 当前服务器版本
				if (appInfo.serverVersion != null && appInfo.serverVersion.length() > 0) {
					sbText.delete(0, sbText.length());
					sbText.append(
							ResourceUtil.getString("exmobi_res_msg_versionserver",
									AppContext.getContext()))
							.append(":").append(appInfo.serverVersion);
					sb.append("<div style=\"width:100%;");
					sb.append("height:" + lineHeight);
					sb.append("\">" + "\r\n");
					sb.append(
							"<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">")
							.append(sbText).append("</font>" + "\r\n");
					sb.append("</div>" + "\r\n");
				}

				// 大小
				if (appInfo.size != null && appInfo.size.length() > 0) {
					sbText.delete(0, sbText.length());
					sbText.append(
							ResourceUtil.getString("exmobi_res_msg_size",
									AppContext.getContext())).append(":")
							.append(appInfo.size);

					sb.append("<div style=\"width:100%;");
					sb.append("height:" + lineHeight);
					sb.append("\">" + "\r\n");
					sb.append(
							"<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">")
							.append(sbText).append("</font>" + "\r\n");
					sb.append("</div>" + "\r\n");
				}

				// 状态
				sbText.delete(0, sbText.length());
				sbText.append(
						ResourceUtil.getString("exmobi_res_msg_status", AppContext.getContext()))
						.append(":");
				// The status label is looked up for the five known statuses. Any other status
				// leaves only the label prefix.
				if (appInfo.status == AppStatus.SETUPED) {
					sbText.append(ResourceUtil.getString("exmobi_res_msg_setuped",
							AppContext.getContext()));
				} else if (appInfo.status == AppStatus.NOTSETUP) {
					sbText.append(ResourceUtil.getString("exmobi_res_msg_notsetup",
							AppContext.getContext()));
				} else if (appInfo.status == AppStatus.NEEDUPDATE) {
					sbText.append(ResourceUtil.getString("exmobi_res_inter_needupdate",
							AppContext.getContext()));
				} else if (appInfo.status == AppStatus.LOCALSETUPED) {
					sbText.append(ResourceUtil.getString("exmobi_res_msg_localsetup",
							AppContext.getContext()));
				} else if (appInfo.status == AppStatus.HIGHVERSION) {
					sbText.append(ResourceUtil.getString("exmobi_res_msg_hightversion",
							AppContext.getContext()));
				}

				sb.append("<div style=\"width:100%;");
				sb.append("height:" + lineHeight);
				sb.append("\">" + "\r\n");
				sb.append(
						"<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">")
						.append(sbText).append("</font>" + "\r\n");
				sb.append("</div>" + "\r\n");

				// 描述
				sbText.delete(0, sbText.length());
				// The description is appended as-is. A null description appends the text "null",
				// as StringBuffer does.
				sbText.append(appInfo.description);

				sb.append("<div style=\"width:100%;");
				sb.append("\">" + "\r\n");
				sb.append(
						"<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">")
						.append(sbText).append("</font>" + "\r\n");
				sb.append("</div>" + "\r\n");

				sb.append("</div>" + "\r\n");

				sb.append("<div style=\"width:90%;");
				sb.append("margin:" + (0) + " 0 0 " + (10) + "; ");
				sb.append("\">" + "\r\n");
				// SETUPED and LOCALSETUPED show a single 40% remove button, and NOTSETUP a single
				// setup button. NEEDUPDATE and HIGHVERSION show two 50% cells: setup with the
				// server version, then remove.
				if (appInfo.status == AppStatus.SETUPED) {
					sb.append("<div style=\"width:100%;text-align:center\" >");
					sb.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:40%\" ");
					sb.append("href=\"script:srvmng.remove?id=" + appInfo.appId + "\" ");
					sb.append("/>");
					sb.append("</div>");

				} else if (appInfo.status == AppStatus.NOTSETUP) {

					sb.append("<div style=\"width:100%;text-align:center\" >");
					sb.append("<img src=\"sys:res\\img\\applistview\\setup_applistview.png\" style=\"width:40%\" ");
					sb.append("href=\"script:srvmng.setup?id=" + appInfo.appId+ ".@%#*" + appInfo.serverVersion + "\" ");
					sb.append("/>");
					sb.append("</div>");
				}
				else if (appInfo.status == AppStatus.NEEDUPDATE)
				{
					sb.append("<div style=\"width:50%;text-align:center\" >");
					sb.append("<img src=\"sys:res\\img\\applistview\\undate_applistview.png\" style=\"width:80%\" ");
					sb.append("href=\"script:srvmng.setup?id=" + appInfo.appId + ".@%#*" + appInfo.serverVersion + "\" ");
					sb.append("/>");
					sb.append("</div>");

					sb.append("<div style=\"width:50%;text-align:center\" >");
					sb.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:80%\" ");
					sb.append("href=\"script:srvmng.remove?id=" + appInfo.appId   + "\" ");
					sb.append("/>");
					sb.append("</div>");
				}
				else if (appInfo.status == AppStatus.LOCALSETUPED)
				{
					sb.append("<div style=\"width:100%;text-align:center\" >");
					sb.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:40%\" ");
					sb.append("href=\"script:srvmng.remove?id=" + appInfo.appId   + "\" ");
					sb.append("/>");
					sb.append("</div>");

				}
				else if (appInfo.status == AppStatus.HIGHVERSION)
				{
					sb.append("<div style=\"width:50%;text-align:center\" >");
					sb.append("<img src=\"sys:res\\img\\applistview\\sync_applistview.png\" style=\"width:80%\" ");
					sb.append("href=\"script:srvmng.setup?id=" + appInfo.appId + ".@%#*" + appInfo.serverVersion + "\" ");
					sb.append("/>");
					sb.append("</div>");

					sb.append("<div style=\"width:50%;text-align:center\" >");
					sb.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:80%\" ");
					sb.append("href=\"script:srvmng.remove?id=" + appInfo.appId   + "\" ");
					sb.append("/>");
					sb.append("</div>");
				}

				sb.append("</div>");
			
				sb.append("</div>" + "\r\n");

				sb.append("<div style=\"background-image:url(sys:res\\img\\applistview\\appinfobgfooter_applistview.png);"
						+ "width:90%;height:10\" />");
				
				sb.append("<br/>");

				sb.append("</body>" + "\r\n");

				String type = AppConfig.getSettings().language;
				strlocalXml = null;
				if (type.equals("EN")) {
					// the page's texts come from the strings: the one template serves every language
					strlocalXml = ViewUtils.getFullPath("sys", "appinfo.uixml");
				} else {
					strlocalXml = ViewUtils.getFullPath("sys",
							"appinfo.uixml");
				}

			
				// The markup fills the "appinfo" placeholder. The page is sent with windowMethod 1
				// and menuType 22, unlike the list page's 0 and 21.
				localMap.put("appinfo", sb.toString());
				String strValue = FileUtils.fillTemplate(strlocalXml, localMap,
						AppContext.getContext());
				HtmlMessage hMsg = new HtmlMessage();
				hMsg.content = strValue;
				hMsg.windowMethod = 1;
				hMsg.cached = false;
				hMsg.menuType = 22;
				CoreManager.getInstance().getModule(2)
						.aSend(0, hMsg,
								AppContext.getContext());
			}
		}
	}
}
