/*
 * Keeps one app's stack of HTML pages and drives how they are opened, closed, drawn and given
 * input. pushPage and pushPageRequest parse markup into a page, bind it to a screen view or the
 * page host, and place it in pages by open mode. They then post a task, and the page is finished
 * through closePage and playEnterTransition. Closing runs through removeRequestedPage,
 * closePageAnimated and removePage, which tear the page down and then repaint and show the page
 * beneath it. currentIndex marks the active page, or -1 when the stack is empty, and handlers such
 * as onTouchStart and onScrollEvent pass input to the page at that index. release frees the pages,
 * cached bitmaps, the app database and the timer.
 */
package com.welmerex.gaea.client.core.callback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.baidu.mapapi.map.MapView;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.app.AppStyle;
import com.welmerex.gaea.client.common.DialogType;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.app.WindowConfig;
import com.welmerex.gaea.client.app.data.AppDatabase;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.AlertMessage;
import com.welmerex.gaea.client.core.event.BackKeyEvent;
import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.DragCheckEvent;
import com.welmerex.gaea.client.core.event.EnterAnim;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.core.event.ExitAnim;
import com.welmerex.gaea.client.core.message.HtmlMessage;
import com.welmerex.gaea.client.core.event.KeyEvent2;
import com.welmerex.gaea.client.core.event.MediaEvent;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.core.event.PageContextEvent;
import com.welmerex.gaea.client.core.event.PageEvent;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.PaintRequest;
import com.welmerex.gaea.client.core.event.ParentPageEvent;
import com.welmerex.gaea.client.core.event.PopPageMessage;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.core.event.RequestParams;
import com.welmerex.gaea.client.core.event.ScrollEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.store.ConfigStore;
import com.welmerex.gaea.client.html.DialogPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.js.JSAudioPlayerHolder;
import com.welmerex.gaea.client.html.js.JSAudioPlayerValue;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.html.view.BaiduMapElement;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.view.ViewHolder;
import com.welmerex.gaea.client.view.LoadingView;
import com.welmerex.gaea.client.view.ViewStyles;
import com.welmerex.gaea.client.view.canvas.AnimParams;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

public class PageStack {
    /**
     * Set only by the constructor. Home mode forces the app id, marks the stack as a system app
     * and selects the HTML5 style.
     */
    private boolean homeMode;
    public boolean active = false;
    /**
     * Guards showUpdateDialog so that its dialog appears only once; release sets it back to true.
     */
    public boolean visible;
    public boolean updateEnabled = false;
    /**
     * Index in pages of the active page, or -1 while the stack is empty. The event handlers index
     * pages with it after checking only that it is not negative, so it must stay below
     * pages.size().
     */
    public int currentIndex;
    /**
     * Set by switchPage to the slot of the page being left, which is one lower when a DialogPage
     * sat on top, or -1 when there was none. It decides whether a replaced page is stopped.
     */
    public int previousIndex;
    public String title;
    public String themeId;
    public String appId;
    public boolean sysApp;
    public String appTitle;
    public String appVersion;
    public int appStyle;
    public HashMap extras;
    public AppDatabase appInfo;
    public HashMap tags;
    public LoadingView loadingView;
    public Timer timer;
    /**
     * Holds bitmaps under any key; release recycles each one and then drops the map.
     */
    public HashMap bitmapCache = new HashMap<>();
    public WindowConfig windowConfig;
    public ArrayList pages;
    public PageView pageView = null;
    /**
     * Created lazily by obtainCacheBitmap and recycled by release. cacheCanvas draws into it, and
     * getCanvas returns that canvas.
     */
    public Bitmap cacheBitmap = null;
    public Canvas cacheCanvas = null;
    /**
     * Cleared before each page activity is started from playEnterTransition.
     */
    public static Activity currentActivity = null;
    /**
     * The page being displaced by switchPage or by the alert path of pushPage; the posted hide and
     * recycle tasks receive this stack.
     */
    HtmlPage switchingPage = null;
    /**
     * Set by dispatchMessage when the current page handles a request. It stops the next touch
     * start outside a popup from closing that popup, and both touch handlers clear it.
     */
    boolean skipAnimation = false;

    public PageStack(String src, boolean homeMode) {
        this.pageView = null;
        this.homeMode = homeMode;
        this.active = true;
        this.visible = true;
        this.currentIndex = -1;
        this.previousIndex = -1;
        this.title = "";
        this.themeId = "";
        this.pages = new ArrayList<>(0);
        // appId must be set before loadConfig, which reads the app's config.xml by this id.
        this.appId = src;
        if (homeMode) {
            this.appId = "home_exmobi@welmerex";
        }
        this.sysApp = false;
        this.appTitle = "";
        this.appVersion = "";
        // loadConfig may overwrite sysApp, appStyle, the titles and the theme from the app's
        // config. The home and download overrides below come after it, so they always win.
        loadConfig(AppContext.getAppContext());

        if (homeMode) {
            this.sysApp = true;
            this.appStyle = AppStyle.HTML5_STYLE;
        }

        if (this.appId.equalsIgnoreCase("download_exmobi@welmerex")) {
            this.appStyle = AppStyle.HTML5_STYLE;
            this.sysApp = true;
        }
        this.extras = new HashMap<>();
        this.tags = new HashMap<>();
        this.loadingView = new LoadingView();
        // The home stack gets no database. Other apps take their database from ConfigStore,
        // opening it there first when none is returned, and then open its file, named after the
        // app id plus .db3.
        if (this.appId != null && this.appId.length() > 0 && !this.appId.equalsIgnoreCase("home_exmobi@welmerex")) {
            ConfigStore confStore = ConfigStore.getInstance(AppContext.getAppContext());
            this.appInfo = confStore.getDatabase(this.appId);
            if (this.appInfo == null) {
                confStore.openDatabase(this.appId);
                this.appInfo = confStore.getDatabase(this.appId);
            }
            if (this.appInfo != null) {
                this.appInfo.open(this.appId + ".db3", true, "", "", this.appId);
            }
        }
        // Runs last because it picks the window config from the final sysApp and applies the
        // themeId found by loadConfig.
        initScreen();
    }

    /**
     * Hands the page to the page host in the way the top activity supports. The main activity
     * shows plain pages, and the two map activities show the page over their map with a null map
     * view. With any other top activity, or when the page has an activity class while the main
     * activity is on top, nothing is attached.
     */
    private void attachPage(Context ctx, HtmlPage page) {
        Activity act = AppContext.getTopActivity();
        if ((act instanceof GaeaAndroid) && (page.activityClass == null)) {
            AppContext.getPageHost().showPage(ctx, page);
        } else if (act instanceof GMapActivity) {
            AppContext.getPageHost().showPageOnBaiduMap(ctx, page, (MapView) null);
        } else if (act instanceof GaodeMapActivity) {
            AppContext.getPageHost().showPageOnGaodeMap(ctx, page, (com.amap.api.maps2d.MapView) null);
        }
    }

    public void onIndexChanged(int oldIndex) {
    }

    /**
     * Places a new page into pages according to event.openMode. Mode 0 replaces the current slot,
     * mode 1 advances currentIndex and inserts after it, mode 2 replaces the slot before the
     * current one, and mode 3 appends. With isAlert set, only mode 0 does anything: it drops the
     * current page and steps currentIndex back by one, never going below 0, or to -1 when the stack
     * is left empty.
     */
    private void switchPage(HtmlMessage event, Context ctx, HtmlPage page, boolean isAlert) {
        HtmlPage prevPage;

        this.switchingPage = null;
        if (isAlert) {
            // Only mode 0 with a current page drops a page; other modes leave the stack untouched
            // when an alert is shown.
            if (event.openMode == 0 && currentIndex >= 0) {
                this.switchingPage = (HtmlPage) this.pages.get(this.currentIndex);
                if (this.switchingPage != null) {
                }
                // Hiding is posted to the UI handler, so it can run after the page has left the
                // list; the page itself is stopped right away.
                ViewUtils.uiHandler.post(new HideSwitchingPageTask(this));
                if (this.switchingPage != null) {
                    this.switchingPage.stop();
                }
                pages.remove(currentIndex);
                // Example: three pages at index 2 leave index 1. One page at index 0 leaves an
                // empty list and -1. Three pages at index 0 leave two pages and index 0.
                currentIndex = currentIndex < 1 ? (pages.isEmpty() ? -1 : 0) : currentIndex - 1;
            }
        } else {
            previousIndex = -1;

            // Reached only from pushPage when currentIndex is at least 0, so this read is in
            // range.
            prevPage = (HtmlPage) this.pages.get(this.currentIndex);

            boolean isAlert2 = false;
            if ((prevPage != null)) {
                previousIndex = currentIndex;

                // A dialog on top is not the page being left; the page beneath it is. isAlert2
                // later moves the target slot down by one to match.
                if ((prevPage instanceof DialogPage) && (currentIndex > 0)) {
                    previousIndex--;
                    prevPage = (HtmlPage) this.pages.get(previousIndex);
                    isAlert2 = true;
                }
                // Replacing in place deactivates the old page at once. Other modes only hide it
                // through a posted task, so it stays in the list.
                if (event.openMode == 0) {
                    prevPage.setActive(false, true);
                } else {
                    ViewUtils.getHandler().post(new SetPageHiddenTask(this, prevPage));
                }
            }
            int newIndex = currentIndex;
            switch (event.openMode) {
                case 0:
                    newIndex = currentIndex;
                    break;
                case 1:
                    newIndex = currentIndex + 1;
                    // Only mode 1 moves currentIndex here. Modes 2 and 3 place the page without
                    // changing it, and mode 0 keeps the same slot.
                    currentIndex++;
                    break;
                case 2:
                    newIndex = currentIndex < 1 ? 0 : currentIndex - 1;
                    break;
                case 3:
                    newIndex = pages.size();
                    break;
                default:
                    break;
            }
            // Example: pages [A, Dialog] at index 1 with mode 0 give previousIndex 0 and dstIndex
            // 0, so A is replaced instead of the dialog.
            int dstIndex = newIndex;
            if ((isAlert2) && (dstIndex > 0)) {
                dstIndex--;
            }
            int idx = pages.size() - 1;
            HtmlPage lastPage = null;
            if (idx >= 0) {
                lastPage = (HtmlPage) this.pages.get(idx);
            }
            // Appending keeps an onTop page last, and the new page goes just before it. Example:
            // [A, T] with T onTop becomes [A, P, T].
            if (newIndex >= this.pages.size()) {
                if ((page.onTop) || (lastPage == null) || (!lastPage.onTop)) {
                    this.pages.add(page);
                } else {
                    page.onTop = false;
                    this.pages.add(idx, page);
                }
            } else {
                if ((newIndex >= 0) && (newIndex < this.pages.size())) {
                    this.switchingPage = ((HtmlPage) this.pages.get(dstIndex));
                    if (this.switchingPage != null) {
                    }
                    // When the replaced slot is not the page being left, that page is stopped now
                    // and hidden later on the UI thread. The page being left was already handled
                    // above.
                    if (this.previousIndex != dstIndex) {
                        ViewUtils.uiHandler.post(new HideSwitchingPageLaterTask(this));
                        this.switchingPage.stop();
                    }
                }
                // Example: [A, B, C] at index 1 with mode 1 moves currentIndex to 2 and overwrites
                // C, while [A, B] at index 1 with mode 1 appends instead.
                this.pages.set(dstIndex, page);
            }
        }
    }

