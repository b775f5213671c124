package com.welmerex.gaea.client.html.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.engine.PageState;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.ViewUtils;

import org.json.JSONObject;

import java.util.Hashtable;

/**
 * The webview element (tag 147): a web page (attribute url, a file of the app or a remote
 * address) shown in a native WebView that the screen places over the element's box. The page
 * tells the web page "onstart"/"onstop" (HtmlPage) and "ondestroy" (onPageDestroy) as DOM events;
 * the web page reaches the page through the objects nativePage (executeScript: run script in the
 * page), adapterCache (the page's storage) and NativeBridge (callRetStr: call a page function and
 * wait for what it returns).
 */
public class ExmobiWebView extends HtmlElement {

	public WebView webView;
	// the address the web view loads: a local file path (then isLocalFile) or a URL
	private String url = "";
	public boolean isLocalFile;
	// when InnerWebView last told the web page of a visibility change; -1 before the first
	public long lastVisibilityTime = -1;
	// NativeBridge calls waiting for the page's answer, by call id (ReturnValueBridge)
	public Hashtable pendingCalls = new Hashtable();
	// the web view is hidden and has to be placed again at the next draw
	private boolean needsRedraw;

	public ExmobiWebView(HtmlNode node) {
		super(node);
		loadAttributes();
		// Attribute 288 is the address; attachTo resolves it against the page.
		url = getStyle().getString(288, "");
	}

	@Override
	public int getTargetType() {
		return 147;
	}

	@Override
	public void attachTo(HtmlElement parent, Context ctx) {
		super.attachTo(parent, ctx);
		HtmlPage page = getPage();
		if (url.length() > 0) {
			// Resolved against the page's address, base href and local resources; an empty address
			// stays empty.
			url = ViewUtils.resolvePath(page.pageUrl, url, page.baseHref, page.localResource);
		}
		// Worked out after resolving, so it describes the address actually loaded.
		isLocalFile = isLocalUrl(url);
		// a sliding page holding a native view does not animate
		for (HtmlElement p = getParent(); p != null; p = p.getParent()) {
			if (p instanceof SlidePageView) {
				((SlidePageView) p).noAnimation = true;
			}
		}
		((CoreWindow) CoreManager.getInstance().getWindow(0)).attachView(this);
		initWebView(ctx);
	}

	private void initWebView(Context ctx) {
		webView = new InnerWebView(this, ctx);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setDefaultTextEncodingName("utf-8");
		// These names are what the web page's script uses; renaming one breaks the pages that call
		// it.
		webView.addJavascriptInterface(new ScriptExecutor(this), "nativePage");
		webView.addJavascriptInterface(new WebStorageBridge(this), "adapterCache");
		webView.addJavascriptInterface(new ReturnValueBridge(this), "NativeBridge");
		webView.setWebViewClient(new MyWebClient());
		webView.setWebChromeClient(new AlertChromeClient(this, ctx));
		if (url.length() > 0) {
			// Posted, so the load runs on the web view's thread after its setup is done; an empty
			// address loads nothing.
			webView.post(new UrlLoader(this, url));
		}
	}

	/** Width: the screen's, less the margins of the body; height: what the page leaves free. */
	@Override
	public int getIntrinsicSize(int axis, Context ctx) {
		HtmlElement p = getParent();
		if (p instanceof SlidePageView) {
			// A sliding page is skipped: the body around it gives the margins.
			p = p.getParent();
		}
		PullRefreshView body = p instanceof PullRefreshView ? (PullRefreshView) p : null;
		if (axis == 0) {
			int width = ViewUtils.getScreenWidth();
			// Example: a screen 720 wide with body margins of 10 and 10 gives 700.
			return body == null ? width : width - body.margins.left - body.margins.right;
		}
		if (axis == 1) {
			int height = getAvailableHeight(false);
			return body == null ? height : height - body.margins.top - body.margins.bottom;
		}
		// Any other axis has no intrinsic size.
		return 0;
	}

