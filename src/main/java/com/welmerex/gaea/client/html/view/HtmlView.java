/*
 * Hosts an Android WebView as a page element and keeps it positioned over the area the element is
 * painted into. Content comes from inline html, a local file or a remote URL. In offline
 * ("special") mode, rewriteResourceUrls routes resource links through a proxy or to file URLs and
 * injects bridge scripts before loading. attachTo registers the element with window 0 and calls
 * initWebView, which issues the first load. onDraw then does the one-time inline load and
 * registers the view with AppContext through dispatchShow. Later draws either paint the page
 * snapshot or relayout the live WebView, clipped to the rect of the nearest scrolling ancestor. JS
 * callers reach the native side through the interfaces added in addJsInterfaces, and
 * onBridgeReturn wakes threads waiting in syncLocks.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.engine.AjaxResponse;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.a.InputEvent;
import com.welmerex.gaea.client.core.engine.PageState;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.net.AjaxManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.html.js.JSHtmlViewValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.view.ViewHolder;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most public load and navigation methods dereference webView without a null check, so they need
 * attachTo or a first onDraw to have run initWebView.
 */
public class HtmlView extends HtmlElement {

	/* url parameter of "html" element */
	public String pageUrl;

	/**
	 * Holds resolveLink(pageUrl). A value containing "http" or "cache@" makes isLocalPage false,
	 * both here and in loadPage.
	 */
	public String localUrl;
	public boolean isLocalPage;

	/**
	 * Stays null until initWebView runs. Every call to initWebView replaces it with a fresh
	 * instance.
	 */
	public WebView webView;

	/* flag to handle browser's event */
	public boolean handleUrlLoading;

	/*
	 * html data of the element
	 */
	private String htmlContent = "";

	/**
	 * Set by the first loadHtmlContent call, before its early-return checks, so inline content is
	 * pushed at most once, even when that first attempt finds nothing to load.
	 */
	boolean dataLoaded;

	/*
	 * mark whether links are opened inside this webView
	 */
	public boolean openInWebView = false;

	final String fileScheme = "file:";

	/**
	 * Passed to setBuiltInZoomControls by initWebView. loadConfig reads it from the element
	 * attributes and defaults it to true.
	 */
	boolean zoomControls = true;

	/**
	 * Maps a call id to a ReturnValueHolder. The key is looked up with an autoboxed long, so
	 * entries must be stored under Long keys to be found.
	 */
	Hashtable syncLocks = new Hashtable();

	// for page bar preview
	private boolean isPageBarMode = false;
	
	/**
	 * Read from the attributes in loadConfig by a case-insensitive comparison with "true".
	 * isSpecialMode returns it.
	 */
	private boolean isOffline;

	private String extraText = "";

	/**
	 * Events delivered here are ignored by this element.
	 */
	@Override
	public void notifyEvent(String evtId, Object data, int pri) {

	}

	public HtmlView(HtmlNode node) {
		// Only the attributes are read here; the WebView itself is created later by attachTo or
		// onDraw.
		super(node);

		openInWebView = false;
		loadConfig();
	}

	/*
	 * load the html data of the element once
	 */
	private void loadHtmlContent() {

		// Later calls return at once, even when the first call loaded nothing.
		if (dataLoaded == true) {
			return;
		}

		dataLoaded = true;

		// The first source node's attribute replaces whatever loadConfig stored in htmlContent.
		if (source.size() > 0) {
			htmlContent = source.get(0).attributes.getString(201, "");
		}
		// stop here when no content or just whitespace
		if (htmlContent == null || htmlContent.length() <= 0 || webView == null
				|| HtmlParser.normalize(htmlContent).length() == 0) {
			return;
		}

		// reload html content.
		if (isSpecialMode()) {
			// In special mode, resource links are rewritten and the bridge scripts injected before
			// the html reaches the WebView.
			htmlContent = rewriteResourceUrls(htmlContent, true);
		}

		// Relative references resolve against baseUrl after toFileUrl converts it; with no base,
		// the bare "file:" scheme is used.
		if (baseUrl != null && baseUrl.length() > 0) {
			webView.loadDataWithBaseURL(toFileUrl(baseUrl), htmlContent, "text/html", "utf-8", null);
		} else {
			webView.loadDataWithBaseURL("file:", htmlContent, "text/html", "utf-8", null);
		}

		webView.invalidate();

	}

	/*
	 * add js interface to WebView
	 */
	private void addJsInterfaces() {

		// Five bridge objects, each wrapping this view, are exposed to page scripts under these
		// names. initWebView adds them before loadTarget, so the first page loaded can already see
		// them. The onclick rewrite in rewriteResourceUrls calls the one named "browser".
		webView.addJavascriptInterface(new JsBridge(this), "nativePage");
		webView.addJavascriptInterface(new JsStorageBridge(this), "adapterCache");
		webView.addJavascriptInterface(new UrlLoader2(this), "browser");
		webView.addJavascriptInterface(new ReturnValueBridge2(this), "NativeBridge");
		webView.addJavascriptInterface(new LogBridge(this), "Log");

	}

	/*
	 * need redraw when paint dirty or html revised
	 */
	private boolean needsRedraw = false;

	/*
	 * page is appearing
	 */
	private void dispatchShow() {

		// show page
		if (null != webView) {
			// Makes the view visible before it is handed to the manager.
			if (webView.getVisibility() != View.VISIBLE) {
				webView.setVisibility(View.VISIBLE);
			}
		}

		// info for manager
		PageState pageInfo = new PageState();
		// The view id carries the screenHeight value, the same value initWebView passes to setId.
		// measuredBounds is the clip rect recorded by the latest onDraw.
		final WebViewInfo webInfo = new WebViewInfo();
		webInfo.webView = webView;
		webInfo.fullUrl = fullUrl;
		webInfo.isLocalFile = isLocalFile;
		webInfo.viewId = this.screenHeight;
		pageInfo.bounds.set(measuredBounds);
		pageInfo.webInfo = webInfo;

		// Clearing needsRedraw stops the normal onDraw path from calling dispatchShow again until
		// onReset, the snapshot branches or release set it once more.
		AppContext.getInstance().addPage(this, pageInfo, this.getPage());
		// reset flag
		needsRedraw = false;
	}

