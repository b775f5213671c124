package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.appmanager.DownloadManager;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.conn.IdFactory;
import com.welmerex.gaea.client.core.data.DataManagerModule;
import com.welmerex.gaea.client.core.engine.PageState;
import com.welmerex.gaea.client.core.event.ActionModule;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.core.event.PageEvent;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.core.plugin.PluginManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.DrawableCache;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;
import com.welmerex.gaea.export.ExMobiRegisterInfo;
import com.welmerex.gaea.export.ExMobiSettingInfo;
import com.welmerex.xpush.manager.PushManager;

import java.util.ArrayList;

/**
 * The client's global holder: the context and activities in use, the page canvases, and the
 * engine that routes events to the window and repaints pages. init (a host app's start) stores
 * the host's settings and creates the modules; the activities and the page host set the rest.
 *
 * getInstance, getEngine, getWindowManager, getManager and getCanvasManager all give the one
 * instance; getViewManager and getPageHost give the view manager. Names that callers use for the
 * same thing are kept as one-line aliases.
 */
public class AppContext {

	// ExMobiEngine does nothing until init has run
	public static boolean initialized;
	// set to open pages without the app update check
	public static boolean skipUpdateCheck;
	// time (ms) the soft keyboard last closed: the back key that closed it is not taken as back
	public static long lastInputTime;

	// the context in use (the activity in front, or the one init or prepare was given), under
	// both names callers use, and its application context
	public static Context context;
	public static Context currentContext;
	public static Context appContext;
	// the activity in front, under both names callers use
	public static Activity activity;
	public static Activity currentActivity;

	public static DrawableCache drawableCache = DrawableCache.getInstance();
	// the display, in px, under both names callers use; the top left of the area pages fill
	public static Size screenSize = new Size();
	/**
	 * The same object as screenSize: setContext updates its fields in place, so both names always
	 * agree.
	 */
	public static Size displaySize = screenSize;
	public static Point2 screenOrigin = new Point2();

	private static AppContext instance;
	// the engine's activities, oldest first; the last one is in front
	private static ArrayList activities = new ArrayList();
	// the page canvas (type 2) and the transparent one under it (type 1)
	private static GaeaCanvas canvas;
	private static GaeaCanvas backCanvas;
	private static Canvas2 measureCanvas;
	/**
	 * Bound to the main looper, so posted work runs on the UI thread from any caller.
	 */
	private static final Handler uiHandler = new Handler(Looper.getMainLooper());

	// a view shown over the page and the layout holding it (RemoveOverlayTask takes it away)
	public View overlayView;
	public ViewGroup overlayContainer;
	// a view shown with the soft keyboard; hidden when the keyboard opens
	public View softKeyView;
	// set by the screen views while no native editor is over the page (a web view shows, input ended)
	public boolean locked;
	private TextView tipView;

	/**
	 * Synchronized so that two threads asking first cannot create two instances.
	 */
	public static synchronized AppContext getInstance() {
		if (instance == null)
			instance = new AppContext();
		return instance;
	}

	public static AppContext getEngine() {
		return getInstance();
	}

	public static AppContext getWindowManager() {
		return getInstance();
	}

	public static AppContext getManager() {
		return getInstance();
	}

	public static AppContext getCanvasManager() {
		return getInstance();
	}

	// the page host: puts pages on the screen views
	public static ViewManager getViewManager() {
		return ViewManager.getInstance();
	}

	public static ViewManager getPageHost() {
		return getViewManager();
	}

	// ---- start

	/**
	 * Start of the engine in a host app: the host's gateway address and registration replace
	 * those of data/sys/setting.xml, which is saved; then the modules are created. A setting the
	 * host leaves empty stays as it was.
	 */
	public static synchronized void init(Context ctx, ExMobiSettingInfo setInfo, ExMobiRegisterInfo regInfo) {
		setContext(ctx);
		AppConfig config = AppConfig.getInstance();
		config.loadConfig(ctx);
		ClientSettings s = AppConfig.getCurrentConfig();
		if (setInfo != null) {
			// The server-set address is cleared only when the host gives some part of its own
			// address.
			if (!isEmpty(setInfo.ip) || !isEmpty(setInfo.port) || !isEmpty(setInfo.sslPort)) {
				// an address the server set would win over the host's
				s.dynamicIp = "";
				s.dynamicPort = "";
				s.dynamicSslPort = "";
				s.serviceUrl = "";
			}
			if (!isEmpty(setInfo.ip))
				s.ip = setInfo.ip.trim();
			// A missing or unparseable value keeps the current port, e.g. "abc" or null leaves
			// s.port; " 8080 " gives 8080.
			s.port = toInt(setInfo.port, s.port);
			s.sslPort = toInt(setInfo.sslPort, s.sslPort);
			// Unlike the other settings, this is always replaced when setInfo is given.
			s.isSsl = setInfo.isSsl;
			if (!isEmpty(setInfo.cacheTime))
				s.cacheTime = setInfo.cacheTime.trim();
			if (!isEmpty(setInfo.rootActivityName))
				s.rootActivityName = setInfo.rootActivityName.trim();
		}
		if (regInfo != null) {
			if (!isEmpty(regInfo.ec))
				s.ec = regInfo.ec.trim();
			if (!isEmpty(regInfo.name))
				s.name = regInfo.name.trim();
			if (!isEmpty(regInfo.phone))
				s.phone = regInfo.phone.trim();
		}
		config.save();
		createModules(ctx);
		// push: the messages kept, and the receivers of those the gateway and the host announce
		PushManager.init();
		// the cancel buttons of the download notifications
		DownloadManager.getInstance().listen(ctx);
		// Set only after createModules has run, since createModules returns at once when this is
		// already true.
		initialized = true;
	}

