/*
 * Combines up to three child HtmlPage parts, main, left and right, into one group page that shows
 * one part at a time according to position (0 main, 1 left, 2 right). load reads the group's
 * parsed root and creates the children. Each child is filled from a local file or through a
 * request whose response returns in handleEvent, and both paths end in buildPages, which loads the
 * content, sizes the child against parentWidth and parentHeight, and makes an offscreen bitmap for
 * the part. Input, lifecycle and query calls are routed to the shown part, with side-part
 * coordinates shifted and main's uncovered strip able to close the slide. A horizontal drag
 * recorded in onTouchMove is acted on in onTouch. The switch methods set switchPending and post
 * message 1012 to handler, so drawPage composes frames from the buffers; stop tears everything
 * down.
 */
package com.welmerex.gaea.client.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.a.InputEvent;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.BackKeyEvent;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.DragCheckEvent;
import com.welmerex.gaea.client.core.event.GestureEvent;
import com.welmerex.gaea.client.core.event.KeyEvent;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.core.event.PageEvent;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.PinchEvent;
import com.welmerex.gaea.client.core.event.PointEvent;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.core.event.RequestParams;
import com.welmerex.gaea.client.core.message.AppTask;
import com.welmerex.gaea.client.core.event.StackEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchUpEvent;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.html.util.NumberUtils;
import com.welmerex.gaea.client.html.view.BaiduMapElement;
import com.welmerex.gaea.client.html.view.ExmobiWebView;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.view.ViewHolder;
import com.welmerex.gaea.client.view.ViewManager;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class HtmlPage2 extends HtmlPage {
	/**
	 * Size given to load; buildPages resolves each child's width attribute against parentWidth and
	 * gives every child parentHeight as its height. Both stay -1 until load runs.
	 */
	private int parentWidth = -1;

	private int parentHeight = -1;

	/**
	 * True from the moment a remote request for the left part is sent, or loadLeftUrl is called,
	 * until buildPages has processed a left child; while true, showLeftSubPage only records a
	 * deferred switch.
	 */
	private boolean leftLoading;

	/**
	 * Deferred show request for the left part: buildPages clears it and calls switchToLeft(1) once
	 * the left content is built.
	 */
	private boolean leftPendingSwitch;

	/**
	 * Right-part counterpart of leftLoading, set by loadPageInto and loadRightUrl and cleared by
	 * buildPages.
	 */
	private boolean rightLoading;

	/**
	 * Right-part counterpart of leftPendingSwitch, consumed by buildPages with switchToRight(1).
	 */
	private boolean rightPendingSwitch;

	/**
	 * Offscreen copy of the main part. buildPages and resizeBuffers create it; drawPage paints it
	 * while a slide is pending and behind an open side part, and draws the child live instead when
	 * it is null.
	 */
	private Bitmap mainBitmap;

	/**
	 * Offscreen copies of the side parts; like mainBitmap they may be null after an allocation
	 * failure, and stop recycles them.
	 */
	private Bitmap leftBitmap;

	private Bitmap rightBitmap;

	/**
	 * Canvas2 wrappers built over the canvases below, always told the part's full cached size,
	 * even when the bitmap fell back to a quarter size.
	 */
	private Canvas2 mainGraphics;

	/**
	 * switchToRight returns at once while this is null, and switchToLeft does the same for
	 * leftGraphics, so a side part opens only after buildPages or resizeBuffers made its buffer.
	 */
	private Canvas2 rightGraphics;

	private Canvas2 leftGraphics;

	/**
	 * Android canvases drawing into the bitmaps; switchToLeft clears the left and main ones before
	 * repainting them.
	 */
	private android.graphics.Canvas mainCanvas;

	private android.graphics.Canvas leftCanvas;

	private android.graphics.Canvas rightCanvas;

	/**
	 * 左视图的矩形
	 */
	Rect2 leftRect = new Rect2();

	/**
	 * 右视图的矩形
	 */
	Rect2 rightRect = new Rect2();

	/**
	 * 主视图的矩形
	 */
	Rect2 mainRect = new Rect2();

	/**
	 * Group的矩形区域
	 */
	public Rect2 dirtyRect = new Rect2();

	/**
	 * 是否需要刷新
	 */
	public boolean needRefresh = false;

	/**
	 * Receives the 1012 messages from sendUpdateMessage and the switch methods; a PageHandler from
	 * the constructor, set to null by stop.
	 */
	Handler handler;

	/**
	 * 切换过渡方式
	 */
	int transitionType;

	/**
	 * 是否从左侧页面回到主页
	 */
	boolean backToMain;

	/**
	 * 刷新计时器
	 */
	Timer refreshTimer;

	/**
	 * 刷新任务
	 */
	TimerTask refreshTask;

	/**
	 * 要左滑动尚未执行
	 */
	boolean pendingLeftSwipe;

	/**
	 * 要右滑动尚未执行
	 */
	boolean pendingRightSwipe;

	int refreshInterval;

	/**
	 * Set while the children slide: draw composes the frame from the buffers, and PageHandler
	 * clears it when the slide has arrived.
	 */
	boolean switchPending;

	/**
	 * Set by PageHandler while a slide runs: moves are then neither passed on nor recorded.
	 */
	boolean moveBlocked;

	/**
	 * The screen size the buffers were made for; -1 until the first draw.
	 */
	private int screenWidth = -1;

	private int screenHeight = -1;

	/**
	 * The group's web views stay shown whatever part is shown (HtmlView).
	 */
	public boolean alwaysShow;

	/**
	 * 以给定的appId、pagePath、rootDir来构造一个HtmlPage2的对象
	 */
	public HtmlPage2(Context context, String appId, String pagePath,
			String pageUrl, String cacheKey) {

		// The handler is created first so messages can be sent as soon as a switch happens;
		// position 0 makes main the shown part.
		handler = new PageHandler(this);
		pendingLeftSwipe = false;
		pendingRightSwipe = false;
		refreshInterval = 1000;
		busy = false;
		position = 0;
		pageType = 31;
		this.context = context;
		leftLoading = false;
		leftPendingSwitch = false;
		rightLoading = false;
		rightPendingSwitch = false;
		backToMain = false;

		// cacheKey is kept as groupKey; load hands it to buildPages as main's content when main's
		// source is remote and the key is non-empty.
		this.groupKey = cacheKey;

		// A null or empty appId borrows the identifier of window 0's page stack; the argument is
		// stored only if the field is still null afterwards, so an empty argument can end up as
		// the identifier.
		if (appId == null || appId.length() == 0) {
			// Finds the topmost page's application identifier
			PageStack topStack = ((CoreWindow) CoreManager.getInstance()
					.getWindow(0)).getPageStack();
			if (topStack != null)
				this.appId = topStack.appId;
		}
		// detects if it needs to assign temp app identifier
		if (this.appId == null) {
			this.appId = appId;
		}

		// builds the request identifier from the current time
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		// The key joins appId with unpadded hour, minute and second: appId "demo" at 09:05:07
		// gives "demo957".
		pageKey = this.appId + hour + minute + second;

		// assigns the content path and root directory
		this.pagePath = pagePath;
		this.pageUrl = pageUrl;
		this.pageMode = 1;

		this.pendingElement = null;

		// assigns the default characters set
		this.charset = "";

		// assigns the initial push identifier and channel identifier
		this.pushIdentifier = "";
		this.channelId = "";
		this.pageName = "";
		HtmlPage.nextSequence();
	}

	/**
	 * Asks for a repaint asynchronously: the MenuEvent carries this page, no target and repaint
	 * set, and AppContext.postEvent queues it, so the frame is drawn later.
	 */
	final void requestRedraw() {
		MenuEvent request = new MenuEvent();
		request.target = null;
		request.page = this;
		request.repaint = true;
		AppContext.getInstance().postEvent(request);
	}

	/**
	 * Places mainRect beside the open side part after a resize. Position 1: main starts at the
	 * left part's width, so a 288-wide left part puts main at x 288. Position 2: main starts at
	 * minus the right part's width (x -288), and the right part at main's width minus its own,
	 * e.g. 360 - 288 = 72. Position 0 leaves mainRect as it was.
	 */
	private void updateRects() {
		if (mainPage != null) {
			if (mainRect != null
					&& ((position != 1 || leftRect != null) && (position != 2 || rightRect != null))) {
				if (position == 1)
					mainRect.set(leftRect.width, 0, mainPage.getCachedSize().width,
							mainPage.getCachedSize().height);
				else if (position == 2)
					mainRect.set(-rightRect.width, 0, mainPage.getCachedSize().width,
							mainPage.getCachedSize().height);
			} else
				mainRect.set(0, 0, mainPage.getCachedSize().width,
						mainPage.getCachedSize().height);
		}
		if (rightPage != null && position == 2)
			rightRect.set(mainRect.width - rightRect.width, 0,
					rightPage.getCachedSize().width, rightPage.getCachedSize().height);
	}

	/**
	 * Resets every web view, native view and element listed in window 0, not only this group's,
	 * and hides the current web view. Slide tasks are posted, and moves forwarded, only after this
	 * has run.
	 */
	private void pauseWebViews() {
		WebView currentWebView = exmobiWebView != null ? exmobiWebView.webView : null;
		CoreWindow topWindow = (CoreWindow) CoreManager.getInstance()
				.getWindow(0);
		ViewHolder entry;
		// Entries are cast without checks: a web-view entry must be one of the two web view
		// classes and a native entry a NativeComponentView, or a ClassCastException is thrown.
		for (int i = 0; i < topWindow.webViews.size(); i++) {
			entry = (ViewHolder) topWindow.webViews.get(i);
			if (entry.view instanceof ExmobiWebView)
				((ExmobiWebView) entry.view).onReset();
			else
				((HtmlView) entry.view).onReset();
		}
		for (int i = 0; i < topWindow.nativeViews.size(); i++) {
			entry = (ViewHolder) topWindow.nativeViews.get(i);
			((NativeComponentView) entry.view).onReset();
		}
		HtmlElement element;
		for (int i = 0; i < topWindow.elements.size(); i++) {
			entry = (ViewHolder) topWindow.elements.get(i);
			element = (HtmlElement) entry.view;
			element.onResize(false);
		}
		if (currentWebView != null)
			currentWebView.setVisibility(View.GONE);
	}

	/**
	 * True when any existing child still has a non-empty loadUrl or loadData; onLoad starts the
	 * refresh timer only in that case. Missing children count as nothing pending.
	 */
	private boolean hasPendingContent() {
		boolean pending = false;
		if (mainPage != null)
			pending |= (mainPage.loadUrl != null && mainPage.loadUrl.length() > 0)
					|| (mainPage.loadData != null && mainPage.loadData.length() > 0);
		if (leftPage != null)
			pending |= (leftPage.loadUrl != null && leftPage.loadUrl.length() > 0)
					|| (leftPage.loadData != null && leftPage.loadData.length() > 0);
		if (rightPage != null)
			pending |= (rightPage.loadUrl != null && rightPage.loadUrl.length() > 0)
					|| (rightPage.loadData != null && rightPage.loadData
							.length() > 0);
		return pending;
	}

	/**
	 * 启动计时器
	 */
	private void startRefreshTimer() {
		try {
			// Any previous timer and task are cancelled first, so only one refresh task runs; the
			// new task starts at once and repeats every 1000 ms.
			if (refreshTimer != null) {
				refreshTimer.purge();
				refreshTimer.cancel();
			}
			if (refreshTask != null)
				refreshTask.cancel();
			refreshTimer = new Timer();
			refreshTask = new RefreshTask(this);
			refreshTimer.schedule(refreshTask, 0L, 1000L);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 停止计时器
	 */
	private void stopRefreshTimer() {
		try {
			if (refreshTimer != null) {
				refreshTimer.purge();
				refreshTimer.cancel();
			}
			if (refreshTask != null)
				refreshTask.cancel();
			// Clearing both fields lets a later startRefreshTimer start fresh and makes a second
			// call do nothing.
			refreshTimer = null;
			refreshTask = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 开始刷新
	 */
	private void sendUpdateMessage(int position) {
		// drawPage calls this on every frame while switchPending is set, so as long as needRefresh
		// holds, each frame posts one 1012 message carrying the current position.
		if (needRefresh) {
			// 1012: refresh message for the page handler
			Message m = new Message();
			m.what = 1012;
			m.arg1 = position;
			handler.sendMessage(m);
		}
	}

	/**
	 * 刷新页面
	 */
	private void refreshPage(String position) {
		// position here is a part name, not the field. The shown part is made visible with
		// setHidden(false, false) before relayout; a hidden part is only laid out. Unknown names
		// or missing children do nothing.
		if (position.equals("main") && mainPage != null) {
			if (this.position == 0) {
				mainPage.setHidden(false, false);
				mainPage.layout();
			} else
				mainPage.layout();
		} else if (position.equals("left")
				&& leftPage != null) {
			if (this.position == 1) {
				leftPage.setHidden(false, false);
				leftPage.layout();
			} else
				leftPage.layout();
		} else if (position.equals("right")
				&& rightPage != null) {
			if (this.position == 2) {
				rightPage.setHidden(false, false);
				rightPage.layout();
			} else
				rightPage.layout();
		}
	}

	@Override
	public void resetChildRefreshers() {
		// Like most routing methods below, this acts only on the part selected by position and
		// ignores the others; a missing child or an unknown position does nothing.
		switch (position) {
		case 0:
			if (mainPage != null)
				mainPage.resetChildRefreshers();
			break;
		case 1:
			if (leftPage != null)
				leftPage.resetChildRefreshers();
			break;
		case 2:
			if (rightPage != null)
				rightPage.resetChildRefreshers();
			break;
		default:
			break;
		}
	}

	/**
	 * 得到当前视图的位置
	 * 
	 * @return
	 */
	public int getPosition() {
		// 0 is main, 1 the left part and 2 the right part.
		return position;
	}

	/**
	 * How many of the parts (main, left, right) the group has.
	 */
	public int getSubPageCount() {
		int count = 0;
		if (mainPage != null)
			count++;
		if (leftPage != null)
			count++;
		if (rightPage != null)
			count++;
		return count;
	}

	/**
	 * 左侧子页面转换至主页。
	 */
	public void finishLeftSlide() {
		// Only acts while the left part is shown. Web views are reset synchronously here and the
		// task runs later on the UI handler, so position is still 1 when this returns.
		if (1 == position) {
			pauseWebViews();
			ViewUtils.uiHandler.post(new FinishLeftSlideTask(this));
		}
	}

	/**
	 * 处理侧滑
	 */
	public void finishSlide() {

		// Any position other than 2 goes to finishLeftSlide, which itself returns unless position
		// is 1, so at position 0 this does nothing.
		if (2 == position) {
			// 右滑
			finishRightSlide();
		} else {
			// 左滑
			finishLeftSlide();
		}
	}

	/**
	 * 右侧子页面转换至主页。
	 */
	public void finishRightSlide() {
		// Same as finishLeftSlide for the right part: only at position 2, with the task posted to
		// the UI handler.
		if (2 == position) {
			pauseWebViews();
			ViewUtils.uiHandler.post(new FinishRightSlideTask(this));
		}
	}

	/**
	 * 在当前显示的子页面上设置元素的可视性
	 */
	@Override
	public void setItemVisible(int index, boolean visible) {
		switch (position) {
		case 0:
			if (mainPage != null)
				mainPage.setItemVisible(index, visible);
			break;
		case 1:
			if (leftPage != null)
				leftPage.setItemVisible(index, visible);
			break;
		case 2:
			if (rightPage != null)
				rightPage.setItemVisible(index, visible);
			break;
		default:
			break;
		}
	}

	/**
	 * 在指定的画布中绘制当前的Group
	 */
	@Override
	public void drawPage(Canvas2 parentGraphics, Rect2 bounds, Context context,
			PaintContext paintContext) {
		Rect2 rect;
		// dirtyRect keeps the last bounds the group was drawn into. resizeBuffers runs first
		// because a screen-size change rebuilds the buffers and rects used below.
		dirtyRect.copyFrom(bounds);
		// generates the resizable buffer bitmap and gets the DeviceGraphics
		try {
			resizeBuffers(bounds);
		} catch (OutOfMemoryError oom) {
			// If rebuilding runs out of memory, all three buffers are dropped; the branches below
			// then draw each child live wherever its buffer is null.
			leftBitmap = null;
			rightBitmap = null;
			mainBitmap = null;
			Log.e("HtmlPage", "LoopThread.run(): " + oom.getMessage());
			System.gc();
		}

		switch (position) {
		case 0:
			rect = new Rect2();
			// While the slide back to main runs, main's buffer is painted first and the closing
			// side part's buffer over it, so the side part lies on top of main.
			if (switchPending) {

				// Posts this frame's refresh message; see sendUpdateMessage.
				sendUpdateMessage(position);

				// Without a buffer, main is drawn live; this path assumes mainPage exists.
				if (mainBitmap == null) {
					rect.set(0, 0, mainPage.getCachedSize().width, mainPage
							.getCachedSize().height);
					mainPage.drawPage(parentGraphics, rect, context, paintContext);
					if (mainPage != null)
						mainPage.setHandled(true);
				} else if (paintContext.drawMode == 1) {
					// paints the content with double-buffering
					parentGraphics.getCanvas().drawColor(0,
							PorterDuff.Mode.CLEAR);
					// With drawMode 1 the canvas is cleared and a buffer is painted only while its
					// page is registered or animating; other draw modes paint the buffer
					// unconditionally. The same rule repeats in every branch below.
					if (mainPage != null
							&& (mainPage.registered || mainPage.animating)) {
						parentGraphics.drawBitmap(mainBitmap, mainRect);
					}
				} else
					parentGraphics.drawBitmap(mainBitmap, mainRect);
				// backToMain is set by switchToMain when leaving the left part, so it picks the
				// left buffer; otherwise the right one is drawn.
				if (backToMain) {
					if (leftBitmap == null) {
						if (leftPage != null)
							leftPage.drawPage(parentGraphics, leftRect, context,
									paintContext);
					} else if (paintContext.drawMode == 1) {
						if (leftPage != null
								&& (leftPage.registered || leftPage.animating)) {
							parentGraphics.drawBitmap(leftBitmap, leftRect);
						}
					} else
						parentGraphics.drawBitmap(leftBitmap, leftRect);

				} else {
					if (rightBitmap == null) {
						if (rightPage != null)
							rightPage.drawPage(parentGraphics, rightRect, context,
									paintContext);
					} else if (paintContext.drawMode == 1) {
						// paints the content with double-buffering
						if (rightPage != null
								&& (rightPage.registered || rightPage.animating)) {
							parentGraphics.drawBitmap(rightBitmap, rightRect);
						}
					} else
						parentGraphics.drawBitmap(rightBitmap, rightRect);
				}
			} else {
				// Outside a slide, main is drawn live at the origin with clipping off and a full
				// draw requested.
				if (mainPage != null) {
					rect.set(0, 0, mainPage.getCachedSize().width, mainPage
							.getCachedSize().height);
					paintContext.clipped = false;
					paintContext.fullDraw = true;
					mainPage.drawPage(parentGraphics, rect, context, paintContext);
				}
			}
			break;
		case 1:
			// While the left part opens, main's buffer is painted first and the left buffer over
			// it at leftRect.
			if (switchPending) {

				sendUpdateMessage(position);

				if (mainBitmap == null) {
					rect = new Rect2(0, 0, mainPage.getCachedSize().width, mainPage
							.getCachedSize().height);
					mainPage.drawPage(parentGraphics, rect, context, paintContext);
				} else if (paintContext.drawMode == 1) {
					// paints the content with double-buffering
					parentGraphics.getCanvas().drawColor(0,
							PorterDuff.Mode.CLEAR);
					if (mainPage != null
							&& (mainPage.registered || mainPage.animating)) {
						parentGraphics.drawBitmap(mainBitmap, mainRect);
					}
				} else
					parentGraphics.drawBitmap(mainBitmap, mainRect);
				// The live fallback assumes leftPage exists.
				if (leftBitmap == null) {
					leftPage
							.drawPage(parentGraphics, leftRect, context, paintContext);
				} else if (paintContext.drawMode == 1) {
					// paints the content with double-buffering
					if (leftPage != null
							&& (leftPage.registered || leftPage.animating)) {
						parentGraphics.drawBitmap(leftBitmap, leftRect);
					}
				} else
					parentGraphics.drawBitmap(leftBitmap, leftRect);
			} else {
				// After the slide the left child is drawn live. Main stays visible from its buffer
				// at the offset mainRect.
				// paints current content with double-buffering
				if (paintContext.drawMode == 1 && mainPage != null
						&& mainBitmap != null)
					parentGraphics.getCanvas().drawColor(0,
							PorterDuff.Mode.CLEAR);
				if (leftPage != null) {
					paintContext.clipped = false;
					paintContext.fullDraw = true;
					leftPage.drawPage(parentGraphics, leftRect, context,
							paintContext);
				}
				// paints the buffer on the backstage
				if (mainPage != null && mainBitmap != null) {
					if (paintContext.drawMode == 1) {
						if (mainPage != null
								&& (mainPage.registered || mainPage.animating)) {
							parentGraphics.drawBitmap(mainBitmap, mainRect);
						}
					} else
						parentGraphics.drawBitmap(mainBitmap, mainRect);
				}
			}
			break;
		case 2:
			// While the right child is opening, or when the left child is closing from here
			// (backToMain), the side buffer is painted first and main's buffer after it. With
			// drawMode 1 the canvas is cleared only before the side buffer.
			if (switchPending) {

				sendUpdateMessage(position);

				if (backToMain) {
					if (leftBitmap == null) {
						leftPage.drawPage(parentGraphics, leftRect, context,
								paintContext);
					} else if (paintContext.drawMode == 1) {
						parentGraphics.getCanvas().drawColor(0,
								PorterDuff.Mode.CLEAR);
						if (leftPage != null
								&& (leftPage.registered || leftPage.animating)) {
							parentGraphics.drawBitmap(leftBitmap, leftRect);
						}
					} else
						parentGraphics.drawBitmap(leftBitmap, leftRect);
				} else if (rightBitmap == null) {
					rightPage.drawPage(parentGraphics, rightRect, context,
							paintContext);
				} else if (paintContext.drawMode == 1) {
					// paints the content with double-buffering
					parentGraphics.getCanvas().drawColor(0,
							PorterDuff.Mode.CLEAR);
					if (rightPage != null
							&& (rightPage.registered || rightPage.animating)) {
						parentGraphics.drawBitmap(rightBitmap, rightRect);
					}
				} else
					parentGraphics.drawBitmap(rightBitmap, rightRect);
				if (paintContext.drawMode == 1) {
					// paints current content with double-buffering
					if (mainPage != null
							&& (mainPage.registered || mainPage.animating)) {
						parentGraphics.drawBitmap(mainBitmap, mainRect);
					}
				} else
					parentGraphics.drawBitmap(mainBitmap, mainRect);
			} else {
				// Right part open: the canvas is cleared only if a main buffer exists, the right
				// child is drawn live, then main's buffer is painted at mainRect. Because main
				// comes last, its buffer covers the right child wherever the two rects overlap.
				if (paintContext.drawMode == 1 && mainPage != null
						&& mainBitmap != null)
					parentGraphics.getCanvas().drawColor(0,
							PorterDuff.Mode.CLEAR);
				if (rightPage != null) {
					paintContext.clipped = false;
					paintContext.fullDraw = true;
					rightPage.drawPage(parentGraphics, rightRect, context,
							paintContext);
				}
				// paints the buffer on the backstage
				if (mainPage != null && mainBitmap != null) {
					if (paintContext.drawMode == 1) {
						if (mainPage != null
								&& (mainPage.registered || mainPage.animating)) {
							parentGraphics.drawBitmap(mainBitmap, mainRect);
						}
					} else
						parentGraphics.drawBitmap(mainBitmap, mainRect);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 加载子页面：远程地址发起请求，本地文件直接读取
	 */
	public void loadPageInto(HtmlPage page, String position, String url,
			int type) {
		// fileName is the resolved address: the request's url parameter when remote, the path read
		// when local.
		String fileName = ViewUtils.resolveUrl(appId, url, pageUrl,
				pushIdentifier, pageStack);
		// "http" also matches https addresses; the cache@ prefix is treated like a remote address.
		boolean remote = url.startsWith("http")
				|| url.startsWith("ftp://")
				|| url.startsWith("sftp://")
				|| url.startsWith("cache@");
		if (remote) {
			// The group is the response handler. request.page is first this group, so the push and
			// channel identifiers come from the group; it is then replaced by the target child,
			// and handleEvent picks the part to rebuild from the response page's subPosition.
			RequestParams request = new RequestParams(appId, 6);
			request.showProgress = false;
			request.page = this;
			request.pageKey = pageKey;
			request.priority = 0;
			request.appId = appId;
			request.rootDir = pageUrl;
			request.isPageRequest = true;
			request.params.put("url", fileName);
			request.params.put("appid", request.appId);
			if (request.page != null && request.page.pushIdentifier.length() > 0) {
				request.params.put("pushidentifier", request.page.pushIdentifier);
			}
			if (request.page != null && request.page.channelId.length() > 0) {
				request.params.put("channelid", request.page.channelId);
			}
			if (charset.length() > 0) {
				request.params.put("charset", charset);
			}

			ViewManager.getInstance().register(this);
			request.responseHandler = this;
			// Setting leftLoading or rightLoading here makes a show request that arrives before
			// the response wait for it; an unknown position leaves request.page as the group.
			if (position.equalsIgnoreCase("main"))
				request.page = mainPage;
			else if (position.equalsIgnoreCase("left")) {
				leftLoading = true;
				request.page = leftPage;
			} else if (position.equalsIgnoreCase("right")) {
				rightLoading = true;
				request.page = rightPage;
			}
			aSend(1, request, context);
		} else {
			// Local content is read and built synchronously; a null read builds nothing.
			String html = FileUtils.readText(fileName, context);
			if (html != null) {
				loadPageHtml(page, position, html, type);
			}
		}
	}

	/**
	 * 加载主页面
	 */
	public void loadMainPage(String url, int type) {
		// Local content is built before the redraw is posted; remote content arrives later through
		// handleEvent, which posts its own redraw.
		String position = new String("main");
		loadPageInto(mainPage, position, url, 6);
		requestRedraw();
	}

	/**
	 * 将HTML内容构建到指定位置的子页面中
	 */
	public void buildPages(String position, String html, int type) {
		// Children are found in the group's parsed document from load, not in html: html becomes
		// the content of every root child whose tag name matches position. Without a parser or
		// root nothing happens, and the loading flags stay as they were.
		if (parser != null) {
			HtmlNode root = parser.getRoot();
			if (root != null) {
				// The existing part for this position is laid out again, and shown if current,
				// before its content is replaced.
				refreshPage(position);
				for (int i = 0; i < root.getChildCount(); i++) {
					HtmlNode child = root.getChild(i);
					HtmlAttributes attrs = child.getAttributes();
					attrs.getValue(336, "");
					String name = child.getName();
					if (name.equalsIgnoreCase(position)) {
						// The width attribute defaults to 100% for main and 80% for side parts and
						// is resolved against parentWidth; the height is always parentHeight.
						int width = NumberUtils.parseDimension(name
								.equalsIgnoreCase("main") ? attrs.getValue(336,
								"100%") : attrs.getValue(336, "80%"),
								parentWidth, -1, true);
						if (name.equalsIgnoreCase("main")) {
							// The child is created only once and inherits the group's handlers,
							// pageName, activity, pendingElement, navigation callback and owner. Later
							// calls reload its content into the same object.
							if (mainPage == null) {
								mainPage = new HtmlPage(appId, pagePath, pageUrl);
								mainPage.subPosition = "main";
								if (opener != null)
									mainPage.opener = opener;
								mainPage.pageName = pageName;
								if (activityClass != null)
									mainPage.activityClass = activityClass;
								if (pendingElement != null)
									mainPage.pendingElement = pendingElement;
								if (userData != null)
									mainPage.userData = userData;
								mainPage.pageStack = pageStack;
							}
							// loadContent gets the resolved width and parentHeight, and the same
							// values become the cached size that the rects, hit tests and buffers
							// rely on.
							mainPage.loadContent(html, false,
									AppContext.getAppContext(), width,
									parentHeight);
							mainPage.setCachedSize(new Size(width, parentHeight));
							// hasMap and registered only spread upward from main: they become true
							// on the group here and are not cleared.
							if (mainPage.hasMap)
								hasMap = true;
							if (mainPage.registered)
								registered = true;
							// The child's pageId is its root element's style value under key 228,
							// or empty.
							if (mainPage.rootElement != null) {
								String value = mainPage.rootElement
										.getStyle().getValue(228, "");
								mainPage.pageId = value;
							}
							// Type 5 skips onLoad here; load uses it for the children it builds
							// directly, which get onLoad from the group's onLoad instead. Other
							// types, such as 6 from the url loaders and 7 from handleEvent, run
							// onLoad at once.
							if (type != 5) {
								mainPage.onLoad(false);
								if (this.position == 0)
									mainPage.setItemVisible(1, false);
							}
						} else if (name.equalsIgnoreCase("left")) {
							if (leftPage == null) {
								leftPage = new HtmlPage(appId, pagePath, pageUrl);
								leftPage.subPosition = "left";
								if (opener != null)
									leftPage.opener = opener;
								leftPage.pageName = pageName;
								if (activityClass != null)
									leftPage.activityClass = activityClass;
								if (pendingElement != null)
									leftPage.pendingElement = pendingElement;
								if (userData != null)
									leftPage.userData = userData;
								leftPage.pageStack = pageStack;
							}
							leftPage.loadContent(html, false,
									AppContext.getAppContext(), width,
									parentHeight);
							leftPage.setCachedSize(new Size(width, parentHeight));
							if (leftPage.rootElement != null) {
								String value = leftPage.rootElement
										.getStyle().getValue(228, "");
								leftPage.pageId = value;
							}
							if (type != 5) {
								leftPage.onLoad(false);
								if (this.position == 1)
									leftPage.setItemVisible(1, false);
							}
						} else if (name.equalsIgnoreCase("right")) {
							if (rightPage == null) {
								rightPage = new HtmlPage(appId, pagePath, pageUrl);
								rightPage.subPosition = "right";
								if (opener != null)
									rightPage.opener = opener;
								rightPage.pageName = pageName;
								if (activityClass != null)
									rightPage.activityClass = activityClass;
								if (pendingElement != null)
									rightPage.pendingElement = pendingElement;
								if (userData != null)
									rightPage.userData = userData;
								rightPage.pageStack = pageStack;
							}
							rightPage.loadContent(html, false,
									AppContext.getAppContext(), width,
									parentHeight);
							rightPage.setCachedSize(new Size(width, parentHeight));
							if (rightPage.rootElement != null) {
								String value = rightPage.rootElement
										.getStyle().getValue(228, "");
								rightPage.pageId = value;
							}
							if (type != 5) {
								rightPage.onLoad(false);
								if (this.position == 2)
									rightPage.setItemVisible(1, false);
							}
						}
					}
				}
				// creates the buffers; falls back to a quarter size when memory is short
				if (leftGraphics == null && leftPage != null
						&& leftPage.getCachedSize().width > 0) {
					// A buffer is made only once per part and only when the part's cached width is
					// positive; later content loads reuse it.
					try {
						leftBitmap = Bitmap.createBitmap(leftPage.getCachedSize().width,
								leftPage.getCachedSize().height, Bitmap.Config.ARGB_8888);
						leftCanvas = new android.graphics.Canvas(leftBitmap);
						leftGraphics = new Canvas2(context, leftPage.getCachedSize().width,
								leftPage.getCachedSize().height, leftCanvas);
					} catch (OutOfMemoryError oom) {
						// The fallback bitmap is a quarter of each side, e.g. 720x1280 becomes
						// 180x320, while the Canvas2 is still told the full size.
						try {
							leftBitmap = Bitmap.createBitmap(
									leftPage.getCachedSize().width / 4,
									leftPage.getCachedSize().height / 4,
									Bitmap.Config.ARGB_8888);
							leftCanvas = new android.graphics.Canvas(leftBitmap);
							leftGraphics = new Canvas2(context,
									leftPage.getCachedSize().width,
									leftPage.getCachedSize().height, leftCanvas);
						} catch (OutOfMemoryError oom2) {
							oom2.printStackTrace();
						}
					}
				}
				if (mainGraphics == null && mainPage != null
						&& mainPage.getCachedSize().width > 0) {
					try {
						mainBitmap = Bitmap.createBitmap(mainPage.getCachedSize().width,
								mainPage.getCachedSize().height, Bitmap.Config.ARGB_8888);
						mainCanvas = new android.graphics.Canvas(mainBitmap);
						mainGraphics = new Canvas2(context, mainPage.getCachedSize().width,
								mainPage.getCachedSize().height, mainCanvas);
					} catch (OutOfMemoryError oom) {
						try {
							mainBitmap = Bitmap.createBitmap(
									mainPage.getCachedSize().width / 4,
									mainPage.getCachedSize().height / 4,
									Bitmap.Config.ARGB_8888);
							mainCanvas = new android.graphics.Canvas(mainBitmap);
							mainGraphics = new Canvas2(context,
									mainPage.getCachedSize().width,
									mainPage.getCachedSize().height, mainCanvas);
						} catch (OutOfMemoryError oom2) {
							oom2.printStackTrace();
						}
					}
				}
				if (rightGraphics == null && rightPage != null
						&& rightPage.getCachedSize().width > 0) {
					try {
						rightBitmap = Bitmap.createBitmap(rightPage.getCachedSize().width,
								rightPage.getCachedSize().height, Bitmap.Config.ARGB_8888);
						rightCanvas = new android.graphics.Canvas(rightBitmap);
						rightGraphics = new Canvas2(context, rightPage.getCachedSize().width,
								rightPage.getCachedSize().height, rightCanvas);
					} catch (OutOfMemoryError oom) {
						try {
							rightBitmap = Bitmap.createBitmap(
									rightPage.getCachedSize().width / 4,
									rightPage.getCachedSize().height / 4,
									Bitmap.Config.ARGB_8888);
							rightCanvas = new android.graphics.Canvas(rightBitmap);
							rightGraphics = new Canvas2(context,
									rightPage.getCachedSize().width,
									rightPage.getCachedSize().height, rightCanvas);
						} catch (OutOfMemoryError oom2) {
							oom2.printStackTrace();
						}
					}
				}
				// Main's buffer is repainted right away; offscreen is set when the group is not
				// showing main.
				if (position.equalsIgnoreCase("main")) {
					Rect2 rect = new Rect2(0, 0, mainPage.getCachedSize().width,
							mainPage.getCachedSize().height);
					PaintContext paintContext = new PaintContext();
					if (this.position != 0)
						paintContext.offscreen = true;
					paintContext.fullDraw = true;
					mainPage.drawPage(mainGraphics, rect, context, paintContext);
				} else if (position.equalsIgnoreCase("left")) {
					// Reaching the end for a side part clears its loading flag and, if a show
					// request came in meanwhile, switches to it with type 1.
					leftLoading = false;
					if (leftPendingSwitch) {
						leftPendingSwitch = false;
						switchToLeft(1);
					}
				} else if (position.equalsIgnoreCase("right")) {
					rightLoading = false;
					if (rightPendingSwitch) {
						rightPendingSwitch = false;
						switchToRight(1);
					}
				}
			}
		}
	}

	/**
	 * 加载左侧子页面内容
	 */
	public void loadLeftPage(String content, boolean force, int type) {
		// The left child is created once and inherits the group's opener, pageName, activityClass,
		// pendingElement, userData and pageStack; content may be a remote address or a local path,
		// and loadPageInto decides which.
		if (leftPage == null) {
			leftPage = new HtmlPage(appId, pagePath, pageUrl);
			leftPage.subPosition = "left";
			if (opener != null)
				leftPage.opener = opener;
			leftPage.pageName = pageName;
			if (activityClass != null)
				leftPage.activityClass = activityClass;
			if (pendingElement != null)
				leftPage.pendingElement = pendingElement;
			if (userData != null)
				leftPage.userData = userData;
			leftPage.pageStack = this.pageStack;
		}
		loadPageInto(leftPage, "left", content, type);
		// force skips the redraw request; load passes true.
		if (!force)
			requestRedraw();
	}

	/**
	 * 隐藏或者显示一个页面的内容
	 * 
	 * @param hidden
	 *            是否隐藏
	 */
	@Override
	public void setHidden(boolean hidden, boolean cascaded) {
		// Only the shown part is hidden or shown, and always with cascaded false.
		switch (position) {
		case 0:
			if (mainPage != null)
				mainPage.setHidden(hidden, false);
			break;
		case 1:
			if (leftPage != null)
				leftPage.setHidden(hidden, false);
			break;
		case 2:
			if (rightPage != null)
				rightPage.setHidden(hidden, false);
			break;
		default:
			break;
		}
	}

	/**
	 * 处理点事件
	 */
	@Override
	public boolean onPointEvent(PointEvent event) {
		boolean handled = false;
		Rect2 rect = new Rect2();
		switch (position) {
		case 0:
			if (mainPage != null)
				handled = mainPage.onPointEvent(event);
			break;
		case 1:
			// At position 1 the rect covers main's uncovered area to the right of the left part;
			// points inside it reach no child and the event is reported unhandled.
			if (mainPage != null && leftPage != null) {
				rect.set(leftPage.getCachedSize().width, 0, mainPage.getCachedSize().width,
						mainPage.getCachedSize().height);
			}
			if (!rect.contains(event.x, event.y) && leftPage != null)
				handled = leftPage.onPointEvent(event);
			break;
		case 2:
			// For position 2 the area left of the right child is computed, but events are passed
			// to the right child wherever they fall, shifted into its coordinates as onTouch does.
			if (mainPage != null && rightPage != null) {
				rect.set(0, 0,
						mainPage.getCachedSize().width - rightPage.getCachedSize().width,
						mainPage.getCachedSize().height);
			}
			if (rect.contains(event.x, event.y)) {
			}
			if (rightPage != null) {
				// The event is changed in place: x drops by rect.width, the width of main's strip
				// left of the right part. A strip of 72 turns x 100 into 28 in the right child's
				// coordinates, and the caller sees the changed x.
				event.x -= rect.width;
				handled = rightPage.onPointEvent(event);
			}
			break;
		default:
			break;
		}
		return handled;
	}

	/**
	 * 分发触摸事件
	 */
	@Override
	public boolean onTouch(TouchEvent event) {
		// onTouch acts on swipes recorded by onTouchMove and clears both flags on the way out at
		// every position, so a recorded swipe is used by at most one call.
		boolean handled;
		switch (position) {
		case 0:
			handled = mainPage != null ? mainPage.onTouch(event) : false;
			// A left swipe wins when both are recorded; the break skips the right-swipe check.
			if (pendingLeftSwipe) {
				pauseWebViews();
				ViewUtils.uiHandler.post(new MainLeftSwipeTask(this));
				break;
			}
			if (pendingRightSwipe) {
				pauseWebViews();
				ViewUtils.uiHandler.post(new MainRightSwipeTask(this));
			}
			break;
		case 1: {
			Rect2 rect = new Rect2();
			// detects the bounds at the right
			if (mainPage != null && leftPage != null) {
				rect.set(leftPage.getCachedSize().width, 0, mainPage.getCachedSize().width,
						mainPage.getCachedSize().height);
			}
			// A touch on main's uncovered strip cancels a recorded left swipe, closes the left
			// part and is reported unhandled without reaching any child.
			if (rect.contains(event.x, event.y)) {
				pendingLeftSwipe = false;
				finishSlide();
				handled = false;
			} else
				handled = leftPage != null ? leftPage.onTouch(event) : false;
			if (pendingLeftSwipe) {
				pauseWebViews();
				ViewUtils.uiHandler.post(new LeftSwipeTask(this));
			}
			break;
		}
		case 2: {
			Rect2 rect = new Rect2();
			if (mainPage != null && rightPage != null) {
				rect.set(0, 0,
						mainPage.getCachedSize().width - rightPage.getCachedSize().width,
						mainPage.getCachedSize().height);
			}
			// Here the touch closes the right part, but it is still shifted and passed to the
			// right child, whose result is returned.
			if (rect.contains(event.x, event.y)) {
				finishSlide();
				pendingRightSwipe = false;
			}
			if (rightPage != null) {
				event.x -= rect.width;
				handled = rightPage.onTouch(event);
			} else
				handled = false;
			if (pendingRightSwipe) {
				pauseWebViews();
				ViewUtils.uiHandler.post(new RightSwipeTask(this));
			}
			break;
		}
		default:
			handled = false;
			break;
		}
		pendingLeftSwipe = false;
		pendingRightSwipe = false;
		return handled;
	}

	@Override
	public boolean onKeyDown(BackKeyEvent event, Context context) {
		// Key, page and stack events go only to the shown part; the result is false when that part
		// is missing.
		boolean handled = false;
		switch (position) {
		case 0:
			if (mainPage != null)
				handled = mainPage.onKeyDown(event, context);
			break;
		case 1:
			if (leftPage != null)
				handled = leftPage.onKeyDown(event, context);
			break;
		case 2:
			if (rightPage != null)
				handled = rightPage.onKeyDown(event, context);
			break;
		default:
			break;
		}
		return handled;
	}

	@Override
	public boolean onPageEvent(PageEvent event, Context context) {
		boolean handled = false;

		switch (position) {
		case 0:
			if (mainPage != null)
				handled = mainPage.onPageEvent(event, context);
			break;
		case 1:
			if (leftPage != null)
				handled = leftPage.onPageEvent(event, context);
			break;
		case 2:
			if (rightPage != null)
				handled = rightPage.onPageEvent(event, context);
			break;
		default:
			break;
		}
		return handled;
	}

	@Override
	public boolean onStackEvent(StackEvent event) {
		boolean handled = false;
		switch (position) {
		case 0:
			if (mainPage != null)
				handled = mainPage.onStackEvent(event);
			break;
		case 1:
			if (leftPage != null)
				handled = leftPage.onStackEvent(event);
			break;
		case 2:
			if (rightPage != null)
				handled = rightPage.onStackEvent(event);
			break;
		default:
			break;
		}
		return handled;
	}

	/**
	 * 分发触摸移动事件
	 */
	@Override
	public boolean onTouchMove(TouchMoveEvent event) {
		boolean handled = false;

		// While moveBlocked is set, a move changes nothing, not even movePoint, and no swipe is
		// recorded.
		if (!moveBlocked) {
			movePoint.x = event.x;
			movePoint.y = event.y;
			switch (position) {
			case 0:
				if (mainPage != null) {
					// Web views are reset before every forwarded move.
					pauseWebViews();
					handled = mainPage.onTouchMove(event);
				}
				break;
			case 1: {
				Rect2 rect = new Rect2();
				// detects the bounds at the right
				if (mainPage != null && leftPage != null) {
					rect.set(leftPage.getCachedSize().width, 0,
							mainPage.getCachedSize().width, mainPage.getCachedSize().height);
				}
				// At position 1, moves on main's strip reach no child and stay unhandled, so they
				// can still count as a swipe below.
				if (!rect.contains(event.x, event.y) && leftPage != null) {
					pauseWebViews();
					handled = leftPage.onTouchMove(event);
				}
				break;
			}
			case 2: {
				Rect2 rect = new Rect2();
				if (mainPage != null && rightPage != null) {
					rect.set(0, 0,
							mainPage.getCachedSize().width - rightPage.getCachedSize().width,
							mainPage.getCachedSize().height);
				}
				if (rect.contains(event.x, event.y)) {
				}
				if (rightPage != null) {
					pauseWebViews();
					event.x -= rect.width;
					handled = rightPage.onTouchMove(event);
				}
				break;
			}
			default:
				break;
			}
			// A swipe needs swipeEnabled, a move no child handled, more horizontal than vertical
			// travel, and a length above dipToPx(30). A rightward drag (dx > 0) sets
			// pendingRightSwipe, a leftward one pendingLeftSwipe: where dipToPx(30) is 60,
			// pressing at x 100 and moving to 180 with dy 10 gives dx 80 and a right swipe.
			if (swipeEnabled) {
				// At position 2, event.x has already been shifted by rect.width above while
				// pressPoint holds the unshifted press, so dx includes that shift.
				int dx = event.x - pressPoint.x;
				int dy = event.y - pressPoint.y;
				if (!handled && (Math.abs(dy) < Math.abs(dx))) {
					// records a horizontal swipe to be handled on touch up
					if (dx > 0 && dx > ViewUtils.dipToPx(30)) {
						pendingRightSwipe = true;
					} else if (dx < 0
							&& Math.abs(dx) > ViewUtils.dipToPx(30)) {
						pendingLeftSwipe = true;
					}
				}
			}
		}
		return handled;
	}

	@Override
	public boolean onDragCheck(DragCheckEvent event) {
		boolean handled = false;
		Rect2 rect;
		// Unlike onTouchMove, movePoint is updated here with no moveBlocked check.
		movePoint.x = event.x;
		movePoint.y = event.y;
		switch (position) {
		case 0:
			if (mainPage != null)
				handled = mainPage.onDragCheck(event);
			break;
		case 1:
			// detects the bounds at the right
			rect = new Rect2();
			if (mainPage != null && leftPage != null) {
				rect.set(leftPage.getCachedSize().width, 0, mainPage.getCachedSize().width,
						mainPage.getCachedSize().height);
			}
			if (!rect.contains(event.x, event.y) && leftPage != null) {
				handled = leftPage.onDragCheck(event);
			}
			break;
		case 2:
			rect = new Rect2();
			if (mainPage != null && rightPage != null) {
				rect.set(0, 0,
						mainPage.getCachedSize().width - rightPage.getCachedSize().width,
						mainPage.getCachedSize().height);
			}
			if (rect.contains(event.x, event.y)) {
			}
			if (rightPage != null) {
				event.x -= rect.width;
				handled = rightPage.onDragCheck(event);
			}
			break;
		default:
			break;
		}
		return handled;
	}

	@Override
	public boolean onPinch(PinchEvent event) {
		boolean handled = false;
		Rect2 rect = new Rect2();
		switch (position) {
		case 0:
			if (mainPage != null)
				handled = mainPage.onPinch(event);
			break;
		case 1:
			// detects the bounds at the right
			if (mainPage != null && leftPage != null) {
				rect.set(leftPage.getCachedSize().width, 0, mainPage.getCachedSize().width,
						mainPage.getCachedSize().height);
			}
			// At position 1 the pinch is forwarded only when neither finger lies on main's
			// uncovered strip.
			if (!(rect.contains(event.first.x, event.first.y) || rect.contains(
					event.second.x, event.second.y)) && leftPage != null) {
				handled = leftPage.onPinch(event);
			}
			break;
		case 2:
			if (mainPage != null && rightPage != null) {
				rect.set(0, 0,
						mainPage.getCachedSize().width - rightPage.getCachedSize().width,
						mainPage.getCachedSize().height);
			}
			if (!rect.contains(event.first.x, event.first.y)
					&& rect.contains(event.second.x, event.second.y)) {
			}
			if (rightPage != null) {
				// Both fingers are shifted in place by the strip width before the right part sees
				// them.
				event.first.x -= rect.width;
				event.second.x -= rect.width;
				handled = rightPage.onPinch(event);
			}
			break;
		default:
			break;
		}
		return handled;
	}

	/**
	 * 分发按键事件
	 */
	@Override
	public boolean onKeyEvent(KeyEvent event) {
		boolean handled = false;
		switch (position) {
		case 0:
			if (mainPage != null)
				handled = mainPage.onKeyEvent(event);
			break;
		case 1:
			if (leftPage != null)
				handled = leftPage.onKeyEvent(event);
			break;
		case 2:
			if (rightPage != null)
				handled = rightPage.onKeyEvent(event);
			break;
		default:
			break;
		}
		return handled;
	}

	@Override
	public boolean onTouchDown(TouchDownEvent event) {
		boolean handled = false;
		// remembers the point where we clicked on the device
		pressPoint.x = event.x;
		pressPoint.y = event.y;
		switch (position) {
		case 0:
			if (mainPage != null)
				handled = mainPage.onTouchDown(event);
			break;
		case 1: {
			Rect2 rect = new Rect2();
			// detects the bounds at the right
			if (mainPage != null && leftPage != null) {
				rect.set(leftPage.getCachedSize().width, 0, mainPage.getCachedSize().width,
						mainPage.getCachedSize().height);
			}
			// A press on main's strip is kept from the side part; it counts as handled when main
			// allows swiping or scrolling, or when more than one pointer is down. This path
			// assumes mainPage exists.
			if (rect.contains(event.x, event.y)) {
				if (mainPage.swipeEnabled || mainPage.canScrollPage()
						|| event.pointerCount != 1) {
					handled = true;
				}
			} else {
				if (leftPage != null)
					handled = leftPage.onTouchDown(event);
				// Presses on the side part return its result directly.
				return handled;
			}
			break;
		}
		case 2: {
			Rect2 rect = new Rect2();
			if (mainPage != null && rightPage != null) {
				rect.set(0, 0,
						mainPage.getCachedSize().width - rightPage.getCachedSize().width,
						mainPage.getCachedSize().height);
			}
			if (rect.contains(event.x, event.y)) {
				if (mainPage.swipeEnabled || mainPage.canScrollPage()
						|| event.pointerCount != 1) {
					handled = true;
				}
			} else {
				if (rightPage != null) {
					event.x -= rect.width;
					handled = rightPage.onTouchDown(event);
				}
				return handled;
			}
			break;
		}
		default:
			break;
		}
		return handled;
	}

	@Override
	public boolean onTouchUp(Request event) {
		boolean handled = false;
		// Callers must pass a TouchUpEvent; the cast throws otherwise.
		TouchUpEvent touchEvent = (TouchUpEvent) event;
		Rect2 rect = new Rect2();
		switch (position) {
		case 0:
			if (mainPage != null)
				handled = mainPage.onTouchUp(touchEvent);
			break;
		case 1:
			// detects the bounds at the right
			if (mainPage != null && leftPage != null) {
				rect.set(leftPage.getCachedSize().width, 0, mainPage.getCachedSize().width,
						mainPage.getCachedSize().height);
			}
			if (!rect.contains(touchEvent.x, touchEvent.y) && leftPage != null) {
				handled = leftPage.onTouchUp(touchEvent);
			}
			break;
		case 2:
			if (mainPage != null && rightPage != null) {
				rect.set(0, 0,
						mainPage.getCachedSize().width - rightPage.getCachedSize().width,
						mainPage.getCachedSize().height);
			}
			if (rect.contains(touchEvent.x, touchEvent.y)) {
			}
			if (rightPage != null) {
				// Shifted in place like the other right-part events.
				touchEvent.x -= rect.width;
				handled = rightPage.onTouchUp(touchEvent);
			}
			break;
		default:
			break;
		}

		return handled;
	}

	/**
	 * 根据解析后的文档加载main、left、right子页面
	 */
	@Override
	public boolean load(HtmlParser parser, boolean force,
			Context context, int width, int height) {
		// The size is stored before the children are built, because buildPages resolves widths
		// against it.
		this.parentWidth = width;
		this.parentHeight = height;
		HtmlNode root = parser.getRoot();
		boolean result;
		// A document without a root loads nothing and reports false; otherwise the result is true
		// even if no child is found.
		if (root == null) {
			result = false;
		} else {
			// buildPages looks children up in this.parser, so the field has to be assigned before
			// the loop.
			this.parser = parser;
			// the group's id, by which scripts find it (JSUtil.getHtmlGroupById), as a page's
			pageId = root.getAttributes().getString(228, "");
			for (int i = 0; i < root.getChildCount(); i++) {
				HtmlNode child = root.getChild(i);
				String src = child.getAttributes().getValue(253, "");
				String name = child.getName();
				// Tag names are compared case-insensitively; children with other names are
				// skipped.
				if (name.equalsIgnoreCase("main")) {
					// For a remote main source the child is created here. A non-empty groupKey is
					// then handed to buildPages as main's content; otherwise loadMainPage requests
					// src.
					if (src.startsWith("http") || src.startsWith("ftp://")
							|| src.startsWith("sftp://")
							|| src.startsWith("cache@")) {
						if (mainPage == null) {
							mainPage = new HtmlPage(appId, pagePath, pageUrl);
							mainPage.subPosition = "main";
							if (opener != null)
								mainPage.opener = opener;
							mainPage.pageName = pageName;
							if (activityClass != null)
								mainPage.activityClass = activityClass;
							if (pendingElement != null)
								mainPage.pendingElement = pendingElement;
							if (userData != null)
								mainPage.userData = userData;
							mainPage.pageStack = pageStack;
						}
						if (groupKey != null && groupKey.length() > 0)
							buildPages(name, groupKey, 5);
						else
							loadMainPage(src, 5);
					} else {
						// A local main source is resolved and read, and its text goes straight to
						// buildPages with type 5.
						String fileName = ViewUtils.resolveUrl(appId, src,
								pageUrl, pushIdentifier, pageStack);
						if (mainPage == null) {
							mainPage = new HtmlPage(appId, pagePath, pageUrl);
							mainPage.subPosition = "main";
							if (opener != null)
								mainPage.opener = opener;
							mainPage.pageName = pageName;
							if (activityClass != null)
								mainPage.activityClass = activityClass;
							if (pendingElement != null)
								mainPage.pendingElement = pendingElement;
							if (userData != null)
								mainPage.userData = userData;
							mainPage.pageStack = pageStack;
						}
						buildPages(name, FileUtils.readText(fileName,
								AppContext.getAppContext()), 5);
					}
				} else if (name.equalsIgnoreCase("left")) {
					// Side parts pass force true, so load posts no redraw per part.
					loadLeftPage(src, true, 5);
				} else if (name.equalsIgnoreCase("right")) {
					loadRightPage(src, true, 5);
				}
			}
			// a sideways swipe shows a side part, where the group has one
			swipeEnabled = leftPage != null || rightPage != null;
			result = true;
		}
		return result;
	}

	/**
	 * 转换HTML内容至子页面中。
	 */
	public void loadPageHtml(HtmlPage page, String position, String content,
			int type) {
		// Content is built into the part named by position.
		buildPages(position, content, type);
	}

	/**
	 * 加载右侧子页面内容
	 */
	public void loadRightPage(String content, boolean force, int type) {
		// Mirrors loadLeftPage for the right part.
		if (rightPage == null) {
			rightPage = new HtmlPage(appId, pagePath, pageUrl);
			rightPage.subPosition = "right";
			if (opener != null)
				rightPage.opener = opener;
			rightPage.pageName = pageName;
			if (activityClass != null)
				rightPage.activityClass = activityClass;
			if (pendingElement != null)
				rightPage.pendingElement = pendingElement;
			if (userData != null)
				rightPage.userData = userData;
			rightPage.pageStack = this.pageStack;
		}
		loadPageInto(rightPage, "right", content, type);

		if (!force) {
			requestRedraw();
		}
	}

	/**
	 * 页面显示时的操作。
	 */
	@Override
	public void onLoad(boolean onResume) {
		// The timer runs only while some child still has content to load; each existing child then
		// gets onLoad(true), whatever position is shown.
		if (hasPendingContent())
			startRefreshTimer();
		if (mainPage != null)
			mainPage.onLoad(true);
		if (leftPage != null)
			leftPage.onLoad(true);
		if (rightPage != null)
			rightPage.onLoad(true);
	}

	/**
	 * 手势事件
	 */
	@Override
	public boolean onGesture(InputEvent request) {
		boolean handled = false;
		// Callers must pass a GestureEvent.
		GestureEvent event = (GestureEvent) request;
		Rect2 rect = new Rect2();
		switch (position) {
		case 0:
			if (mainPage != null)
				handled = mainPage.onGesture(event);
			break;
		case 1:
			// detects the bounds at the right
			if (mainPage != null && leftPage != null) {
				rect.set(leftPage.getCachedSize().width, 0, mainPage.getCachedSize().width,
						mainPage.getCachedSize().height);
			}
			// Only the gesture's start point decides whether the left part receives it.
			if (!rect.contains(event.start.x, event.start.y) && leftPage != null) {
				handled = leftPage.onGesture(event);
			}
			break;
		case 2:
			if (mainPage != null && rightPage != null) {
				rect.set(0, 0,
						mainPage.getCachedSize().width - rightPage.getCachedSize().width,
						mainPage.getCachedSize().height);
			}
			if (rect.contains(event.start.x, event.start.y)) {
			}
			if (rightPage != null) {
				// Start, current and end points are all shifted in place.
				event.start.x -= rect.width;
				event.current.x -= rect.width;
				event.end.x -= rect.width;
				handled = rightPage.onGesture(event);
			}
			break;
		default:
			break;
		}

		return handled;
	}

	/**
	 * 检测屏幕尺寸是否发生改变,以便更改main,left,right的大小
	 */
	public void resizeBuffers(Rect2 bounds) {
		// detects the change of the screen resolution
		if (screenHeight == -1 && screenWidth == -1) {
			// The first call only records the screen size. Later calls rebuild only when both
			// width and height differ from the recorded ones, as when the screen rotates; a change
			// of one dimension keeps the old buffers and sizes.
			screenWidth = ViewUtils.getScreenWidth();
			screenHeight = ViewUtils.getScreenHeight();
		} else {
			int nsWidth = ViewUtils.getScreenWidth();
			int nsHeight = ViewUtils.getScreenHeight();
			if (nsWidth != screenWidth && nsHeight != screenHeight) {
				screenWidth = nsWidth;
				screenHeight = nsHeight;

				if (parser != null) {
					HtmlNode root = parser.getRoot();
					if (root != null) {
						HtmlNode child;
						HtmlAttributes attrs;
						String attr, name;
						int width, height;
						for (int i = 0; i < root.getChildCount(); i++) {
							child = root.getChild(i);
							attrs = child.getAttributes();
							name = child.getName();
							// Sizes here come from the screen, not from bounds or parentWidth:
							// width attributes are resolved against the screen width, and every
							// part takes the full screen height.
							width = ViewUtils.getScreenWidth();
							height = ViewUtils.getScreenHeight();

							if (name.equalsIgnoreCase("main")) {
								attr = attrs.getValue(336, "100%");
								if (mainPage == null)
									continue;
								width = NumberUtils.parseDimension(attr, width,
										-1, true);
								mainPage.setCachedSize(new Size(width, height));
								// Each part is laid out for the new size before its buffer is
								// replaced.
								mainPage.layoutForHeight(width, height);
								// creates the buffer bitmap and canvas
								try {
									mainBitmap = Bitmap.createBitmap(width, height,
											Bitmap.Config.ARGB_8888);
									mainCanvas = new android.graphics.Canvas(
											mainBitmap);
									mainGraphics = new Canvas2(context, width,
											height, mainCanvas);
								} catch (OutOfMemoryError oom) {
									// An allocation failure leaves that part without a bitmap and
									// skips its repaint; the old Canvas2 stays assigned.
									mainBitmap = null;
									System.gc();
									continue;
								}
								// redraws the page into its buffer
								Rect2 rect = new Rect2(0, 0, mainPage.getCachedSize().width,
										mainPage.getCachedSize().height);
								PaintContext paintContext = new PaintContext();
								paintContext.fullDraw = true;
								mainPage.drawPage(mainGraphics, rect, context, paintContext);
							} else if (name.equalsIgnoreCase("left")) {
								attr = attrs.getValue(336, "80%");
								if (leftPage == null)
									continue;
								width = NumberUtils.parseDimension(attr, width,
										-1, true);
								leftPage.setCachedSize(new Size(width, height));
								leftPage.layoutForHeight(width, height);
								// Only the width and height of an existing side rect are updated;
								// its x is set by updateRects below.
								if (leftRect == null)
									leftRect = new Rect2(0, 0, leftPage.getCachedSize().width,
											leftPage.getCachedSize().height);
								else {
									leftRect.width = leftPage.getCachedSize().width;
									leftRect.height = leftPage.getCachedSize().height;
								}
								// creates the buffer bitmap and canvas
								try {
									leftBitmap = Bitmap.createBitmap(width, height,
											Bitmap.Config.ARGB_8888);
									leftCanvas = new android.graphics.Canvas(
											leftBitmap);
									leftGraphics = new Canvas2(context, width,
											height, leftCanvas);
								} catch (OutOfMemoryError oom) {
									leftBitmap = null;
									System.gc();
									continue;
								}
								// redraws the page into its buffer
								Rect2 rect = new Rect2(0, 0, leftPage.getCachedSize().width,
										leftPage.getCachedSize().height);
								PaintContext paintContext = new PaintContext();
								paintContext.fullDraw = true;
								leftPage.drawPage(leftGraphics, rect, context, paintContext);
							} else if (name.equalsIgnoreCase("right")) {
								attr = attrs.getValue(336, "80%");
								if (rightPage == null)
									continue;
								width = NumberUtils.parseDimension(attr, width,
										-1, true);
								rightPage.setCachedSize(new Size(width, height));
								rightPage.layoutForHeight(width, height);
								if (rightRect == null)
									rightRect = new Rect2(0, 0, rightPage.getCachedSize().width,
											rightPage.getCachedSize().height);
								else {
									rightRect.width = rightPage.getCachedSize().width;
									rightRect.height = rightPage.getCachedSize().height;
								}
								// creates the buffer bitmap and canvas
								try {
									rightBitmap = Bitmap.createBitmap(width, height,
											Bitmap.Config.ARGB_8888);
									rightCanvas = new android.graphics.Canvas(
											rightBitmap);
									rightGraphics = new Canvas2(context, width,
											height, rightCanvas);
								} catch (OutOfMemoryError oom) {
									rightBitmap = null;
									System.gc();
									continue;
								}
								// redraws the page into its buffer
								Rect2 rect = new Rect2(0, 0, rightPage.getCachedSize().width,
										rightPage.getCachedSize().height);
								PaintContext paintContext = new PaintContext();
								paintContext.fullDraw = true;
								rightPage.drawPage(rightGraphics, rect, context,
										paintContext);
							}
						}
						// Rect positions are recomputed once all parts have their new sizes.
						updateRects();
					}
				}
			}
		}
	}

	/**
	 * 转换到右侧子页面。
	 */
	public void switchToRight(int type) {
		// Needs a right buffer and a position other than 2, and assumes mainPage and rightPage
		// exist. The part being left gets setHidden(false, false), the first map element in window
		// 0 is recreated when main has a map, and main is unregistered when it is registered and
		// the right part is not.
		if (position != 2 && rightGraphics != null) {
			if (mainPage != null && position == 0)
				mainPage.setHidden(false, false);
			else if (leftPage != null && position == 1)
				leftPage.setHidden(false, false);

			if (mainPage != null && mainPage.hasMap) {
				CoreWindow topWindow = (CoreWindow) CoreManager
						.getInstance().getWindow(0);
				for (int i = 0; i < topWindow.elements.size(); i++) {
					HtmlElement element = (HtmlElement) ((ViewHolder) topWindow.elements
							.get(i)).view;
					if (element instanceof BaiduMapElement) {
						element.onCreate();
						break;
					}
				}
			}

			if (mainPage.registered && !rightPage.registered) {
				AppContext.getInstance().unregisterPage(mainPage);
			}
			// Both parts are painted into their buffers at the origin before the rects move, so
			// the frames drawn during the slide come from these pictures.
			this.position = 2;
			this.rightRect.set(0, 0, rightPage.getCachedSize().width,
					rightPage.getCachedSize().height);
			this.mainRect.set(0, 0, mainPage.getCachedSize().width,
					mainPage.getCachedSize().height);
			switchPending = true;
			PaintContext paintContext = new PaintContext();
			paintContext.clipped = true;
			paintContext.fullDraw = true;
			rightPage.drawPage(rightGraphics, rightRect, AppContext.getAppContext(),
					paintContext);
			mainPage.drawPage(mainGraphics, mainRect, AppContext.getAppContext(),
					paintContext);
			// The right part then starts just past main's right edge. The check holds whenever the
			// right part has a positive width (main 360 and right 288 give 360 > 72), and only
			// then is a refresh scheduled.
			this.rightRect.x = this.mainRect.width;
			this.transitionType = type;
			if (rightRect.x > mainRect.width - rightRect.width) {
				needRefresh = true;
				Message m = new Message();
				m.what = 1012;
				m.arg1 = position;
				handler.sendMessage(m);
			}
		}
	}

	/**
	 * 转换到左侧子页面。
	 */
	public void switchToLeft(int type) {
		// Same preconditions as switchToRight, with the left buffer. position becomes 1 before
		// main may be unregistered, and the message carries 1.
		if (position != 1 && leftGraphics != null) {
			if (mainPage != null && position == 0)
				mainPage.setHidden(false, false);
			else if (rightPage != null && position == 2)
				rightPage.setHidden(false, false);

			if (mainPage != null && mainPage.hasMap) {
				CoreWindow topWindow = (CoreWindow) CoreManager.getInstance()
						.getWindow(0);
				for (int i = 0; i < topWindow.elements.size(); i++) {
					HtmlElement element = (HtmlElement) ((ViewHolder) topWindow.elements
							.get(i)).view;
					if (element instanceof BaiduMapElement) {
						element.onCreate();
						break;
					}
				}
			}

			this.position = 1;
			if (mainPage.registered && !leftPage.registered) {
				AppContext.getInstance().unregisterPage(mainPage);
			}
			this.leftRect.set(0, 0, leftPage.getCachedSize().width,
					leftPage.getCachedSize().height);
			this.mainRect.set(0, 0, mainPage.getCachedSize().width,
					mainPage.getCachedSize().height);
			switchPending = true;
			// Both buffers are cleared before repainting, so no earlier content remains under
			// transparent areas.
			leftCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			mainCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			PaintContext paintContext = new PaintContext();
			paintContext.clipped = true;
			paintContext.fullDraw = true;
			leftPage.drawPage(leftGraphics, leftRect, AppContext.getAppContext(),
					paintContext);
			mainPage.drawPage(mainGraphics, mainRect, AppContext.getAppContext(),
					paintContext);
			// The left part starts fully past the left edge, e.g. x -288 for a 288-wide part.
			leftRect.x = -leftRect.width;
			this.transitionType = type;

			// Unlike switchToRight, this always schedules the refresh.
			needRefresh = true;
			Message m = new Message();
			m.what = 1012;
			m.arg1 = position;
			handler.sendMessage(m);
		}
	}

	/**
	 * 转换到主页。
	 */
	public void switchToMain(int type) {
		Log.e("@@@htmlgroup==========", "showMainPage");
		// backToMain records that the left part is closing; drawPage reads it to paint the left
		// buffer instead of the right one.
		backToMain = false;
		if (1 == position)
			backToMain = true;
		// With type 4, the side part being closed gets setHidden(false, false).
		if (mainPage != null && position == 1 && type == 4)
			leftPage.setHidden(false, false);
		else if (leftPage != null && position == 2 && type == 4)
			rightPage.setHidden(false, false);
		// No buffers are repainted here; the slide uses what the buffers last held.
		this.position = 0;
		switchPending = true;
		this.transitionType = type;

		needRefresh = true;
		Message m = new Message();
		m.what = 1012;
		m.arg1 = position;
		handler.sendMessage(m);
	}

	@Override
	public void stop() {
		// Stops the timer and children, recycles the buffers, and drops every part, rect and the
		// handler. The group must not be drawn or switched afterwards, since those paths use the
		// cleared fields.
		stopRefreshTimer();
		if (mainPage != null)
			mainPage.stop();
		if (leftPage != null)
			leftPage.stop();
		if (rightPage != null)
			rightPage.stop();

		// isRecycled keeps a bitmap from being recycled twice.
		if (leftBitmap != null && !leftBitmap.isRecycled()) {
			leftBitmap.recycle();
			leftBitmap = null;
		}
		if (mainBitmap != null && !mainBitmap.isRecycled()) {
			mainBitmap.recycle();
			mainBitmap = null;
		}
		if (rightBitmap != null && !rightBitmap.isRecycled()) {
			rightBitmap.recycle();
			rightBitmap = null;
		}

		leftGraphics = null;
		if (leftPage != null)
			leftPage.stop();
		leftPage = null;
		leftCanvas = null;
		mainGraphics = null;
		if (mainPage != null)
			mainPage.stop();
		mainPage = null;
		mainCanvas = null;
		rightGraphics = null;
		if (rightPage != null)
			rightPage.stop();
		rightPage = null;
		rightCanvas = null;
		leftRect = null;
		rightRect = null;
		mainRect = null;
		handler = null;
	}

	/**
	 * 左侧子页面启用操作。
	 */
	public void showLeftSubPage(int type) {
		// While the left content is still loading, the switch is deferred to buildPages; otherwise
		// web views are reset and ShowLeftSubPageTask is posted to the UI handler with type.
		if (leftLoading) {
			leftPendingSwitch = true;
		} else {
			pauseWebViews();
			ViewUtils.uiHandler.post(new ShowLeftSubPageTask(this, type));
		}
	}

	/**
	 * 处理子页面内容请求的响应
	 */
	@Override
	public boolean handleEvent(Request event, Context context) {
		// Only type 45 responses are handled, cast to AppTask; every event is reported handled.
		switch (event.getType()) {
		case 45: {
			AppTask response = (AppTask) event;
			String content;
			String contentType = response.headers.get("content-type");
			// The body is decoded as GBK when the content-type contains lowercase "gbk" after its
			// first character, e.g. "text/html; charset=gbk"; otherwise the platform default
			// charset is used. An unsupported charset yields empty content.
			if (contentType != null && contentType.length() > 0
					&& contentType.indexOf("gbk") > 0) {
				try {
					content = new String(response.data, "gbk");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					content = "";
				}
			} else
				content = new String(response.data);
			// The part is chosen by the response page's subPosition, falling back to main when
			// there is no page or its subPosition is empty; type 7 makes the child run onLoad.
			buildPages(response.page != null
					&& response.page.subPosition.length() > 0 ? response.page.subPosition
					: "main", content, 7);
			requestRedraw();
			break;
		}
		default:
			break;
		}
		return true;
	}

	/**
	 * 右侧子页面启用操作。
	 */
	public void showRightSubPage(int type) {
		// Mirrors showLeftSubPage for the right part.
		if (rightLoading) {
			rightPendingSwitch = true;
		} else {
			pauseWebViews();
			ViewUtils.uiHandler.post(new ShowRightSubPageTask(this, type));
		}
	}

	/**
	 * 得到所有满足条件的element的链接页面
	 */
	@Override
	public String[] getLinks(String max) {
		String[] links = null;
		switch (position) {
		case 0:
			if (mainPage != null)
				links = mainPage.getLinks(max);
			break;
		case 1:
			if (leftPage != null)
				links = leftPage.getLinks(max);
			break;
		case 2:
			if (rightPage != null)
				links = rightPage.getLinks(max);
			break;
		default:
			break;
		}
		return links;
	}

	/**
	 * 页面被激活事件。
	 */
	@Override
	public void onActivate() {
		// Exceptions from the child are logged and swallowed.
		try {
			switch (position) {
			case 0:
				if (mainPage != null)
					mainPage.onActivate();
				break;
			case 1:
				if (leftPage != null)
					leftPage.onActivate();
				break;
			case 2:
				if (rightPage != null)
					rightPage.onActivate();
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			Log.e("HtmlPage", "onActivate(): " + ex.getMessage());
		}
	}

	/**
	 * 页面被反激活事件。
	 */
	@Override
	public void onDeactivate() {
		try {
			switch (position) {
			case 0:
				if (mainPage != null)
					mainPage.onDeactivate();
				break;
			case 1:
				if (leftPage != null)
					leftPage.onDeactivate();
				break;
			case 2:
				if (rightPage != null)
					rightPage.onDeactivate();
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			Log.e("HtmlPage", "onActivate(): " + ex.getMessage());
		}
	}

	/**
	 * 布局页面。
	 */
	@Override
	public void layout() {
		// Unlike the routing methods, layout covers the group itself and all three parts.
		super.layout();
		if (mainPage != null)
			mainPage.layout();
		if (leftPage != null)
			leftPage.layout();
		if (rightPage != null)
			rightPage.layout();
	}

	@Override
	public void refresh() {
		switch (position) {
		case 0:
			if (mainPage != null)
				mainPage.refresh();
			break;
		case 1:
			if (leftPage != null)
				leftPage.refresh();
			break;
		case 2:
			if (rightPage != null)
				rightPage.refresh();
			break;
		default:
			break;
		}
	}

	public void loadLeftUrl(String url) {
		// The flag is set before building, so a show request made meanwhile is deferred; url goes
		// to buildPages as content, and buildPages clears the flag again when it finds a left
		// child.
		leftLoading = true;
		loadPageHtml(leftPage, "left", url, 6);
		requestRedraw();
	}

	public void loadRightUrl(String url) {
		rightLoading = true;
		loadPageHtml(rightPage, "right", url, 6);
		requestRedraw();
	}

	/**
	 * 加载主页面
	 * 
	 * @param url
	 */
	public void loadMainUrl(String url) {
		loadPageHtml(mainPage, "main", url, 6);
		requestRedraw();
	}

	@Override
	public void flushRelayout() {
		switch (position) {
		case 0:
			if (mainPage != null)
				mainPage.flushRelayout();
			break;
		case 1:
			if (leftPage != null)
				leftPage.flushRelayout();
			break;
		case 2:
			if (rightPage != null)
				rightPage.flushRelayout();
			break;
		default:
			break;
		}
	}

	/**
	 * 释放相关资源
	 */
	@Override
	public void release() {
		// All existing parts are released, whatever position is shown.
		if (leftPage != null)
			leftPage.release();
		if (mainPage != null)
			mainPage.release();
		if (rightPage != null)
			rightPage.release();
	}

	@Override
	public void refreshAll() {
		// The cases fall through: position 1 refreshes left, main and right; position 0 main and
		// right; position 2 only right.
		switch (position) {
		case 1:
			if (leftPage != null)
				leftPage.refreshAll();
		case 0:
			if (mainPage != null)
				mainPage.refreshAll();
		case 2:
			if (rightPage != null)
				rightPage.refreshAll();
			break;
		default:
			break;
		}
	}

	/**
	 * 页面暂停时的操作。
	 */
	@Override
	public void pauseElements() {
		// Same fall-through as refreshAll: position 1 pauses all three parts, position 0 main and
		// right, position 2 only right.
		switch (position) {
		case 1:
			if (leftPage != null)
				leftPage.pauseElements();
		case 0:
			if (mainPage != null)
				mainPage.pauseElements();
		case 2:
			if (rightPage != null)
				rightPage.pauseElements();
			break;
		default:
			break;
		}
	}

	/**
	 * 页面恢复时的操作。
	 */
	@Override
	public void onResume() {
		switch (position) {
		case 0:
			if (mainPage != null)
				mainPage.onResume();
			break;
		case 1:
			if (leftPage != null)
				leftPage.onResume();
			break;
		case 2:
			if (rightPage != null)
				rightPage.onResume();
			break;
		default:
			break;
		}
	}

	@Override
	public HtmlParser getParser() {
		HtmlParser result;
		// Fall-through returns the first existing part in a fixed order: position 1 tries left,
		// main, right; position 0 tries main, right; position 2 tries right only. The result is
		// null when none exists.
		switch (position) {
		case 1:
			if (leftPage != null) {
				result = leftPage.getParser();
				break;
			}
		case 0:
			if (mainPage != null) {
				result = mainPage.getParser();
				break;
			}
		case 2:
			if (rightPage != null) {
				result = rightPage.getParser();
				break;
			}
		default:
			result = null;
			break;
		}
		return result;
	}

	@Override
	public void clearSelection() {
		switch (position) {
		case 0:
			if (mainPage != null)
				mainPage.clearSelection();
			break;
		case 1:
			if (leftPage != null)
				leftPage.clearSelection();
			break;
		case 2:
			if (rightPage != null)
				rightPage.clearSelection();
			break;
		default:
			break;
		}
	}
}