	/**
	 * page is in normal state (EXSLIDE)
	 * 
	 * @return
	 */
	private boolean isPageReady() {
		// True when the current page of window 0 is some page other than page2. For an HtmlPage2,
		// its right, left and main pages must all be non-null and all differ from page2. relayout
		// posts a layout task only when this returns false.
		boolean isNormal = false;

		// Window 0 is treated as the main window throughout this class.
		CoreWindow win = (CoreWindow) CoreManager.getInstance().getWindow(0);
		if (win != null) {
			PageStack stack = win.getPageStack();
			if (stack != null) {
				HtmlPage page = stack.getCurrentPage();
				// case EXSLIDE
				if (page instanceof HtmlPage2) {
					if (((HtmlPage2) page).rightPage != null && ((HtmlPage2) page).rightPage != this.page2
							&& ((HtmlPage2) page).leftPage != null
							&& ((HtmlPage2) page).leftPage != this.page2
							&& ((HtmlPage2) page).mainPage != null
							&& ((HtmlPage2) page).mainPage != this.page2) {
						isNormal = true;
					}
					// case other
				} else {
					if (page != null && page != this.page2) {
						isNormal = true;
					}
				}
			}
		}
		return isNormal;
	}

	/**
	 * AnchorRect is current map block rect ,include current scroll pos
	 */
	private Rect2 anchorRect = new Rect2();

	/**
	 * visible rect of the webview inside the anchor rect
	 */
	private Rect2 pageRect = new Rect2();

	/**
	 * find anchor rect
	 */
	private void updateAnchorRect() {
		// Walks up the ancestors to the first one whose type is in the listed set; that ancestor's
		// rect becomes anchorRect. When no ancestor matches, anchorRect keeps its previous value.
		HtmlElement parent = getParent();

		while (parent != null) {

			int type = parent.getType();

			if (type == 3 || type == 14
					|| type == 15 || type == 22
					|| type == 23 || type == 32) {

				// Type 3 ancestors supply their drag rect. Other matching scrollables supply
				// visibleRect, and the rest are treated as BlockView and supply paintRect.
				if (type == 3) {
					PullRefreshView refreshView = (PullRefreshView) parent;
					anchorRect.set(refreshView.getDragRect());

				} else if (parent instanceof ScrollableView) {
					ScrollableView scroll = (ScrollableView) parent;
					anchorRect.set(scroll.visibleRect);
				} else {
					BlockView block = (BlockView) parent;
					anchorRect.set(block.paintRect);
				}
				// The nearest matching ancestor wins.
				break;
			}
			parent = parent.getParent();
		}
	}

	/**
	 * relayout current webview
	 */
	private void relayout(Rect2 pageRect) {


		if (null != webView) {
			if (webView.getVisibility() != View.VISIBLE) {
				webView.setVisibility(View.VISIBLE);
			}
		}
		// The LayoutUpdateTask is posted to the handler rather than run inline, so the layout
		// change happens on a later message. It is skipped whenever isPageReady reports true.
		if (!this.isPageReady()) {
			ViewUtils.handler.post(new LayoutUpdateTask(this, pageRect));
		}
	}

	/**
	 * take care of page compositions
	 * 
	 * @param page
	 */
	private boolean isTopPage(HtmlPage2 page) {

		// Java binds && tighter than ||, so the part after the snapshot check reads as (subpage
		// count != 0 && position == 0) || alwaysShow. For example, alwaysShow alone is enough once
		// a snapshot exists.
		return getPage().snapshot(null) != null
				&& (page.getSubPageCount() != 0
						&& page.position == 0 || page.alwaysShow);
	}

	/**
	 * answer back button
	 */
	public void goBack() {
		// Moves back only when the WebView has history to go back to. goForward follows the same
		// pattern.
		if (webView.canGoBack()) {
			webView.goBack();
		}
	}

	/**
	 * answer forward button
	 */
	public void goForward() {
		if (webView.canGoForward()) {
			webView.goForward();
		}
	}

	/**
	 * answer cancel button
	 */
	public void stopLoading() {
		webView.stopLoading();
	}

	/**
	 * answer reload button
	 */
	public void reloadPage() {
		webView.reload();
	}

	/**
	 * save extra Cookie for "special mode" application,ie the local file load
	 * from Server
	 */
	String cookieValue = "";

	/**
	 * Special mode decides whether loads go through rewriteResourceUrls and the ajax path, or
	 * straight to WebView.loadUrl.
	 */
	public boolean isSpecialMode() {
		return isOffline;
	}

	@Override
	public void onReset() {
		// needsRedraw makes the next normal onDraw call dispatchShow again, provided the page has
		// no pending loadUrl.
		needsRedraw = true;
		if (this.getPage().screenView != null) {
			this.getPage().screenView.setEnabled(false);
		}
	}

	/** The page was touched outside the web view: it gives up the focus and its keyboard. */
	public void onOutsideTouch() {
		ViewUtils.releaseFocus(webView);
	}

	@Override
	public int getTargetType() {
		return 103;
	}