	// module 0 the window, 1 the data module, 2 the action module, 3 the network module, 4 the
	// native components; once until shutdown: an init again (after the VPN settings change) keeps
	// the open windows
	private static void createModules(Context ctx) {
		if (initialized)
			return;
		CoreManager modules = CoreManager.getInstance();
		modules.register(new CoreWindow(), ctx);
		modules.register(new DataManagerModule(), ctx);
		modules.register(new ActionModule(), ctx);
		modules.register(new IdFactory(), ctx);
		modules.register(new PluginManager(), ctx);
	}

	/**
	 * Before a host app opens an app: its context becomes the one in use.
	 */
	public static void prepare(Context ctx) {
		setContext(ctx);
		// The settings are loaded only if none are loaded yet, so a prepare after init keeps them.
		if (AppConfig.getCurrentConfig() == null)
			AppConfig.getInstance().loadConfig(ctx);
	}

	/**
	 * Stops the engine: with finishActivities its activities close. ExMobiEngine needs init again
	 * afterwards.
	 */
	public void shutdown(Context ctx, boolean finishActivities) {
		if (finishActivities) {
			// Finished from the newest down; the list is cleared afterwards rather than through
			// unregisterActivity.
			for (int i = activities.size() - 1; i >= 0; i--)
				((Activity) activities.get(i)).finish();
			activities.clear();
			activity = null;
			currentActivity = null;
		}
		// Without finishActivities, the activity list and the one in front are kept as they were.
		initialized = false;
	}

	// ---- context

	public static void setContext(Context ctx) {
		context = ctx;
		currentContext = ctx;
		// Falls back to ctx itself when it has no application context.
		appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		screenSize.width = dm.widthPixels;
		screenSize.height = dm.heightPixels;
	}

	public static Context getContext() {
		return context;
	}

	public static Context getCurrentContext() {
		return context;
	}

	public static Context getAppContext() {
		return appContext;
	}

	// ---- activities

	/**
	 * act comes (or comes back) to the front.
	 */
	public static void setActivity(Activity act) {
		// Removing before adding moves an activity already in the list to the end, so it never
		// appears twice.
		activities.remove(act);
		activities.add(act);
		activity = act;
		currentActivity = act;
	}

	public static void registerActivity(Activity act) {
		setActivity(act);
	}

	/**
	 * act is ready to show dialogs: it becomes the context in use.
	 */
	public static void initActivity(Activity act) {
		setContext(act);
	}

	/**
	 * act leaves; the one under it comes to the front.
	 */
	public static void unregisterActivity(Activity act) {
		activities.remove(act);
		// The last remaining activity comes to the front, or null when the list is empty.
		activity = activities.isEmpty() ? null : (Activity) activities.get(activities.size() - 1);
		currentActivity = activity;
		// The context in use moves only if it was act; with no activity left it falls back to the
		// application context.
		if (context == act)
			setContext(activity != null ? (Context) activity : appContext);
	}

	/**
	 * The activity in front leaves without being finished (a map page host that another replaces).
	 */
	public static void releaseActivity() {
		if (currentActivity != null)
			unregisterActivity(currentActivity);
	}

	/** act leaves, and the engine's activities opened over it (a map page's host) go with it. */
	public static void exitActivity(Activity act) {
		// Before act finishes, every activity above it is taken down, newest first, so each
		// unregister brings the next one down to the front. If act is not in the list, the loop
		// does nothing and act still finishes.
		while (activities.contains(act) && activities.get(activities.size() - 1) != act)
			exitActivity((Activity) activities.get(activities.size() - 1));
		act.finish();
		unregisterActivity(act);
	}

	/**
	 * Finishes every activity above the main one.
	 */
	public static void clearTask() {
		// The oldest activity stays open, whatever its type.
		while (activities.size() > 1)
			exitActivity((Activity) activities.get(activities.size() - 1));
	}