	/**
	 * The element's box is where the web view goes: the first draw (and the first after it was
	 * hidden) has the screen place it, later draws move it when the box moved.
	 */
	@Override
	public void onDraw(Canvas2 canvas, Rect2 clip, Context ctx, PaintContext paintContext) {
		// Kept first, so show() places the web view at this draw's box.
		measuredBounds.set(clip);
		HtmlPage page = getPage();
		if (page != null) {
			// the page sends its onstart/onstop to the web view drawn last
			page.exmobiWebView = this;
		}
		if (webView == null) {
			return;
		}
		// The first draw, or the first after it was hidden, only places the view; moves are
		// checked from the next draw on.
		if (!loaded || needsRedraw) {
			show();
			loaded = true;
			return;
		}
		if (webView.getLayoutParams() instanceof AbsoluteLayout.LayoutParams) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) webView.getLayoutParams();
			// Moved only when the box differs from where the view stands; the move is posted to
			// the view's thread.
			if (lp.x != clip.x || lp.y != clip.y || lp.width != clip.width || lp.height != clip.height) {
				webView.post(new RectLayoutUpdater(this, new Rect2(clip)));
			}
		}
	}

	// has the screen of the page put the web view over the element's box
	private void show() {
		// Cleared first: from here on later draws only move the view.
		needsRedraw = false;
		if (webView.getVisibility() != View.VISIBLE) {
			webView.setVisibility(View.VISIBLE);
		}
		WebViewInfo info = new WebViewInfo();
		info.webView = webView;
		info.fullUrl = url;
		info.isLocalFile = isLocalFile;
		info.viewId = webView.getId();
		PageState state = new PageState();
		state.bounds.set(measuredBounds);
		state.webInfo = info;
		// The screen places the web view at the state's bounds over the page.
		AppContext.getInstance().addPage(this, state, getPage());
	}

	/** The page moves away (transition, another page on top): the web view hides until drawn again. */
	@Override
	public void onReset() {
		needsRedraw = true;
		if (webView != null) {
			// Gone, not just invisible, so it takes no room until show() places it again.
			webView.setVisibility(View.GONE);
		}
	}

	/** The element scrolled out of its container's view: the web view hides until drawn again. */
	public void releaseView() {
		onReset();
	}

	/** The page was touched outside the web view: it gives up the focus and its keyboard. */
	public void onOutsideTouch() {
		ViewUtils.releaseFocus(webView);
	}

	/** The page is destroyed: the web page gets an "ondestroy" DOM event. */
	public void onPageDestroy() {
		if (webView != null) {
			// A "javascript:" address runs the script in the web page.
			webView.loadUrl("javascript:" + domEvent("ondestroy"));
		}
	}

	/** Script that fires the DOM event name on the web page's document. */
	private static String domEvent(String name) {
		// The event does not bubble and can be cancelled.
		return "var e = document.createEvent('HTMLEvents');e.initEvent('" + name
				+ "', false, true);document.dispatchEvent(e);";
	}

	/**
	 * Runs a NativeBridge call on the main thread (CallRunnable): the page's function method with
	 * the seven arguments; what it returns, as text ("" for nothing), answers the waiting call.
	 */
	void callJsOnUiThread(long callId, String method, String arg0, String arg1, String arg2,
			String arg3, String arg4, String arg5, String arg6) {
		JScript js = getPage() == null ? null : getPage().getJScript();
		Object value = null;
		// only a function name ("f", "app.f") is called: the web page's text is never run as code
		if (js != null && method != null && method.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
			// Each argument is quoted as a JSON string, so its text stays data and a null argument
			// passes as "".
			value = js.js_context_.callFunction(callExpression(method,
					new String[] { arg0, arg1, arg2, arg3, arg4, arg5, arg6 }));
		}
		// The waiting call is always answered, with "" when the method was refused or returned
		// nothing.
		onBridgeReturn(callId, value == null ? "" : org.mozilla.javascript.Context.toString(value));
	}

	/** Script that calls function method with args as strings ("" for null): method("a","b"). */
	private static String callExpression(String method, String[] args) {
		StringBuilder call = new StringBuilder(method).append('(');
		for (int i = 0; i < args.length; i++) {
			call.append(i > 0 ? "," : "").append(JSONObject.quote(args[i]));
		}
		return call.append(')').toString();
	}

	/** Hands ret to the NativeBridge call callId and wakes it; a call that gave up is gone. */
	void onBridgeReturn(long callId, String ret) {
		// Keys are Long call ids; a missing holder means the call no longer waits.
		ReturnValueHolder holder = (ReturnValueHolder) pendingCalls.get(Long.valueOf(callId));
		if (holder == null) {
			return;
		}
		// notify must run under the holder's lock, or it throws IllegalMonitorStateException.
		synchronized (holder) {
			holder.retValue = ret;
			holder.notify();
		}
	}

	@Override
	public void release() {
		((CoreWindow) CoreManager.getInstance().getWindow(0)).detachView(this);
		HtmlPage page = getPage();
		// Cleared only when it still points here; a web view drawn later keeps its place.
		if (page != null && page.exmobiWebView == this) {
			page.exmobiWebView = null;
		}
		// the web view goes on the main thread, which owns it
		ViewUtils.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				// Null when an earlier release already destroyed it.
				if (webView == null) {
					return;
				}
				ViewParent parent = webView.getParent();
				// Taken off its parent before destroy, so the layout holds no destroyed view.
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(webView);
				}
				webView.destroy();
				webView = null;
			}
		});
	}

	/**
	 * The web view's client: once a web page is loaded the page is drawn again, so the web view is
	 * placed; a page that fails to load says why in a dialog.
	 */
	class MyWebClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String address) {
			super.onPageFinished(view, address);
			// The redraw is posted so onDraw runs again and places the web view.
			view.post(new ViewRedrawRunnable(ExmobiWebView.this));
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Context ctx = view.getContext();
			// The dialog is made in the web view's context.
			AlertDialog dialog = new AlertDialog.Builder(ctx).create();
			dialog.setTitle(ResourceUtil.getString("exmobi_res_msg_tip", ctx));
			dialog.setMessage(description);
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, ResourceUtil.getString("exmobi_ok", ctx),
					new DismissClickListener(this, dialog));
			dialog.show();
		}
	}
}