	@Override
	public int getIntrinsicSize(int whichAxis, Context context) {
		// Axis 0 is width, kept in zOrder; axis 1 is height, kept in offset. A changed width, or a
		// changed height outside page bar mode, clears loaded, so the next onDraw takes the full
		// load path again.
		int result = 0;
		switch (whichAxis) {
			// Width
			case 0 : {
				int oldZOrder = zOrder;
				// Width starts from the screen width and loses any PullRefreshView margins. For
				// example, a 1080 screen with 16 + 16 margins gives 1048.
				zOrder = ViewUtils.getScreenWidth();

				HtmlElement parent = this.getParent();
				// A SlidePageView parent is skipped, so the margins checked are those of the
				// element above it.
				if (parent instanceof SlidePageView) {
					parent = parent.getParent();
				}
				// scroll element's width trim padding
				if (parent != null && parent instanceof PullRefreshView) {
					PullRefreshView scroll = (PullRefreshView) parent;
					zOrder = zOrder
							- (scroll.margins.left + scroll.margins.right);
				}
				
				if (oldZOrder != zOrder) {
					loaded = false;
				}

				result = zOrder;
				break;
			}
			// Height
			case 1 : {

				// In page bar mode the height is the available height, less the page bar height
				// when an element with id "pagebarpreview" exists. This branch never clears
				// loaded.
				if (isPageBarMode == true) {
					offset = getAvailableHeight(true);
					if (getPage().findElementById("pagebarpreview") != null) {
						int h = PageBarUtils.getHeight();
						offset -= h;
					}

				} else {

					int oldOffset = offset;
					// For example, an available height of 1700, refresh margins of 10 + 10 and
					// style margins of 8 + 8 give 1700 - 20 - 16 = 1664.
					offset = getAvailableHeight(false);

					HtmlElement pNode = getParent();

					if (pNode instanceof SlidePageView) {
						pNode = pNode.getParent();
					}
					//pullrefresh element's height trim padding
					if (pNode != null && pNode instanceof PullRefreshView) {
						PullRefreshView scroll = (PullRefreshView) pNode;
						offset = offset
								- (scroll.margins.top + scroll.margins.bottom);
					}
					
					
                    int paddingTop = styleSheet.getMarginTop(0, 0, 0);
                    int paddingBottom = styleSheet.getMarginBottom(0, 0, 0);
                    
                    offset = offset - paddingTop;
                    offset = offset - paddingBottom;
					
					
					if (oldOffset!=offset) {
						loaded = false;
					}

				}

				result = offset;
				break;
			}

		}
		return result;

	}

	/**
	 * base url of the loaded html, read from its base tag or given by the caller
	 */
	public String baseUrl = "";

	/*
	 * convert URL to file URL
	 */
	String toFileUrl(String pathOrUrl) {
		if (!pathOrUrl.startsWith("http") && !pathOrUrl.startsWith("https")
				&& !pathOrUrl.startsWith("ftp://")) {
			return fileScheme + "//" + pathOrUrl;
		}
		return pathOrUrl;
	}

	/*
	 * resource local flag
	 */
	private boolean isLocalFile = true;

	private String fullUrl = "";