	public static Activity getActivity() {
		return currentActivity;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static Activity getTopActivity() {
		return currentActivity;
	}

	public static Activity getForegroundActivity() {
		return currentActivity;
	}

	// the page host the others open over: the first page host of the engine's activities still
	// open (GaeaAndroid, or the map page's activity an app opened on; the launcher and the desktop
	// beneath it are not), else the first of them
	public static Activity getMainActivity() {
		// Falls back to the oldest activity when no page host is in the list.
		for (int i = 0; i < activities.size(); i++)
			if (activities.get(i) instanceof PageHostActivity)
				return (Activity) activities.get(i);
		return activities.isEmpty() ? null : (Activity) activities.get(0);
	}

	// ---- canvases

	public static void setCanvas(GaeaCanvas c) {
		canvas = c;
	}

	public static void setBackCanvas(GaeaCanvas c) {
		backCanvas = c;
	}

	// the back canvas, under the names callers use; it is sized with the page canvas
	public static GaeaCanvas getBackCanvas() {
		return backCanvas;
	}

	public static GaeaCanvas getSecondaryCanvas() {
		return backCanvas;
	}

	public static GaeaCanvas getMainScreen() {
		return backCanvas;
	}

	public static GaeaCanvas getCanvasView() {
		return backCanvas;
	}

	/**
	 * A canvas for measuring text outside of drawing.
	 */
	public static synchronized Canvas2 getMeasureCanvas() {
		// Built on appContext, which stays null until setContext has run.
		if (measureCanvas == null)
			measureCanvas = new Canvas2(appContext, 0, 0, new Canvas());
		return measureCanvas;
	}

	/**
	 * The canvas page is drawn on; for no page (callers pass null) the canvas of type: 2 the page
	 * canvas, 1 the back canvas.
	 */
	public GaeaCanvas getCanvasOf(HtmlPage page, int type) {
		if (page != null && page.screenView != null)
			return page.screenView.getCanvas();
		// Any type other than 1 gives the page canvas.
		return type == 1 ? backCanvas : canvas;
	}

	public GaeaCanvas findPanel(HtmlPage page, int type) {
		return getCanvasOf(page, type);
	}

	public GaeaCanvas getActiveWindow(HtmlPage page, int type) {
		return getCanvasOf(page, type);
	}

	public GaeaCanvas getScreen(HtmlPage page, int type) {
		return getCanvasOf(page, type);
	}

	public GaeaCanvas findView(HtmlPage page, int type) {
		return getCanvasOf(page, type);
	}

	// ---- events and repaints

	/**
	 * Dispatches e on the UI thread, later.
	 */
	public void postEvent(final Request e) {
		uiHandler.post(new Runnable() {
			public void run() {
				dispatchEvent(e);
			}
		});
	}

	public void postNotice(Request notice) {
		postEvent(notice);
	}

	/**
	 * A MenuEvent repaints its page (no page: the page in front) through the view manager; any
	 * other event goes to the window (module 0).
	 */
	public void dispatchEvent(Request e) {
		if (e instanceof MenuEvent) {
			getViewManager().dispatch((MenuEvent) e);
			return;
		}
		// Events go to the window along with the context in use at the time they are dispatched.
		CoreManager.getInstance().dispatch(0, e, context);
	}

	public void sendEvent(Request e) {
		dispatchEvent(e);
	}

	/**
	 * Repaints the page in front, within clip (null: all of it), at once when immediate.
	 */
	public void invalidate(Rect2 clip, boolean immediate) {
		MenuEvent e = new MenuEvent();
		e.clip = clip;
		e.repaint = true;
		e.immediate = immediate;
		// This is always posted, so the repaint runs later even when immediate is set; the flag
		// travels with the event.
		postEvent(e);
	}

	public void refreshWindow() {
		MenuEvent e = new MenuEvent();
		e.refresh = true;
		e.repaint = true;
		postEvent(e);
	}

	public void updatePage(HtmlPage page) {
		getViewManager().updatePage(page);
	}

	public static void invalidatePage(HtmlPage page) {
		MenuEvent e = new MenuEvent();
		e.page = page;
		e.repaint = true;
		getInstance().postEvent(e);
	}

	/**
	 * Asks the window to show page again in place (keeping its scroll position when keepScroll).
	 */
	public void reloadPage(boolean keepScroll, HtmlPage page) {
		PageEvent e = new PageEvent();
		e.page = page;
		e.reload = true;
		e.refreshOnly = true;
		e.keepScroll = keepScroll;
		// Without a screen view, the event names the page canvas (type 2).
		e.canvasType = page != null && page.screenView != null ? page.screenView.canvasType : 2;
		postEvent(e);
	}

	public void refreshScreen(HtmlPage page) {
		reloadPage(true, page);
	}

	// ---- pages on the screen views

	/**
	 * Puts page (back) on its screen view, on the UI thread.
	 */
	public void showPage(HtmlPage page) {
		// Off the UI thread, the page is shown later through a posted task.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			uiHandler.post(new ShowPageTask(this, page));
			return;
		}
		getPageHost().showPage(0, page);
	}

