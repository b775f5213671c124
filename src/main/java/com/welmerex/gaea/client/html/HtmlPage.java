/*
 * Holds one parsed markup page and takes it from source to screen. load turns the parser's node
 * tree into an element tree under rootElement, feeds the styles to the StyleParser and the scripts
 * to a JScript engine, then lays the tree out at the screen size or at a popup's frame size.
 * drawPage lays the page out again when the view size changes and paints it, clipped to pageRect
 * for a popup page or over the whole area otherwise. The input handlers shift popup coordinates
 * into page space and pass events to the root element, while openLink sorts links by URL type into
 * script requests, local file opens and page requests. The life-cycle methods (onLoad, setState,
 * setActive, onActivate, onDeactivate, stop) run the body's script hooks, and release frees the
 * lookup maps, bitmaps and views and must be the last call.
 */
package com.welmerex.gaea.client.html;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.app.AppStyle;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.DialogType;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.graphics.ScreenMode;
import com.welmerex.gaea.client.global.xml.XmlNode;
import com.welmerex.gaea.client.global.xml.XmlParser;
import com.welmerex.gaea.client.util.ColorUtils;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.bluetooth.BluetoothPrint;
import com.welmerex.gaea.client.core.message.ActionRequest;
import com.welmerex.gaea.client.core.event.BackKeyEvent;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.DragCheckEvent;
import com.welmerex.gaea.client.core.a.ElementEvent;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.core.event.GestureEvent;
import com.welmerex.gaea.client.core.event.SwipeEvent;
import com.welmerex.gaea.client.core.a.InputEvent;
import com.welmerex.gaea.client.core.event.KeyEvent2;
import com.welmerex.gaea.client.core.event.KeyEvent;
import com.welmerex.gaea.client.core.event.MediaEvent;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.core.a.OpenPageRequest;
import com.welmerex.gaea.client.core.a.PageCommand;
import com.welmerex.gaea.client.core.a.PageReloadNotice;
import com.welmerex.gaea.client.core.event.PageEvent;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.PinchEvent;
import com.welmerex.gaea.client.core.event.PointEvent;
import com.welmerex.gaea.client.core.a.PositionEvent;
import com.welmerex.gaea.client.core.a.PressEvent;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.a.RefreshEvent;
import com.welmerex.gaea.client.core.a.RemoveEventsRequest;
import com.welmerex.gaea.client.core.event.RequestParams;
import com.welmerex.gaea.client.core.event.ScrollEvent;
import com.welmerex.gaea.client.core.event.StackEvent;
import com.welmerex.gaea.client.core.a.TextInputEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.a.VersionCheckInfo;
import com.welmerex.gaea.client.core.message.ViewState;
import com.welmerex.gaea.client.core.url.UrlParser;
import com.welmerex.gaea.client.core.url.UrlType;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.html.css.StyleParser;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.html.dom.HtmlTagUtil;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.js.JSAudioPlayerHolder;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.PullRefreshView;
import com.welmerex.gaea.client.html.view.ChildRefresher;
import com.welmerex.gaea.client.html.view.DrawableCache;
import com.welmerex.gaea.client.html.view.ExmobiWebView;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.html.view.ImageElement;
import com.welmerex.gaea.client.html.view.MapElement;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.OverlayView;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.RadioElement;
import com.welmerex.gaea.client.html.view.RelativeView;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.html.view.SlidePageView;
import com.welmerex.gaea.client.html.view.SlidePanelView;
import com.welmerex.gaea.client.html.view.SpacerBlock;
import com.welmerex.gaea.client.html.view.WebElement;
import com.welmerex.gaea.client.html.view.attribute.PullListView;
import com.welmerex.gaea.client.html.view.attribute.ViewAddon;
import com.welmerex.gaea.client.view.EventBinding;
import com.welmerex.gaea.client.view.EventBindingStore;
import com.welmerex.gaea.client.view.ViewStyles;
import com.welmerex.gaea.client.view.ViewStyleEntry;
import com.welmerex.gaea.client.view.ViewHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The static fields are shared by every page: while inputLocked is set, the touch and key handlers
 * ignore input, and each constructor bumps pageSequence.
 */
public class HtmlPage extends EventTarget {

	// 输入锁定标记
	public static boolean inputLocked;
	// 页面序列
	public static long pageSequence = 0L;
	// 页面装载状态
	public static PageLoadState loadState = PageLoadState.None;
	// 按下的点
	public Point2 pressPoint;
	// 移动的点
	public Point2 movePoint;
	public Size initialSize;
	public boolean firstLayout;
	// id缓存
	public HashMap elementsById;
	// 元素缓存
	public HashMap elementsCache;
	// name缓存
	public HashMap elementsByName;
	// tag缓存
	public HashMap elementsByTag;
	/**
	 * When set, the menu key goes to this element's onKeyCode and the menu script is not run.
	 */
	public HtmlElement menuKeyElement;
	/**
	 * When set, the back key goes to this element once an editing screen view has had its turn,
	 * and before the overlay, the back script and the popup handling.
	 */
	public HtmlElement backKeyElement;
	// 样式解析器
	public StyleParser scriptRunner;
	// 历史序列
	public int historyIndex;
	/**
	 * Names of body script functions, read from body attributes by loadScripts. An empty name
	 * means no hook, and every caller checks for that before calling the engine.
	 */
	public String onLoadFunction;
	public String screenMode;
	public String onStartFunction;
	public String onActivateFunction;
	public String onDeactivateFunction;
	public String onStopFunction;
	public String onDestroyFunction;
	// 判断页面是否已经分析过
	public boolean ready;
	public int fixedIndex;
	/**
	 * With an empty popStyle, a positive fixedWidth makes applyPopStyle size the popup from
	 * fixedWidth and fixedHeight instead of parsing a window style.
	 */
	public int fixedWidth;
	public int fixedHeight;
	public boolean visible;
	/**
	 * Held true while applySize runs the resize script. markRelayoutPending also sets it, and
	 * flushRelayout turns it into one relayout-and-repaint request.
	 */
	public boolean relayoutPending;
	public String onActivateCallback;
	public int activePage;
	/**
	 * When non-null, load skips loadScripts unless the current activity is one of the two map
	 * activities.
	 */
	public Class activityClass;
	/** The map SDK of the last page built with a map element. */
	public static HtmlMapType mapType;
	/**
	 * Set from the parsed window style. A popup page with it set still consumes back but posts no
	 * back command.
	 */
	public boolean skipBack;
	public ViewAddon viewAddon;
	/**
	 * setState and setActive dispatch onstart and onstop DOM events into its web view, and
	 * supportsAnimation refuses animation while it is set.
	 */
	public ExmobiWebView exmobiWebView;
	/**
	 * While its popup is open, touches inside it are handled by it before the page sees them.
	 */
	public PageView pageView;
	/**
	 * Drawn after the root element and asked first about touches; the back key closes it.
	 */
	public OverlayView overlayView;
	// the slide panel that is out over the page, null when none
	public SlidePanelView slidingPanel;
	public int anchorX;
	public int anchorY;
	public boolean closeOnBack;
	public ByteArrayOutputStream postData;
	public HtmlElement lastTouchedView;
	public boolean localResource;
	public boolean touchActive;
	// 样式定义及布局参数
	public int paddingLeft;
	public int paddingRight;
	public int scaleRatio;
	public int itemHeight;
	public int lineHeight;
	public int fontSize;
	public int marginLeft;
	public int fontSizeSmall;
	public int fontStyle;
	public int gapHeight;
	public String fontFamily;
	public int marginRight;
	public int paddingTop;
	public int paddingBottom;
	public Context context;
	public int frameColor;
	public int frameBorderColor;
	public int balloonType;
	// 节点属性
	public HashMap attributeMap;
	public String startArgs;
	public PageStack pageStack;
	/**
	 * The three parts of a group page; getCurrentPage and getCurrentRoot pick one by position (0
	 * main, 1 left, 2 right).
	 */
	public HtmlPage rightPage;
	public HtmlPage leftPage;
	public HtmlPage mainPage;
	public boolean loadDeferred;
	public boolean audioReady;
	public JSAudioPlayerHolder audioPlayer;
	public boolean audioStopped;
	public HtmlElement touchTarget;
	public boolean clickPending;
	public boolean forceDraw;
	// set on every page after the screen turned: the page is laid out again on its next draw
	public boolean forceRefresh;
	public String signatureParam;
	public boolean layoutInProgress;
	public boolean released;
	public boolean hasInput;
	// 引擎窗口
	public ScreenView screenView;
	public ScreenView pendingScreenView;
	public boolean bridgeEnabled;
	/**
	 * Starts at the screen height, and setScreenHeight only takes positive values. snapshot and
	 * getCanvas use half of it for their default rectangle.
	 */
	public int screenHeight;
	public boolean fitScreen;
	/**
	 * layoutHeight starts at the client height and layoutWidth at the screen width; their setters
	 * ignore values of zero or less.
	 */
	public int layoutHeight;
	public int layoutWidth;
	public int pendingHeight;
	public Object userData;
	/**
	 * Extra vertical offset of a popup page's content: touches are shifted up by it, and the
	 * popup's clip rectangle starts this far down.
	 */
	public int topOffset;
	public int extraOffset;
	public boolean autoRefresh;
	public boolean interactive;
	public int layoutStage;
	/**
	 * The body of the last javascript: link run by openLink; buildJsErrorTrace appends it to every
	 * trace.
	 */
	public String lastScript;
	public String errPage;
	/**
	 * A non-empty value makes setState register the accelerometer listener.
	 */
	public String sensorType;
	public String extraScript;
	/**
	 * With it set, setState attaches the page to the app context when the page is shown as a
	 * non-main page.
	 */
	public boolean attachOnStop;
	/**
	 * Read back through isCachedPage and passed on to style parsing and size scaling.
	 */
	public boolean zoomEnabled;
	public boolean swipeEnabled;
	public boolean reload;
	/**
	 * Front and back drawing buffers, made by createBuffers and recycled by release.
	 */
	public Bitmap cacheBitmap;
	public Canvas cacheCanvas;
	public Canvas2 cacheCanvas2;
	public Bitmap backBitmap;
	public Canvas backCanvas;
	public Canvas2 backCanvas2;
	/**
	 * Guards scheduleRefresh so that only one delayed refresh is posted while the flag stays set.
	 */
	public boolean scheduledRefresh;
	public HtmlElement refreshTarget;
	public Size cachedSize;
	public boolean resizing;
	public String subPosition;
	public int position;
	/**
	 * Size the page was last laid out at. -1 in both lastWidth and lastHeight means no draw has
	 * happened yet, which is how drawPage detects the first draw.
	 */
	protected int lastWidth;
	Handler sensorHandler;
	/**
	 * Created by startTimerTask and dropped by cancelTimerTask; release always cancels them.
	 */
	Timer refreshTimer;
	TimerTask refreshTask;
	/**
	 * Body script names for the resize, menu-key and back-key hooks, read by loadScripts.
	 */
	private String onResizeFunction;
	private String menuFunction;
	private String backFunction;
	// 页面参数
	private HashMap pageVariables;
	// 回访参数
	private HashMap callbackArgs;
	/**
	 * Non-null only between the listener's registration in setState and its removal in setActive
	 * or release.
	 */
	private SensorManager sensorManager;
	Vibrator vibrator;
	/**
	 * Created on first use by their getters; release destroys every element the lists hold.
	 */
	private List mapElements;
	private List webElements;
	/**
	 * The width load laid the page out at, or -1 before load. The first draw compares the view
	 * width with it.
	 */
	private int pendingWidth;
	protected int lastHeight;
	/**
	 * Window style text parsed by applyPopStyle; null is treated as empty.
	 */
	public String popStyle;
	public HtmlParser parser;
	// 主体根元素
	public HtmlElement rootElement;
	/**
	 * Drawing gate: a page that is not visible, or is in the background, is painted only while
	 * handled or forceDraw is set. onLoad sets it, and setActive(false, false) clears it.
	 */
	public boolean handled;
	// 元素堆栈
	public ArrayList flatElements;
	// 脚本事件引擎
	public JScript scriptEngine;
	public boolean pageEnabled;
	public boolean isResized;
	public Size tempSize;
	public Size prevSize;
	/**
	 * Copy of pageRect taken at the first draw; applySize restores it for a framed popup whose
	 * rectangle has moved since.
	 */
	public Rect2 savedRect;
	// 当前活动的元素
	public HtmlElement activeElement;
	/**
	 * Frame of the page in window coordinates. For a popup page, the handlers subtract its x and y
	 * from event coordinates before passing events on.
	 */
	public Rect2 pageRect;
	public boolean isPopup;
	/**
	 * For a popup page, chooses whether applySize keeps or restores the frame (true) or recomputes
	 * it from popStyle (false).
	 */
	public boolean framedLayout;
	// 父目标
	public EventTarget opener;
	// 页面标题
	public String pageTitle;
	public boolean titleBarShown;
	public int currentIndex;
	/**
	 * The last link opened; together with lastEventMillis it feeds the 500 ms repeat guard in
	 * openLink.
	 */
	public HtmlEvent lastLink;
	public HtmlElement hoverView;
	public StringBuffer scriptBuffer = new StringBuffer();
	/**
	 * A nonzero id is stopped and reset to 0 on the next touch.
	 */
	public int timerId = 0;
	private int sequenceCounter = 0;
	public boolean exitPending = false;
	/**
	 * A popup page of type 30 consumes the back key without posting a back command.
	 */
	public int pageType = -1;
	public HashMap bitmapCache2 = new HashMap();
	/**
	 * When set, onDragCheck ignores drags unless the page is active, and release unregisters the
	 * page's native, HTML and map views from the window.
	 */
	public boolean registered = false;
	/**
	 * Makes onLoad start the refresh timer, and makes stop tell the embedded web views that the
	 * page is destroyed.
	 */
	public boolean refreshEnabled = false;
	/**
	 * zoomScale takes the zoom from the window style parsed in applyPopStyle.
	 */
	public double zoomScale = 0.7;
	public double zoomBase = 0.7;
	/**
	 * Kind of the last touch seen: 0 down, 1 move, 2 the touch handled by onTouch, and -1 before
	 * any touch.
	 */
	public int lastTouchType = -1;
	/**
	 * When set, drawPage does not lay the page out again on a size change.
	 */
	public boolean suppressRelayout = false;
	/**
	 * Times of the last link open and the last touch, in milliseconds; -1 before either.
	 */
	long lastEventMillis = -1L;
	long lastTouchMillis = -1L;
	/**
	 * Lets setState skip the onstart DOM event on its first call.
	 */
	boolean firstStart = true;
	boolean sensorActive = false;
	private SensorEventListener sensorListener = new PageSensorListener(this);
	boolean timerStarted = false;
	int timerPeriod = 1000;
	// 对应的程序ID
	public String appId;
	/**
	 * pageUrl is the base for every ViewUtils.resolveUrl call in this page; the second constructor
	 * fills both pagePath and pageUrl from its arguments.
	 */
	public String pagePath;
	public String pageUrl;
	// 页面唯一标识
	public String pageKey;
	public HtmlElement pendingElement;
	/**
	 * Added to page requests and to the script command strings; an empty value is left out of
	 * request params.
	 */
	public String charset;
	// 推送使用参数
	public String pushIdentifier;
	/**
	 * Like pushIdentifier, copied into page requests and into the script command strings.
	 */
	public String channelId;
	public String pageName;
	/**
	 * Set to 1 by the second constructor and by onRefresh; used as the open mode when a missing
	 * file falls back to the app's start page.
	 */
	public short pageMode;
	// The id (attribute 228) of the page's root; scripts find windows by it.
	public String pageId = "";
	// The group key of a page that belongs to a group page (HtmlPage2).
	public String groupKey;
	// The group page this page is a part of; null for a page of its own.
	public HtmlPage ownerPage;
	// What the page stack keeps on each page: the request it was opened with, how it is shown
	// (popup mask, animations, anchor) and where it is in its life.
	public HashMap<String, String> params;
	public Object requestData;
	public String sourceUrl;
	public String extra;
	public boolean keepAlive = true;
	public boolean persistent;
	public boolean standalone;
	public boolean onTop;
	public boolean cancelable;
	public boolean autoClose;
	public boolean showMask;
	public boolean maskVisible;
	// alpha of the mask over the page underneath a popup, 0..1
	public float maskAlpha;
	public float savedMaskAlpha;
	public int openAnimation = -1;
	public int closeAnimation = -1;
	// set while the stack animates the page in or out
	public boolean animating;
	public int paintState;
	public boolean isCurrent;
	public boolean touchInside;
	public boolean locked;
	public boolean busy;
	public boolean anchored;
	public int anchorPos;
	public String popupResult;
	public String popupTag;
	// true while the page is between onActivate and onDeactivate
	public boolean active;
	// true from setActive(false, ...) until the page is shown again with setState
	public boolean inBackground;
	public boolean hasMap;
	public boolean keyboardShown;
	public boolean pendingRefresh;
	public boolean needsReload;
	// Element state the page holds for its elements.
	public HtmlElement activePopMenu;
	public HtmlElement activeMenu;
	public NativeComponentView nativeView;
	public PullListView activeListView;
	// the size of the page's body content, as the body last measured it
	public Size screenSize = new Size();
	public Size bodySize = new Size();
	// the page is laid out again only where its elements are marked dirty
	public boolean partialLayout;
	// the page's scroll views keep their scroll position (in historyIndex) across a reload
	public boolean keepScroll;
	public boolean noBackground;
	public boolean scrollLocked;
	public boolean customFrame;
	public int frameBorderWidth = 1;
	// the href and target of the page's base element
	public String baseHref;
	public short baseTarget;
	public String themePath;
	public int popupFontSize;
	public int popupFontColor;
	public String initStatus;
	public String titleName;
	public boolean refreshAnimation;
	public String jsonCallback;
	public String sessionInfo;
	// content a part of a group page still has to load (HtmlPage2's refresh task loads it)
	public String loadUrl;
	public String loadData;
	// the page drawn underneath this one on the transparent layer (BlockView)
	public HtmlPage previousPage;
	public boolean frozen;
	// how far the page is moved up for the soft keyboard, and the cap of that move
	public int shiftY;
	public int savedShiftY;
	/**
	 * Integer.MAX_VALUE means the shift has no cap.
	 */
	public int maxShift = Integer.MAX_VALUE;
	// an offset of the page's content (FloatingPanelView adds it to touches)
	public boolean hasOffset;
	public Point2 scrollOffset = new Point2();
	public boolean borderTop;
	public boolean flingDisabled;
	public int navigationType;
	public boolean handleUrlLoading;