	/**
	 * Runs a series of regex passes, in this order: base tag, img/script src, background-image,
	 * background, onclick, link href, CDATA markers. Each pass matches against the original
	 * content, while replacements go into ret. String.replace swaps every occurrence of the
	 * matched tag text, so identical tags are rewritten together. If a pass throws, the rewrites
	 * made so far are kept and script injection still runs.
	 */
	public final String rewriteResourceUrls(final String content, boolean injectJS) {
		String ret = content;

		// Empty input returns "" with no scripts injected.
		if (content.length() == 0) {
			return "";
		}

		try {
			// get the base url of html page
			String baseValue = "";

			// The match must end at a double quote. For example, <base href="/data/www/" gives the
			// text after the "=" plus 2 characters, minus the final quote, which is /data/www/. It
			// is stored in the baseUrl field, so the later passes and later loads all use it.
			Pattern _basePattern = Pattern.compile("<base[^>]*?href\\s*=\\s*(['\"]?)([^'\"]+\")");
			Matcher _baseMatcher = _basePattern.matcher(content);
			if (_baseMatcher.find()) {
				String _baseString = _baseMatcher.group();
				if (_baseString != null) {
					int startPos = _baseString.indexOf("=") + 2;
					int endPos = _baseString.length() - 1;
					if (startPos > 0 && endPos > 0) {
						baseValue = _baseString.substring(startPos, endPos);
						baseUrl = baseValue;
					}
				}
			}

			Pattern pattern = Pattern
					.compile("<(img|script)[^>]*?src\\s*=\\s*(['\"]?)([^'\"]+)(\"|')");
			Matcher matcher = pattern.matcher(content);
			String value = "";

			// The proxy address comes from the configured base URL with one path segment swapped.
			String proxyUrl = AppConfig.getInstance().getBaseUrl();

			proxyUrl = proxyUrl.replace("/process/c", "/process/w");

			while (matcher.find()) {
				String img = matcher.group();
				if (img != null) {
					int startPos = img.indexOf("src=") + 5;
					int endPos = img.length() - 1;
					if (startPos > 0 && endPos > 0) {
						value = img.substring(startPos, endPos);
						// is remote file ?
						if (value.startsWith("http")) {
							// use proxy
							String newValue = proxyUrl + "?url="
									+ ViewUtils.encode(ViewUtils.getRealUrl(value)) + "&appid="
									+ ViewUtils.encode(getPage().appId);

							// The value is replaced inside the tag text first, then that whole tag
							// text is replaced in ret, which limits the change to matched tags.
							ret = ret.replace(img, img.replace(value, newValue));
						} else if (value.startsWith("res:") || value.startsWith("sys:")) {
							String newValue = "file://" + resolveLink(value);
							ret = ret.replace(img, img.replace(value, newValue));
						} else {
							if (baseUrl != null && baseUrl.length() > 0) {
								String newValue = resolvePath(baseUrl, value);
								if (baseUrl.startsWith("http")) {
									newValue = proxyUrl + "?url="
											+ ViewUtils.encode(ViewUtils.getRealUrl(newValue))
											+ "&appid="
											+ ViewUtils.encode(getPage().appId);
								} else {
									newValue = "file://" + newValue;
								}
								ret = ret.replace(img, img.replace(value, newValue));
							} else {
								String newValue = "file://" + resolveLink(value);
								ret = ret.replace(img, img.replace(value, newValue));
							}
						}
					}
				}
			}
			// css bg image
			pattern = Pattern
					.compile("background-image\\s*:[^'\";]*?url\\s*\\(\\s*((\"([^\"]*)\")|('([^']*)')|([^\\)]+))");
			matcher = pattern.matcher(content);
			while (matcher.find()) {
				String img = matcher.group();
				if (img != null) {
					int startPos = img.indexOf("url(") + 4;
					int endPos = img.length();
					if (startPos > 0 && endPos > 0) {
						value = img.substring(startPos, endPos);
						// is remote file ?
						if (value.startsWith("http")) {
							// use proxy
							String newValue = proxyUrl + "?url="
									+ ViewUtils.encode(ViewUtils.getRealUrl(value)) + "&appid="
									+ ViewUtils.encode(getPage().appId);
							ret = ret.replace(img, img.replace(value, newValue));
						} else if (value.startsWith("res:") || value.startsWith("sys:")) {
							String newValue = "file://" + resolveLink(value);
							ret = ret.replace(img, img.replace(value, newValue));
						} else {
							if (baseUrl != null && baseUrl.length() > 0) {
								String newValue = resolvePath(baseUrl, value);
								if (baseUrl.startsWith("http")) {
									newValue = proxyUrl + "?url="
											+ ViewUtils.encode(ViewUtils.getRealUrl(newValue))
											+ "&appid="
											+ ViewUtils.encode(getPage().appId);
								}
								ret = ret.replace(img, img.replace(value, newValue));
							}
						}
					}
				}
			}

			// css bg image
			pattern = Pattern
					.compile("background\\s*:[^'\";]*?url\\s*\\(\\s*((\"([^\"]*)\")|('([^']*)')|([^\\)]+))");
			// Same as the previous pass, except that a relative value is rewritten only when
			// baseUrl starts with "http".
			matcher = pattern.matcher(content);
			while (matcher.find()) {
				String img = matcher.group();
				if (img != null) {
					int startPos = img.indexOf("url(") + 4;
					int endPos = img.length();
					if (startPos > 0 && endPos > 0) {
						value = img.substring(startPos, endPos);
						// is remote file ?
						if (value.startsWith("http")) {
							// use proxy
							String newValue = proxyUrl + "?url="
									+ ViewUtils.encode(ViewUtils.getRealUrl(value)) + "&appid="
									+ ViewUtils.encode(getPage().appId);
							ret = ret.replace(img, img.replace(value, newValue));
						} else if (value.startsWith("res:") || value.startsWith("sys:")) {
							String newValue = "file://" + resolveLink(value);
							ret = ret.replace(img, img.replace(value, newValue));
						} else {
							if (baseUrl != null && baseUrl.length() > 0) {
								String newValue = resolvePath(baseUrl, value);
								// only remote bases are rewritten here
								if (baseUrl.startsWith("http")) {
									newValue = proxyUrl + "?url="
											+ ViewUtils.encode(ViewUtils.getRealUrl(newValue))
											+ "&appid="
											+ ViewUtils.encode(getPage().appId);
									ret = ret.replace(img, img.replace(value, newValue));
								}
							}
						}
					}
				}
			}

			// Only values free of quotes and parentheses match, and they are wrapped in a load
			// call. For example, onclick="page2.html" becomes
			// onclick="browser.load('page2.html')".
			pattern = Pattern.compile("onclick\\s*=\\s*(['\"]?)([^'\"\\(\\)]+)\"");
			matcher = pattern.matcher(content);

			while (matcher.find()) {
				String img = matcher.group();
				if (img != null) {
					int startPos = img.indexOf("=") + 2;
					int endPos = img.length() - 1;
					if (startPos > 0 && endPos > 0) {
						value = img.substring(startPos, endPos);
						String jsValue = "browser.load('" + value + "')";
						String newValue = jsValue;
						ret = ret.replace(img, img.replace(value, newValue));

					}
				}
			}

			pattern = Pattern.compile("<link[^>]*?href\\s*=\\s*(['\"]?)([^'\"]+)(\"|')");
			matcher = pattern.matcher(content);

			while (matcher.find()) {
				String img = matcher.group();
				if (img != null) {
					int startPos = img.indexOf("href=") + 6;
					int endPos = img.length() - 1;
					if (startPos > 0 && endPos > 0) {
						value = img.substring(startPos, endPos);
						// is remote file ?
						if (value.startsWith("http")) {
							// use proxy
							String newValue = proxyUrl + "?url="
									+ ViewUtils.encode(ViewUtils.getRealUrl(value)) + "&appid="
									+ ViewUtils.encode(getPage().appId);
							ret = ret.replace(img, img.replace(value, newValue));
						} else if (value.startsWith("res:") || value.startsWith("sys:")) {
							String newValue = "file://" + resolveLink(value);
							ret = ret.replace(img, img.replace(value, newValue));
						} else {
							if (baseUrl != null && baseUrl.length() > 0) {
								String newValue;
								if (baseUrl.startsWith("http")) {
									newValue = proxyUrl + "?url="
											+ ViewUtils.encode(ViewUtils.getRealUrl(baseUrl + value))
											+ "&appid="
											+ ViewUtils.encode(getPage().appId);
								} else {
									newValue = "file://" + baseUrl + value;
								}
								ret = ret.replace(img, img.replace(value, newValue));
							} else {
								String newValue = "file://" + resolveLink(value);
								ret = ret.replace(img, img.replace(value, newValue));
							}
						}
					}
				}
			}

			// <![CDATA[ ]]>
			ret = ret.replace("<![CDATA[", "");
			// CDATA markers are removed anywhere in the document, not only inside scripts.
			ret = ret.replace("]]>", "");

		} catch (Exception e) {
			// keep what has been rewritten so far
		}

		if (injectJS) {
			// The scripts go right after "<head>", which is 6 characters long. A head tag carrying
			// attributes is not found, so the scripts go at position 0 instead.
			int jsposStart = ret.indexOf("<head>") >= 0 ? ret.indexOf("<head>") + 6 : 0;

			String jsContent = "\r\n <script type=\"text/javascript\" src=\"file:///android_asset/data/sys/injectBrowser.js\" ></script>";

			// The two bridge scripts are added only when the page has bridgeEnabled set.
			if (getPage().bridgeEnabled) {

				jsContent = jsContent
						+ "\r\n <script type=\"text/javascript\" src=\"file:///android_asset/data/sys/bridge.js\" ></script>"
						+ "\r\n<script type=\"text/javascript\" src=\"file:///android_asset/data/sys/bridgeclient.js\" ></script>\r\n";
			}

			ret = ret.substring(0, jsposStart) + jsContent + ret.substring(jsposStart);

		}

		return ret;
	}

