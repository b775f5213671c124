package com.welmerex.gaea.client.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.ActivityResultHandler;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.LifecycleEvent;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The page host: puts the screen views of the window into the host activity and binds each page
 * to the view it is drawn on. The host activity makes the main view (page canvas) and the back
 * view beneath it; a page opened over others gets a view of its own, on top, in the screen layout
 * of the top activity.
 *
 * It also knows which pages, elements and handlers are gone: an object is valid until its release
 * is announced (unregister, releasePage), so that replies coming back later are dropped; register
 * makes it valid again.
 */
public class ViewManager {

	private static ViewManager instance;

	private ScreenView mainView;
	private ScreenView backView;
	// weak keys: a released object that nobody holds any more is forgotten
	private final Map released = Collections.synchronizedMap(new WeakHashMap());

	public static synchronized ViewManager getInstance() {
		if (instance == null)
			instance = new ViewManager();
		return instance;
	}

	// ---- the views of the host activity

	public void addView(ScreenView view) {
		mainView = view;
	}

	public void addBackView(ScreenView view) {
		backView = view;
	}

	public ScreenView getMainView() {
		return mainView;
	}

	/** The back view, beneath the main one. */
	public ScreenView getSecondView() {
		return backView;
	}

	/** onCreate: the host activity has made its views; they go into its content, the back view beneath. */
	public void dispatchLifecycle(LifecycleEvent event) {
		if (event == LifecycleEvent.onCreate) {
			// Index 0 puts the back view beneath everything in the layout, and -1 then puts the
			// main view on top of it.
			place(backView, 0);
			place(mainView, -1);
		}
	}

	/** Makes the main and back views in ctx, unless the main view is already there, and puts them in. */
	public void prepareViews(Context ctx) {
		// For the same activity nothing is made again, so pages bound to the main view keep it.
		// For another activity, new views replace the fields.
		if (mainView != null && mainView.getContext() == ctx)
			return;
		makeViews(ctx, null);
		dispatchLifecycle(LifecycleEvent.onCreate);
	}

	// ---- pages

	/** Shows page, or the current page of the window when null, on its view (over the others): the main view unless it has its own here. */
	public void showPage(int window, HtmlPage page) {
		if (page == null)
			page = currentPage(window);
		// With no page, or before any main view exists, nothing is shown.
		if (page == null || mainView == null)
			return;
		ScreenView view = page.screenView;
		// a view left from an activity that is gone is replaced by the main view
		if (view == null || view.getContext() != mainView.getContext())
			view = mainView;
		bind(page, view);
		// -1 brings the view above every other view in the layout, re-adding it if it had been
		// removed.
		place(view, -1);
		// repaint(null) redraws the whole canvas with no delay.
		view.getCanvas().repaint(null);
	}

	/** Shows page over the others when it is drawn on this screen (the main view's); a page on another keeps its view. */
	public void showPageOnThisScreen(HtmlPage page) {
		// Expects the main view to exist. A page that is not null is shown as given, so the window
		// index 0 is not used for the lookup.
		if (page.screenView != null && page.screenView.getContext() == mainView.getContext())
			showPage(0, page);
	}

	/** Shows page in a view of its own over the others, in ctx (the top activity). */
	public void showPage(Context ctx, HtmlPage page) {
		showOnTop(ctx, page, null);
	}

	public void showPageOnBaiduMap(Context ctx, HtmlPage page, com.baidu.mapapi.map.MapView map) {
		showOnTop(ctx, page, map);
	}

	public void showPageOnGaodeMap(Context ctx, HtmlPage page, com.amap.api.maps2d.MapView map) {
		showOnTop(ctx, page, map);
	}

	/** The page opens in an activity of its own (ctx), leaving the views it had: its views are made there, page on the main one; they go in at onCreate. */
	public void openPage(Context ctx, HtmlPage page) {
		open(ctx, page, null);
	}

	public ScreenView openPageWithView(Context ctx, HtmlPage page, com.amap.api.maps2d.MapView map) {
		return open(ctx, page, map);
	}

	public ScreenView openPageWithView(Context ctx, HtmlPage page, com.baidu.mapapi.map.MapView map) {
		return open(ctx, page, map);
	}

