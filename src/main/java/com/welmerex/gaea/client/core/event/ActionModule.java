package com.welmerex.gaea.client.core.event;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.welmerex.gaea.client.appmanager.SrvManager;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.core.a.PageCommand;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.message.ActionRequest;
import com.welmerex.gaea.client.core.message.AppTask;
import com.welmerex.gaea.client.core.message.CommandMessage;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.core.message.UpdateMessage;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.Locale;

/**
 * Module 2, the action module: runs action URLs (ActionRequest.url), the "script:" words and the
 * built-in words of page links, by handing each to the code that does the work: SrvManager for
 * the "srvmng." words, the window for pages and apps, the network and data modules for files,
 * the download manager screen for "godownload".
 * It also takes the server's replies to app management commands (AppTask of command type 5) and
 * the app packages a host app installs (AppTask action 9). It works on the main thread.
 */
public class ActionModule extends EventTarget {

	// separates the fields of "srvmng." ids and of the file words
	private static final String SEPARATOR = ".@%#*";

	private final SrvManager srvManager = new SrvManager();

	@Override
	public short getModuleId() {
		return 2;
	}

	@Override
	public boolean handleEvent(Request msg, Context ctx) {
		// Off the main thread, the request is handed to CoreManager to run on it, and the answer
		// is whether it was scheduled.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			return CoreManager.getInstance().schedule(2, msg, ctx);
		}
		if (ctx == null) {
			// A missing context falls back to AppContext's.
			ctx = AppContext.getContext();
		}
		// Set on every event, before any SrvManager call below.
		SrvManager.context = ctx;
		if (msg instanceof ActionRequest) {
			return run((ActionRequest) msg, ctx);
		}
		if (msg instanceof UpdateMessage) {
			// an app's update a script asked for: as "srvmng.update"
			UpdateMessage update = (UpdateMessage) msg;
			SrvManager.requestUpdate(update.appId, update.version, true);
			return true;
		}
		if (msg instanceof AppTask) {
			AppTask task = (AppTask) msg;
			// 9: a package file the host app hands in; 1 and 2 are the action params of the
			// commands whose replies these are (the app list, an app's package)
			String action = task.action == 9 ? "2" : task.params.get("action");
			if (action.equals("1")) {
				srvManager.onAppListResponse(task);
				return true;
			}
			if (action.equals("2")) {
				srvManager.onSetupRequest(task, ctx);
				return true;
			}
		}
		return false;
	}

	private boolean run(ActionRequest request, Context ctx) {
		String url = request.url;
		if (url == null) {
			return false;
		}
		// The "script:" prefix is optional. word keeps its case for the arguments; key is
		// lowercased only for matching, with Locale.US so the match does not depend on the device
		// language (e.g. the Turkish dotless i).
		String word = url.startsWith("script:") ? url.substring("script:".length()) : url;
		String key = word.toLowerCase(Locale.US);
		if (key.startsWith("srvmng.")) {
			return srvmng(word.substring("srvmng.".length()), request, ctx);
		}
		if (key.startsWith("desktop_openapp(")) {
			int end = word.lastIndexOf(')');
			// The app id lies between the first '(' and the last ')', or runs to the end when
			// there is no ')': "desktop_openapp(mail)" gives "mail".
			ViewUtils.openApp(word.substring(word.indexOf('(') + 1, end > 0 ? end : word.length()), ctx, false);
			return true;
		}
		if (key.equals("exitapp")) {
			((CoreWindow) CoreManager.getInstance().getModule(0)).closeApp(request.appId);
			return true;
		}
		if (key.equals("exit_")) {
			ViewUtils.exit(request, ctx);
			return true;
		}
		if (key.equals("closeactivity")) {
			Activity front = AppContext.getCurrentActivity();
			if (front != null) {
				// With no activity in front there is nothing to close, but the word still counts
				// as handled.
				front.finish();
			}
			return true;
		}
		if (key.equals("close")) {
			PageCommand back = new PageCommand();
			// Closing is sent to the window module (0) as a back navigation.
			back.back = true;
			return CoreManager.getInstance().dispatch(0, back, ctx);
		}
		if (key.equals("gogaeaupdate")) {
			String appId = AppConfig.defaultAppId;
			// With no default app set, the home app's id is used.
			if (appId == null || appId.length() == 0) {
				appId = AppConfig.homeAppId;
			}
			// 12: the client's own update
			return CoreManager.getInstance().dispatch(3, new CommandMessage(appId, 12), ctx);
		}
		if (key.equals("godownload")) {
			Intent downloads = new Intent(ctx, DownLoadManagerActivity.class);
			// Starting an activity from a context that is not an activity needs
			// FLAG_ACTIVITY_NEW_TASK.
			if (!(ctx instanceof Activity)) {
				downloads.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			ctx.startActivity(downloads);
			return true;
		}
		int dot = word.indexOf('.');
		// The kind is the text before the first dot and the rest gives 7 fields:
		// "preview.app1.@%#*utf-8" is kind "preview" with fields "app1", "utf-8" and five empty
		// ones.
		if (dot > 0 && (key.startsWith("download.") || key.startsWith("preview.")
				|| key.startsWith("openfile.") || key.startsWith("signature."))) {
			return file(key.substring(0, dot), fields(word.substring(dot + 1), 7), request, ctx);
		}
		if (key.startsWith("tel:")) {
			// The whole word, "tel:" included, is the URI; ACTION_DIAL only fills in the dialer,
			// it places no call.
			return startView(Intent.ACTION_DIAL, word, ctx);
		}
		if (key.startsWith("browser:")) {
			// Only the text after "browser:" is the URI.
			return startView(Intent.ACTION_VIEW, word.substring("browser:".length()), ctx);
		}
		if (key.startsWith("open:")) {
			ViewUtils.openFile(word.substring("open:".length()), ctx);
			return true;
		}
		return false;
	}

	/**
	 * "setup?id=<appId>.@%#*<version>" and "update?id=..." fetch the app's package from the server,
	 * "remove?id=" removes it showing its progress, "removeimmediate?id=" without (for a host
	 * app), "open?id=" shows the app's details, "list" the list of apps.
	 */
	private boolean srvmng(String command, ActionRequest request, Context ctx) {
		int query = command.indexOf("?id=");
		String name = query >= 0 ? command.substring(0, query) : command;
		// "setup?id=app1.@%#*2.0" gives name "setup" and id "app1", "2.0"; without "?id=" both
		// fields are "".
		String[] id = fields(query >= 0 ? command.substring(query + "?id=".length()) : "", 2);
		if (name.equalsIgnoreCase("setup")) {
			// The last argument tells an update from a first setup.
			SrvManager.requestUpdate(id[0], id[1], false);
		} else if (name.equalsIgnoreCase("update")) {
			SrvManager.requestUpdate(id[0], id[1], true);
		} else if (name.equalsIgnoreCase("remove")) {
			SrvManager.uninstallApp(id[0], request.params, ctx, null, false);
		} else if (name.equalsIgnoreCase("removeimmediate")) {
			srvManager.removeApp(id[0], ctx, request);
		} else if (name.equalsIgnoreCase("open")) {
			srvManager.showAppInfo(id[0]);
		} else if (name.equalsIgnoreCase("list")) {
			SrvManager.showAppList(ctx);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The file words carry, joined by ".@%#*": app id, charset, push identifier, file name, the
	 * file's URL or path, channel id, and "true" for a signature preview. Downloads and text files
	 * to open come through the network module (command type 9), previews and signatures through
	 * the data module.
	 */
	private boolean file(String kind, String[] f, ActionRequest request, Context ctx) {
		String appId = f[0];
		// A file name that comes with the request wins over the one in the word.
		String fileName = request.fileName != null && request.fileName.length() > 0 ? request.fileName : f[3];
		String target = f[4];
		if (kind.equals("preview")) {
			PreviewMessage preview = new PreviewMessage();
			preview.appId = appId;
			preview.path = target;
			if (request.page != null) {
				preview.pageId = request.page.pageId;
			}
			return CoreManager.getInstance().dispatch(1, preview, ctx);
		}
		if (kind.equals("signature")) {
			FileMessage sign = new FileMessage();
			sign.appId = appId;
			sign.path = target;
			sign.fileName = fileName;
			sign.charset = f[1];
			// f[6] is "" unless the word gives it, so preview is false by default.
			sign.preview = f[6].equals("true");
			addPushHeaders(sign.headers, f[2], f[5]);
			return CoreManager.getInstance().dispatch(1, sign, ctx);
		}
		CommandMessage download = new CommandMessage(appId, 9);
		download.params.put("appid", appId);
		download.params.put("url", target);
		// An empty charset is left out of the params.
		if (f[1].length() > 0) {
			download.params.put("charset", f[1]);
		}
		// With no name at all, the last part of the URL is used: ".../docs/a.pdf" gives "a.pdf",
		// and a URL without '/' is used whole.
		download.fileName = fileName.length() > 0 ? fileName : target.substring(target.lastIndexOf('/') + 1);
		if (kind.equals("openfile")) {
			// a text file, opened once it is in
			download.fileType = 2;
		}
		addPushHeaders(download.headers, f[2], f[5]);
		return CoreManager.getInstance().dispatch(3, download, ctx);
	}

	private static void addPushHeaders(GestureEvent headers, String pushIdentifier, String channelId) {
		// An empty field means the word had none, so no empty header is sent.
		if (pushIdentifier.length() > 0) {
			headers.put("pushidentifier", pushIdentifier);
		}
		if (channelId.length() > 0) {
			headers.put("channelid", channelId);
		}
	}

	/** The first count fields of text split at ".@%#*"; missing ones are "". */
	private static String[] fields(String text, int count) {
		String[] fields = new String[count];
		int start = 0;
		for (int i = 0; i < count; i++) {
			int end = text.indexOf(SEPARATOR, start);
			// start past the end means the text has run out of fields.
			if (start > text.length()) {
				fields[i] = "";
			} else {
				// The last field keeps the rest of the text, separators and all:
				// fields("a.@%#*b.@%#*c", 2) gives "a" and "b.@%#*c".
				fields[i] = text.substring(start, end >= 0 && i < count - 1 ? end : text.length());
			}
			// With no more separators, start moves past the end, so later fields come out ""
			// instead of failing in substring: fields("a", 3) gives "a", "", "".
			start = end >= 0 ? end + SEPARATOR.length() : text.length() + 1;
		}
		return fields;
	}

	private static boolean startView(String action, String uri, Context ctx) {
		Intent intent = new Intent(action, Uri.parse(uri));
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			ctx.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