	public void setScale(int scale) {
		// The value goes to WebView.setInitialScale as a percentage, where 0 leaves the choice to
		// WebView.
		webView.setInitialScale(scale);
	}

	@Override
	public void onLayoutChanged(int l, int t, int w, int h, Context context) {
		super.onLayoutChanged(l, t, w, h, context);

	}

	/**
	 * callback called from js end.
	 * 
	 * @param callid
	 * @param retStr
	 */
	public void onBridgeReturn(long callid, String retStr) {

		Log.i("webviewtest", "HtmlView----jsFunction_bridgeReturnStr callId:" + callid + " retValue:" + retStr);

		// The holder must already be in syncLocks under the same id. An unknown id is logged and
		// the value dropped.
		final ReturnValueHolder lock = (ReturnValueHolder) syncLocks.get(callid);
		if (lock == null) {
			Log.e("webviewtest", " HtmlView----jsFunction_bridgeReturnStr can not"
					+ " find sync lock, callid is " + callid);
			return;
		}
		// notify needs the holder's monitor, and it wakes one thread waiting on that holder after
		// retValue has been written.
		synchronized (lock) {
			lock.retValue = retStr;
			lock.notify();
		}

	}

	/**
	 * call js function ,in new UI thread
	 * 
	 * @param callId
	 * @param method
	 */
	public void callJsOnUiThread(long callId, String method, String parm1, String parm2,
			String parm3, String parm4, String parm5, String parm6, String parm7) {

		Log.i("webviewtest", "HtmlView----_call_retStr_uithread " + parm1 + "," + parm2 + ","
				+ parm3 + "," + parm4 + "," + parm5 + "," + parm6 + "," + parm7 + ", thread is "
				+ Thread.currentThread().getId());

		// Does nothing when the page has no script engine. Otherwise the named function receives a
		// JSHtmlViewValue wrapping this view, then the call id and the seven parameters.
		JScript js = getPage().scriptEngine;

		if (js != null) {
			JSHtmlViewValue context = new JSHtmlViewValue();
			context.setView(this);

			js.callJSFunction(method, new Object[]{context, callId, parm1, parm2, parm3, parm4,
					parm5, parm6, parm7});
		}

	}

	/*
	 * initial our Web Engine
	 * 
	 * @param context
	 */
	public void initWebView(Context context) {
		
		
		
		try {
			// attachTo calls this method every time, and onDraw calls it only while webView is
			// null.
			webView = new WebView(context);

			// webView support cache
			webView.setDrawingCacheEnabled(true);

			String sessionId = AppConfig.getInstance().historyIndex;
			String baseUrl = AppConfig.getInstance().getBaseUrl();

			// Cookies are wiped unless special mode is on and both a session id and a base URL
			// exist. Keeping them in that case leaves room for the session cookie set by
			// restoreCookies.
			if (!this.isSpecialMode() || sessionId == null || sessionId.length() <= 0
					|| baseUrl == null || baseUrl.length() <= 0) {
				CookieSyncManager.createInstance(context);
				CookieManager cm = CookieManager.getInstance();
				cm.removeAllCookie();
			}

			// The id matches the viewId that dispatchShow reports to the manager.
			webView.setId(this.screenHeight);

			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setAllowFileAccess(true);
			settings.setSupportZoom(true);
			settings.setUseWideViewPort(true);
			settings.setBuiltInZoomControls(zoomControls);
			settings.setNeedInitialFocus(false);
			settings.setDefaultTextEncodingName("utf-8");

			// The interfaces are added before loadTarget issues the first load. loadTarget reads
			// localUrl and isLocalPage as set by loadConfig.
			addJsInterfaces();

			if (isSpecialMode()) {
			}

			loadTarget(localUrl);

			webView.setWebViewClient(new MyWebClient(this));
			webView.setWebChromeClient(new HtmlChromeClient(this, context));

		} catch (IllegalStateException e) {
			// webView is assigned before anything that can throw, so after this failure it may be
			// left partly configured.
			Log.e("HtmlView", "init web  ");
			e.printStackTrace();

		}
	}

	/**
	 * We draw the whole HTML page at once.
	 **/