	/**
	 * Takes the app id from the current stack of window 0 when there is one. The key joins app id,
	 * hour, minute and second with no padding, so app id "demo" at 9:05:07 gives "demo957". With
	 * no stack, appId stays null and Java's concatenation makes the key start with "null".
	 */
	public HtmlPage() {
		initFields();
		CoreWindow mainWindow = (CoreWindow) CoreManager.getInstance().getWindow(0);
		PageStack stack;
		if (mainWindow != null) {
			stack = mainWindow.getCurrentStack();
		} else {
			stack = null;
		}
		if (stack != null && stack.appId != null) {
			this.appId = stack.appId;
		}
		pagePath = "";
		pageUrl = "";
		// 给定一个唯一标示
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		pageKey = appId + hour + minute + second;
		pendingElement = null;
		charset = "";
		pushIdentifier = "";
		channelId = "";
		pageName = "";
		if (timerId != 0) {
			stopTimer(timerId);
			timerId = 0;
		}
		// Each new page bumps the shared static sequence; release hands the current value of that
		// counter to DrawableCache.
		nextSequence();
	}

	/**
	 * Uses the given appId unless it is null or empty, in which case the current stack's app id is
	 * taken. If that stack or its app id is null, the given value is kept after all: ("", ...)
	 * with a stack app id "crm" gives "crm". param becomes pagePath and extra becomes pageUrl.
	 */
	public HtmlPage(String appId, String param, String extra) {
		initFields();
		if (appId == null || appId.length() == 0) {
			PageStack stack = ((CoreWindow) CoreManager.getInstance().getWindow(0)).getCurrentStack();
			if (stack != null) {
				this.appId = stack.appId;
			}
		}
		if (this.appId == null)
			this.appId = appId;
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		pageKey = this.appId + hour + minute + second;
		pagePath = param;
		pageUrl = extra;
		pageMode = 1;
		pendingElement = null;
		charset = "";
		pushIdentifier = "";
		channelId = "";
		pageName = "";
		nextSequence();
	}

	/**
	 * 变量初始化
	 */
	private void initFields() {
		// Both constructors call this first. It resets the state flags, makes fresh lookup maps
		// and the StyleParser, and starts pageRect as the full screen from AppConfig.
		visible = false;
		pageTitle = "";
		titleBarShown = true;
		reload = false;
		ready = false;
		isPopup = false;
		handled = false;
		startArgs = "";
		popStyle = "";
		onResizeFunction = "";
		pageStack = null;
		currentIndex = -1;
		fixedIndex = -1;
		layoutStage = 0;
		fixedWidth = 0;
		fixedHeight = 0;
		pageRect = new Rect2(0, 0, AppConfig.getInstance().getScreenWidth(),
				AppConfig.getInstance().getScreenHeight());
		savedRect = new Rect2();
		// the input helper of the soft keyboard (its toolbar and the focused field)
		viewAddon = new ViewAddon();
		isResized = false;
		pageEnabled = true;
		relayoutPending = false;
		touchActive = false;
		closeOnBack = false;
		firstLayout = true;
		attachOnStop = false;
		zoomEnabled = false;
		swipeEnabled = false;
		pressPoint = new Point2();
		movePoint = new Point2();
		initialSize = new Size();
		prevSize = new Size();
		tempSize = new Size();
		frameColor = ColorUtils.parseColor("#fefefe", 0);
		frameBorderColor = ColorUtils.parseColor("#cecece", 0);
		timerId = 0;
		// -1 in both is how drawPage recognises the first draw.
		lastWidth = -1;
		lastHeight = -1;
		activeElement = null;
		attributeMap = new HashMap();
		elementsById = new HashMap();
		elementsByName = new HashMap();
		elementsByTag = new HashMap();
		elementsCache = new HashMap();
		flatElements = new ArrayList();
		scriptRunner = new StyleParser();
		onActivateCallback = "";
		visible = false;
		anchorX = -1;
		anchorY = -1;
		activePage = -1;
		autoRefresh = true;
		interactive = true;
		pushIdentifier = "";
		channelId = "";
		cachedSize = new Size();
		subPosition = "";
		leftPage = null;
		mainPage = null;
		rightPage = null;
		audioPlayer = null;
		audioReady = false;
		audioStopped = false;
		position = 0;
		touchTarget = null;
		loadDeferred = false;
		clickPending = false;
		forceDraw = false;
		signatureParam = "";
		layoutInProgress = false;
		released = false;
		hasInput = false;
		screenView = null;
		pendingScreenView = null;
		screenHeight = AppConfig.getInstance().getScreenHeight();
		layoutHeight = AppConfig.getInstance().getClientHeight();
		layoutWidth = AppConfig.getInstance().getScreenWidth();
		fitScreen = false;
		onStartFunction = "";
		onActivateFunction = "";
		onDeactivateFunction = "";
		// -1 until load records the size of the first layout.
		pendingWidth = -1;
		pendingHeight = -1;
	}