    /**
     * Shades the whole canvas gray at the page's mask opacity. dispatchEvent calls it after
     * drawing a non-popup page whose mask is visible.
     */
    private void drawPageMask(PaintRequest appCanvas, HtmlPage page, Context ctx, int index) {
        if (!page.showMask) {
            return;
        }
        int pageAlpha;
        int i;
        pageAlpha = 64;
        i = this.pages.size() - 1;
        while (i >= 0) {
            HtmlPage tpage = (HtmlPage) this.pages.get(i);
            if (!tpage.isPopup) {
                break;
            }
            i--;
        }

        // maskAlpha is a fraction scaled to 0..255. For 0.5 the colour is argb(127, 64, 64, 64),
        // because the cast truncates 127.5.
        int color2 = Color.argb((int) (255.0 * page.maskAlpha), pageAlpha, pageAlpha, pageAlpha);
        appCanvas.graphics.getCanvas().drawColor(color2);
    }

    /**
     * Reads the style attribute as key:value pairs separated by semicolons, and lets openanimation
     * and closeanimation entries override the page's animations. Keys compare case-insensitively
     * and both sides are trimmed. A pair with no colon or more than one, such as a:b:c, is
     * skipped. A result of -1 from the parser leaves the page's current value unchanged.
     */
    private void applyAnimations(HtmlNode dom, HtmlPage page) {
        int enterAnim = -1;
        int exitAnim = -1;
        String styles = dom.getAttributes().getString(238, "");

        String[] pairs = styles.split(";");
        for (int i = 0; i < pairs.length; i++) {
            String[] kv = pairs[i].split(":");
            if (kv.length == 2) {
                String key = kv[0];
                String value = kv[1];

                key = key.trim();
                value = value.trim();

                if (key.equalsIgnoreCase("openanimation")) {
                    enterAnim = ViewUtils.parseOpenAnimation(value);
                } else if (key.equalsIgnoreCase("closeanimation")) {
                    exitAnim = ViewUtils.parseCloseAnimation(value);
                }
            }
        }
        if (enterAnim != -1) {
            page.openAnimation = enterAnim;
        }
        if (exitAnim != -1) {
            page.closeAnimation = exitAnim;
        }
    }

    /**
     * Tears down a closing page and brings back the page beneath it. With isDirectClose the page
     * is removed from pages here; otherwise it stays in the list and the caller removes it.
     * prevIndex is the closing page's index and selects the page to resume.
     */
    final void removePage(HtmlPage page, int pagesCount, boolean isHtmlPage, boolean isDirectClose,
                    int prevIndex) {
        boolean isSkipAnim = isHtmlPage;
        HtmlPage prevPage;
        if (isDirectClose) {
            // Dialog pages are only taken out of the list here; they are not deactivated, stopped
            // or released.
            if (!(page instanceof DialogPage)) {
                page.setActive(false, false);
                page.stop();
                page.release();
            }
            this.pages.remove(page);
        } else if (page != null) {
            // On this path isSkipAnim comes from whether the page is full, not from the caller's
            // flag.
            isSkipAnim = ViewUtils.isFullPage(page);
            page.setActive(false, false);
            page.stop();
            page.release();
        }

        // Picks the page to resume. Example with [A, B, C] closing C at prevIndex 2: a direct
        // close leaves [A, B], and size 2 is not above 2, so the last page, B, is chosen.
        // Otherwise the list is still [A, B, C] and prevIndex - 1 also gives B. At prevIndex 0 no
        // page is resumed.
        if ((this.pages.size() > prevIndex) && (prevIndex > 0)) {
            prevPage = (HtmlPage) this.pages.get(prevIndex - 1);
            if ((prevPage != null) && (isSkipAnim)) {
                // State 2 is set only after closing a full page, which had covered this one.
                prevPage.setState(2, false);
            }
            if (prevPage != null) {
                prevPage.resume();
                prevPage.refresh();
            }
        } else if ((this.pages.size() <= prevIndex) && (this.pages.size() >= 1)) {
            prevPage = (HtmlPage) this.pages.get(this.pages.size() - 1);
            if ((prevPage != null) && (isSkipAnim)) {
                prevPage.setState(2, false);
            }
            if (prevPage != null) {
                prevPage.resume();
                prevPage.refresh();
            }
        } else {
            prevPage = null;
        }
        if (prevPage != null) {
            AnimParams exeEntity = new AnimParams();
            exeEntity.offsetX = 0;
            exeEntity.offsetY = 0;
            // Undoes showPrevPage: the mask drawn over this page while the closed page sat above
            // it is hidden, and its opacity is restored.
            prevPage.maskVisible = false;
            prevPage.maskAlpha = prevPage.savedMaskAlpha;
            MenuEvent paintEvent = new MenuEvent();
            paintEvent.animParams = exeEntity;
            paintEvent.page = prevPage;
            paintEvent.clip = null;
            prevPage.screenView.getCanvas().repaint(paintEvent);
        }
        // Also repaints the page under the one now in front: the second from the top, or the third
        // when the second is prevPage itself.
        if (this.pages.size() - 2 >= 0) {
            HtmlPage pageTmp = (HtmlPage) this.pages.get(this.pages.size() - 2);
            if ((pageTmp != null) && (prevPage == pageTmp) && (this.pages.size() - 3 >= 0)) {
                pageTmp = (HtmlPage) this.pages.get(this.pages.size() - 3);
            }
            if (pageTmp != null) {
                MenuEvent event = new MenuEvent();
                event.page = pageTmp;
                pageTmp.screenView.getCanvas().repaint(event);
            }
        }
        AppContext.getPageHost().detachPage(page);
        // Activity-backed pages are detached but not released from the host; leaveScreen then
        // closes their activity.
        if (page.activityClass == null) {
            AppContext.getPageHost().releasePage(page);
        }
        leaveScreen(page, prevPage);
        if (prevPage != null) {
            // Runs after leaveScreen, so prevPage is shown on the view the host has just taken
            // back.
            AppContext.getPageHost().showPageOnThisScreen(prevPage);
        }
    }

    /**
     * The closed page (the page of a closed app, if it had one) had a screen of its own and the
     * page now in front (prevPage) is drawn on another: the closed page's screen goes, and the
     * view manager's main view goes back to prevPage's view.
     */
    static void leaveScreen(HtmlPage page, HtmlPage prevPage) {
        if ((page != null) && (page.activityClass != null) && (prevPage != null) && (prevPage.screenView.getContext() != page.screenView.getContext())) {
            AppContext.exitActivity((Activity) page.screenView.getContext());
            AppContext.getPageHost().addView(prevPage.screenView);
        }
    }

    /**
     * True only when an enter animation can run on the page's own canvas. Enter animations must be
     * enabled with a default set, and the page's open animation must not be 11. The page must not
     * be the welcome page and must have no map, no activity class and no owner page. It must also
     * support animation and have a screen view. pushPage and pushPageRequest use this to mark the
     * page animating, and closePage uses it to pick the animated path.
     */
    private boolean needsTransition(HtmlPage page) {
        return (AppConfig.getInstance().enterAnimEnabled) && (page.openAnimation != 11)
                && (((page.appId == null) || (!page.appId.equalsIgnoreCase("openwelcompage@welmerex"))))
                && (AppConfig.getInstance().defaultEnterAnim != null)
                && (!(page.hasMap))
                && (page.activityClass == null)
                && (page.ownerPage == null)
                && (page.supportsAnimation())
                && (page.screenView != null);
    }