	@Override
	public void onDraw(Canvas2 canvas, Rect2 clipRect, Context ctx, PaintContext paintContext) {
		
		
		// measuredBounds feeds dispatchShow and is replaced on every draw.
		this.measuredBounds.set(clipRect);

		// full load web page
		if (!loaded) {

			// This path runs on the first draw and again whenever getIntrinsicSize clears loaded.
			// The WebView is created only if none exists yet, and loadHtmlContent loads at most
			// once.
			if (webView == null) {
				initWebView(ctx);
			}

			// need to get full load page
			this.getPage().snapshot(clipRect);

			// load html content
			loadHtmlContent();

			dispatchShow();

			loaded = true;
		}

		updateAnchorRect();

		// The live WebView is positioned only when the page handles URL loading, is not busy, has
		// its menu closed, has no pending loadUrl, is not dirty and is not auto-refreshing, or
		// when no snapshot exists. Otherwise the snapshot is painted.
		HtmlPage page = this.getPage();
		// point to mainWindow
		CoreWindow win = (CoreWindow) CoreManager.getInstance().getWindow(0);
		// When the current page of window 0 is an HtmlPage2 in top-page state, the snapshot bitmap
		// is painted instead of the live view. needsRedraw makes a later live draw register the
		// view again.
		if (win.getPageStack().getCurrentPage() instanceof HtmlPage2) {
			HtmlPage2 page2 = (HtmlPage2) win.getPageStack().getCurrentPage();

			if (this.isTopPage(page2)) {
				needsRedraw = true;
				if (page2.screenView != null) {
					page2.screenView.setEnabled(false);
				}
				canvas.drawPage(this.getPage().snapshot(clipRect), clipRect);
				return;
			}
		}

		// normal case
		if ((page.handleUrlLoading && !this.getPage().busy && !this.updateMenuOpen() && page.loadUrl == null && !paintContext.dirty && !page.autoRefresh)
				|| this.getPage().snapshot(clipRect) == null) {

			// old flag could've been clobbered
			if (webView.getVisibility() == View.GONE) {
				// A GONE view is shown and registered again through dispatchShow.
				dispatchShow();
			}

			// get a chance to let page show
			if (needsRedraw && page.loadUrl == null) {
				dispatchShow();
			}

			if (this.getPage().screenView != null && webView != null) {

				// init every time
				Rect2 deviceAnchor = new Rect2(anchorRect);

				// top area need restriction
				if (clipRect.y < deviceAnchor.y) {
					// A clip that starts above the anchor is cut at the anchor top. For example,
					// anchor y=100 h=800 and clip y=60 h=300 give pageRect y=100 h=260.
					pageRect.set(clipRect);
					pageRect.height = clipRect.y + clipRect.height - deviceAnchor.y;
					pageRect.y = deviceAnchor.y;
				} else if (clipRect.y + clipRect.height > (deviceAnchor.y + deviceAnchor.height)) {
					// A clip that runs below the anchor is cut at the anchor bottom. For example,
					// with anchor 100..900, clip y=700 h=300 gives height 200.
					pageRect.set(clipRect);
					pageRect.height = (deviceAnchor.y + deviceAnchor.height) - clipRect.y;
				} else {// center area
					pageRect.set(clipRect);
				}

				AbsoluteLayout.LayoutParams currLayout = null;
				// The layout params are cast to AbsoluteLayout.LayoutParams.
				if (webView.getLayoutParams() != null) {
					currLayout = (AbsoluteLayout.LayoutParams) webView.getLayoutParams();
				}
				//check offset between two rect

				if (currLayout != null) {
					// relayout runs when the view's current rect, or the clip, is not inside
					// pageRect. A trimmed clip always triggers it.
					Rect2 currentRect = new Rect2(currLayout.x, currLayout.y, currLayout.width,
							currLayout.height);
					// check webview rect
					if (!this.pageRect.contains(currentRect)) {
						relayout(this.pageRect);
					} else if (!this.pageRect.contains(clipRect)) {
						// check clipRect offset
						relayout(this.pageRect);
					}
				} else if (!this.pageRect.contains(clipRect)) {
					// check clipRect offset
					relayout(this.pageRect);
				}

				// position 1 is the left child page, 2 the right one
				if (page.position == 2 || page.position == 1) {

					// Side pages at positions 1 and 2 are laid out again on every live draw.
					relayout(this.pageRect);
				}

			} else {// delay to refresh view
				// Without a screen view or WebView, a refresh is retried after 500 ms.
				ViewUtils.handler.postDelayed(new ViewRefreshTask2(this), 500);

			}

		} else {
			// The snapshot branch disables the screen view and marks the view for showing again
			// later.
			needsRedraw = true;
			if (this.getPage().screenView != null) {
				this.getPage().screenView.setEnabled(false);
			}
			canvas.drawPage(this.getPage().snapshot(clipRect), clipRect);
		}
	}

	/**
	 * show the html returned by an ajax request
	 * 
	 * @param response
	 */
	public void onAjaxResponse(AjaxResponse response) {
		// Only a 200 response is shown, and only once a WebView exists. It is always rewritten
		// with scripts injected, whether or not special mode is on.
		if (response.statusCode == 200 && webView != null) {
			String html = rewriteResourceUrls(new String(response.data), true);
			if (baseUrl != null && baseUrl.length() > 0) {
				webView.loadDataWithBaseURL(toFileUrl(baseUrl), html, "text/html", "utf-8", null);
			} else {
				webView.loadDataWithBaseURL("file:", html, "text/html", "utf-8", null);
			}
		}
	}

	@Override
	public void onDetachHook() {
		super.onDetachHook();
	}

	@Override
	public void release() {
		// release posts ReleaseRunnable to the main handler, so its work runs later on that
		// handler's thread, after this element has detached from window 0.
		this.measuredBounds = null;
		this.anchorRect = null;

		CoreWindow win = (CoreWindow) CoreManager.getInstance().getWindow(0);
		win.detachView(this);

		// webView should be removed by manager
		needsRedraw = true;

		if (this.isPageBarMode == true) {

			// The shared holder is cleared only if it still points at this view.
			if (ViewHolder.getInstance().view == this) {
				ViewHolder.getInstance().view = null;
			}
		}

		ViewUtils.getMainHandler().post(new ReleaseRunnable(this));

		page2 = null;
		this.measuredBounds = null;
	}

	public HtmlPage page2 = null;

	/**
	 * 
	 * @param url
	 *            html content to load
	 * @param base
	 *            baseUrl for html,when with base,make all paths prefixed by base
	 *            path
	 */
	public void loadDataWithBase(final String url, final String base) {
		// The "url" argument is html text. baseUrl is set before rewriting, and a base tag inside
		// the text can then overwrite it. The page's loadData is cleared afterwards.
		String realUrl = url;
		baseUrl = base;
		if (isSpecialMode()) {
			realUrl = rewriteResourceUrls(url, true);
		}

		if (baseUrl != null && baseUrl.length() > 0) {
			webView.loadDataWithBaseURL(toFileUrl(baseUrl), realUrl, "text/html", "utf-8", null);
		} else {
			webView.loadDataWithBaseURL("file:", realUrl, "text/html", "utf-8", null);
		}

		webView.invalidate();

		this.getPage().loadData = null;
	}