	/** The page leaves its view; a view of its own also leaves the window (showPage brings it back). */
	public void detachPage(HtmlPage page) {
		ScreenView view = page.screenView;
		if (view == null)
			return;
		unbind(view);
		// the back view shows the same page as the main view
		if (view == mainView && backView != null)
			unbind(backView);
		// The host's two views stay in their activity; only a page's own top view is taken out.
		if (view != mainView && view != backView && view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
	}

	/** The page is closed: it leaves its view, and replies to it are dropped from now on. */
	public void releasePage(HtmlPage page) {
		detachPage(page);
		// Released after it leaves its view. A later bind registers the page again.
		unregister(page);
	}

	/** The page's canvas lays out at width (after a rotation). */
	public void setPageCanvas(int width, HtmlPage page) {
		GaeaCanvas canvas = canvasOf(page);
		// With neither a page view nor a main view, the width is dropped.
		if (canvas != null)
			canvas.setCanvasWidth(width);
	}

	/** Draws page again, after its size changed. */
	public void updatePage(HtmlPage page) {
		MenuEvent event = new MenuEvent();
		event.page = page;
		event.repaint = true;
		dispatch(event);
	}

	/** Draws event.page again, or the current page of window 0 when it is null. */
	public void dispatch(MenuEvent event) {
		// When there is no window or stack, page is null and the main view's canvas is used.
		HtmlPage page = event.page != null ? event.page : currentPage(0);
		GaeaCanvas canvas = canvasOf(page);
		if (canvas != null)
			canvas.repaint(event);
	}

	// ---- live objects

	public void register(Object o) {
		// Removing the mark makes the object valid again; an object never marked is already valid.
		if (o != null)
			released.remove(o);
	}

	public void unregister(Object o) {
		if (o != null)
			released.put(o, Boolean.TRUE);
	}

	public boolean isValid(Object o) {
		// null is never valid.
		return o != null && !released.containsKey(o);
	}

	// ----

	private void showOnTop(Context ctx, HtmlPage page, View map) {
		ScreenView view = page.screenView;
		// A fresh view is made when a map is given, when the page has no view, when its view is
		// one of the host's two, or when its view belongs to another activity. Otherwise the
		// page's own top view is reused.
		if (map != null || view == null || view == mainView || view == backView || view.getContext() != ctx)
			view = newView(ctx, newCanvas(ctx), map);
		// a popup page draws in its frame over the page beneath
		if (page.isPopup)
			view.getCanvas().setBackgroundColor(Color.TRANSPARENT);
		bind(page, view);
		place(view, -1);
	}

	private ScreenView open(Context ctx, HtmlPage page, View map) {
		// The page leaves its old views first, so their canvases stop drawing it.
		detachPage(page);
		// From here on mainView, and the back view through setupCanvas, are the ones made in ctx.
		makeViews(ctx, map);
		// The views are not placed here; dispatchLifecycle(onCreate) puts them in.
		bind(page, mainView);
		return mainView;
	}

	private void makeViews(Context ctx, View map) {
		GaeaCanvas canvas = newCanvas(ctx);
		// addView makes this the main view, and AppContext then points to its canvas.
		addView(newView(ctx, canvas, map));
		AppContext.setCanvas(canvas);
		// the back canvas, through addBackView
		new ActivityResultHandler(ctx).setupCanvas(ctx);
	}

	private static GaeaCanvas newCanvas(Context ctx) {
		// Type 2 is the page canvas, the one that takes touches.
		GaeaCanvas canvas = new GaeaCanvas(ctx, 2);
		canvas.init();
		return canvas;
	}

	private static ScreenView newView(Context ctx, GaeaCanvas canvas, View map) {
		if (map instanceof com.baidu.mapapi.map.MapView)
			return ScreenView.createWithBaiduMap(ctx, canvas, (com.baidu.mapapi.map.MapView) map);
		if (map instanceof com.amap.api.maps2d.MapView)
			return (ScreenView) ScreenView.createWithAMap(ctx, canvas, (com.amap.api.maps2d.MapView) map);
		return ScreenView.create(ctx, canvas);
	}

	private void bind(HtmlPage page, ScreenView view) {
		// The canvas, the view and the page are bound to each other. Registering revives a page
		// that had been released.
		view.getCanvas().setPage(page);
		view.setPage(page);
		page.setScreenView(view);
		register(page);
	}

	private static void unbind(ScreenView view) {
		// unbind allows a view without a canvas, unlike bind.
		if (view.getCanvas() != null)
			view.getCanvas().setPage(null);
		view.setPage(null);
	}

	private GaeaCanvas canvasOf(HtmlPage page) {
		// A page without a view of its own is drawn by the main view.
		ScreenView view = page != null && page.screenView != null ? page.screenView : mainView;
		return view == null ? null : view.getCanvas();
	}

	private static HtmlPage currentPage(int window) {
		// A missing window or stack gives null, not an exception.
		CoreWindow win = (CoreWindow) CoreManager.getInstance().getWindow(window);
		PageStack stack = win == null ? null : win.getPageStack();
		return stack == null ? null : stack.getCurrentPage();
	}

	// Puts view into the screen layout of its activity (else the content) at index, -1 on top.
	private static void place(ScreenView view, int index) {
		if (view == null || !(view.getContext() instanceof Activity))
			return;
		Activity activity = (Activity) view.getContext();
		// The activity's screen layout when it has one, else the content root that every activity
		// has.
		ViewGroup box = (ViewGroup) activity.findViewById(R.id.exmobi_main_screenlayout);
		if (box == null)
			box = (ViewGroup) activity.findViewById(android.R.id.content);
		// A view already in the box is not added again, since a view can have only one parent.
		// Index 0 then leaves it where it is.
		if (view.getParent() == box) {
			if (index < 0)
				view.bringToFront();
			return;
		}
		// The view is taken from any other parent first, for the same reason.
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		box.addView(view, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