    /**
     * Puts a mask over the page below the current one before a new page appears. It copies the new
     * page's mask opacity and saves the old one for removePage to restore. For a page that is not
     * full, it repaints only if the page below is full; for a full popup it always repaints. A
     * full non-popup page leaves the page below untouched, as does index 0.
     */
    private void showPrevPage(HtmlPage page) {
        if (!ViewUtils.isFullPage(page)) {
            if (this.currentIndex >= 1) {
                HtmlPage showPage;
                AnimParams af = new AnimParams();
                af.offsetX = 0;
                af.offsetY = 0;
                showPage = (HtmlPage) this.pages.get(this.currentIndex - 1);
                showPage.maskVisible = true;
                showPage.savedMaskAlpha = showPage.maskAlpha;
                showPage.maskAlpha = page.maskAlpha;
                MenuEvent paintEvent = new MenuEvent();
                paintEvent.animParams = af;
                paintEvent.page = showPage;
                paintEvent.clip = null;
                if (ViewUtils.isFullPage(showPage)) {
                    showPage.screenView.getCanvas().repaint(paintEvent);
                }
            }
        } else if ((page.isPopup) && (this.currentIndex >= 1)) {
            HtmlPage showPage;
            AnimParams af = new AnimParams();
            af.offsetX = 0;
            af.offsetY = 0;
            showPage = (HtmlPage) this.pages.get(this.currentIndex - 1);
            showPage.maskVisible = true;
            showPage.savedMaskAlpha = showPage.maskAlpha;
            showPage.maskAlpha = page.maskAlpha;
            MenuEvent paintEvent = new MenuEvent();
            paintEvent.animParams = af;
            paintEvent.page = showPage;
            paintEvent.clip = null;
            showPage.screenView.getCanvas().repaint(paintEvent);
        }
    }

    /**
     * System apps and other apps use different window configs. The theme is applied with the
     * current theme mode from the settings.
     */
    private void initScreen() {
        if (sysApp) {
            windowConfig = ViewStyles.getInstance().getSystemWindowConfig();
        } else {
            windowConfig = ViewStyles.getInstance().getAppWindowConfig();
        }
        ViewStyles.getInstance().applyTheme(appId, themeId, windowConfig, AppConfig.getSettings().getThemeMode());
    }