	@Override
	public void attachTo(HtmlElement parent, Context ctx) {
		super.attachTo(parent, ctx);
		// Page bar mode is read from the style before the window registration below.
		isPageBarMode = this.getStyle().getBoolean(520, false);
		CoreWindow win = (CoreWindow) CoreManager.getInstance().getWindow(0);

		page2 = this.getPage();

		if (isPageBarMode == true) {
			ViewHolder.getInstance().view = this;
		} else {
			// check slide page view
			HtmlElement currParent = this.getParent();

			// Every SlidePageView ancestor, not only the nearest one, gets noAnimation set.
			while (currParent != null) {
				if (currParent instanceof SlidePageView) {
					((SlidePageView) currParent).noAnimation = true;
				}
				currParent = currParent.getParent();
			}
		}

		// page2 is set and registered and the element attached to window 0 before the WebView is
		// created.
		page2.registered = true;
		win.attachView(this);

		initWebView(ctx);
	}

	/**
	 * load the target url when is special mode
	 * 
	 * @param targetUrl
	 */
	public void loadAjaxPage(String targetUrl) {
		// Issues a GET through AjaxManager with no progress indicator shown, with this view
		// attached to the request info.
		AjaxValueInfo avedata = new AjaxValueInfo();
		avedata.mPage = getPage();
		avedata.mUrl = targetUrl;
		avedata.mMethod = "GET";
		avedata.isShowProcess = false;
		avedata.setHtmlView(this);
		AjaxManager.getInstance().load(avedata);

	}

	/**
	 * load the h5 page
	 * 
	 * @param targetUrl
	 */
	public void loadPage(String targetUrl) {
		// Updates pageUrl, localUrl and isLocalPage using the same rule as loadConfig.
		pageUrl = targetUrl;
		localUrl = resolveLink(pageUrl);
		if (localUrl.contains("http") || localUrl.contains("cache@")) {
			isLocalPage = false;
		} else {
			isLocalPage = true;
		}

		if (this.isSpecialMode()) {
			if (isLocalPage == false) {
				// Remote pages in special mode are fetched through the ajax path; local ones are
				// read from disk, rewritten and loaded as data.
				loadAjaxPage(targetUrl);
			} else {
				// 读取离线文件内容到目标
				StringBuffer buffer = new StringBuffer();
				FileUtils.readInto(localUrl, buffer);
				String source = buffer.toString();
				String mLoadHtmlData = rewriteResourceUrls(source, true);
				if (baseUrl != null && baseUrl.length() > 0) {
					// Here baseUrl is passed as is, without toFileUrl, unlike in loadHtml.
					webView.loadDataWithBaseURL(baseUrl, mLoadHtmlData, "text/html", "utf-8", null);
				} else {
					webView.loadDataWithBaseURL("file:", mLoadHtmlData, "text/html", "utf-8", null);
				}
			}
		} else {
			// Outside special mode, the resolved localUrl is loaded directly, with a file scheme
			// prefix for local paths.
			if (localUrl.contains("http") || localUrl.contains("cache@")) {
				webView.loadUrl(localUrl);
			} else {
				webView.loadUrl(this.fileScheme + "//" + localUrl);
			}

		}

		this.getPage().loadData = null;
	}

	/**
	 * load html page
	 * 
	 * @param targetUrl
	 */
	public void loadTarget(String targetUrl) {
		// A null or empty target loads nothing, so initWebView with no configured URL leaves the
		// WebView blank.
		if (targetUrl == null || targetUrl.length() <= 0) {
			return;
		}

		// The branch follows isLocalPage, which was computed from localUrl rather than from
		// targetUrl.
		if (isLocalPage) {
			if (this.isSpecialMode()) {
				// 读取离线文件内容到目标
				StringBuffer buffer = new StringBuffer();
				FileUtils.readInto(resolveLink(targetUrl), buffer);
				String source = buffer.toString();

				String mLoadHtmlData = rewriteResourceUrls(source, true);
				if (baseUrl != null && baseUrl.length() > 0) {
					webView.loadDataWithBaseURL(baseUrl, mLoadHtmlData, "text/html", "utf-8", null);
				} else {
					webView.loadDataWithBaseURL("file:", mLoadHtmlData, "text/html", "utf-8", null);
				}
			} else {
				// The raw targetUrl is prefixed here, while the special mode branch reads the file
				// at resolveLink(targetUrl).
				webView.loadUrl(this.fileScheme + "//" + targetUrl);
			}
		} else {
			if (this.isSpecialMode()) {
				loadAjaxPage(targetUrl);
			} else {
				// remote url
				webView.loadUrl(targetUrl);
			}

		}
	}

	/**
	 * load html content with the current base url
	 * 
	 * @param targetUrl
	 */
	public void loadHtml(String targetUrl) {
		// Works like loadDataWithBase but keeps the current baseUrl unless a base tag in the
		// content replaces it.
		String realUrl = targetUrl;
		if (this.isSpecialMode()) {
			realUrl = rewriteResourceUrls(targetUrl, true);
		}

		if (baseUrl != null && baseUrl.length() > 0) {
			webView.loadDataWithBaseURL(toFileUrl(baseUrl), realUrl, "text/html", "utf-8", null);
		} else {
			webView.loadDataWithBaseURL("file:", realUrl, "text/html", "utf-8", null);
		}

		webView.invalidate();

		this.getPage().loadData = null;

	}