	/**
	 * Runs the body's resize script only when an engine exists, a name is set and the page's stack
	 * is active. A script error is logged, and the layout that called this carries on.
	 */
	private void callResizeFunction() {
		try {
			if (scriptEngine != null && onResizeFunction != null
					&& onResizeFunction.length() > 0) {
				if (pageStack != null && pageStack.active)
					scriptEngine.callJSFunction(onResizeFunction);
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onResize(): " + e.getMessage());
		}
	}

	/**
	 * Cancels any running timer and task first, so repeated calls leave a single timer. The new
	 * PageRefreshTimerTask runs at once and then every 1000 ms.
	 */
	private void startTimerTask() {
		try {
			if (refreshTimer != null) {
				refreshTimer.purge();
				refreshTimer.cancel();
			}
			if (refreshTask != null)
				refreshTask.cancel();
			refreshTimer = new Timer();
			refreshTask = new PageRefreshTimerTask(this);
			refreshTimer.schedule(refreshTask, 0L, 1000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nulls both fields, so a later start or release finds nothing left to cancel.
	 */
	private void cancelTimerTask() {
		try {
			if (refreshTimer != null) {
				refreshTimer.purge();
				refreshTimer.cancel();
			}

			if (refreshTask != null)
				refreshTask.cancel();

			refreshTimer = null;
			refreshTask = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lays the page out for a new view size. The local layoutWidth and layoutHeight keep the view
	 * size for cachedSize and lastWidth/lastHeight, while newWidth and newHeight become the frame
	 * size for a popup page.
	 */
	private void applySize(int newWidth, int newHeight, Context context) {
		int layoutWidth = newWidth;
		int layoutHeight = newHeight;
		// A isPopup page keeps its own rectangle. Unframed pages simply take the new view size.
		if (isPopup) {
			if (framedLayout) {
				// A framed popup that has not moved since the first draw is fitted into the new
				// view. It is clamped at the bottom and right, shrunk to the view if still too
				// large, then centred. Example: pageRect 800x600 in a 720x1280 view gives x -80,
				// which still overflows, so x becomes 0 and width 720; centring then gives x 0 and
				// y 340.
				if ((savedRect.x == pageRect.x)
						&& (savedRect.y == pageRect.y)
						&& (savedRect.width == pageRect.width)
						&& (savedRect.height == pageRect.height)) {
					if (pageRect.y + pageRect.height > newHeight) {
						pageRect.y = newHeight - pageRect.height;
						if (pageRect.y + pageRect.height > newHeight) {
							pageRect.y = 0;
							pageRect.height = newHeight;
						}
					}
					if (pageRect.x + pageRect.width > newWidth) {
						pageRect.x = newWidth - pageRect.width;
						if (pageRect.x + pageRect.width > newWidth) {
							pageRect.x = 0;
							pageRect.width = newWidth;
						}
					}
					// 居中摆放
					pageRect.x = (newWidth - pageRect.width) / 2;
					pageRect.y = (newHeight - pageRect.height) / 2;
					if (pageRect.y <= 0)
						pageRect.y = 0;
					if (pageRect.x <= 0)
						pageRect.x = 0;
				} else {
					// A framed popup that has moved since the first draw is put back at the
					// rectangle saved then.
					pageRect.set(savedRect);
				}
				newWidth = pageRect.width;
				newHeight = pageRect.height;
			} else {
				// An unframed popup gets its frame computed again from popStyle for the new
				// screen.
				applyPopStyle();
				newWidth = pageRect.width;
				newHeight = pageRect.height;
			}
		} else {
			pageRect.width = newWidth;
			pageRect.height = newHeight;
		}
		// The cached size stores the frame size for isPopup pages and the full view size otherwise.
		// It is stored before layout so that the resize script sees the new value.
		if (isPopup)
			setCachedSize(new Size(pageRect.width, pageRect.height));
		else
			setCachedSize(new Size(layoutWidth, layoutHeight));
		// relayoutPending reads true only while the resize script runs, and it is cleared before
		// the layout starts.
		relayoutPending = true;
		callResizeFunction();
		relayoutPending = false;
		BlockView body = (BlockView) rootElement;
		// Layout comes before measure: first onLayoutChanged with -1 offsets, then onMeasure on
		// the body at the frame size. The root must be a BlockView.
		rootElement.onLayoutChanged(newWidth, newHeight, -1, -1,
				context);
		body.onMeasure(new Size(newWidth, newHeight), context);
		forceRefresh = false;
		// Recording the view size stops drawPage from laying the page out again until the size
		// really changes; forceRefresh is cleared because drawPage also checks it.
		lastWidth = layoutWidth;
		lastHeight = layoutHeight;
		// 清除标记
		for (int i = 0; i < flatElements.size(); i++) {
			HtmlElement element = (HtmlElement) flatElements.get(i);
			element.dirty = false;
		}
		// 隐藏提示框
		AppContext.getInstance().getTipView().setVisibility(View.GONE);
	}

	// 收集元素，容器类递归处理
	private void collectElements(HtmlElement item, ArrayList elements) {
		// Collects the subtree in post-order: a container's children come before the container, so
		// the root ends up last. Types 0 to 34, except 16, are treated as containers and cast to
		// BlockView. For example, a body with children A and B yields A, B, body. A null item adds
		// nothing.
		if (item == null)
			return;
		int type = item.getType();
		if ((type >= 0 && type <= 34 && type != 16) || type == 32) {
			BlockView block = (BlockView) item;
			for (int i = 0; i < block.getChildCount(); i++) {
				HtmlElement child = block.getChild(i);
				collectElements(child, elements);
			}
			elements.add(item);
		} else {
			elements.add(item);
		}
	}

	// 打开本地文件
	private boolean openSystemFile(String fileName, String appId,
			boolean mainPage, short openMode, Context context, boolean popup) {
		// Opens a local target. The file name is first split into a target path and params; an
		// "openpage:" target becomes an action request instead of a file open.
		boolean flag;
		HashMap params = new HashMap();
		String targetPage = ViewUtils.parseParams(fileName, params);
		if (targetPage.startsWith("openpage:")) {
			ActionRequest request = new ActionRequest();
			request.url = targetPage;
			request.appId = appId;
			aSend(2, request, AppContext.context);
			flag = true;
		} else {
			// An existing file whose name does not end in xhtml or uixml is handed to
			// ViewUtils.openFile; a page file becomes an OpenPageRequest.
			File file = new File(targetPage);
			String cfgName = ViewUtils.getAppFilePath(appId, "config.xml");
			if (file.exists()) {
				if (!targetPage.endsWith("xhtml") && !targetPage.endsWith("uixml")) {
					ViewUtils.openFile(targetPage, context);
				} else {
					OpenPageRequest evt = new OpenPageRequest();
					evt.path = targetPage;
					evt.params = params;
					evt.openMode = openMode;
					evt.mainPage = mainPage;
					evt.pushIdentifier = pushIdentifier;
					evt.channelId = channelId;
					String version = "";
					// A main page takes the given appId and must have a non-empty, parseable
					// config.xml. Otherwise the method returns false before any request is sent.
					// The version is read for the update check. Other pages keep this page's app
					// id.
					if (mainPage) {
						if (appId != null && appId.length() > 0)
							evt.appId = appId;
						AppConfig.getInstance().currentAppId = appId;
						File cfgFile = new File(cfgName);
						if (!cfgFile.exists() || (cfgFile.length() <= 0L)) {
							return false;
						}
						XmlNode node = XmlParser.parse(cfgName, context);
						if (node == null)
							return false;
						version = node.getChild("version").getText();
					} else {
						evt.appId = this.appId;
					}
					evt.pageName = ViewUtils.getPageName(targetPage);
					aSend(1, evt, context);
					// After opening a main page, a local update check is posted to the UI handler
					// unless offline mode, sandbox mode or the skip flag is on.
					if (mainPage && !ViewUtils.isOfflineMode() && !ViewUtils.isSandboxMode()
							&& !AppContext.skipUpdateCheck) {
						VersionCheckInfo checkInfo = new VersionCheckInfo(evt.appId, version);
						checkInfo.remote = false;
						ViewUtils.handler.post(new LocalUpdateCheckTask(this,
								checkInfo, context));
					}
				}
				flag = true;
			} else {
				// For a missing file, the code falls back to the app's start page from config.xml.
				// The start page itself is checked first, so a missing start page shows the alert
				// instead of recursing. The recursive call then finds an existing file.
				AppInfo cfgInfo = ViewUtils.loadAppInfo(cfgName, context);
				// a start page that is missing too gets the alert, not another look for itself
				if (cfgInfo != null && cfgInfo.startPage != null && !new File(ViewUtils.parseParams(ViewUtils.resolveUrl(
						this.appId, cfgInfo.startPage, pageUrl, pushIdentifier, pageStack), new HashMap())).exists())
					cfgInfo = null;
				if (cfgInfo != null && cfgInfo.startPage != null
						&& cfgInfo.startPage.length() > 0) {
					// The fallback uses this page's app id and its pageMode as the open mode.
					flag = openSystemFile(ViewUtils.resolveUrl(this.appId, cfgInfo.startPage,
							pageUrl, pushIdentifier, pageStack), this.appId, mainPage, pageMode,
							context, popup);
				} else {
					ViewUtils.showDialog(DialogType.ALERT_INFO,
							ResourceUtil.getString("EXMOBI_RES_MSG_TIP", context),
							ResourceUtil.getString("exmobi_res_msg_linkfilenotexist", context), "",
							null, 0, context);
					flag = false;
				}
			}
		}
		return flag;
	}

	// 填充满区域
	private void fillScreenRect(Rect2 rect) {
		// Moves rect to the screen origin held by AppContext, then pulls it back inside the right
		// and bottom screen edges; its size never changes. With origin y 50 and height 1280 on a
		// 1280-high screen, y becomes 0.
		int areaLeft = AppContext.screenOrigin.x;
		int areaTop = AppContext.screenOrigin.y;
		int areaRight = AppConfig.getInstance().getScreenWidth();
		int areaBottom = AppConfig.getInstance().getScreenHeight();
		rect.x = areaLeft;
		rect.y = areaTop;
		if (rect.width + rect.x > areaRight) {
			rect.x = areaRight - rect.width;
		}
		if (rect.height + rect.y > areaBottom) {
			rect.y = areaBottom - rect.height;
		}
	}

	public static void nextSequence() {
		pageSequence++;
	}

	public static long getSequence() {
		return pageSequence;
	}

	/**
	 * Uses the stack's style, or AppStyle.defaultStyle for a page that is not on a stack yet.
	 */
	public int getAppStyleOrDefault() {
		if (pageStack != null)
			return pageStack.getAppStyle();
		else
			return AppStyle.defaultStyle;
	}

	// 清除变量
	public void clearPageExtras() {
		// The extras live on a page stack. A page whose app id differs (ignoring case) from the
		// current stack's, and that has its own stack, uses its own stack; otherwise the current
		// stack is used. setPageVariable and getVariable pick the stack the same way.
		PageStack stackPage = ((CoreWindow) CoreManager.getInstance().getWindow(0)).getCurrentStack();
		if (!stackPage.appId.equalsIgnoreCase(appId) && pageStack != null) {
			pageStack.extras.clear();
		} else {
			stackPage.extras.clear();
		}
	}

	/**
	 * 刷新单选组件的分组状态
	 */
	public void refreshElementGroups() {
		// Keeps one checked radio per group. The elements listed under the tag name for 127 are
		// cast to RadioElement and grouped by groupName, compared ignoring case; those with an
		// empty group name are kept apart and only refreshed.
		ArrayList elements = getElementsByTag(HtmlTagUtil.getTagName(127));
		ArrayList freeElements = new ArrayList();
		if (elements != null && elements.size() > 0) {
			HashMap groups = new HashMap();
			for (int i = 0; i < elements.size(); i++) {
				HtmlElement item = (HtmlElement) elements.get(i);
				RadioElement radioElement = (RadioElement) item;
				Iterator iter = groups.entrySet().iterator();
				boolean found = false;
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String) entry.getKey();
					if (key != null && radioElement.groupName.length() > 0
							&& key.equalsIgnoreCase(radioElement.groupName)) {
						ArrayList group = (ArrayList) entry.getValue();
						group.add(item);
						found = true;
						break;
					}
				}
				if (!found) {
					String groupName = radioElement.groupName;
					if (groupName.length() > 0) {
						ArrayList group = new ArrayList();
						group.add(item);
						groups.put(groupName, group);
					} else {
						freeElements.add(item);
					}
				}
			}

			// In each group, the first checked radio stays checked and later checked ones are
			// unchecked unless locked. For a, b checked, c checked and locked, d checked: b and c
			// stay checked and d is unchecked.
			Iterator iter = groups.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				ArrayList group = (ArrayList) entry.getValue();
				int firstIndex = -1;
				for (int i = 0; i < group.size(); i++) {
					HtmlElement item = (HtmlElement) group.get(i);
					RadioElement item2 = (RadioElement) item;
					if (firstIndex == -1 && item2.checked)
						firstIndex = i;
					if (firstIndex != -1 && item2.checked && (i > firstIndex)
							&& !item2.locked)
						item2.checked = false;
				}
			}

			// 更新
			iter = groups.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				ArrayList group = (ArrayList) entry.getValue();
				for (int i = 0; i < group.size(); i++) {
					HtmlElement item = (HtmlElement) group.get(i);
					RadioElement item2 = (RadioElement) item;
					item2.refreshState();
				}
			}
			for (int i = 0; i < freeElements.size(); i++) {
				HtmlElement item = (HtmlElement) freeElements.get(i);
				RadioElement item2 = (RadioElement) item;
				item2.refreshState();
			}

			if (rootElement != null) {
				RedrawRequest request = new RedrawRequest();
				request.relayout = true;
				request.repaint = true;
				request.resetScroll = false;
				rootElement.handleEvent2(request);
			}
		}
	}

	/**
	 * Created empty on first call so that callers can add to the list; release destroys its
	 * elements.
	 */
	public List getMapElements() {
		if (mapElements == null)
			mapElements = new ArrayList();
		return mapElements;
	}

	public List getWebElements() {
		if (webElements == null)
			webElements = new ArrayList();
		return webElements;
	}

	public Size getCachedSize() {
		return cachedSize;
	}

	public int getDefaultOffset() {
		return 0;
	}

	/**
	 * Only a group page (HtmlPage2) picks a part's root by position: 0 main, 1 left, 2 right. A
	 * missing part, or any other position, falls back to this page's root; getCurrentPage picks
	 * the page the same way.
	 */
	public HtmlElement getCurrentRoot() {
		HtmlElement element = rootElement;
		if (this instanceof HtmlPage2) {
			switch (position) {
			case 0:
				if (mainPage != null)
					element = mainPage.rootElement;
				break;
			case 1:
				if (leftPage != null)
					element = leftPage.rootElement;
				break;
			case 2:
				if (rightPage != null)
					element = rightPage.rootElement;
				break;
			default:
				break;
			}
		}
		return element;
	}

	public HtmlPage getCurrentPage() {
		HtmlPage page = this;
		if (this instanceof HtmlPage2) {
			switch (position) {
			case 0:
				if (mainPage != null)
					page = mainPage;
				break;
			case 1:
				if (leftPage != null)
					page = leftPage;
				break;
			case 2:
				if (rightPage != null)
					page = rightPage;
				break;
			default:
				break;
			}
		}
		return page;
	}

	public int getLayoutHeight() {
		return layoutHeight;

	}

	/**
	 * Returns null without a stack. A null rect becomes the top-left quarter: layoutWidth 720 and
	 * screenHeight 1280 give 0,0,360,640.
	 */
	public Bitmap snapshot(Rect2 rect) {
		Bitmap bitmap = null;
		if (pageStack != null) {
			if (rect == null)
				rect = new Rect2(0, 0, layoutWidth / 2, screenHeight / 2);
			bitmap = pageStack.obtainCacheBitmap(rect);
		}
		return bitmap;
	}

	/**
	 * 获取表单提交数据
	 */
	public com.welmerex.gaea.client.common.GestureEvent getFormData(String formname) {
		// With no name, returns the first form's data; with a name, the data of the first form
		// whose element id equals it exactly. When the page has no form or none matches, the empty
		// object made here is returned.
		com.welmerex.gaea.client.common.GestureEvent eve = new com.welmerex.gaea.client.common.GestureEvent();
		if (elementsByTag.containsKey("form")) {
			ArrayList list = (ArrayList) elementsByTag.get("form");
			if (list != null && list.size() != 0) {
				if (formname == null || formname.equals("")) {
					eve = ((FormView) list.get(0)).getFormData();
				} else {
					int size = list.size();
					for (int i = 0; i < size; i++) {
						FormView temp = (FormView) list.get(i);
						if (temp.getElementId().equals(formname)) {
							eve = temp.getFormData();
							return eve;
						}
					}
				}
			}
		}
		return eve;
	}

	// 查找滑动的页面
	public SlidePageView findSlidePage(HtmlElement tabRoot) {
		// Looks only two levels down: children of tabRoot that are BlockViews with paging enabled,
		// then their children that are active SlidePageViews. The first match wins, and null means
		// none. tabRoot must be a BlockView.
		BlockView root = (BlockView) tabRoot;
		for (int i = 0; i < root.childViews.size(); i++) {
			HtmlElement item = (HtmlElement) root.childViews.get(i);
			if (item != null && item instanceof BlockView) {
				BlockView child = (BlockView) item;
				if (child.pagingEnabled) {
					for (int j = 0; j < child.childViews.size(); j++) {
						HtmlElement elem = child.getChild(j);
						if (elem != null
								&& elem instanceof SlidePageView) {
							SlidePageView slide = (SlidePageView) elem;
							if (slide.isActive())
								return slide;
						}
					}
				}
			}
		}
		return null;
	}

	// 设置屏幕高度
	public void setScreenHeight(int height) {
		if (height > 0) {
			screenHeight = height;
		}
	}

	/**
	 * Gives the last type-3 child of the body the height left after the bars, then lays the whole
	 * page out at the full size. A shown type-35 spacer takes the title bar height, and each
	 * visible type-14 or type-15 child takes its offset: 1280 with a 96 title bar and a 120 offset
	 * leaves 1064.
	 */
	public void layoutForHeight(int newWidth, int newHeight) {
		BlockView firstItem = null;
		BlockView body = (BlockView) rootElement;
		int height = newHeight;
		for (int i = 0; i < body.childViews.size(); i++) {
			HtmlElement sub = (HtmlElement) body.childViews.get(i);
			if ((sub.getType() != 14)
					&& (sub.getType() != 15)) {
				if (sub.getType() == 35) {
					height = ((SpacerBlock) sub).isShown() ? height - AppConfig.getInstance().titleBarHeight : height;
				} else if (sub.getType() == 3) {
					firstItem = (BlockView) sub;
				}
			} else if (sub.isVisible()) {
				height -= sub.offset;
			}
		}
		if (firstItem != null) {
			firstItem.setPendingBounds(new Size(newWidth, height));
		}
		// 布局根
		resizing = true;
		callResizeFunction();
		resizing = false;
		rootElement.onLayoutChanged(newWidth, newHeight, 0, 0, context);
		body.onMeasure(new Size(newWidth, newHeight), context);
		lastWidth = newWidth;
		lastHeight = newHeight;
		// 清除标记
		for (int i = 0; i < flatElements.size(); i++) {
			HtmlElement element = (HtmlElement) flatElements.get(i);
			element.dirty = false;
		}
	}

	/**
	 * The page is shown again. inBackground is cleared, the page's screen mode is applied or
	 * reset, and a non-main page is marked handled so that drawPage paints it.
	 */
	public void setState(int type, boolean mainPage) {
		inBackground = false;
		if (screenMode != null && screenMode.length() > 0)
			ViewUtils.applyScreenMode(screenMode);
		else
			ViewUtils.resetScreenMode();
		if (attachOnStop && !mainPage) {
			AppContext.getInstance().attachPage(this);
		}
		if (!mainPage)
			handled = true;
		try {
			if (scriptEngine != null && onStartFunction != null
					&& onStartFunction.length() > 0) {
				scriptEngine.callJSFunction(onStartFunction);
			}
			// Type 2 also resumes the active slide page and every non-web HTML view of window 0.
			// An exception in the start script or in these resumes is logged, and the rest of the
			// method still runs.
			if (type == 2) {
				SlidePageView slide = findSlidePage(rootElement);
				if (slide != null)
					slide.onResume();
				for (ViewHolder item : (ArrayList<ViewHolder>) ((CoreWindow) CoreManager.getInstance()
						.getWindow(0)).htmlViews) {
					if (!(item.view instanceof ExmobiWebView)) {
						((HtmlView) item.view).onResume();
					}
				}
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onStart(): " + e.getMessage());
		}

		// The first type-3 child of the body is treated as a PullRefreshView, and its loading flag
		// is cleared.
		BlockView body = (BlockView) rootElement;
		if (body != null) {
			int size = body.getChildCount();
			PullRefreshView refresher = null;
			for (int i = 0; i < size; i++) {
				HtmlElement sub = body.getChild(i);
				if (sub.getType() == 3) {
					refresher = (PullRefreshView) sub;
					break;
				}
			}
			if (refresher != null)
				refresher.loading = false;
		}

		resetChildRefreshers();
		// The accelerometer listener is registered each time the page is shown; setActive and
		// release unregister it.
		if (sensorType != null && sensorType.length() > 0) {
			sensorManager = (SensorManager) AppContext.context
					.getSystemService(Context.SENSOR_SERVICE);
			vibrator = (Vibrator) AppContext.context
					.getSystemService(Context.VIBRATOR_SERVICE);
			sensorHandler = new ShakeHandler(this);
			sensorManager.registerListener(sensorListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		// The first call only clears firstStart. Later calls dispatch an onstart DOM event into
		// the embedded web view through a javascript: URL.
		if (firstStart) {
			firstStart = false;
		} else {
			if (exmobiWebView != null) {
				String event = "var e = document.createEvent('HTMLEvents');"
						+ "var evt = '" + "onstart" + "';" + "e.initEvent(evt, "
						+ false + ", " + true + ");"
						+ "document.dispatchEvent(e);";
				exmobiWebView.webView.loadUrl("javascript:" + event);
			}
		}

	}

	// 没有body节点时补一个
	public void insertBodyFrame(Context context) {
		// Makes sure the root has a body node (tag type 3). If it has none, a new body node goes
		// right after the first tag-14 child or right before the first tag-15 child, whichever
		// comes first; children [14, 15] get the body at index 1. With neither present, nothing is
		// added.
		boolean found = false;
		HtmlNode templateNode = parser.getRoot();
		int count = templateNode.getChildCount();
		HtmlNode node = null;
		int insertIndex;
		for (int i = 0; i < count; i++) {
			node = templateNode.getChild(i);
			if (node.getTagType() == 3) {
				found = true;
				break;
			}
		}
		if (!found) {
			for (int i = 0; i < count; i++) {
				node = templateNode.getChild(i);
				if (node.getTagType() == 14) {
					insertIndex = i + 1;
					HtmlNode newNode = new HtmlNode(templateNode.getParser(),
							templateNode, 0, 0);
					newNode.tagName = "body";
					newNode.tagType = 3;
					templateNode.children.add(insertIndex, newNode);
					return;
				} else if (node.getTagType() == 15) {
					insertIndex = i;
					HtmlNode newNode = new HtmlNode(templateNode.getParser(),
							templateNode, 0, 0);
					newNode.tagName = "body";
					newNode.tagType = 3;
					templateNode.children.add(insertIndex, newNode);
					return;
				}
			}
		}
	}

	/**
	 * Does anything only while cacheBitmap is null. Each buffer is tried at full size, then after
	 * an OutOfMemoryError at a quarter per side (720x1280 becomes 180x320), while its Canvas2
	 * still gets the full size. If even the small front buffer fails, the back buffer is not
	 * tried.
	 */
	public void createBuffers(Context context, Rect2 areaRect) {

		if (cacheBitmap == null) {
			try {
				cacheBitmap = Bitmap.createBitmap(areaRect.width, areaRect.height,
						Bitmap.Config.ARGB_8888);
				cacheCanvas = new Canvas(cacheBitmap);
				cacheCanvas2 = new Canvas2(context, areaRect.width,
						areaRect.height, cacheCanvas);
			} catch (OutOfMemoryError e) {
				try {
					cacheBitmap = Bitmap.createBitmap(areaRect.width / 4,
							areaRect.height / 4, Bitmap.Config.ARGB_8888);
					cacheCanvas = new Canvas(cacheBitmap);
					cacheCanvas2 = new Canvas2(context,
							areaRect.width, areaRect.height, cacheCanvas);
					e.printStackTrace();
				} catch (OutOfMemoryError e2) {
					e2.printStackTrace();
					return;
				}
			}
			try {
				try {
					backBitmap = Bitmap.createBitmap(areaRect.width, areaRect.height,
							Bitmap.Config.ARGB_8888);
					backCanvas = new Canvas(backBitmap);
					backCanvas2 = new Canvas2(context,
							areaRect.width, areaRect.height, backCanvas);
				} catch (OutOfMemoryError e) {
					backBitmap = Bitmap.createBitmap(areaRect.width / 4,
							areaRect.height / 4, Bitmap.Config.ARGB_8888);
					backCanvas = new Canvas(backBitmap);
					backCanvas2 = new Canvas2(context,
							areaRect.width, areaRect.height, backCanvas);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}

	}

	// 请求窗口更新
	public void requestWindowAttach(Context context, boolean redrawFlag) {
		PageCommand evt = new PageCommand();
		evt.page = this;
		CoreManager.getInstance().sendEvent(0, evt,
				context);
	}

	/**
	 * 页面绘制
	 */
	public void drawPage(Canvas2 canvas2, Rect2 rect,
			Context context, PaintContext paint) {
		exmobiWebView = null;
		// First draw: the view size is recorded and pageRect is saved for applySize. The page is
		// laid out again only if the view width differs from the width load used, the page is not
		// a popup, and it is not a left or right part; for example, loaded at 720 and drawn in a
		// 1080-wide view.
		if (lastHeight == -1 && lastWidth == -1) {
			lastWidth = ViewUtils.getViewWidth();
			lastHeight = ViewUtils.getViewHeight();
			savedRect.set(pageRect);
			if (pendingWidth != -1 && pendingWidth != lastWidth
					&& !isPopup && rootElement != null
					&& (subPosition == null || subPosition.length() <= 0
							|| !subPosition.equals("left") && !subPosition.equals("right"))) {
				applySize(lastWidth, lastHeight, context);
			}
		} else {
			// 判断尺寸是不是发生了变化,需要再次布局
			int newWidth = ViewUtils.getViewWidth();
			int newHeight = ViewUtils.getViewHeight();
			if (rootElement != null && (forceRefresh || lastWidth != newWidth || newHeight != lastHeight)) {
				if (AppContext.isPageVisible(this)
						&& !suppressRelayout
						&& !subPosition.equals("left") && !subPosition.equals("right")) {
					applySize(newWidth, newHeight, context);
				}
				if (!AppContext.isPageVisible(this))
					return;
			}
			// A page that is not visible or is in the background is drawn only when handled or
			// forceDraw is set.
			if ((!AppContext.isPageVisible(this) || AppContext.isInBackground())
					&& !handled
					&& !forceDraw) {
				return;
			}
		}
		if (rootElement != null) {
			paint.framed = isPopup;
			// A popup page is drawn clipped to its frame within rect, with the top moved down by
			// topOffset. Frame y 200, height 600 and topOffset 40 give a clip at y 240 with height
			// 560.
			if (isPopup && pageRect != null && rootElement != null) {
				Rect2 clipRect = Rect2.intersect(new Rect2(
						pageRect), rect);
				clipRect.y += topOffset;
				clipRect.height -= topOffset;
				rootElement.onDraw(canvas2, clipRect, context, paint);
				// 绘制浮动层
				if (overlayView != null)
					overlayView.paint(canvas2, rect, context, paint);
			} else if (rootElement != null) {
				// A full page gets an opaque black fill first, unless the draw mode is 1, in which
				// case only colour 0 is drawn.
				if (paint.drawMode != 1) {
					canvas2.fillRect(rect, 0xff000000, 0, -1.0, Paint.Style.FILL);
				} else
					canvas2.getCanvas().drawColor(0);
				rootElement.onDraw(canvas2, rect, context, paint);
				if (overlayView != null)
					overlayView.paint(canvas2, rect, context, paint);
			}
		}
	}

	public void setCachedSize(Size size) {
		cachedSize = size;
	}

	public void setAudioPlayer(JSAudioPlayerHolder player) {
		audioPlayer = player;
	}

	/**
	 * 设置引擎窗口
	 */
	public void setScreenView(ScreenView view) {
		screenView = view;
	}

	/**
	 * 设置本地变量
	 */
	public void setPageVariable(String key, String value) {
		PageStack stackPage = ((CoreWindow) CoreManager.getInstance()
				.getWindow(0)).getCurrentStack();
		if (!stackPage.appId.equalsIgnoreCase(appId)
				&& pageStack != null) {
			pageStack.extras.put(key, value);
		} else
			stackPage.extras.put(key, value);
	}


	public void setInteractive(boolean enabled) {
		interactive = enabled;
	}

	/**
	 * This is the stop path, whatever the flags. The page goes to the background, the slide page
	 * and elements are paused, the stop script runs, the sensor listener is removed and an onstop
	 * DOM event goes to the web view. Only when both arguments are false is handled cleared, which
	 * stops drawPage from painting the page.
	 */
	public void setActive(boolean needActivate, boolean redrawFlag) {
		inBackground = true;
		boolean detach = attachOnStop;
		try {
			if (!needActivate && !redrawFlag)
				handled = false;
			SlidePageView slide = findSlidePage(rootElement);
			if (slide != null)
				slide.onPause();
			if (scriptEngine != null && onStopFunction != null
					&& onStopFunction.length() > 0) {
				try {
					// The stop script is called through the engine's script context directly. Its
					// errors are printed in their own catch, so a failing script does not skip the
					// pauses below.
					scriptEngine.js_context_.callFunction(onStopFunction);
				} catch (Exception eui) {
					eui.printStackTrace();
				}
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onStop(): " + e.getMessage());
		}
		pauseElements();
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
			sensorManager = null;
		}
		if (exmobiWebView != null) {
			if (exmobiWebView.webView != null) {
				String event = "var e = document.createEvent('HTMLEvents');"
						+ "var evt = '" + "onstop" + "';" + "e.initEvent(evt, "
						+ false + ", " + true + ");"
						+ "document.dispatchEvent(e);";
				exmobiWebView.webView.loadUrl("javascript:" + event);
			}
		}
	}

	public boolean onElementEvent(ElementEvent event) {
		boolean eaten = false;
		if (rootElement != null)
			eaten = rootElement.onElementEvent(event);
		return eaten;
	}


	/**
	 * Nothing is handled while input is locked. With a PageView popup open, a touch inside it goes
	 * to the popup; with none open, the overlay may consume the touch. For a popup page, the
	 * event's coordinates are changed in place.
	 */
	public boolean onTouch(TouchEvent event) {
		boolean eaten = false;
		if (!inputLocked) {
			lastTouchMillis = System.currentTimeMillis();
			lastTouchType = 2;
			if (pageView != null && pageView.popupOpen) {
				Point2 point = new Point2(event.x, event.y);
				if (pageView.contains(point)) {
					pageView.onActivate(event);
					return true;
				}
			} else if (overlayView != null) {
				if (overlayView.onActivate(event))
					return true;
			}
			// 如果是成帧型的，需要将x,y转换为Frame内部的坐标
			if (isPopup) {
				// With a popup frame at 40,200 and topOffset 0, a touch at 100,300 reaches the
				// root as 60,100.
				event.x -= pageRect.x;
				event.y -= pageRect.y + topOffset;
			}
			if (timerId != 0) {
				this.stopTimer(timerId);
				timerId = 0;
			}
			// Every native, HTML and map view registered in window 0 is told of an outside touch
			// before the root gets the event.
			if (rootElement != null) {
				CoreWindow window = (CoreWindow) CoreManager.getInstance()
						.getWindow(0);
				for (ViewHolder item : (ArrayList<ViewHolder>) window.nativeViews) {
					((NativeComponentView) item.view).onOutsideTouch();
				}
				for (ViewHolder item : (ArrayList<ViewHolder>) window.htmlViews) {
					if (item.view instanceof ExmobiWebView)
						((ExmobiWebView) item.view).onOutsideTouch();
					else
						((HtmlView) item.view).onOutsideTouch();
				}
				for (ViewHolder item : (ArrayList<ViewHolder>) window.mapViews) {
					if (item.view instanceof MapElement) {
						((MapElement) item.view).onOutsideTouch();
					}
				}
				eaten = rootElement.onActivate(event);
			}
		}
		return eaten;
	}

	/**
	 * Menu key: the menu element first, then the menu script; either one consumes the key. When
	 * neither acts, when back is not taken, and for the volume keys after their scripts, the key
	 * ends at the focused element's onPrompt; with no focused element it is not consumed.
	 */
	public boolean onKeyDown(BackKeyEvent event, Context context) {
		boolean eaten;
		if (inputLocked) {
			eaten = false;
		} else {
			// A menu-key element takes priority over the menu script.
			if (event.keyCode == android.view.KeyEvent.KEYCODE_MENU) {
				if (menuKeyElement != null) {
					menuKeyElement.onKeyCode(android.view.KeyEvent.KEYCODE_MENU, context);
					return true;
				}
				if (scriptEngine != null && menuFunction != null && menuFunction.trim().length() > 0) {
					try {
						scriptEngine.callJSFunction(menuFunction);
					} catch (Exception e) {
						Log.e("HtmlPage", "menubind(): " + e.getMessage());
					}
					return true;
				}
			} else if (event.keyCode == android.view.KeyEvent.KEYCODE_BACK) {
				// Back goes through these steps in order: leaving an editing screen view, the back
				// element, closing the overlay, the back script, closing an open PageView popup
				// inside a RelativeView child of the root, the popup page rule, and a posted back
				// command when the window has not handled back itself. Each step that acts
				// consumes the key.
				if (screenView != null && screenView.isEditing()) {
					if (activeElement != null) {
						activeElement.setActive(false);
					}
					return true;
				}
				if (backKeyElement != null) {
					backKeyElement.onKeyCode(android.view.KeyEvent.KEYCODE_BACK, context);
					return true;
				}
				if (overlayView != null) {
					overlayView.close();
					return true;
				}
				if (scriptEngine != null && backFunction != null && backFunction.trim().length() > 0) {
					try {
						scriptEngine.callJSFunction(backFunction);
					} catch (Exception e) {
						Log.e("HtmlPage", "backbind(): " + e.getMessage());
					}
					return true;
				}
				if (rootElement != null) {
					// 先关闭已打开的侧滑菜单
					for (HtmlElement child : (List<HtmlElement>) rootElement.getChildren()) {
						if (child instanceof RelativeView) {
							Iterator iterator = child.getChildren().iterator();
							while (iterator.hasNext()) {
								HtmlElement item = (HtmlElement) iterator.next();
								if (item instanceof PageView && ((PageView) item).popupOpen) {
									((PageView) item).closePopup();
									return true;
								}
							}
						}
					}
				}
				if (isPopup) {
					// A isPopup page always consumes back. It posts a back command only when back
					// is not disabled and the open type is not 30.
					if (!skipBack && pageType != 30) {
						PageCommand command = new PageCommand();
						command.back = true;
						CoreManager.getInstance().postEvent((short) 0, command, context);
						return true;
					}
					return true;
				}
				if (!((CoreWindow) CoreManager.getInstance().getWindow(0)).isBackHandled()) {
					PageCommand command = new PageCommand();
					command.back = true;
					CoreManager.getInstance().postEvent((short) 0, command, context);
					return true;
				}
			} else if (event.keyCode == android.view.KeyEvent.KEYCODE_VOLUME_DOWN) {
				// The volume keys run the script of each PullRefreshView child of the root, and
				// the focused element still gets the key afterwards.
				if (rootElement != null) {
					for (HtmlElement child : (List<HtmlElement>) rootElement.getChildren()) {
						if (child instanceof PullRefreshView) {
							PullRefreshView body = (PullRefreshView) child;
							if (body.onVolumeDown != null && body.onVolumeDown.length() > 0 && scriptEngine != null) {
								scriptEngine.callJSFunction(body.onVolumeDown);
							}
						}
					}
				}
			} else if (event.keyCode == android.view.KeyEvent.KEYCODE_VOLUME_UP && rootElement != null) {
				for (HtmlElement child : (List<HtmlElement>) rootElement.getChildren()) {
					if (child instanceof PullRefreshView) {
						PullRefreshView body = (PullRefreshView) child;
						if (body.onVolumeUp != null && body.onVolumeUp.length() > 0 && scriptEngine != null) {
							scriptEngine.callJSFunction(body.onVolumeUp);
						}
					}
				}
			}
			eaten = activeElement != null ? activeElement.onPrompt(event, context) : false;
		}
		return eaten;
	}

	public boolean onTextInput(TextInputEvent event, Context context) {
		return activeElement == null ? false : activeElement.onTextInput(event, context);
	}

	/**
	 * 重新加载当前页面
	 */
	public boolean onRefresh(RefreshEvent event) {
		// Parses the page again from the source the parser holds. State goes back to a plain,
		// non-popup page at the current view size, the lookup maps are emptied and a new
		// StyleParser is made. loadContent then rebuilds everything, and a PageReloadNotice is
		// posted. With no source, nothing changes and false is returned.
		boolean refreshed = false;
		String source = parser.getSource();
		if (source != null) {
			int width = ViewUtils.getViewWidth();
			int height = ViewUtils.getViewHeight();
			pageTitle = " ";
			opener = null;
			isPopup = false;
			firstLayout = true;
			pageRect = new Rect2(0, 0, width, height);
			activeElement = null;
			if (elementsById != null) {
				elementsById.clear();
			} else {
				elementsById = new HashMap();
			}
			if (elementsByName != null) {
				elementsByName.clear();
			} else {
				elementsByName = new HashMap();
			}
			if (elementsByTag != null) {
				elementsByTag.clear();
			} else {
				elementsByTag = new HashMap();
			}
			historyIndex = 0;
			scriptRunner = new StyleParser();
			pageMode = 1;
			pendingElement = null;
			charset = "";
			// flatElements is not cleared here; load rebuilds it.
			loadContent(source, false, AppContext.getContext(), width, height);
			PageReloadNotice notice = new PageReloadNotice();
			notice.data = null;
			notice.page = this;
			AppContext.getInstance().postNotice(notice);
			refreshed = true;
		}
		return refreshed;
	}

	/**
	 * Same order as onTouch, but an open PageView popup only swallows moves inside it. A move the
	 * root does not take updates movePoint in page coordinates.
	 */
	public boolean onTouchMove(TouchMoveEvent event) {
		boolean eaten = false;
		if (!inputLocked) {
			lastTouchType = 1;
			if (pageView != null && pageView.popupOpen) {
				Point2 point = new Point2(event.x, event.y);
				if (pageView.contains(point)) {
					return true;
				}
			} else if (overlayView != null && overlayView.onSelect(event)) {
				return true;
			}
			if (isPopup) {
				event.x -= pageRect.x;
				event.y -= pageRect.y + topOffset;
			}
			if (rootElement != null && rootElement.onSelect(event)) {
				eaten = true;
			} else {
				movePoint.x = event.x;
				movePoint.y = event.y;
			}
		}
		return eaten;
	}

	/**
	 * A registered page ignores drags unless the app context reports it as the active page. A
	 * popup page shifts the drag by its frame before the root sees it.
	 */
	public boolean onDragCheck(DragCheckEvent event) {
		boolean eaten = false;
		if (registered && !AppContext.getInstance().isPageActive(this)) {
				return false;
		}
		if (rootElement != null) {
			if (isPopup) {
				event.x -= pageRect.x;
				event.y -= pageRect.y;
			}
			if (rootElement.onInput(event)) {
				eaten = true;
			} else {
				eaten = false;
			}
		}
		return eaten;
	}

	public boolean onMediaEvent(MediaEvent event) {
		boolean eaten = false;

		if (rootElement != null) {
			eaten = rootElement.onMediaEvent(event);
			return eaten;
		} else {
			return false;
		}
	}

	/**
	 * Hands the KeyEvent2 to the root's onSubmit; returns false without a root.
	 */
	public boolean onScrollEvent(KeyEvent2 event) {
		boolean eaten = false;

		if (rootElement != null) {
			eaten = rootElement.onSubmit(event);
			return eaten;
		} else {
			return false;
		}
	}

	/**
	 * Turns the context menu flag back on, after a pop-context-menu link turned it off. With a
	 * PageView popup open, a touch inside goes to the popup, and a touch outside its measured
	 * bounds closes it and then continues to the page. With no popup open, an overlay takes every
	 * touch-down.
	 */
	public boolean onTouchDown(TouchDownEvent event) {
		boolean eaten = false;
		OverlayView.contextMenuEnabled = true;
		if (!inputLocked) {
			lastTouchType = 0;
			if (pageView != null && pageView.popupOpen) {
				Point2 point = new Point2(event.x, event.y);
				if (pageView.contains(point)) {
					pageView.onChange(event);
					return true;
				} else {
					if (!pageView.measuredBounds.contains(event.x, event.y)) {
						pageView.closePopup();
					}
				}
			} else if (overlayView != null) {
				overlayView.onChange(event);
				return true;
			}
			if (isPopup) {
				event.x -= pageRect.x;
				event.y -= pageRect.y + topOffset;
			}
			// 按住的点
			pressPoint.x = event.x;
			pressPoint.y = event.y;
			// 移动的点
			movePoint.x = event.x;
			movePoint.y = event.y;
			if (rootElement != null) {
				// The focused element loses focus before the root sees the press, though
				// activeElement still points at it.
				if (activeElement != null) {
					activeElement.setActive(false);
				}
				if (rootElement != null)
					eaten = rootElement.onChange(event);
			}
		}
		return eaten;
	}

	public boolean onPositionEvent(PositionEvent event) {
		boolean eaten = false;
		if (rootElement != null) {
			eaten = ((BlockView) rootElement)
					.onPositionEvent(event);
		}
		return eaten;
	}

	/**
	 * Unlike onTouchDown, both the focus and the reference to the focused element are dropped, and
	 * hoverView is cleared too.
	 */
	public boolean onPressEvent(InputEvent inputEvent) {
		boolean eaten = false;
		PressEvent event = (PressEvent) inputEvent;
		if (isPopup) {
			event.x -= pageRect.x;
			event.y -= pageRect.y;
		}
		if (rootElement != null) {
			if (activeElement != null) {
				activeElement.setActive(false);
				activeElement = null;
			}
			hoverView = null;
			eaten = rootElement.onInputEvent(event);
		}
		return eaten;
	}

	/**
	 * Builds the page from a parsed tree. Order matters: styles load before the element tree is
	 * created, the body node is ensured, and a type-35 title node is put first among the root's
	 * children, where getTitle and setPageTitle look for the title bar.
	 */
	public boolean load(HtmlParser parser, boolean local,
			Context context, int screenWidth, int screenHeight) {
		boolean opened = false;
		elementsById.clear();
		this.context = context;
		// 是否是本地模式
		localResource = local;
		HtmlNode node = parser.getRoot();

		if (node != null) {
			screenMode = node.getAttributes().getString(404, "");
			pageId = node.getAttributes().getString(228, "");
			parser.setPage(this);
			this.parser = parser;
			loadStyles(context);
			insertBodyFrame(context);

			HtmlNode title = new HtmlNode(this.parser, node, 0, 0);
			title.tagType = 35;
			node.children.add(0, title);
			// ItemFactory.create builds the element tree from the node, and attachTo with null
			// makes it the root.
			this.rootElement = ItemFactory.create(node);
			this.rootElement.attachTo((HtmlElement) null, context);
			if (this.rootElement != null) {
				Activity curr = AppContext.getCurrentActivity();
				if (activityClass == null || curr instanceof GaodeMapActivity
						|| curr instanceof GMapActivity) {
					loadScripts(context);
				}
				// A isPopup page is laid out at its own rectangle size instead of the screen size.
				// pendingWidth stores that width so that the first draw can tell whether a
				// relayout is needed.
				if (isPopup) {
					screenWidth = pageRect.width;
					screenHeight = pageRect.height;
				}
				pendingWidth = screenWidth;
				pendingHeight = screenHeight;
				setCachedSize(new Size(screenWidth, screenHeight));
				// Layout, the flat list and the radio groups happen only for a BlockView root;
				// only then is the page ready and true returned. At 720x1280, cachedSize becomes
				// 720x1280 and pendingWidth 720, so a first draw in a 720-wide view needs no
				// second layout.
				if (this.rootElement instanceof BlockView) {
					BlockView elem = (BlockView) this.rootElement;
					this.rootElement.onLayoutChanged(screenWidth, screenHeight, -1,
							-1, context);
					elem.onMeasure(new Size(screenWidth, screenHeight),
							context);
					rebuildElementList();
					ready = true;
					// 元素组管理
					refreshElementGroups();
					opened = true;
				}
			}
		}
		return opened;
	}

	/**
	 * 打开链接
	 */
	public boolean openLink(HtmlEvent link, HtmlElement source, boolean mainPage, Context context) {
		// Opens a link according to its URL type. Returns the result of openSystemFile or of the
		// script engine for those types, true for a few early exits, and false after sending any
		// other request or when the link is empty.
		boolean opened;
		if (link != null && link.url != null && link.url.length() != 0) {
			long currentTimeMillis = System.currentTimeMillis();
			// 防止短时间内重复打开同一链接
			if (lastLink != null && lastLink.equals(link) && currentTimeMillis - lastEventMillis < 500L
					&& currentTimeMillis - lastTouchMillis < 500L) {
				opened = false;
			} else {
				lastLink = link;
				lastEventMillis = currentTimeMillis;
				HtmlElement parent = (HtmlElement) this.opener;
				// A isPopup page forwards the link to the page that owns its parent element. The
				// link then opens in the outer page's context, and the duplicate check above has
				// already been applied here.
				if (isPopup && parent != null) {
					opened = parent.getPage().openLink(link, source, mainPage, context);
				} else {
					StringBuffer buffer = new StringBuffer();
					UrlType type = UrlParser.parse(link.url, buffer);
					// Types other than HTTP, file and local resource are handled in this branch.
					// File and local-resource URLs go to openSystemFile below, and HTTP URLs
					// become page requests.
					if (type != UrlType.URL_HTTP && type != UrlType.URL_FILE && type != UrlType.URL_LOCALRES) {
						if (type == UrlType.URL_SYSFILE) {
							return openSystemFile(buffer.toString(), link.appId, mainPage, link.openMode.shortValue(),
									context, link.popup);
						}
						if (type == UrlType.URL_SCRIPT) {
							ActionRequest request = new ActionRequest();
							request.url = link.url;
							if (link.callback != null && link.callback.length() > 0) {
								request.callback = link.callback;
							} else if (link.onClick != null && link.onClick.startsWith("signature")) {
								int indexOf = link.onClick.indexOf(40);
								if (indexOf > 0) {
									String onClick = link.onClick;
									indexOf++;
									signatureParam = onClick.substring(indexOf, link.onClick.length() - 1);
								} else {
									signatureParam = "";
								}
							}
							// While the download manager is shown, the request is sent as it is,
							// with no print handling, form data or extra.
							if (((CoreWindow) CoreManager.getInstance().getWindow(0)).viewState != ViewState.ShowDownLoadManager) {
								// "script:print" starts the BluetoothPrint activity and sends
								// nothing.
								if (request.url.startsWith("script:print")) {
									context.startActivity(new Intent(context, BluetoothPrint.class));
									return true;
								}
								// Form data is attached only to ordinary script requests. Built-in
								// commands such as close, help, tel:, open:, browser: and the
								// other listed names are sent without it. For a isPopup page, the
								// form is read from the top page of the current stack rather than
								// from this page.
								if (!request.url.startsWith("script:") && !request.url.equalsIgnoreCase("close")
										&& !request.url.equalsIgnoreCase("gohelp") && !request.url.equalsIgnoreCase("goabout")
										&& !request.url.equalsIgnoreCase("srvmng.list") && !request.url.equalsIgnoreCase("godownload")
										&& !request.url.equalsIgnoreCase("goregister") && !request.url.equalsIgnoreCase("gosetting")
										&& !request.url.equalsIgnoreCase(UrlParser.commandUrl)
										&& !request.url.equalsIgnoreCase("gogaeaupdate") && !request.url.startsWith("tel:")
										&& !request.url.startsWith("open:") && !request.url.startsWith("browser:")
										&& !request.url.startsWith("browser:") && !request.url.startsWith("script:close")) {
									if (isPopup) {
										PageStack stack = ((CoreWindow) CoreManager.getInstance()
												.getWindow(0)).getCurrentStack();
										if (stack != null) {
											ArrayList pages = stack.getPages();
											int index = stack.getPageCount() - 1;
											// When the stack is empty, getPageCount() - 1 is -1,
											// so no page is looked up.
											HtmlPage page = index < 0 ? null : (HtmlPage) pages.get(index);
											if (page != null) {
												request.formData = page.getFormData((String) null);
											}
										}
									} else {
										request.formData = getFormData((String) null);
									}
								}
								request.extra = link.extra;
								aSend(2, request, context);
							} else {
								aSend(2, request, context);
							}
						} else {
							// A javascript: link runs in the page's engine, which is created here
							// if needed, and its text is kept in lastScript for error traces.
							if (type == UrlType.URL_JAVASCRIPT) {
								if (scriptEngine == null) {
									scriptEngine = new JScript(this);
								}
								lastScript = buffer.toString();
								return scriptEngine.parseScript(buffer.toString(), false);
							}
							// The download, preview, open-file and signature kinds are sent as one
							// command string: "script:<kind>." followed by app id, charset, push
							// identifier, file name, target and channel id, joined by ".@%#*".
							// With app id "a", file name "f.pdf", target "x" and the rest empty,
							// the result is "script:download.a.@%#*.@%#*.@%#*f.pdf.@%#*x.@%#*".
							if (type == UrlType.URL_DOWNLOADSCRIPT) {
								StringBuffer command = new StringBuffer();
								String target = buffer.toString();
								String fileName = "";
								if (link.fileName != null && link.fileName.length() > 0) {
									fileName = link.fileName;
								}
								command.append("script:download.").append(appId).append(".@%#*").append(charset).append(".@%#*")
										.append(pushIdentifier).append(".@%#*").append(fileName).append(".@%#*").append(target)
										.append(".@%#*").append(channelId);
								ActionRequest request = new ActionRequest();
								request.extra = link.extra;
								request.url = command.toString();
								if (!"".equals(fileName)) {
									request.fileName = fileName;
								}
								aSend(2, request, context);
							} else if (type == UrlType.URL_PREVIEWSCRIPT) {
								String fileName = link.fileName != null && link.fileName.length() > 0 ? link.fileName : "";
								StringBuffer command = new StringBuffer();
								command.append("script:preview.").append(appId).append(".@%#*").append(charset).append(".@%#*")
										.append(pushIdentifier).append(".@%#*").append(fileName).append(".@%#*").append(buffer)
										.append(".@%#*").append(channelId);
								ActionRequest request = new ActionRequest();
								request.url = command.toString();
								request.extra = link.extra;
								aSend(2, request, context);
							} else if (type == UrlType.URL_OPENFILE) {
								StringBuffer command = new StringBuffer();
								String fileName = link.fileName != null && link.fileName.length() > 0 ? link.fileName : "";
								command.append("script:openfile.").append(appId).append(".@%#*").append(charset).append(".@%#*")
										.append(pushIdentifier).append(".@%#*").append(fileName).append(".@%#*").append(buffer)
										.append(".@%#*").append(channelId);
								ActionRequest request = new ActionRequest();
								request.fileName = link.fileName;
								request.url = command.toString();
								request.page = this;
								request.extra = link.extra;
								aSend(2, request, context);
							} else if (type == UrlType.URL_SIGNATURE) {
								String fileName = link.fileName != null && link.fileName.length() > 0 ? link.fileName : "";
								StringBuffer command = new StringBuffer();
								command.append("script:signature.").append(appId).append(".@%#*").append(charset).append(".@%#*")
										.append(pushIdentifier).append(".@%#*").append(fileName).append(".@%#*").append(buffer)
										.append(".@%#*").append(channelId);
								ActionRequest request = new ActionRequest();
								request.url = command.toString();
								request.page = this;
								request.extra = link.extra;
								if (link.callback != null && link.callback.length() > 0) {
									request.callback = link.callback;
								} else if (link.onClick != null && link.onClick.startsWith("signature")) {
									int indexOf = link.onClick.indexOf(40);
									if (indexOf > 0) {
										String onClick = link.onClick;
										indexOf++;
										signatureParam = onClick.substring(indexOf, link.onClick.length() - 1);
									} else {
										signatureParam = "";
									}
								}
								CoreManager.getInstance().sendEvent(2, request, context);
							} else if (type == UrlType.URL_SIGNPREVIEW) {
								String fileName = link.fileName != null && link.fileName.length() > 0 ? link.fileName : "";
								StringBuffer command = new StringBuffer();
								command.append("script:signature.").append(appId).append(".@%#*").append(charset).append(".@%#*")
										.append(pushIdentifier).append(".@%#*").append(fileName).append(".@%#*").append(buffer)
										.append(".@%#*").append(channelId).append(".@%#*").append("true");
								ActionRequest request = new ActionRequest();
								request.url = command.toString();
								request.extra = link.extra;
								if (link.callback != null && link.callback.length() > 0) {
									request.callback = link.callback;
								} else if (link.onClick != null && link.onClick.startsWith("signature")) {
									int indexOf = link.onClick.indexOf(40);
									if (indexOf > 0) {
										String onClick = link.onClick;
										indexOf++;
										signatureParam = onClick.substring(indexOf, link.onClick.length() - 1);
									} else {
										signatureParam = "";
									}
								}
								CoreManager.getInstance().sendEvent(2, request, context);
							} else if (type == UrlType.URL_POPCONTEXTMENU) {
								OverlayView.contextMenuEnabled = false;
								if (source != null) {
									source.openPopMenu(link.url, true);
								} else {
									String url = link.url;
									int start = url.indexOf(40) + 1;
									HtmlElement element = findElementById(url.substring(start, url.indexOf(41, start)));
									if (element != null && element.getSource() != null && element.getType() == 76) {
										element.handleClickUrl(url);
									}
								}
							}
						}
					} else {
						// File and local-resource URLs are resolved against this page and opened
						// as local files.
						if (type != UrlType.URL_HTTP) {
							return openSystemFile(ViewUtils.resolveUrl(appId, link.url, pageUrl, pushIdentifier, pageStack),
									link.appId, mainPage, link.openMode.shortValue(), context, link.popup);
						}
						// A page of the fixed home app opens an HTTP link under the link's own app
						// id when the link has one; every other page keeps its own app id.
						String targetAppId = appId;
						if (targetAppId.equalsIgnoreCase("home_exmobi@welmerex") && link.appId.length() > 0) {
							targetAppId = link.appId;
						}
						AppConfig.getInstance().currentAppId = targetAppId;
						// Opening as the main page needs the target app's config.xml. If the file
						// is missing, empty or cannot be parsed, nothing is sent and true is
						// returned. Otherwise the request goes out and, unless offline, sandboxed
						// or skipped, a remote update check is posted.
						if (mainPage) {
							String cfgName = ViewUtils.getAppFilePath(targetAppId, "config.xml");
							File file = new File(cfgName);
							if (!file.exists() || file.length() <= 0L) {
								return true;
							}
							XmlNode node = XmlParser.parse(cfgName, context);
							if (node == null) {
								return true;
							}
							String version = node.getChild("version").getText();
							RequestParams request = new RequestParams(targetAppId, 6);
							request.mainPage = mainPage;
							request.page = this;
							request.pageKey = pageKey;
							request.source = source;
							request.flags = 0;
							request.openMode = link.openMode.shortValue();
							request.appId = targetAppId;
							request.pageName = ViewUtils.getPageName(link.url);
							// An empty push identifier, channel id or charset is left out of the
							// params.
							request.params.put("url", link.url);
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
							aSend(1, request, context);
							if (!ViewUtils.isOfflineMode() && !ViewUtils.isSandboxMode() && !AppContext.skipUpdateCheck) {
								VersionCheckInfo checkInfo = new VersionCheckInfo(targetAppId, version);
								checkInfo.remote = true;
								ViewUtils.handler.post(new RemoteUpdateCheckTask(this, checkInfo, context));
							}
						} else {
							// A page that is not the main page sends the same request straight
							// through CoreManager, with no config check and no update check.
							RequestParams request = new RequestParams(targetAppId, 6);
							request.mainPage = mainPage;
							request.page = this;
							request.pageKey = pageKey;
							request.source = source;
							request.flags = 0;
							request.openMode = link.openMode.shortValue();
							request.appId = targetAppId;
							request.pageName = ViewUtils.getPageName(link.url);
							request.params.put("url", link.url);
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
							CoreManager.getInstance().sendEvent(1, request, context);
						}
					}
					opened = false;
				}
			}
		} else {
			opened = false;
		}
		return opened;
	}

	/**
	 * The text goes into a new parser bound to this page, and load builds the page from it; the
	 * return value is load's.
	 */
	public boolean loadContent(String url, boolean localFlag,
			Context context, int screenWidth, int screenHeight) {
		boolean opened = false;
		HtmlParser parser = new HtmlParser(this);
		parser.load(url); // 创建模板对象
		opened = load(parser, localFlag, context, screenWidth,
				screenHeight);
		return opened;
	}

	public boolean setCallbackArgs(String viewId, String[] args) {
		if (callbackArgs == null) {
			callbackArgs = new HashMap();
		}
		callbackArgs.put(viewId, args);
		return true;
	}

	public int getLayoutWidth() {

		return layoutWidth;

	}

	/**
	 * Like snapshot: null without a stack, and a null rect becomes the top-left quarter.
	 */
	public Canvas getCanvas(Rect2 rect) {
		Canvas canvas = null;
		if (pageStack != null) {
			if (rect == null)
				rect = new Rect2(0, 0, layoutWidth / 2, screenHeight / 2);
			canvas = pageStack.getCanvas(rect);
		}
		return canvas;

	}

	/**
	 * 设置高度属性
	 */
	public void setLayoutHeight(int height) {
		if (height > 0) {
			layoutHeight = height;

		}

	}

	// 加载head中的样式
	public void loadStyles(Context context) {
		// Reads styles from each tag-type-2 child of the root in two passes. The first pass covers
		// every linked style file (tag 89, with its path in attribute 216, resolved against this
		// page). The second covers every inline style (tag 88, with the text in attribute 201 of
		// its first child). A node's linked styles are therefore parsed before its inline ones,
		// and isCachedPage decides whether sizes are zoomed.
		HtmlNode templateNode = parser.getRoot();
		int count = templateNode.getChildCount();
		for (int i = 0; i < count; i++) {
			HtmlNode subNode = templateNode.getChild(i);
			if (subNode.getTagType() != 2 || subNode.getChildCount() <= 0)
				continue;
			int subCount = subNode.getChildCount();
			for (int j = 0; j < subCount; j++) {
				HtmlNode child = subNode.getChild(j);
				StringBuffer buffer = new StringBuffer();
				if (child.getTagType() == 89) {
					String value = child.getAttributes().getString(216, "");
					if (value.length() > 0) {
						String url = ViewUtils.resolveUrl(appId,
								value, pageUrl, pushIdentifier, pageStack);
						if (url.length() > 0) {
							StringBuffer temp = new StringBuffer();
							FileUtils.readInto(url, temp);
							if (temp.toString().length() > 0) {
								buffer.append(temp.toString());
							}
						}
					}
				}
				if (scriptRunner != null) {
					scriptRunner.parse(buffer.toString(), isCachedPage());
				}
			}
			for (int j = 0; j < subCount; j++) {
				HtmlNode child = subNode.getChild(j);
				StringBuffer buffer = new StringBuffer();
				if (child.getTagType() == 88) {
					HtmlNode sub2 = child.getChild(0);
					if (sub2 != null) {
						buffer.append(sub2.attributes.getString(201, ""));
					}
				}
				if (scriptRunner != null && buffer.length() > 0) {
					scriptRunner.parse(buffer.toString(), isCachedPage());
				}
			}
		}
	}

	public void setSecondScreenView(ScreenView view) {
		pendingScreenView = view;
	}

	/**
	 * The title goes into the first type-35 child of the root and, when the page has a context,
	 * into the activity title. The root must be a BlockView and the context an Activity.
	 */
	public void setPageTitle(String title) {
		pageTitle = title;
		BlockView root = (BlockView) rootElement;
		for (int i = 0; i < root.childViews.size(); i++) {
			HtmlElement child = (HtmlElement) root.childViews.get(i);
			if (child.getType() == 35) {
				SpacerBlock item = (SpacerBlock) child;
				item.setText(title);
				break;
			}
		}
		if (context != null)
			((Activity) context).setTitle(pageTitle);

	}

	/** The page opened is shown: it loads, then it is the active page (whose images animate). */
	public void onShown() {
		onLoad(false);
		onActivate();
	}

	/**
	 * Marks the page handled so that it is painted, and runs the load script. It then starts the
	 * refresh timer for a non-main page with an activate or deactivate script, or for any page
	 * with refreshEnabled. Errors are logged.
	 */
	public void onLoad(boolean mainPage) {
		handled = true;
		try {
			if (scriptEngine != null && onLoadFunction != null
					&& onLoadFunction.length() > 0) {
				scriptEngine.callJSFunction(onLoadFunction);
			}
			if (!mainPage
					&& (onActivateFunction != null && onActivateFunction.length() > 0
							|| onDeactivateFunction != null && onDeactivateFunction.length() > 0)) {
				startTimerTask();
			} else if (refreshEnabled) {
				startTimerTask();
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onLoad(): " + e.getMessage());
		}
	}

	/**
	 * For a popup page, the start, current and end points are all shifted into page coordinates.
	 * Only a SwipeEvent reaches the root; any other gesture returns false.
	 */
	public boolean onGesture(InputEvent event) {
		GestureEvent gevent = (GestureEvent) event;
		if (isPopup) {
			gevent.start.x -= pageRect.x;
			gevent.start.y -= pageRect.y;
			gevent.current.x -= pageRect.x;
			gevent.current.y -= pageRect.y;
			gevent.end.x -= pageRect.x;
			gevent.end.y -= pageRect.y;
		}
		return rootElement != null && gevent instanceof SwipeEvent ? rootElement.onSwipe((SwipeEvent) gevent) : false;
	}

	/**
	 * Page-local variables, kept apart from the stack extras used by setPageVariable and
	 * getVariable.
	 */
	public boolean setPageVariable2(String key, String value) {
		if (pageVariables == null) {
			pageVariables = new HashMap();
		}
		pageVariables.put(key, value);
		return true;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Each id maps to a list of elements, and the one added last is returned. Returns null once
	 * release has dropped the map.
	 */
	public HtmlElement findElementById(String id) {
		if (elementsById == null) {
			return null;
		}
		ArrayList elements = (ArrayList) elementsById.get(id);
		if (elements == null || elements.size() <= 0)
			return null;
		else
			return (HtmlElement) elements.get(elements.size() - 1);
	}

	/**
	 * 设置页面宽度属性
	 */
	public void setLayoutWidth(int width) {
		if (width > 0) {
			layoutWidth = width;
		}
	}

	// 加载脚本及body上的事件函数
	public void loadScripts(Context context) {
		// Gathers script text in document order from each tag-type-2 child. A tag-87 child adds
		// its file (attribute 253) and then its inline text, or its inline text alone. Each piece
		// ends with CRLF, and buildJsErrorTrace walks the same order.
		HtmlNode templateNode = parser.getRoot();
		int count = templateNode.getChildCount();
		StringBuffer scriptBuffer = new StringBuffer();
		for (int i = 0; i < count; i++) {
			HtmlNode subNode = templateNode.getChild(i);
			if (subNode.getTagType() == 2 && subNode.getChildCount() > 0) {
				int subCount = subNode.getChildCount();
				for (int j = 0; j < subCount; j++) {
					HtmlNode child = subNode.getChild(j);
					if (child.getTagType() == 87) {
						String fileName = child.attributes.getString(253, "");
						if (fileName.length() > 0) {
							String content = ViewUtils.resolveUrl(appId, fileName,
									pageUrl, pushIdentifier, pageStack);
							scriptBuffer.append(FileUtils.readText(content, context)).append("\r\n");
							if (child.getChildCount() > 0) {
								String str = child.getChild(0).attributes.getString(201, "");
								if (str.length() > 0) {
									scriptBuffer.append(str).append("\r\n");
								}
							}
						} else if (child.getChildCount() > 0) {
							String data = child.getChild(0).attributes.getString(201, "");
							if (data.length() > 0) {
								scriptBuffer.append(data).append("\r\n");
							}
						}
					}
				}
			} else if (subNode.getTagType() == 3) {
				onLoadFunction = subNode.attributes.getString(317, "");
				onStartFunction = subNode.attributes.getString(530, "");
				onStopFunction = subNode.attributes.getString(531, "");
				onDestroyFunction = subNode.attributes.getString(540, "");
				onResizeFunction = subNode.attributes.getString(635, "");
				menuFunction = subNode.attributes.getString(653, "");
				backFunction = subNode.attributes.getString(654, "");
				onActivateFunction = subNode.attributes.getString(789, "");
				onDeactivateFunction = subNode.attributes.getString(790, "");
				extraScript = subNode.attributes.getString(799, "");
			}
		}
		String commonScript = scriptBuffer.toString();
		String data = FileUtils.readText("data/sys/" + "utiltransform.js", context);
		// A page that is not local always gets an engine, even with no script text, while a local
		// page gets one only when there is script. The utility transform script is parsed only
		// after non-empty page script.
		if (!localResource) {
			scriptEngine = new JScript(this);
			if (commonScript != null && commonScript.length() > 0) {
				scriptEngine.parseScript(commonScript, false);
				if (data != null) {
					scriptEngine.parseScript(data, false);
				}
			}
		} else if (commonScript != null && commonScript.length() > 0) {
			scriptEngine = new JScript(this);
			scriptEngine.parseScript(commonScript, false);
			if (data != null) {
				scriptEngine.parseScript(data, false);
			}
		}
		// The bridge script is added last, when bridgeEnabled is set and an engine exists.
		if (scriptEngine != null && bridgeEnabled) {
			String bridge = FileUtils.readText("data/sys/" + "bridgeserver.js", context);
			scriptEngine.parseScript(bridge, false);
		}
	}

	/**
	 * 设置是否已经处理
	 */
	public void setHandled(boolean value) {
		handled = value;
	}

	/**
	 * Saves an element's current URL value in EventBindingStore under page name, event name and
	 * element id, updating an existing record or inserting a new one. It needs a page name and an
	 * element with a non-null URL; otherwise it returns false.
	 */
	public boolean dispatchElementEvent(String name, String elementId) {
		String pageName = this.pageName;
		if (pageName != null && pageName.length() > 0) {
			HtmlElement uiObject = findElementById(elementId);
			if (uiObject != null) {
				String value = uiObject.getUrl();
				if (value != null) {
					String valueType = uiObject.getTypeName();
					EventBinding event = new EventBinding();
					event.pageName = pageName;
					event.name = name;
					event.elementId = elementId;
					event.value = value;
					event.valueType = valueType;
					return EventBindingStore.getInstance().contains(pageName, name, elementId)
							? EventBindingStore.getInstance().update(event)
							: EventBindingStore.getInstance().insert(event);
				}
			}
		}
		return false;
	}

	/**
	 * 构建异常信息提示
	 */
	public String buildJsErrorTrace(int lineno) {
		// Maps a script error line to a file and a line. A line of 1 or less is reported as
		// unknown in this page. Otherwise the script blocks are walked in the order loadScripts
		// uses, and each block's line count is taken off until the line falls inside a block.
		String name = ResourceUtil.getString(
				"exmobi_res_msg_jserrorfilename", context);
		String line = ResourceUtil.getString(
				"exmobi_res_msg_jserrorlinenumber", context);
		String funcname = ResourceUtil.getString(
				"exmobi_res_msg_jserrorfunctionname", context);
		String unknown = ResourceUtil
				.getString("exmobi_res_msg_jserrornotget", context);
		String trace;
		if (lineno <= 1) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(name).append(pageName);
			buffer.append("\r\n").append(line).append(unknown);
			buffer.append("\r\n").append(funcname).append(lastScript);
			trace = buffer.toString();
		} else if (parser == null) {
			trace = "";
		} else {
			HtmlNode templateNode = parser.getRoot();
			int count = templateNode.getChildCount();
			StringBuffer scriptBuffer = new StringBuffer();
			for (int i = 0; i < count; i++) {
				HtmlNode subNode = templateNode.getChild(i);
				if (subNode.getTagType() == 2 && subNode.getChildCount() > 0) {
					int subCount = subNode.getChildCount();
					for (int j = 0; j < subCount; j++) {
						HtmlNode child = subNode.getChild(j);
						if (child.getTagType() == 87) {
							String fileName = child.attributes.getString(253, "");
							if (fileName.length() > 0) {
								String path = ViewUtils.resolveUrl(appId,
										fileName, pageUrl, pushIdentifier,
										pageStack);
								String data = FileUtils.readText(
										path, AppContext.getContext());
								int lines = ViewUtils.countLines(data) + 1;
								scriptBuffer.append(data).append("\r\n");
								int tempCount = lines + 1;
								if (lineno - tempCount <= 0) {
									StringBuffer buffer = new StringBuffer();
									buffer.append(name).append(path);
									buffer.append("\r\n").append(line)
											.append(lineno);
									buffer.append("\r\n").append(funcname)
											.append(lastScript);
									return buffer.toString();
								}
								lineno -= tempCount;
							} else if (child.getChildCount() > 0) {
								// 内嵌脚本
								String content = parser.getSource();
								String data = child.getChild(0).attributes.getString(201, "");
								// 找到<![CDATA[的偏移
								int start = content.indexOf("<![CDATA[") + 9;
								if (start < 9)
									break;
								int pageLines = ViewUtils.countLines(content.substring(0, start));
								if (data.length() > 0) {
									int lines = ViewUtils.countLines(data);
									scriptBuffer.append(data).append("\r\n");
									int tempCount = lines + 1;
									if (lineno - tempCount <= 0) {
										StringBuffer buffer = new StringBuffer();
										buffer.append(name).append(pageName);
										buffer.append("\r\n").append(line)
												.append(lineno + pageLines);
										buffer.append("\r\n")
												.append(funcname).append(lastScript);
										return buffer.toString();
									}
									lineno -= tempCount;
								}
							}
						}
					}
				}
			}
			trace = "";
		}
		return trace;
	}

	/**
	 * Returns the raw list, or null for an unknown name.
	 */
	public ArrayList getElementsByName(String name) {
		return (ArrayList) elementsByName.get(name);
	}

	public boolean isInteractive() {
		return interactive;
	}

	/**
	 * 按绑定记录恢复元素内容
	 */
	public boolean updateElementText(String name, String elementId) {
		// Restores the first stored record for this page, event name and element id into that
		// element. Returns false without a page name, a record or the element.
		String pageName = this.pageName;
		if (pageName != null && pageName.length() > 0) {
			ArrayList list = EventBindingStore.getInstance().query(pageName, name, elementId);
			if (list != null && list.size() > 0) {
				EventBinding event = (EventBinding) list.get(0);
				HtmlElement uiObject = findElementById(event.elementId);
				if (uiObject != null) {
					uiObject.setValue(event.value);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 对象数组查询
	 */
	public ArrayList getElementsByTag(String name) {
		if (elementsByTag == null)
			return null;
		return (ArrayList) elementsByTag.get(name);
	}

	/**
	 * Deletes the stored record for this page, event and element, and returns the store's answer.
	 */
	public boolean dispatchLocalEvent(String name, String elementId) {
		String pageName = this.pageName;
		boolean eaten;
		if (pageName != null && pageName.length() > 0) {
			EventBinding evt = new EventBinding();
			evt.pageName = pageName;
			evt.name = name;
			evt.elementId = elementId;
			eaten = EventBindingStore.getInstance().delete(evt);
		} else {
			eaten = false;
		}
		return eaten;
	}

	/**
	 * The stack is chosen as in clearPageExtras; a missing value comes back as "".
	 */
	public String getVariable(String name) {
		String value;
		PageStack stackPage = ((CoreWindow) CoreManager.getInstance()
				.getWindow(0)).getCurrentStack();
		if (!stackPage.appId.equalsIgnoreCase(appId)
				&& pageStack != null) {
			value = (String) pageStack.extras.get(name);
			if (value == null)
				value = "";
		} else {
			value = (String) stackPage.extras.get(name);
			if (value == null)
				value = "";
		}
		return value;
	}

	public boolean dispatchLocalWithArg(String name, String elementId) {
		String pageName = this.pageName;
		return pageName != null && pageName.length() > 0
				? EventBindingStore.getInstance().contains(pageName, name, elementId) : false;
	}

	/**
	 * 通过变量名获取pageVariables里面的值
	 */
	public String getPageVariable(String key) {
		if (pageVariables == null || key == null)
			return null;
		return (String) pageVariables.get(key);
	}

	// 如果存在缓存标志，则返回
	// The flag is the page's zoom: its sizes are scaled to the screen's density (StyleParser,
	// ViewUtils.scaleSize and parseWindowStyle read it as "zoomed").
	public boolean isCachedPage() {
		return zoomEnabled;
	}

	// ajax 回调参数设置
	public String buildCallbackArgs(String sessionId) {
		// Returns "" without stored arguments or a session id, and "[]" for an unknown session.
		// Each stored value is wrapped in single quotes and followed by a comma inside the
		// brackets.
		StringBuffer args = new StringBuffer();

		if (callbackArgs != null && sessionId != null) {
			args.append("[");

			String values[] = (String[]) callbackArgs.get(sessionId);

			if (values != null) {
				for (int i = 0; i < values.length; i++) {
					args.append("'").append(values[i]).append("'").append(",");
				}
			}

			if (args.length() > 1)
				args.substring(0, args.length() - 2);

			args.append("]");
		}

		return args.toString();
	}


	/**
	 * Frees the page, and must be the last call on it. The timer and the sensor go first, then the
	 * window registrations, the audio, the drawable cache entry for the current global sequence,
	 * and the queued events of the root.
	 */
	public void release() {
		cancelTimerTask();
		released = true;
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
			sensorManager = null;
		}
		if (registered) {
			CoreWindow window = (CoreWindow) CoreManager.getInstance()
					.getWindow(0);
			window.unregisterNativeViews(this);
			window.unregisterHtmlViews(this);
			window.unregisterMapViews(this);
		}

		if (audioPlayer != null)
			audioPlayer.stop();

		DrawableCache.getInstance().release(getSequence());
		// 删除所有事件
		RemoveEventsRequest removeEvt = new RemoveEventsRequest();
		if (rootElement != null) {
			removeEvt.target = rootElement;
			CoreManager.getInstance().sendEvent(3,
					removeEvt, AppContext.getContext());
		}
		// 删除id集合
		if (elementsById != null && !elementsById.isEmpty()) {
			elementsById.clear();
			elementsById = null;
		}
		// 删除name集合
		if (elementsByName != null && !elementsByName.isEmpty()) {
			elementsByName.clear();
			elementsByName = null;
		}
		// 删除tag集合
		if (elementsByTag != null && !elementsByTag.isEmpty()) {
			elementsByTag.clear();
			elementsByTag = null;
		}

		// 删除元素缓存集合
		if (elementsCache != null && !elementsCache.isEmpty()) {
			elementsCache.clear();
			elementsCache = null;
		}

		// 删除属性map值
		if (attributeMap != null && !attributeMap.isEmpty()) {
			attributeMap.clear();
			attributeMap = null;
		}

		// 回收位图缓存
		if (bitmapCache2 != null && !bitmapCache2.isEmpty()) {
			Iterator it = bitmapCache2.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry cbitmap = (Map.Entry) it.next();
				Bitmap bitmap = (Bitmap) cbitmap.getValue();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			bitmapCache2.clear();
			bitmapCache2 = null;
		}
		// 删除平面集合
		if (flatElements != null) {
			flatElements.clear();
			flatElements = null;
		}
		scriptBuffer = null;
		postData = null;
		lastTouchedView = null;
		if (parser != null) {
			parser.release();
			parser = null;
		}

		rootElement = null;
		scriptBuffer = null;
		activeElement = null;
		touchTarget = null;
		if (callbackArgs != null) {
			callbackArgs.clear();
			callbackArgs = null;
		}
		if (pageVariables != null) {
			pageVariables.clear();
			pageVariables = null;
		}

		// Map and web elements are destroyed; their lists remain, empty.
		if (mapElements != null) {
			Iterator it = mapElements.iterator();
			while (it.hasNext()) {
				MapElement mapElement = (MapElement) it.next();
				if (mapElement != null) {
					mapElement.destroy();
				}
			}
			mapElements.clear();
		}
		if (webElements != null) {
			Iterator it = webElements.iterator();
			while (it.hasNext()) {
				WebElement webElement = (WebElement) it.next();
				if (webElement != null) {
					webElement.destroy();
				}
			}
			webElements.clear();
		}
		if (!attachOnStop && pageView != null && pageView.popupOpen) {
		}

		// The canvases of the drawing buffers are dropped, and their bitmaps recycled.
		cacheCanvas = null;
		cacheCanvas2 = null;
		backCanvas = null;
		backCanvas2 = null;
		if (backBitmap != null && !backBitmap.isRecycled()) {
			backBitmap.recycle();
			backBitmap = null;
		}
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		}

	}

	/** The title the page's title bar shows (the root's first element): its head's title, or setPageTitle's. */
	public String getTitle() {
		Object bar = rootElement instanceof BlockView && ((BlockView) rootElement).childViews.size() > 0
				? ((BlockView) rootElement).childViews.get(0) : null;
		return bar instanceof SpacerBlock ? ((SpacerBlock) bar).getText() : "";
	}

	public String getPageTitle() {
		return pageTitle;
	}

	/**
	 * Creates the map on first use, so the result is null for an unknown view id.
	 */
	public String[] getCallbackArgs(String viewId) {
		if (callbackArgs == null) {
			callbackArgs = new HashMap();
		}

		return (String[]) callbackArgs.get(viewId);
	}

	/**
	 * Sets the flag once, and posts a refresh runnable after 100 ms only when there is a refresh
	 * target. Nothing here clears the flag, so later calls do nothing while it stays set.
	 */
	public void scheduleRefresh() {
		if (!scheduledRefresh) {
			scheduledRefresh = true;

			if (refreshTarget != null) {
				// 延迟执行
				ViewUtils.handler.postDelayed(new DelayedRefreshRunnable(this), 100L);
			}
		}
	}

	public boolean removePageVariable(String key) {
		if (pageVariables != null) {
			pageVariables.remove(key);
		}
		return true;
	}

	public boolean canScrollPage() {
		BlockView layoutRoot = (BlockView) rootElement;
		return layoutRoot != null ? layoutRoot.canScroll() : false;
	}

	public boolean removeCallbackArgs(String viewId) {
		if (callbackArgs != null)
			callbackArgs.remove(viewId);
		return true;
	}

	/**
	 * Marks the page active, runs the activate script and notifies window 0. Each part has its own
	 * catch, so a failing script still lets the window be notified.
	 */
	public void onActivate() {
		active = true;
		try {
			if (scriptEngine != null && onActivateFunction != null
					&& onActivateFunction.length() > 0) {
				scriptEngine.callJSFunction(onActivateFunction);
			}
		} catch (Exception ex) {
			Log.e("HtmlPage", "onActivate(): " + ex.getMessage());
		}
		try {
			CoreWindow window = (CoreWindow) CoreManager.getInstance()
					.getWindow(0);
			if (window != null)
				window.notifyPageActivated(this);
		} catch (Exception ex) {
			Log.e("HtmlPage", "native onStart(): " + ex.getMessage());
		}
	}

	/** The page comes back to the front (back from the page over it): shown again and activated. */
	public void resume() {
		setHidden(false, false);
		onActivate();
	}

	/**
	 * True when the store holds a record of this event for the page, with no element id given.
	 */
	public boolean hasEvent(String event) {
		String pageName = this.pageName;
		return pageName != null && pageName.length() > 0
				? EventBindingStore.getInstance().contains(pageName, event, null) : false;
	}

	/**
	 * Mirrors onActivate: clears active, runs the deactivate script and notifies window 0.
	 */
	public void onDeactivate() {
		active = false;
		try {
			if (scriptEngine != null && onDeactivateFunction != null
					&& onDeactivateFunction.length() > 0) {
				scriptEngine.callJSFunction(onDeactivateFunction);
			}
		} catch (Exception ex) {
			Log.e("HtmlPage", "onActivate(): " + ex.getMessage());
		}
		try {
			CoreWindow window = (CoreWindow) CoreManager.getInstance()
					.getWindow(0);
			if (window != null)
				window.notifyPageDeactivated(this);
		} catch (Exception ex) {
			Log.e("HtmlPage", "native onStart(): " + ex.getMessage());
		}
	}

	/**
	 * Passes a record for this page and event, with no element id, to the store's delete, and
	 * returns the store's answer.
	 */
	public boolean hasLocalEvent(String event) {
		String pageName = this.pageName;
		boolean result;
		if (pageName != null && pageName.length() > 0) {
			EventBinding evt = new EventBinding();
			evt.pageName = pageName;
			evt.name = event;
			result = EventBindingStore.getInstance().delete(evt);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 重置孩子刷新
	 */
	public void resetChildRefreshers() {
		// Every type-63 element is cast to ChildRefresher, stopped, and has its running flag
		// cleared.
		for (int i = 0; i < flatElements.size(); i++) {
			HtmlElement element = (HtmlElement) flatElements.get(i);
			if (element.getType() == 63) {
				ChildRefresher refresher = (ChildRefresher) element;
				refresher.stop();
				refresher.running = false;
			}
		}
	}

	/**
	 * Stores the current URL value of every element that has both a URL and a non-empty id. The
	 * result is that of the last store call only: with three such elements, a failed first save
	 * and a successful last save return true.
	 */
	public boolean dispatchNamedEvent(String name) {
		String pageName = this.pageName;
		boolean eaten;
		if (pageName != null && pageName.length() > 0) {
			ArrayList elements = this.flatElements;
			eaten = false;
			for (int i = 0; i < elements.size(); i++) {
				HtmlElement uiObject = (HtmlElement) elements.get(i);
				String value = uiObject.getUrl();
				String elementId = uiObject.getElementId();
				if (value != null && elementId != null && elementId.length() > 0) {
					String valueType = uiObject.getTypeName();
					EventBinding event = new EventBinding();
					event.pageName = pageName;
					event.name = name;
					event.elementId = elementId;
					event.value = value;
					event.valueType = valueType;
					eaten = EventBindingStore.getInstance().contains(pageName, name, elementId)
							? EventBindingStore.getInstance().update(event)
							: EventBindingStore.getInstance().insert(event);
				}
			}
		} else {
			eaten = false;
		}
		return eaten;
	}

	/**
	 * Ends the page's script life. When refreshEnabled is set, the web views are told the page is
	 * destroyed. The destroy script runs through the UI variant of the call, and then the engine
	 * is destroyed and dropped, so later hooks find no engine.
	 */
	public void stop() {
		if (refreshEnabled) {
			for (ViewHolder item : (ArrayList<ViewHolder>) ((CoreWindow) CoreManager
					.getInstance().getWindow(0)).htmlViews) {
				if (item.view instanceof ExmobiWebView) {
					((ExmobiWebView) item.view).onPageDestroy();
				}
			}
		}

		try {
			if (scriptEngine != null && onDestroyFunction != null
					&& onDestroyFunction.length() > 0) {
				scriptEngine.callUIJSFunction(onDestroyFunction);
			}
			if (scriptEngine != null) {
				scriptEngine.onDestroyed();
				scriptEngine = null;
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onDestroy(): " + e.getMessage());
		}
	}

	/**
	 * Writes every stored value of this event back into its element, skipping elements no longer
	 * on the page. Returns true whenever the page has a name, even with no records.
	 */
	public boolean updateElementsByName(String name) {
		boolean eaten = false;
		String pageName = this.pageName;
		if (pageName != null && pageName.length() > 0) {
			ArrayList list = EventBindingStore.getInstance()
					.query(pageName, name, null);
			for (int i = 0; i < list.size(); i++) {
				EventBinding event = (EventBinding) list.get(i);
				HtmlElement uiObject = findElementById(event.elementId);
				if (uiObject != null) {
					uiObject.setValue(event.value);
				}
			}
			eaten = true;
		}
		return eaten;
	}


	/**
	 * Pauses images and stops child refreshers; does nothing once release has dropped the list.
	 */
	public void pauseElements() {
		if (flatElements == null)
			return;
		for (int i = 0; i < flatElements.size(); i++) {
			HtmlElement element = (HtmlElement) flatElements.get(i);
			if (element == null)
				continue;
			if (element instanceof ImageElement) {
				ImageElement image = (ImageElement) element;
				image.onPause();
			} else if (element instanceof ChildRefresher) {
				ChildRefresher refresher = (ChildRefresher) element;
				refresher.stop();
				refresher.running = false;
			}
		}
	}

	public JScript getJScript() {
		return scriptEngine;
	}

	public HtmlElement getRootElement() {

		return rootElement;
	}

	/**
	 * The list is rebuilt in post-order, with children before their container.
	 */
	public void rebuildElementList() {
		flatElements.clear();
		collectElements(rootElement, flatElements);
	}

	/**
	 * Returns 0 through 90000 and then starts again: the call that returns 90000 resets the
	 * counter, so the next call returns 0.
	 */
	public int nextCounter() {
		int currentCount = sequenceCounter;
		sequenceCounter++;
		if (sequenceCounter > 90000)
			sequenceCounter = 0;
		return currentCount;
	}

	public void refreshAll() {
		for (int i = 0; i < flatElements.size(); i++) {
			HtmlElement item = (HtmlElement) flatElements.get(i);
			item.refresh();
		}
	}

	public void markRelayoutPending() {
		relayoutPending = true;
	}

	/**
	 * Turns a pending relayout into one relayout-and-repaint request to the root and clears the
	 * mark; without a root, the mark is still cleared.
	 */
	public void flushRelayout() {
		if (relayoutPending) {
			relayoutPending = false;
			if (rootElement != null) {
				RedrawRequest request = new RedrawRequest();
				request.relayout = true;
				request.repaint = true;
				rootElement.handleEvent2(request);
			}
		}
	}

	// 计算尺寸
	public void applyPopStyle() {
		// Sizes and places a popup page's frame on the screen.
		int areaLeft = 0;
		int areaTop = 0;
		int areaRight = AppConfig.getInstance().getScreenWidth();
		int areaBottom = AppConfig.getInstance().getScreenHeight();
		int areaWidth = areaRight - areaLeft;
		int areaHeight = areaBottom - areaTop;
		if (popStyle == null) {
			popStyle = "";
		}
		// With a style text, or with no fixed width, the window style is parsed. Back disabling
		// and zoom come from it, and a missing size becomes three quarters of the screen, capped
		// at the screen. On 720x1280, width 0 and height 2000 give 540x1280.
		if (popStyle.length() > 0 || fixedWidth <= 0) {
			AppLoader loader = new AppLoader(this);
			ViewUtils.parseWindowStyle(popStyle, isCachedPage(), getAppStyleOrDefault(), loader);
			skipBack = loader.backDisabled;
			// 处理缩放因子
			zoomScale = loader.zoom;
			// 页面尺寸及定位
			Size size = new Size(loader.width, loader.height);
			if (size.width <= 0)
				size.width = areaWidth * 3 / 4;
			if (size.width > areaWidth)
				size.width = areaWidth;
			if (size.height <= 0)
				size.height = areaHeight * 3 / 4;
			if (size.height > areaHeight)
				size.height = areaHeight;
			pageRect.width = size.width;
			pageRect.height = size.height;
			// Position keywords are found by substring, and the first match wins, in this order:
			// full screen, normal, top, right, bottom, left, owndefine, position. "topright" is
			// therefore placed top-centred, and with no match x and y keep their old values.
			if (loader.fullScreen) {
				// 要求全屏
				fillScreenRect(pageRect);
			} else if (loader.position.indexOf("normal") >= 0) {
				pageRect.x = areaLeft + (areaWidth - size.width) / 2;
				pageRect.y = areaTop + (areaHeight - size.height) / 2;
			} else if (loader.position.indexOf("top") >= 0) {
				pageRect.x = areaLeft + (areaWidth - size.width) / 2;
				pageRect.y = areaTop;
			} else if (loader.position.indexOf("right") >= 0) {
				pageRect.x = areaRight - size.width;
				pageRect.y = areaTop + (areaHeight - size.height) / 2;
			} else if (loader.position.indexOf("bottom") >= 0) {
				pageRect.x = areaLeft + (areaWidth - size.width) / 2;
				pageRect.y = areaBottom - size.height;
			} else if (loader.position.indexOf("left") >= 0) {
				pageRect.x = areaLeft;
				pageRect.y = areaTop + (areaHeight - size.height) / 2;
			} else if (loader.position.indexOf("owndefine") >= 0) {
				pageRect.x = loader.x;
				pageRect.y = loader.y;
			} else if (loader.position.indexOf("position") >= 0) {
				// For "position", top wins over bottom and left wins over right, and a missing
				// side centres the frame: bottom 100 with height 540 on a 1280-high screen gives y
				// 640.
				if (loader.top >= 0)
					pageRect.y = areaTop + loader.top;
				else if (loader.bottom >= 0)
					pageRect.y = areaBottom - loader.bottom - size.height;
				else
					pageRect.y = areaTop + (areaHeight - size.height) / 2;
				if (loader.left >= 0)
					pageRect.x = areaLeft + loader.left;
				else if (loader.right >= 0)
					pageRect.x = areaRight - loader.right - size.width;
				else
					pageRect.x = areaLeft + (areaWidth - size.width) / 2;
			}
		} else {
			// Otherwise ViewUtils.layoutRect fits the frame to the fixed width and height.
			ViewUtils.layoutRect(pageRect,
					fixedWidth, fixedHeight, false,
					null, this);
		}
	}

	public HtmlParser getParser() {
		return parser;
	}

	public BlockView getRootBlock() {
		return (BlockView) rootElement;
	}

	/**
	 * The element named name. As for ids, the one added last wins when several share the name.
	 */
	public HtmlElement findElementByName(String name) {
		if (elementsByName == null)
			return null;
		ArrayList elements = (ArrayList) elementsByName.get(name);
		if (elements == null || elements.size() <= 0)
			return null;
		return (HtmlElement) elements.get(elements.size() - 1);
	}

	/**
	 * The screen mode (attribute 404) as the styles read it: 1 portrait, 2 landscape, else
	 * ScreenMode.DEFAULT.
	 */
	public int getScreenMode() {
		if ("portrait".equalsIgnoreCase(screenMode))
			return 1;
		if ("landscape".equalsIgnoreCase(screenMode))
			return 2;
		return ScreenMode.DEFAULT;
	}

	/**
	 * Runs the body's prepare script (attribute 799) before an element's redraw request is
	 * handled.
	 */
	public void onPrepare() {
		try {
			if (scriptEngine != null && extraScript != null && extraScript.length() > 0)
				scriptEngine.callJSFunction(extraScript);
		} catch (Exception e) {
			Log.e("HtmlPage", "onPrepare(): " + e.getMessage());
		}
	}

	/**
	 * Lays the page out again at the size it was last laid out at, after its content changed.
	 * Before the first draw there is no size yet and the first draw lays it out.
	 */
	public void layout() {
		if (rootElement != null && lastWidth > 0 && lastHeight > 0)
			applySize(lastWidth, lastHeight, context);
	}

	/**
	 * Asks the window to paint the page again.
	 */
	public void refresh() {
		MenuEvent event = new MenuEvent();
		event.page = this;
		event.repaint = true;
		AppContext.getInstance().postEvent(event);
	}

	/**
	 * Hides or shows the page. Cascaded, a hidden page also stops being painted while it is
	 * hidden (handled is cleared), and a shown one starts again.
	 */
	public void setHidden(boolean hidden, boolean cascaded) {
		visible = !hidden;
		if (cascaded)
			handled = !hidden;
	}

	/**
	 * Shows or hides the child at index of the page's root.
	 */
	public void setItemVisible(int index, boolean visible) {
		BlockView root = getRootBlock();
		if (root != null && index >= 0 && index < root.getChildCount())
			root.getChild(index).setHidden(!visible);
	}

	/**
	 * The window asks for the page again: a reload parses it again, otherwise it is laid out
	 * (unless only a repaint is asked for) and painted. keepScroll is kept on the page for its
	 * scroll views while they lay out.
	 */
	public boolean onPageEvent(PageEvent event, Context context) {
		keepScroll = event.keepScroll;
		if (event.reload)
			return onRefresh(null);
		if (!event.refreshOnly)
			layout();
		refresh();
		return true;
	}

	/**
	 * Scroll events go to the root's dispatchKeyEvent; returns false without a root.
	 */
	public boolean onScroll(ScrollEvent event) {
		return rootElement != null && rootElement.dispatchKeyEvent(event);
	}

	/**
	 * For a popup page, both pinch points are shifted into page coordinates.
	 */
	public boolean onPinch(PinchEvent event) {
		if (isPopup) {
			event.first.x -= pageRect.x;
			event.first.y -= pageRect.y;
			event.second.x -= pageRect.x;
			event.second.y -= pageRect.y;
		}
		return rootElement != null && rootElement.onPinch(event);
	}

	/**
	 * A touch-up request is the touch it carries.
	 */
	public boolean onTouchUp(Request event) {
		return onTouch((TouchEvent) event);
	}

	// Point, stack and key events of a group page's parts: the page has no handling of its own
	// and hands them to its root element.
	public boolean onPointEvent(PointEvent event) {
		return toRoot(event);
	}

	public boolean onStackEvent(StackEvent event) {
		return toRoot(event);
	}

	public boolean onKeyEvent(KeyEvent event) {
		return toRoot(event);
	}

	/**
	 * Events are passed on with the page's stored context; returns false without a root.
	 */
	private boolean toRoot(Request event) {
		return rootElement != null && rootElement.handleEvent(event, context);
	}

	/**
	 * The links of the page's elements, in page order; max, when it is a number, caps how many.
	 */
	public String[] getLinks(String max) {
		int limit = Integer.MAX_VALUE;
		// A null or non-numeric max means no cap, and 0 or a negative number gives an empty array.
		// Links come in flatElements order, children before their containers, so max "2" returns
		// the first two found.
		try {
			limit = Integer.parseInt(max.trim());
		} catch (Exception e) {
			// not a number: no cap
		}
		ArrayList links = new ArrayList();
		for (int i = 0; flatElements != null && i < flatElements.size() && links.size() < limit; i++) {
			String url = ((HtmlElement) flatElements.get(i)).getUrl();
			if (url != null && url.length() > 0)
				links.add(url);
		}
		return (String[]) links.toArray(new String[links.size()]);
	}

	/**
	 * Takes the focus from the element that has it.
	 */
	public void clearSelection() {
		if (activeElement != null) {
			activeElement.setActive(false);
			activeElement = null;
		}
	}

	/**
	 * Resumes the elements pauseElements stopped.
	 */
	public void onResume() {
		if (rootElement != null)
			rootElement.onResume();
	}

	/**
	 * Whether the stack may animate the page on the shared canvas: an embedded web view is a
	 * native view that the animation would leave behind.
	 */
	public boolean supportsAnimation() {
		return exmobiWebView == null && getWebElements().isEmpty();
	}

	/**
	 * Defaults come from ResourceUtil and ViewUtils. The app's window style entry, when there is
	 * one, then overrides each value through its own getter, and each getter receives the current
	 * default.
	 */
	public void initStyleSizes() {
		ViewStyleEntry style = ViewStyles.getInstance()
				.getEntry(ViewStyles.WINDOW_TYPE, appId, null);
		fontSize = ResourceUtil.defaultFontSize;
		fontSizeSmall = ResourceUtil.defaultFontSize;
		marginLeft = ResourceUtil.defaultMargin;
		marginRight = ResourceUtil.defaultMargin;
		paddingLeft = ResourceUtil.defaultFontSize;
		paddingRight = ResourceUtil.defaultPaddingRight;
		lineHeight = ResourceUtil.defaultLineHeight;
		paddingTop = ResourceUtil.defaultPaddingTop;
		paddingBottom = ResourceUtil.defaultPaddingBottom;
		fontStyle = 1;
		gapHeight = ViewUtils.dipToPx(4);
		scaleRatio = ViewUtils.scaleSize(1.0, isCachedPage());
		itemHeight = ResourceUtil.getInstance()
				.getDimension(22);
		if (style != null) {
			// 获取主体样式
			fontSize = style.style.getFontSize(fontSize, true);
			marginRight = style.style.getMargin(marginRight, true);
			fontSizeSmall = style.style.getSmallFontSize(fontSizeSmall, false);
			fontStyle = style.style.getFontStyle(fontStyle);
			paddingTop = style.style.getPaddingTop(paddingTop);
			paddingBottom = style.style.getPaddingBottom(paddingBottom);
			paddingLeft = style.style.getPaddingLeft(paddingLeft);
			paddingRight = style.style.getPaddingRight(paddingRight);
			lineHeight = style.style.getLineHeight(lineHeight);
			marginLeft = style.style.getMargin(marginLeft, true);
			gapHeight = style.style.getGapHeight(gapHeight);
			fontFamily = style.style.getFontFamily();
			scaleRatio = style.style.getScale(scaleRatio, true);
			itemHeight = style.style.getItemHeight(itemHeight, true);
		}
	}
}