    /**
     * Parses event.content and opens the result as a page group, an alert dialog, a popup or an
     * ordinary page. Returns -1 when parsing or loading fails, -1000 when an alert fails to load,
     * 1 when a group's main page is fetched remotely instead, and 0 otherwise. The finishing step,
     * including any enter animation, is posted to the handler instead of being run here.
     */
    public int pushPage(HtmlMessage event, Context ctx) {
        if (event.initApp) {
            ViewUtils.initApp(event.appId, ctx);
        }

        int screenWidth = AppConfig.getSettings().getScreenWidth();
        int screenHeight = AppConfig.getSettings().getScreenHeight();

        HtmlParser xmlParser = new HtmlParser(null);

        if (!xmlParser.parse(event.content)) {
            ViewUtils.showAlert(DialogType.ALERT_INFO, ResourceUtil.a("exmobi_res_msg_tip", ctx), ResourceUtil.a("exmobi_add_xml_error", ctx), "", null, 0, ctx);

            return -1;
        }
        HtmlNode domElement = xmlParser.getRoot();
        if (domElement == null) {
            return -1;
        }
        String alertType = null;
        HtmlPage page;

        alertType = domElement.getTagName();
        if ((alertType != null) && (alertType.equalsIgnoreCase("htmlgroup"))) {
            // Without a group id, a group whose main child has an http or https url is not built
            // here. A request for it is dispatched, and the method returns 1 before any page is
            // created.
            if ((event.groupId == null) || (event.groupId.length() <= 0)) {
                for (int i = 0; i < domElement.getChildCount(); i++) {
                    HtmlNode child = domElement.getChild(i);
                    if (child.getTagName().equalsIgnoreCase("main")) {
                        String url = child.getAttributes().getString(253, "");
                        // A remote main page is loaded through a network request instead
                        if ((url.startsWith("http")) || (url.startsWith("https"))) {
                            RequestParams params = new RequestParams(event.appId, 6);
                            params.showProgress = false;
                            params.retryCount = 0;
                            params.appId = event.appId;
                            params.baseUrl = event.baseUrl;
                            params.isGroup = true;
                            params.content = event.content;
                            params.openMode = event.openMode;
                            params.params.put("url", url);

                            params.params.put("appid", params.appId);
                            if ((params.page != null) && (params.page.pushIdentifier.length() > 0)) {
                                params.params.put("pushidentifier", params.page.pushIdentifier);
                            }
                            if ((params.page != null) && (params.page.channelId.length() > 0)) {
                                params.params.put("channelid", params.page.channelId);
                            }
                            CoreManager.getInstance().dispatch(1, params, ctx);
                            return 1;
                        }
                    }
                }
            }
            // Group pages carry left, main and right parts, which are bound to the same screen
            // views below.
            page = new HtmlPage2(ctx, event.appId, event.pagePath, event.baseUrl, event.groupId);
            if (event.params != null) {
                page.params = event.params;
            }
            page.reload = event.reload;
            if (event.target instanceof EventTarget) {
                page.opener = ((EventTarget) event.target);
            }

            // The post data is written into a new stream owned by the page; a write failure is
            // only logged.
            if (event.postData != null) {
                page.postData = new ByteArrayOutputStream();
                try {
                    event.postData.writeTo(page.postData);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (event.pageType != -1) {
                page.pageType = event.pageType;
            }
            // Request data is taken only when the event carries a request code other than -1.
            if ((event.requestCode != -1) && (event.requestData != null)) {
                page.requestData = event.requestData;
            }
            page.pageStack = this;
            if (!page.load(xmlParser, false, ctx, screenWidth, screenHeight)) {
                ViewUtils.showAlert(DialogType.ALERT_INFO, ResourceUtil.a("exmobi_res_msg_tip", ctx), ResourceUtil.a("exmobi_add_xml_error", ctx), "", null, 0, ctx);

                return -1;
            }
        } else {
            alertType = domElement.getAttributes().getString(204, "");
            // An alert markup becomes a ConfirmDialog, which is shown but never added to pages.
            if (alertType.equalsIgnoreCase("alert")) {
                ConfirmDialog alertDlg = new ConfirmDialog(ctx, event.appId);
                if (pages.size() <= 0) {
                }
                alertDlg.pageStack = this;
                alertDlg.baseUrl = event.baseUrl;
                // On a load failure, switchPage's alert path drops the current page when the open
                // mode is 0, and -1000 is returned.
                if (!alertDlg.load(xmlParser, false, ctx, screenWidth, screenHeight)) {
                    switchPage(event, ctx, null, true);
                    return -1000;
                }
                // In mode 0 the dialog replaces the current page. That page is torn down, detached
                // and removed, and currentIndex steps back as in switchPage's alert path.
                if (event.openMode == 0 && currentIndex >= 0) {
                    switchingPage = (HtmlPage) pages.get(currentIndex);
                    if (switchingPage != null) {
                    }

                    switchingPage.setActive(false, false);
                    if (switchingPage != null) {
                        switchingPage.stop();
                        switchingPage.release();
                        AppContext.getPageHost().detachPage(switchingPage);
                    }

                    pages.remove(currentIndex);
                    currentIndex = currentIndex < 1 ? (pages.isEmpty() ? -1 : 0) : currentIndex - 1;

                    switchingPage = null;
                }
                alertDlg.show();
                // The listeners are attached after show(), and both receive this stack.
                alertDlg.setOnDismissListener(new AlertDismissListener(this));
                alertDlg.setOnCancelListener(new PageCancelListener(this));
                return 0;
            } else if (alertType.equalsIgnoreCase("pop")) {
                HtmlPage curPage = getCurrentPage();
                // When the current page shows a map, the first BaiduMapElement in window 0 is
                // reset before the popup opens.
                if ((curPage != null) && (curPage.hasMap)) {
                    CoreWindow win = (CoreWindow) CoreManager.getInstance().getWindow(0);
                    for (int i = 0; i < win.elements.size(); i++) {
                        HtmlElement ele = (HtmlElement) ((ViewHolder) win.elements.get(i)).view;
                        if (ele instanceof BaiduMapElement) {
                            ele.onReset();
                            break;
                        }
                    }
                }

                String pageAnim = domElement.getAttributes().getString(238, "");
                page = new HtmlPage(event.appId, event.pagePath, event.baseUrl);
                if (event.params != null) {
                    page.params = event.params;
                }
                page.reload = event.reload;
                if (event.target instanceof EventTarget) {
                    page.opener = ((EventTarget) event.target);
                }
                if (event.postData != null) {
                    page.postData = new ByteArrayOutputStream();
                    try {
                        event.postData.writeTo(page.postData);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (event.pageType != -1) {
                    page.pageType = event.pageType;
                }
                if ((event.requestCode != -1) && (event.requestData != null)) {
                    page.requestData = event.requestData;
                }
                page.isPopup = true;
                page.cancelable = false;
                page.showMask = true;
                page.popStyle = pageAnim;
                page.pageStack = this;
                page.applyPopStyle();
                if (!page.load(xmlParser, false, ctx, screenWidth, screenHeight)) {
                    ViewUtils.showAlert(DialogType.ALERT_INFO, ResourceUtil.a("exmobi_res_msg_tip", ctx), ResourceUtil.a("exmobi_add_xml_error", ctx), "", null, 0, ctx);

                    return -1;
                }
            } else {
                page = new HtmlPage(event.appId, event.pagePath, event.baseUrl);
                if (event.params != null) {
                    page.params = event.params;
                }
                page.reload = event.reload;
                if (event.target instanceof EventTarget) {
                    page.opener = ((EventTarget) event.target);
                }
                if (event.postData != null) {
                    page.postData = new ByteArrayOutputStream();
                    try {
                        event.postData.writeTo(page.postData);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if ((event.requestCode != -1) && (event.requestData != null)) {
                    page.requestData = event.requestData;
                }
                if (event.pageType != -1) {
                    page.pageType = event.pageType;
                }
                page.pageStack = this;
                if (!page.load(xmlParser, false, ctx, screenWidth, screenHeight)) {
                    ViewUtils.showAlert(DialogType.ALERT_INFO, ResourceUtil.a("exmobi_res_msg_tip", ctx), ResourceUtil.a("exmobi_add_xml_error", ctx), "", null, 0, ctx);
                    return -1;
                }
            }
        }
        // -1 means load set no animation, and only then do the configured defaults apply.
        // applyAnimations can still override them from the style attribute.
        if ((AppConfig.getInstance().defaultEnterAnim != null) && (page.openAnimation == -1)) {
            page.openAnimation = AppConfig.getInstance().defaultEnterAnim.value;
        }
        if ((AppConfig.getInstance().defaultExitAnim != null) && (page.closeAnimation == -1)) {
            page.closeAnimation = AppConfig.getInstance().defaultExitAnim.value;
        }
        applyAnimations(domElement, page);
        page.pageTitle = domElement.getAttributes().getString(228, "");

        // keepAlive defaults to true when the attribute is absent.
        page.keepAlive = domElement.getAttributes().getBoolean(775, true);
        // A page of type 2 gets the window title as its push identifier, but a non-empty
        // identifier on the event replaces it.
        if (page.pageType == 2) {
            page.pushIdentifier = getStackTitle();
        }
        if (event.pushIdentifier.length() > 0) {
            page.pushIdentifier = event.pushIdentifier;
        }
        if (event.channelId.length() > 0) {
            page.channelId = event.channelId;
        }
        if (event.sourceUrl != null) {
            page.sourceUrl = event.sourceUrl;
        }
        if (event.extra != null) {
            page.extra = event.extra;
        }
        // An empty stack binds the first page directly to a screen view instead of calling
        // switchPage, and the page becomes index 0.
        if (currentIndex < 0) {
            ScreenView bdView = page.screenView;
            // A page that already owns a screen view is bound to that view's canvas.
            if (bdView != null) {
                bdView.getCanvas().setPage(page);
                bdView.setPage(page);
            } else {
                CoreWindow win = (CoreWindow) CoreManager.getInstance().getWindow(0);
                // With no window, or with at most one screen, the host's main and second views are
                // reused when they are attached. With more screens, the page is attached through
                // the host.
                if ((win == null) || (win.screens.size() <= 1)) {
                    ScreenView view = AppContext.getPageHost().getMainView();
                    // Standalone pages make the host prepare its views.
                    if (page.standalone) {
                        AppContext.getPageHost().prepareViews(ctx);
                    }

                    if ((view != null) && (!(view.detached))) {
                        // Each part of a group page draws on the same view as the group.
                        if (page instanceof HtmlPage2) {
                            if (page.leftPage != null) {
                                page.leftPage.setScreenView(view);
                            }
                            if (page.mainPage != null) {
                                page.mainPage.setScreenView(view);
                            }
                            if (page.rightPage != null) {
                                page.rightPage.setScreenView(view);
                            }
                        }
                        view.getCanvas().setPage(page);
                        view.setPage(page);

                        page.setScreenView(view);
                    }

                    ScreenView secondView = AppContext.getPageHost().getSecondView();
                    if ((secondView != null) && (!(secondView.detached))) {
                        if (page instanceof HtmlPage2) {
                            if (page.leftPage != null) {
                                page.leftPage.setSecondScreenView(secondView);
                            }
                            if (page.mainPage != null) {
                                page.mainPage.setSecondScreenView(secondView);
                            }
                            if (page.rightPage != null) {
                                page.rightPage.setSecondScreenView(secondView);
                            }
                        }
                        secondView.getCanvas().setPage(page);
                        secondView.setPage(page);
                        page.setSecondScreenView(secondView);
                    }
                    // A detached main view cannot take the page, so the page is attached through
                    // the host instead.
                    if ((view != null) && (view.detached)) {
                        attachPage(ctx, page);
                    }
                } else {
                    attachPage(ctx, page);
                }
            }

            pages.add(page);
            currentIndex = 0;
        } else {
            // With pages already present, the page is attached first and then placed by switchPage
            // according to openMode.
            attachPage(ctx, page);
            switchPage(event, ctx, page, false);
        }
        if (needsTransition(page)) {
            page.animating = true;
        }
        // Finishing is posted to the handler instead of being run inline.
        ViewUtils.getHandler().post(new ClosePageOrEnterTask(this, page, event, this, ctx));
        return 0;
    }

    /**
     * Opens a popup described by a PopPageMessage. The rectangle, mask, cancel and auto-close
     * settings, popup result and tag come from the event, and the page is placed by openMode.
     * Returns -1 when the markup has no root, -1000 when loading fails, and 0 otherwise. Finishing
     * is posted to the UI handler.
     */
    public int pushPageRequest(PopPageMessage event, Context ctx) {
        int screenWidth;
        int screenHeight;
        HtmlNode dom = null;
        HtmlParser xmlParser = new HtmlParser(null);
        // The parse result is not checked; a missing root is what aborts.
        xmlParser.parse(event.content);
        dom = xmlParser.getRoot();
        if (dom == null) {
            return -1;
        }

        HtmlPage activePage = getCurrentPage();
        if ((activePage != null) && (activePage.hasMap)) {
            CoreWindow win = (CoreWindow) CoreManager.getInstance().getWindow(0);
            for (int i = 0; i < win.elements.size(); i++) {
                HtmlElement ele = (HtmlElement) ((ViewHolder) win.elements.get(i)).view;
                if (ele instanceof BaiduMapElement) {
                    ele.onReset();
                    break;
                }
            }
        }

        HtmlPage page = new HtmlPage(event.appId, event.pagePath, event.baseUrl);
        page.pageStack = this;
        page.isPopup = true;
        page.cancelable = event.cancelable;
        page.showMask = event.showMask;

        page.pageRect.set(event.rect);

        page.opener = (EventTarget) event.target;
        page.autoClose = event.autoClose;

        // Both the event's popStyle and the style attribute can set the layout. When both are set,
        // the attribute wins because it is assigned last. keepLayout keeps the rectangle from the
        // event.
        String pageAnim1 = event.popStyle;
        String pageAnim = dom.getAttributes().getString(238, "");
        if ((!event.keepLayout) && (
                (pageAnim1.length() > 0) || (pageAnim.length() > 0)) && (
                (pageAnim1.length() > 0) || (pageAnim.length() > 0))) {
            if (pageAnim1.length() > 0) {
                page.popStyle = pageAnim1;
            }
            if (pageAnim.length() > 0) {
                page.popStyle = pageAnim;
            }
            page.applyPopStyle();
        }

        // A rectangle left fully at -1 is unset, so the popup style lays it out even when no style
        // string was given.
        if ((!event.keepLayout) && (page.pageRect.x == -1) && (page.pageRect.y == -1) && (page.pageRect.width == -1) && (page.pageRect.height == -1)) {
            page.applyPopStyle();
        }

        // Unlike pushPage, the configured defaults replace whatever the page had, and then the
        // style attribute is applied.
        if (AppConfig.getInstance().defaultEnterAnim != null) {
            page.openAnimation = AppConfig.getInstance().defaultEnterAnim.value;
        }

        if (AppConfig.getInstance().defaultExitAnim != null) {
            page.closeAnimation = AppConfig.getInstance().defaultExitAnim.value;
        }

        applyAnimations(dom, page);
        page.pageTitle = dom.getAttributes().getString(228, "");
        if (event.anchored) {
            page.anchored = true;
            page.anchorX = event.anchorX;
            page.anchorY = event.anchorY;
            page.anchorPos = event.anchorPos;
        }
        screenWidth = ViewUtils.getScreenWidth();
        screenHeight = ViewUtils.getScreenHeight();
        // The content is loaded with the display size from ViewUtils, not the configured screen
        // size that pushPage uses.
        if (!page.loadContent(event.content, true, ctx, screenWidth, screenHeight)) {
            ViewUtils.showAlert(DialogType.ALERT_INFO, ctx.getText(ViewUtils.getResourceId(ctx, "R.string.exmobi_res_msg_tip")).toString(), ctx.getText(ViewUtils.getResourceId(ctx, "R.string.exmobi_add_xml_error")).toString(), "", null, 0, ctx);

            return -1000;
        }

        if (event.params != null) {
            page.params = event.params;
        }
        if (event.pageType != -1) page.pageType = event.pageType;
        if (page.pageType == 2) page.pushIdentifier = getStackTitle();
        if (event.pushIdentifier.length() > 0) page.pushIdentifier = event.pushIdentifier;
        if (event.channelId.length() > 0) page.channelId = event.channelId;
        page.popupResult = event.popupResult;
        page.popupTag = event.popupTag;

        // An empty stack shows the popup through the host and makes it index 0.
        if (currentIndex < 0) {
            AppContext.getPageHost().showPage(ctx, page);
            pages.add(page);
            currentIndex = 0;
        } else {
            int prevIndex;
            HtmlPage prevPage = (HtmlPage) pages.get(currentIndex);
            if (prevPage != null) {
                prevIndex = currentIndex;
                // A full popup fully deactivates the page it covers. A partial one only calls
                // onDeactivate, so that page stays visible under the mask.
                if (ViewUtils.isFullPage(page)) prevPage.setActive(false, false);
                else {
                    prevPage.onDeactivate();
                }
            } else {
                prevIndex = -1;
            }
            // Example: [A, B] at index 1 with mode 3 appends at 2, while mode 2 replaces A at 0.
            // Either way currentIndex becomes the new index.
            int newIndex = currentIndex;
            switch (event.openMode) {
                case 1:
                    newIndex = currentIndex + 1;
                    break;
                case 2:
                    newIndex = currentIndex < 1 ? 0 : currentIndex - 1;
                    break;
                case 3:
                    newIndex = pages.size();
                    break;
                case 0:
                default:
                    newIndex = currentIndex;
            }

            if (newIndex >= pages.size()) {
                attachPage(ctx, page);
                pages.add(page);
            } else {
                if ((newIndex >= 0) && (newIndex < pages.size())) {
                    HtmlPage towPage = (HtmlPage) pages.get(newIndex);
                    // The replaced page is deactivated only if it is not the page just left, but
                    // it is always stopped, released and detached.
                    if (prevIndex != newIndex) {
                        towPage.setActive(false, false);
                    }
                    if (towPage != null) {
                        towPage.stop();
                        towPage.release();
                        AppContext.getPageHost().detachPage(towPage);
                    }
                }

                attachPage(ctx, page);
                pages.set(newIndex, page);
            }
            // Unlike switchPage, currentIndex follows the popup in every mode.
            currentIndex = newIndex;
        }

        page.requestWindowAttach(ctx, false);

        if (needsTransition(page)) {
            page.animating = true;
        }
        ViewUtils.uiHandler.post(new ClosePageTask(this, page, event, this, ctx));

        return 0;
    }

    /**
     * Draws the current page, or entity.page when it is set, into entity.graphics over the
     * requested rectangle. Returns -1 when currentIndex is out of range and 0 otherwise, including
     * when the page slot is null.
     */
    public int dispatchEvent(PaintRequest entity, Context ctx) {
        int result = -1;
        // The upper bound keeps currentIndex below pages.size().
        // entity.page, when set, overrides the current page.
        if ((currentIndex >= 0 || pages.size() <= 0) && currentIndex >= 0 && currentIndex < pages.size()) {
            HtmlPage page = (HtmlPage) pages.get(currentIndex);
            if (entity.page != null) {
                page = entity.page;
            }
            if (page == null) {
                result = 0;
            } else {
                PaintContext paintCtx = new PaintContext();
                paintCtx.regionTop = entity.region.top;
                paintCtx.drawMode = entity.mode;
                paintCtx.regionBottom = entity.region.bottom;
                paintCtx.translucent = false;
                paintCtx.offset = entity.offset;
                paintCtx.alpha = entity.alpha;
                paintCtx.scale = entity.scale;
                // Marks the page current only when it is the stack's current page; the flag is
                // never cleared here.
                if (getCurrentPage() == page) {
                    page.isCurrent = true;
                }
                if (page.isPopup) {
                    if (page != null) {
                        page.drawPage(entity.graphics, new Rect2(entity.x, entity.y, entity.width, entity.height), ctx, paintCtx);
                    }
                } else {
                    page.drawPage(entity.graphics, new Rect2(entity.x, entity.y, entity.width, entity.height), ctx, paintCtx);
                    // Mode 1 skips the mask.
                    if (page.maskVisible && entity.mode != 1) {
                        drawPageMask(entity, page, ctx, currentIndex);
                    }
                }
                result = 0;
            }
        }
        return result;
    }

    /**
     * Creates the cache bitmap at the size of the first rectangle passed in, and returns that same
     * bitmap afterward whatever rect asks for. On OutOfMemoryError it tries a quarter size per
     * side, for example 270 by 480 for 1080 by 1920. If that also fails, the result is null.
     */
    public Bitmap obtainCacheBitmap(Rect2 rect) {
        try {
            if (this.cacheBitmap == null) {
                this.cacheBitmap = Bitmap.createBitmap(rect.width, rect.height, Bitmap.Config.ARGB_8888);

                this.cacheCanvas = new Canvas(this.cacheBitmap);
            }
        } catch (OutOfMemoryError e) {
            try {
                this.cacheBitmap = Bitmap.createBitmap(rect.width / 4, rect.height / 4, Bitmap.Config.ARGB_8888);

                this.cacheCanvas = new Canvas(this.cacheBitmap);
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
            }
        }

        return this.cacheBitmap;
    }

    /**
     * Searches from the top of the stack for a group page whose left, main or right part is the
     * given page, and returns that group. A page outside any group is returned as it is.
     */
    public HtmlPage findParentPage(HtmlPage page) {
        if ((this.pages != null) && (this.pages.size() > 0)) {
            for (int i = this.pages.size() - 1; i >= 0; i--) {
                HtmlPage tPage = (HtmlPage) this.pages.get(i);
                if ((tPage == null) || (!(tPage instanceof HtmlPage2)))
                    continue;
                HtmlPage2 groupPage = (HtmlPage2) tPage;
                if (((groupPage.mainPage != null) && (groupPage.mainPage == page)) || ((groupPage.rightPage != null) && (groupPage.rightPage == page)) || ((groupPage.leftPage != null) && (groupPage.leftPage == page))) {
                    return groupPage;
                }
            }
        }

        return page;
    }

    /**
     * Fills the titles, version, theme, flags and style from the app's config.xml. A saved per-app
     * theme preference overrides the config's theme, but only when the config loads. An app with
     * no readable config keeps the constructor's defaults, and a null or empty appId reads
     * nothing.
     */
    public void loadConfig(Context ctx) {
        if ((this.appId != null) && (this.appId.length() > 0)) {
            String appConfigStr = ViewUtils.getAppFilePath(this.appId, "config.xml");

            AppInfo info = ViewUtils.loadAppInfo(appConfigStr, ctx);
            String custThemeId = ActivityUtil.getPreference(AppContext.getAppContext(), "apptheme_themeid_" + this.appId, null);
            if (info != null) {
                this.appTitle = info.name;
                this.appVersion = info.version;
                this.title = info.title;
                this.sysApp = info.sysApp;
                this.active = info.active;
                if (custThemeId != null)
                    this.themeId = custThemeId;
                else {
                    this.themeId = info.themeId;
                }

                this.appStyle = info.style;
                this.updateEnabled = info.autoUpdate;
            }
        }
    }

    /**
     * Asks once per stack whether to update the app, through window 0's alert. The confirm url
     * calls the update script with the app id and title joined by a fixed separator. The action
     * exits just the app, or the whole client when a custom or main app id is configured.
     */
    public void showUpdateDialog(Context ctx, String title) {
        if (!this.visible)
            return;
        this.visible = false;
        String url = new StringBuffer().append("script:srvmng.update?id=").append(this.appId).append(".@%#*").append(title).toString();

        String text = ResourceUtil.a("exmobi_res_msg_appupdate_exitapp_message", ctx);

        String action = "script:exitapp";

        if (((AppConfig.getSettings().customAppId != null) && (AppConfig.getSettings().customAppId.length() > 0)) || ((AppConfig.mainAppId != null) && (AppConfig.mainAppId.trim().length() > 0))) {
            text = ResourceUtil.a("exmobi_res_msg_appupdate_exitclient_message", ctx);

            action = "script:exit_";
        }

        AlertMessage alert = new AlertMessage(DialogType.ALERT_ASK, ResourceUtil.a("exmobi_res_msg_ask", ctx), text, url, "", null);

        alert.action = action;
        // The alert goes through window 0 and carries this stack's app id.
        CoreWindow win = (CoreWindow) CoreManager.getInstance().getWindow(0);

        win.showAlert(alert.type, alert.title, alert.message, alert.url, null, alert.action, ctx, false, this.appId);
    }

    /**
     * Despite its name, this finishes opening a page: either directly, or after an enter animation
     * whose listener completes the work. Group pages with any activity-backed part are finished
     * directly.
     */
    public void closePage(HtmlPage page, int options, PageStack pageStack, Request event, Context ctx) {
        int newPageIndex = this.currentIndex - 1;
        if ((newPageIndex >= 0) && (this.pages.size() > newPageIndex)) {
        }
        // Without a transition, or for a group with an activity-backed part, the page is finished
        // at once and a RecycleSwitchingPageTask is posted to the UI handler.
        if (!needsTransition(page) || ((page instanceof HtmlPage2)
                && (((page.mainPage != null) && (page.mainPage.activityClass != null))
                || ((page.leftPage != null) && (page.leftPage.activityClass != null))
                || ((page.rightPage != null) && (page.rightPage.activityClass != null))))) {
            showPrevPage(page);
            playEnterTransition(page, pageStack, event, ctx, false);
            ViewUtils.uiHandler.post(new RecycleSwitchingPageTask(this));
        } else {
            String animID = "R.anim.exmobi_slide_left_in";
            // Pages kept on top and pages that are not full always scale in. Otherwise the open
            // animation picks the resource, and any other value keeps the slide-left default.
            if ((page.onTop) || (!(ViewUtils.isFullPage(page)))) {
                animID = "R.anim.exmobi_scale_in";
            } else {
                if (page.openAnimation == EnterAnim.SWITCH_FADEIN.value) animID = "R.anim.exmobi_fadein_alpha";
                else if (page.openAnimation == EnterAnim.SWITCH_SLIDELEFT.value) animID = "R.anim.exmobi_slide_left_in";
                else if (page.openAnimation == EnterAnim.SWITCH_SLIDERIGHT.value)
                    animID = "R.anim.exmobi_slide_right_in";
                else if (page.openAnimation == EnterAnim.SWITCH_SLIDEBOTTOM.value)
                    animID = "R.anim.exmobi_slide_bottom_in";
                else if (page.openAnimation == EnterAnim.SWITCH_SLIDETOP.value) animID = "R.anim.exmobi_slide_top_in";
                else if (page.openAnimation == EnterAnim.SWITCH_ZOOM.value) animID = "R.anim.exmobi_scale_in";
            }

            if (page.screenView != null) {
                showPrevPage(page);
                if ((page != null) && (page.screenView != null)) {
                    GaeaCanvas animImg = page.screenView.getCanvas();
                    // The canvas draws this page during the animation. The listener receives the
                    // canvas, the stack and the request needed to finish the page when the
                    // animation ends.
                    animImg.setDrawPage(page, false);

                    Animation animation = AnimationUtils.loadAnimation(AppContext.getAppContext(), ViewUtils.getResourceId(AppContext.getAppContext(), animID));

                    animation.setAnimationListener(new PageAnimationListener(this, animImg, page, pageStack, event, ctx));

                    animImg.startAnimation(animation);
                }
            }
        }
    }

    /**
     * Closes a page with its exit animation when it can, and otherwise calls removePage at once
     * and clears animating. The animated path needs exit animations enabled and a close animation
     * other than 11. It also needs either a standalone page or a default exit animation with no
     * map, no activity class and a screen view. Group pages with an activity-backed part skip the
     * animation. When the animation runs, its listener is given the same flags and level count.
     */
    public void closePageAnimated(HtmlPage page, int options, boolean isHtmlPage, boolean isDirectClose, int levelCount) {
        int pagesCount = this.pages.size();
        if ((AppConfig.getInstance().exitAnimEnabled) && (page.closeAnimation != 11)) {
            if ((page.standalone) || ((AppConfig.getInstance().defaultExitAnim != null) && (!(page.hasMap)) && (page.activityClass == null) && (page.screenView != null))) {
                if ((page instanceof HtmlPage2)) {
                    if ((page.mainPage != null) && (page.mainPage.activityClass != null)) {
                        removePage(page, pagesCount, isHtmlPage, isDirectClose, levelCount);
                        page.animating = false;
                        return;
                    }
                    if ((page.leftPage != null) && (page.leftPage.activityClass != null)) {
                        removePage(page, pagesCount, isHtmlPage, isDirectClose, levelCount);
                        page.animating = false;
                        return;
                    }
                    if ((page.rightPage != null) && (page.rightPage.activityClass != null)) {
                        removePage(page, pagesCount, isHtmlPage, isDirectClose, levelCount);
                        page.animating = false;
                        return;
                    }
                }
                String animID;
                // Pages kept on top slide out to the right, unless they are dialogs that do not
                // slide out. Those scale out, like pages that are not full.
                if (page.onTop) {
                    if (((page instanceof DialogPage)) && (!((DialogPage) page).slideOut)) {
                        animID = "R.anim.exmobi_scale_out";
                    } else {
                        animID = "R.anim.exmobi_slide_right_out";
                    }
                } else if (!(ViewUtils.isFullPage(page))) {
                    animID = "R.anim.exmobi_scale_out";
                } else if (page.closeAnimation == ExitAnim.SWITCH_FADEOUT.value) animID = "R.anim.exmobi_fadeout_alpha";
                else if (page.closeAnimation == ExitAnim.SWITCH_SLIDELEFT.value)
                    animID = "R.anim.exmobi_slide_left_out";
                else if (page.closeAnimation == ExitAnim.SWITCH_SLIDERIGHT.value)
                    animID = "R.anim.exmobi_slide_right_out";
                else if (page.closeAnimation == ExitAnim.SWITCH_SLIDEBOTTOM.value)
                    animID = "R.anim.exmobi_slide_bottom_out";
                else if (page.closeAnimation == ExitAnim.SWITCH_SLIDETOP.value) animID = "R.anim.exmobi_slide_top_out";
                else if (page.closeAnimation == ExitAnim.SWITCH_ZOOM.value) animID = "R.anim.exmobi_scale_out";
                else animID = "R.anim.exmobi_slide_right_out";

                if ((page.screenView != null) && (page != null) && (page.screenView != null)) {
                    GaeaCanvas animImg = page.screenView.getCanvas();
                    // The canvas keeps drawing the closing page while the screen view animates.
                    animImg.setDrawPage(page, true);

                    Animation animation = AnimationUtils.loadAnimation(AppContext.getAppContext(), ViewUtils.getResourceId(AppContext.getAppContext(), animID));

                    animation.setAnimationListener(new RemovePageAnimationListener(this, animImg, page, isHtmlPage, isDirectClose, levelCount));

                    page.screenView.startAnimation(animation);
                }
            } else {
                removePage(page, pagesCount, isHtmlPage, isDirectClose, levelCount);
                page.animating = false;
            }
        } else {
            removePage(page, pagesCount, isHtmlPage, isDirectClose, levelCount);
            page.animating = false;
        }
    }

    /**
     * Makes the newly opened page visible and current once any enter animation is over, then
     * repaints. Popups and HTML pages are shown with state 1, and the page beneath is refreshed.
     * An HTML page with an activity class, or a group with an activity-backed part, is handed to
     * its activity with no window transition. Each path that draws resets paintState on every
     * page.
     */
    public void playEnterTransition(HtmlPage activePage, PageStack theStack, Request event, Context ctx, boolean animated) {
        if ((event instanceof PopPageMessage)) {
            activePage.pageStack = theStack;
            activePage.setHidden(false, false);
            activePage.setState(1, false);

            int prevIndex = this.currentIndex - 1;

            if ((prevIndex >= 0) && (prevIndex < this.pages.size())) {
                HtmlPage prevPage = (HtmlPage) this.pages.get(prevIndex);
                // For popups, the page beneath is also cleared to paintState 0 before it
                // refreshes.
                prevPage.paintState = 0;
                prevPage.refresh();
            }

            activePage.animating = false;
            MenuEvent paintEvent = new MenuEvent();
            paintEvent.page = activePage;
            paintEvent.immediate = false;
            paintEvent.delay = 0;
            activePage.screenView.getCanvas().repaint(paintEvent);

            activePage.paintState = 0;
            // When a popup opens over a page with a map, a ShowMenuTask is posted for the popup.
            if ((this.currentIndex - 1 >= 0) && (this.pages.size() > prevIndex)) {
                HtmlPage tPage = (HtmlPage) this.pages.get(prevIndex);
                if ((tPage != null) && (tPage.hasMap) && (activePage.isPopup)) {
                    ViewUtils.uiHandler.post(new ShowMenuTask(this, activePage));
                }
            }

            for (int i = 0; i < this.pages.size(); i++) {
                HtmlPage tPage = (HtmlPage) this.pages.get(i);
                tPage.paintState = 0;
            }

        } else if ((event instanceof HtmlMessage)) {
            HtmlMessage event2 = (HtmlMessage) event;
            activePage.pageStack = theStack;
            activePage.setHidden(false, false);
            activePage.setState(1, false);
            int prevIndex = this.currentIndex - 1;
            if ((prevIndex >= 0) && (prevIndex < this.pages.size())) {
                HtmlPage prevPage = (HtmlPage) this.pages.get(prevIndex);
                prevPage.refresh();
            }

            activePage.animating = false;
            // Group parts are checked in the order main, right, left. The first part with an
            // activity class starts that activity with the open mode and current index, and the
            // return skips onShown.
            if ((activePage instanceof HtmlPage2)) {
                if ((activePage.mainPage != null) && (activePage.mainPage.activityClass != null)) {
                    currentActivity = null;
                    ActivityUtil.startPageActivity(ctx, event2.openMode, this.currentIndex, activePage.mainPage.activityClass);

                    ((Activity) ctx).overridePendingTransition(0, 0);
                    return;
                }
                if ((activePage.rightPage != null) && (activePage.rightPage.activityClass != null)) {
                    currentActivity = null;
                    ActivityUtil.startPageActivity(ctx, event2.openMode, this.currentIndex, activePage.rightPage.activityClass);

                    ((Activity) ctx).overridePendingTransition(0, 0);
                    return;
                }
                if ((activePage.leftPage != null) && (activePage.leftPage.activityClass != null)) {
                    currentActivity = null;
                    ActivityUtil.startPageActivity(ctx, event2.openMode, this.currentIndex, activePage.leftPage.activityClass);

                    ((Activity) ctx).overridePendingTransition(0, 0);
                    return;
                }
                AnimParams exeEntity = new AnimParams();
                exeEntity.scale = 1.0F;
                exeEntity.offsetX = 0;
                MenuEvent paintEvent = new MenuEvent();
                paintEvent.clip = null;
                paintEvent.page = activePage;
                paintEvent.immediate = false;
                paintEvent.delay = 0;
                activePage.paintState = 0;
                activePage.screenView.getCanvas().repaint(paintEvent);

                for (int i = 0; i < this.pages.size(); i++) {
                    HtmlPage tPage = (HtmlPage) this.pages.get(i);
                    tPage.paintState = 0;
                }
                return;
            }

            if (activePage.activityClass != null) {
                currentActivity = null;
                ActivityUtil.startPageActivity(ctx, event2.openMode, this.currentIndex, activePage.activityClass);

                ((Activity) ctx).overridePendingTransition(0, 0);
                return;
            } else {
                AnimParams exeEntity = new AnimParams();
                exeEntity.scale = 1.0F;
                exeEntity.offsetX = 0;
                MenuEvent paintEvent = new MenuEvent();
                paintEvent.clip = null;
                if (this.pages.size() >= 1) {
                    HtmlPage paintPage;
                    // With animated set, the top of the stack is repainted instead of activePage.
                    if (animated) {
                        paintPage = (HtmlPage) this.pages.get(this.pages.size() - 1);
                    } else {
                        paintPage = activePage;
                    }
                    paintEvent.page = paintPage;
                    paintEvent.immediate = false;
                    paintEvent.delay = 0;

                    paintPage.screenView.getCanvas().repaint(paintEvent);
                }
                activePage.paintState = 0;

                for (int i = 0; i < this.pages.size(); i++) {
                    HtmlPage tPage = (HtmlPage) this.pages.get(i);
                    tPage.paintState = 0;
                }
            }
        } else {
            activePage.animating = false;
            AnimParams exeEntity = new AnimParams();
            exeEntity.scale = 1.0F;
            exeEntity.offsetX = 0;
            exeEntity.mode = 1;

            MenuEvent paintEvent = new MenuEvent();
            paintEvent.clip = null;
            paintEvent.page = activePage;
            paintEvent.immediate = false;
            paintEvent.delay = 0;

            activePage.screenView.getCanvas().repaint(paintEvent);
            activePage.paintState = 0;

            for (int i = 0; i < this.pages.size(); i++) {
                HtmlPage tPage = (HtmlPage) this.pages.get(i);
                tPage.paintState = 0;
            }
        }
        // Reached only by paths that did not start an activity.
        if (activePage != null)
            activePage.onShown();
    }

    /**
     * Frees everything the stack holds. With clearApp false, it also closes the main activity when
     * this is the only app stack in window 0. Afterward pages is empty, and bitmapCache is null if
     * it held any bitmaps.
     */
    public void release(boolean clearApp) {
        if (JSAudioPlayerValue.audioplayerholder != null) {
            // The shared audio player is stopped and released only while it is running or paused,
            // but the reference is dropped in every case.
            if ((JSAudioPlayerValue.audioplayerholder.getStatus() == JSAudioPlayerHolder.MEDIA_RUNNING) || (JSAudioPlayerValue.audioplayerholder.getStatus() == JSAudioPlayerHolder.MEDIA_PAUSED)) {
                JSAudioPlayerValue.audioplayerholder.stop();
                JSAudioPlayerValue.audioplayerholder.release();
            }
            JSAudioPlayerValue.audioplayerholder = null;
        }
        if ((this.bitmapCache != null) && (!(this.bitmapCache.isEmpty()))) {
            Iterator it = this.bitmapCache.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Bitmap bitMap = (Bitmap) entry.getValue();
                if ((bitMap != null) && (!(bitMap.isRecycled()))) {
                    bitMap.recycle();
                }
            }
            this.bitmapCache.clear();

            this.bitmapCache = null;
        }

        if (this.pages != null) {
            // Walks down from the top, so removing by index does not shift the entries still to
            // visit.
            for (int i = this.pages.size() - 1; i >= 0; i--) {
                HtmlPage page = (HtmlPage) this.pages.get(i);
                // Persistent pages skip deactivation and release, but they are still stopped,
                // detached and removed.
                if (!page.persistent) {
                    page.setActive(false, false);
                    page.release();
                }

                AppContext.getPageHost().detachPage(page);
                page.stop();
                // Only pages that are not full are released from the host here.
                if (!ViewUtils.isFullPage(page)) AppContext.getPageHost().releasePage(page);
                this.pages.remove(i);
            }
        }

        // The main app's database stays open.
        if ((this.appId != null) && (this.appId.length() > 0) && (!this.appId.equalsIgnoreCase(AppConfig.mainAppId))) {
            ConfigStore store = ConfigStore.getInstance(AppContext.getAppContext());
            store.closeDatabase(this.appId);
        }

        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if ((AppConfig.getSettings().runningApps != null) && (AppConfig.getSettings().runningApps.size() > 0) && (AppConfig.getSettings().runningApps.containsKey(this.appId))) {
            AppConfig.getSettings().runningApps.remove(this.appId);
        }

        this.appInfo = null;
        this.windowConfig = null;
        // Re-arms showUpdateDialog for the next use of this stack.
        this.visible = true;

        CoreWindow win = (CoreWindow) CoreManager.getInstance().getWindow(0);
        Activity activity = AppContext.getMainActivity();
        if ((!clearApp) && (win != null) && (win.getAppStacks().size() == 1) && (activity != null)) {
            AppContext.exitActivity(activity);
        }
        if ((this.cacheBitmap != null) && (!this.cacheBitmap.isRecycled())) {
            this.cacheBitmap.recycle();
            this.cacheBitmap = null;
        }
    }

    public boolean isHomeMode() {
        return this.homeMode;
    }

    /**
     * Shows a ConfirmDialog for the app whose stack is current in window 0. Returns false with no
     * current page, or when this alert is custom and the current page is a dialog that blocks
     * custom alerts. A null message shows nothing and returns true, and an empty message runs the
     * dialog's action at once without showing it.
     */
    public boolean showAlert(DialogType type, String title, String msg, String url, JsCallBack fun, String action, Context ctx, boolean isCustom) {
        if (this.currentIndex < 0) {
            return false;
        }
        ViewUtils.hideSoftKeyboard(null, false);

        if ((msg != null) && (msg.length() >= 0)) {
            CoreWindow win = (CoreWindow) CoreManager.getInstance().getWindow(0);
            PageStack appStack = win.getCurrentStack();
            if (appStack != null) {
                HtmlPage curPage = appStack.getCurrentPage();
                if (curPage != null) {
                    if (((curPage instanceof DialogPage)) && (((DialogPage) curPage).blockCustomAlert) && (isCustom)) {
                        return false;
                    }
                }
            }

            // The dialog takes the app id of window 0's current stack, which may differ from this
            // stack, while its pageStack is set to this one.
            ConfirmDialog alertDlg = new ConfirmDialog(ctx, appStack.appId);

            alertDlg.dialogType = type;
            alertDlg.title = title;
            alertDlg.message = msg;
            alertDlg.isCustom = isCustom;
            if ((action != null) && (action.length() > 0)) {
                alertDlg.action = action;
            }
            // The url showlicense only turns on the licence view; any other non-null url is added
            // as an HtmlEvent handler.
            if ((url != null) && (url.equalsIgnoreCase("showlicense"))) {
                alertDlg.showLicense = true;
            }
            if ((url != null) && (!(url.equalsIgnoreCase("showlicense")))) {
                HtmlEvent handler = new HtmlEvent(url, (short) 1, appStack.appId);

                alertDlg.handlers.add(handler);
            }
            if (msg.length() <= 0) {
                alertDlg.runAction(ctx);
                return true;
            }

            alertDlg.callback = fun;
            alertDlg.pageStack = this;
            alertDlg.prepare();
            alertDlg.show();
            alertDlg.setOnDismissListener(new DialogDismissListener(this));
            alertDlg.setOnCancelListener(new StackCancelListener(this));
        }
        return true;
    }

    /**
     * Passes the event to the current page with that page's context; returns false when the stack
     * is empty.
     */
    public boolean dispatchPageEvent(PageEvent event) {
        if (this.currentIndex < 0) {
            return false;
        }
        HtmlPage activePage = (HtmlPage) this.pages.get(this.currentIndex);
        return activePage.onPageEvent(event, activePage.getContext());
    }

    /**
     * Passes a touch start to the current page, unless it is a popup touched outside its area. In
     * that case a ClosePageEvent is dispatched instead and true is returned.
     */
    public boolean onTouchStart(TouchEvent screenEvent, Context ctx) {
        if (this.currentIndex < 0) {
            return false;
        }
        HtmlPage activePage = (HtmlPage) this.pages.get(this.currentIndex);
        // The hit area excludes the page's top offset: a page at y 100 with height 500 and
        // topOffset 40 is tested as y 140 with height 460.
        Rect2 drawRect = new Rect2(activePage.pageRect);

        drawRect.y += activePage.topOffset;
        drawRect.height -= activePage.topOffset;

        boolean result = false;
        if (activePage != null) {
            // A touch outside a popup closes it
            if ((activePage.isPopup) && (!(drawRect.contains(screenEvent.x, screenEvent.y))) && (!activePage.busy) && (!activePage.locked) && (!(activePage.pageType == 30)) && (!activePage.touchInside) && (!this.skipAnimation)) {
                ClosePageEvent pageEvent = new ClosePageEvent();

                CoreManager.getInstance().dispatch(0, pageEvent, ctx);
                result = true;
            } else {
                // A passed-on touch clears skipAnimation and touchInside, so only one outside
                // touch is spared after either flag was set.
                skipAnimation = false;
                activePage.touchInside = false;
                result = activePage.onTouch(screenEvent);
            }
        }
        return result;
    }

    /**
     * Passes a back key event to the current page's onKeyDown.
     */
    public boolean onGesture(BackKeyEvent keyEvent, Context ctx) {
        if (this.currentIndex < 0) {
            return false;
        }
        HtmlPage activePage = (HtmlPage) this.pages.get(this.currentIndex);
        return activePage.onKeyDown(keyEvent, ctx);
    }

    /**
     * Closes either event.page or the current page. The current page always goes through
     * closePageAnimated, and other pages are removed silently. currentIndex drops by one but never
     * below 0. At index 0 the page is removed without any animation and currentIndex stays at 0,
     * or becomes -1 when the stack is now empty.
     */
    public boolean removeRequestedPage(ClosePageEvent event) {
        if (this.currentIndex > 0) {
            HtmlPage page;
            int pageIndex;
            boolean isSkipAnim;
            if (event.page != null) {
                // A page not in the stack returns false and leaves currentIndex as it is.
                pageIndex = this.pages.indexOf(event.page);
                if (pageIndex == -1) {
                    return false;
                }
                page = (HtmlPage) this.pages.get(pageIndex);
                if (page != null) {
                    isSkipAnim = ViewUtils.isFullPage(page);
                    if (pageIndex == this.currentIndex) {
                        page.animating = true;
                        closePageAnimated(page, 1, isSkipAnim, true, pageIndex);
                    } else {
                        // A page below the current one is torn down and removed without animation,
                        // and currentIndex still drops by one below.
                        page.setActive(false, false);
                        page.stop();
                        page.release();
                        AppContext.getPageHost().detachPage(page);
                        this.pages.remove(page);
                    }
                }
            } else {
                page = (HtmlPage) this.pages.get(this.currentIndex);
                if (page != null) {
                    page.animating = true;
                    if (this.currentIndex >= 1) {
                    }

                    // isDirectClose is false, so closePageAnimated leaves the page in pages. It is
                    // removed right after, without waiting for any exit animation.
                    closePageAnimated(page, 1, true, false, this.currentIndex);
                }
                if (this.pages.contains(page))
                    this.pages.remove(page);
            }
            this.currentIndex -= 1;
            if (this.currentIndex < 0)
                this.currentIndex = 0;
        } else if (this.currentIndex == 0) {
            // At index 0 the last page is released and detached without being deactivated or
            // stopped.
            HtmlPage page = (HtmlPage) this.pages.get(this.currentIndex);
            if (page != null) {
                page.release();
                AppContext.getPageHost().detachPage(page);
            }

            this.pages.remove(this.currentIndex);
            if (this.pages.isEmpty())
                this.currentIndex = -1;
        }
        return true;
    }

    /**
     * Hands a page context event to the current page's handleEvent.
     */
    public boolean onPageEvent(PageContextEvent event, Context ctx) {
        if (this.currentIndex < 0) {
            return false;
        }
        HtmlPage activePage = (HtmlPage) this.pages.get(this.currentIndex);
        return activePage.handleEvent(event, ctx);
    }

    /**
     * If the current page is a popup, it is taken out of the list without being released, and the
     * event goes to the page beneath. Returns false when there is nothing beneath.
     */
    public boolean popTopPage(ParentPageEvent entity) {
        if (this.currentIndex < 0) {
            return false;
        }
        HtmlPage activePage = (HtmlPage) this.pages.get(this.currentIndex);
        if (activePage == null)
            return false;
        if (activePage.isPopup) {
            this.pages.remove(activePage);
            this.currentIndex -= 1;
            if (this.currentIndex < 0) {
                return false;
            }
        }
        activePage = (HtmlPage) this.pages.get(this.currentIndex);
        return activePage.handleEvent(entity, activePage.getContext());
    }

    /**
     * Key events go to the current page's onScrollEvent.
     */
    public boolean onKeyEvent(KeyEvent2 keyEvent) {
        if (this.currentIndex < 0) {
            return false;
        }
        HtmlPage activePage = (HtmlPage) this.pages.get(this.currentIndex);
        return activePage.onScrollEvent(keyEvent);
    }

    /**
     * Passes a drag check to the current page.
     */
    public boolean onFormEvent(DragCheckEvent formEvent) {
        if (this.currentIndex < 0) {
            return false;
        }
        HtmlPage activePage = (HtmlPage) this.pages.get(this.currentIndex);
        return activePage.onDragCheck(formEvent);
    }

    /**
     * Passes a media event to the current page.
     */
    public boolean onMediaEvent(MediaEvent mediaEvent) {
        if (this.currentIndex < 0) {
            return false;
        }
        HtmlPage activePage = (HtmlPage) this.pages.get(this.currentIndex);
        return activePage.onMediaEvent(mediaEvent);
    }

    /**
     * Passes a scroll event to the current page's onScroll.
     */
    public boolean onScrollEvent(ScrollEvent scrollEvent) {
        if (this.currentIndex < 0) {
            return false;
        }
        HtmlPage activePage = (HtmlPage) this.pages.get(this.currentIndex);
        return activePage.onScroll(scrollEvent);
    }

    /**
     * Ends a touch. A release inside a popup sets touchInside, so the next touch start outside it
     * is passed to the page instead of closing the popup. A release outside a popup is consumed
     * without reaching the page, unless the popup is busy, locked, of type 30 or already marked
     * touchInside.
     */
    public boolean onTouchEnd(TouchDownEvent screenEvent) {
        // Cleared first, so a handled request spares touches only until the gesture ends.
        this.skipAnimation = false;
        if (this.currentIndex < 0) {
            return false;
        }
        HtmlPage activePage = (HtmlPage) this.pages.get(this.currentIndex);
        Rect2 drawRect = new Rect2(activePage.pageRect);

        drawRect.y += activePage.topOffset;
        drawRect.height -= activePage.topOffset;

        if ((activePage.isPopup) && (drawRect.contains(screenEvent.x, screenEvent.y))) {
            activePage.touchInside = true;
        }

        if ((activePage != null) && (activePage.isPopup) && (!(drawRect.contains(screenEvent.x, screenEvent.y))) && (!activePage.busy) && (!activePage.locked) && (!(activePage.pageType == 30)) && (!activePage.touchInside)) {
            return true;
        }
        return activePage.onTouchDown(screenEvent);
    }

    /**
     * Lets the current page handle a request, and returns true when the stack is empty. A handled
     * request sets skipAnimation, which keeps the next outside touch start from closing a popup.
     */
    public boolean dispatchMessage(Request event) {
        boolean ret = true;

        if (this.currentIndex >= 0) {
            HtmlPage activePage = (HtmlPage) this.pages.get(this.currentIndex);
            ret = activePage.handleEvent(event, activePage.getContext());
            if (ret) {
                skipAnimation = true;
            }
        }

        return ret;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Returns the canvas made by obtainCacheBitmap, or null before that method has succeeded.
     */
    public Canvas getCanvas(Rect2 rc) {
        return cacheCanvas;
    }

    /**
     * Sets the index without bounds checks; callers must keep it below pages.size() or at -1.
     */
    public void setCurrentIndex(int curIndex) {
        currentIndex = curIndex;
    }

    /**
     * Tears down every page and closes the app database, even for the main app, then dispatches
     * the welcome page markup as a new HtmlMessage with openMode 1 and initApp set. Its app id is
     * the one needsTransition excludes, so the welcome page opens without an enter animation.
     */
    public void goWelcomePage(Context ctx) {
        if (this.pages != null) {
            for (int i = this.pages.size() - 1; i >= 0; i--) {
                HtmlPage page = (HtmlPage) this.pages.get(i);

                page.setActive(false, false);
                page.stop();
                page.release();
                AppContext.getPageHost().detachPage(page);
                this.pages.remove(page);
                if (!ViewUtils.isFullPage(page))
                    AppContext.getPageHost().releasePage(page);
            }
        }

        if ((this.appId != null) && (this.appId.length() > 0)) {
            ConfigStore store = ConfigStore.getInstance(AppContext.getAppContext());
            store.closeDatabase(this.appId);
        }

        String welcomeData = FileUtils.readFile("/data/sys/welcome-page.xhtml", ctx);
        HtmlMessage event = new HtmlMessage();
        event.appId = "openwelcompage@welmerex";
        event.content = welcomeData;
        event.openMode = 1;
        event.initApp = true;
        CoreManager.getInstance().dispatch(0, event, ctx);
    }

    /**
     * Removes the page from the list without tearing it down and lowers currentIndex by one, which
     * can reach -1. A page not in the list changes nothing.
     */
    public void removePageFromStack(HtmlPage topPage) {
        if (this.pages.size() <= 0) {
            return;
        }
        if (this.pages.indexOf(topPage) >= 0) {
            this.pages.remove(topPage);
            this.currentIndex -= 1;
        }
    }

    /**
     * Works like dispatchMessage, but returns false on an empty stack and leaves skipAnimation
     * alone.
     */
    public boolean handlePageEvent(Request event) {
        if (this.currentIndex < 0) {
            return false;
        }
        HtmlPage activePage = (HtmlPage) this.pages.get(this.currentIndex);
        return activePage.handleEvent(event, activePage.getContext());
    }

    public int getPageCount() {
        return (this.pages != null) ? this.pages.size() : 0;
    }

    public int getAppStyle() {
        return this.appStyle;
    }

    /**
     * Returns window 0's title, or an empty string when there is no window. pushPage and
     * pushPageRequest use it as the push identifier for pages of type 2.
     */
    public String getStackTitle() {
        StringBuffer sb = new StringBuffer();
        CoreWindow curWindow = (CoreWindow) CoreManager.getInstance().getWindow(0);

        if (curWindow != null) {
            sb.append(curWindow.getTitle());
        }

        return sb.toString();
    }

    /**
     * Unlike the event handlers, this checks both bounds and returns null for an out-of-range
     * index.
     */
    public HtmlPage getCurrentPage() {
        if ((this.currentIndex == -1) || (this.pages.size() <= 0) || (this.currentIndex >= this.pages.size())) {
            return null;
        }

        return (HtmlPage) this.pages.get(this.currentIndex);
    }

    public ArrayList getPages() {
        return this.pages;
    }

    public boolean isSysApp() {
        return this.sysApp;
    }

    /**
     * Deactivates the current page if there is one.
     */
    public void pauseCurrentPage() {
        HtmlPage curPage = getCurrentPage();
        if (curPage != null)
            curPage.setActive(false, false);
    }

    /**
     * Only refreshes the current page; it does not reactivate it.
     */
    public void resumeCurrentPage() {
        if (this.currentIndex >= 0) {
            HtmlPage page = (HtmlPage) this.pages.get(this.currentIndex);
            page.refresh();
        }
    }
}