	/**
	 * set a cookie for the url and load it
	 * 
	 * @param targetUrl
	 * @param cookie
	 */
	public void loadUrlWithCookie(String targetUrl, String cookie) {
		// The flag is set even when no WebView exists yet. All cookies are removed before this one
		// cookie is set for the URL, and the sync runs after the load is issued.
		cookiesPending = true;
		if (webView != null) {
			this.cookieValue = cookie;
			CookieSyncManager.createInstance(webView.getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeAllCookie();
			cookieManager.setCookie(targetUrl, this.cookieValue);
			webView.loadUrl(targetUrl);
			CookieSyncManager.getInstance().sync();
			this.getPage().loadData = null;
		}
	}

	/**
	 * set when a cookie has been given to the view
	 */
	private boolean cookiesPending = false;

	public void restoreCookies() {

		// Acts only in special mode with both a session id and a server URL; the host is the
		// server URL with one path segment removed.
		String sessionId = AppConfig.getInstance().historyIndex;
		String serverUrl = AppConfig.getInstance().getBaseUrl();

		if (this.isSpecialMode()) {
			if (sessionId != null && sessionId.length() > 0 && serverUrl != null
					&& serverUrl.length() > 0) {
				String host = serverUrl.replace("/process/c", "");
				this.setCookieAndLoad(host, sessionId);
			}
		}

	}

	/**
	 * load target with a cookie setup
	 * 
	 * @param hostName
	 * @param cookieValue
	 */
	public void setCookieAndLoad(String hostName, final String cookieValue) {
		// Cookies are cleared at once. CookieSyncTask is posted on the WebView 100 ms later with
		// the cookie manager and host.
		cookiesPending = true;
		if (webView != null) {
			this.cookieValue = cookieValue;
			CookieSyncManager.createInstance(webView.getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeAllCookie();

			final String targetUrl = hostName;

			webView.postDelayed(new CookieSyncTask(this, cookieManager, targetUrl), 100);
		}
	}

	/**
	 * draw again to screen
	 */
	public void drawWebView() {
		// Nothing is drawn while the page is busy or has no canvas.
		if (this.getPage().busy) {
			return;
		}

		if (this.getPage().getCanvas(null) == null) {
			return;
		}

		Canvas bitmapCanvas = this.getPage().getCanvas(null);
		webView.draw(bitmapCanvas);

	}

	/**
	 * call js function ,print web view .. etc.
	 * 
	 * @param js
	 *            script to run in the page
	 */
	public void evaluateJs(String js) {

		// A javascript: URL makes loadUrl run the script in the current page.
		String jsValue = "javascript:" + js;

		webView.loadUrl(jsValue);
	}

	/*
	 * notify current web page through native bridge
	 */
	public void notifyBridge(String notifyParameters) {
		// Line breaks are stripped and single quotes escaped, so the payload fits one javascript:
		// URL line; for example {"a":"it's"} becomes {"a":"it\'s"}. The parameters are inserted as
		// script source, not as a string.
		String tmp = notifyParameters.replace("\n", "");
		tmp = tmp.replace("\r", "");
		notifyParameters = tmp.replace("\'", "\\'");
		Log.i("webviewtest", "HtmlView----jsFunction_bridgeNotify notifyParameters:"
				+ notifyParameters);
		String jsValue = "javascript: Bridge.bridgeNotify(" + notifyParameters + ");";
		Log.i("webviewtest", " HtmlView----jsFunction_bridgeNotify call js: " + jsValue);
		webView.loadUrl(jsValue);
	}

	/**
	 * scroll element's active change callback
	 * 
	 * @param active
	 *            view is active currently ?
	 */
	@Override
	public boolean setActive(boolean active) {
		// Becoming active reloads the page only when a screen view and a WebView exist. The result
		// is true in every case.
		if (active) {
			if (this.getPage().screenView != null) {
				if (webView != null) {
					webView.reload();
				}

			}
		}
		return true;
	}

	@Override
	public void setRepaintEnabled(boolean enabled) {
		this.repaintEnabled = enabled;
		// Disabling repaint runs onReset, which marks the view for showing again and disables the
		// screen view.
		if (enabled == false) {
			onReset();
		}
	}

	@Override
	public boolean onInputEvent(InputEvent event) {
		// Every input event is reported as consumed, with no other handling.
		return true;
	}

	/**
	 * relative path resolve
	 * 
	 * @param root
	 * @param src
	 * @return
	 */
	public String resolvePath(String root, String src) {
		// Drops one trailing segment of root for each "../" counted anywhere in src. For example,
		// root "/data/www/app/" and src "../img/a.png" give count 1, src "img/a.png" and root
		// "/data/www", so the result is "/data/www/img/a.png".
		String ret = "";

		if (root != null && root.endsWith("/")) {
			root = root.substring(0, root.length() - 1);
		}

		if (src != null && src.startsWith("/")) {
			src = src.substring(1, src.length());
		}

		ret = root;
		Pattern pattern = Pattern.compile("(\\.){2}/");
		Matcher matcher = pattern.matcher(src);
		int count = 0;

		while (matcher.find()) {
			matcher.group();
			count++;
		}

		src = src
				.replaceAll("(\\.){2}/", "") // ../ removed
				.replaceAll("(\\.){1}/", ""); // ./ removed

		for (int i = 0; i < count; i++) {
			// Once no slash is left, further "../" counts leave ret unchanged.
			int pos = ret.lastIndexOf('/');
			if (pos >= 0) {
				ret = ret.substring(0, pos);
			}
		}

		// tail any thing that not resolved
		ret = ret + "/" + src;

		return ret;
	}

	/**
	 * read the element attributes
	 */
	public void loadConfig() {
		// This runs from the constructor. htmlContent set here can later be replaced by
		// loadHtmlContent from the first source node.
		HtmlAttributes attributes = this.getStyle();
		this.name = attributes.getString(228, "");
		isOffline = attributes.getString(726, "").equalsIgnoreCase("true");
		this.zoomControls = attributes.getBoolean(798, true);
		elementId = attributes.getString(200, "");
		pageUrl = attributes.getString(288, "");
		localUrl = resolveLink(pageUrl);
		handleUrlLoading = attributes.getBoolean(223, false);
		// This uses the same local-page rule as loadPage.
		if (localUrl.contains("http") || localUrl.contains("cache@")) {
			isLocalPage = false;
		} else {
			isLocalPage = true;
		}
		openInWebView = attributes.getBoolean(557, false);
		htmlContent = attributes.getString(201, "");
	}

	@Override
	public String getElementName() {
		return name;
	}

}