	public void attachPage(HtmlPage page) {
		showPage(page);
	}

	/**
	 * Takes page off its screen view; it is no longer drawn.
	 */
	public void removePage(HtmlPage page) {
		getPageHost().detachPage(page);
	}

	public void unregisterPage(HtmlPage page) {
		removePage(page);
	}

	public void releasePage(HtmlPage page) {
		getPageHost().releasePage(page);
	}

	/**
	 * Puts the native editor or web view of element over it, on the screen view of page.
	 */
	public void addPage(EventTarget element, PageState state, HtmlPage page) {
		// Without a screen view of its own, the page host's main view is used; with neither,
		// nothing is bound.
		ScreenView view = page != null && page.screenView != null ? page.screenView : getPageHost().getMainView();
		if (view != null)
			view.bindPage(element, state);
	}

	public void showMapView(AbsoluteLayout.LayoutParams lps, com.baidu.mapapi.map.MapView mapView, HtmlPage page) {
		if (page != null && page.screenView != null)
			page.screenView.showBaiduMapView(lps, mapView);
	}

	public void setMapViewShown(boolean shown, HtmlPage page) {
		if (page == null || page.screenView == null)
			return;
		if (shown)
			page.screenView.setGmapViewHide(false);
		else
			page.screenView.hideMapView(false);
	}

	public void setMapActive(boolean active, HtmlPage page) {
		setMapViewShown(active, page);
	}

	/**
	 * The page is laid out at height.
	 */
	public void setPageSize(int height, HtmlPage page) {
		AppConfig.getInstance().setCanvasHeight(height);
		if (page != null)
			page.setScreenHeight(height);
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	// a tip box over the page; pages hide it after each layout
	public View getTipView() {
		if (tipView == null) {
			// Created once on the application context and hidden until a page shows it.
			tipView = new TextView(appContext);
			tipView.setVisibility(View.GONE);
		}
		return tipView;
	}

	// data-class styles always apply: nothing in the client turns them off
	public boolean isDataStyleEnabled() {
		return true;
	}

	// ---- page state

	/**
	 * True for the page in front and for the pages it shows through: under a page that does not
	 * fill the screen, or under a popup, the page beneath is drawn too.
	 */
	public static boolean isPageVisible(HtmlPage page) {
		PageStack stack = currentStack();
		if (page == null || stack == null)
			return false;
		// a part of a group page shows with its group
		page = stack.findParentPage(page);
		// Walks from the page in front down the stack; the min keeps a currentIndex past the end
		// inside the list. The first full-screen page that is not a popup hides everything beneath
		// it.
		for (int i = Math.min(stack.currentIndex, stack.pages.size() - 1); i >= 0; i--) {
			HtmlPage p = (HtmlPage) stack.pages.get(i);
			if (p == page)
				return true;
			if (p != null && ViewUtils.isFullPage(p) && !p.isPopup)
				return false;
		}
		return false;
	}

	// the page in front
	public boolean isPageActive(HtmlPage page) {
		PageStack stack = currentStack();
		return page != null && stack != null && stack.getCurrentPage() == page;
	}

	private static PageStack currentStack() {
		CoreWindow window = (CoreWindow) CoreManager.getInstance().getModule(0);
		return window == null ? null : window.getPageStack();
	}

	public static void pausePage(HtmlPage page) {
		if (page != null)
			page.pauseElements();
	}

	/**
	 * True when the client is not in view (another app, or the home screen, is in front).
	 */
	public static boolean isInBackground() {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);
		// Greater importance values mean less important, so anything below visible counts as
		// background.
		return info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
	}

	/**
	 * True when the soft keyboard covers part of the activity in front.
	 */
	public static boolean isKeyboardShown() {
		// There is no window to measure before an activity is in front.
		if (currentActivity == null || currentActivity.getWindow() == null)
			return false;
		View root = currentActivity.getWindow().getDecorView().getRootView();
		Rect visible = new Rect();
		root.getWindowVisibleDisplayFrame(visible);
		int height = root.getHeight();
		// a keyboard takes more than a quarter of the screen; bars take less
		return height > 0 && height - visible.bottom > height / 4;
	}

	// ---- helpers

	private static boolean isEmpty(String s) {
		// Text of only spaces counts as empty.
		return s == null || s.trim().length() == 0;
	}

	private static int toInt(String s, int def) {
		// The catch takes both a null s and text that is not a number.
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
