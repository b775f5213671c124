/*
 * A page element that holds child elements built from markup, lays them out in one scrolling
 * column and draws them, either straight to the screen or through one of the page's two off-screen
 * bitmaps. The markup comes from the element's own content, a local file, or a GET request for an
 * "http" URL. activate() chooses a transition from the parent's animations: with an active sibling
 * it shifts visibleRect and sends frame messages to handler2, and otherwise it deactivates the
 * sibling pages and activates this one at once. onDraw and the animation code share the active,
 * slideActive, bufferReady, visibleRect and scrollY fields. The first activation resets the
 * window's views and starts the local update or the remote request.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceColors;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.message.AppTask;
import com.welmerex.gaea.client.core.event.BackEvent;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.DragCheckEvent;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.ScrollDirection;
import com.welmerex.gaea.client.core.event.ScrollEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.net.AjaxManager;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ItemFactory;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.view.ViewHolder;

import java.util.ArrayList;
import java.util.Iterator;

public class SlidePageView extends PullRefreshView {
    /**
     * Holder of the background task. The task is removed from it when the page activates.
     */
    public PageView loader;

    public TaskHolder background;

    /**
     * Layer removed from layerHolder on activation. It stays -1 unless set from outside.
     */
    public int layerId = -1;

    public TabbarView layerHolder;

    /**
     * Set up by loadStyles2 only for an "http" URL. While it is null, requestRemote does nothing.
     */
    private AjaxValueInfo ajaxInfo;

    /**
     * Makes sure the first-activation loading in onDraw runs only once.
     */
    private boolean loaded2;

    private boolean active = false;

    /**
     * True while a transition draws this page through an off-screen bitmap rather than straight to
     * the screen.
     */
    public boolean slideActive;

    /** Cleared while a list inside the page refreshes: the page then keeps the page's touch lock. */
    public boolean scrollable = true;

    /**
     * When set, onDraw renders the content even if the page is inactive.
     */
    private boolean drawFlag = false;

    /**
     * Read from the styles. For a remote page it decides in setActive2 whether activation reloads
     * the page or only schedules StopRunnable.
     */
    private boolean keepState = false;

    public boolean noAnimation;

    /**
     * When true, onDraw copies the bitmap it already rendered instead of drawing the children
     * again. It is cleared on touch-down and when a transition starts.
     */
    public boolean bufferReady;

    /**
     * Copied from the initial active attribute, or set by setActiveFlag. The first-activation
     * loading in onDraw runs only when this is set.
     */
    boolean ready;

    /**
     * Becomes false in loadStyles2 when the URL starts with "http".
     */
    private boolean localSource = true;

    private String url2;

    /**
     * Set by requestRemote. setActive2 reads it to decide whether to post an update.
     */
    boolean pendingReload;

    /**
     * visibleRect as it was before a transition. finishAnimation restores it.
     */
    Rect2 tmpRect3 = new Rect2();

    /**
     * Per-frame offsets and frame count for the zoom transition. zoomSteps is also used by
     * slideup.
     */
    int zoomDx;
    int zoomDy;
    int zoomSteps;
    int dragOffset;

    /**
     * Pixels moved per frame in a slide transition: the width or height divided by stepSize.
     */
    int slideStep;

    /**
     * The linked page's visibleRect, captured when a transition starts.
     */
    Rect2 tmpRect2 = new Rect2();

    /**
     * The sibling page that was active when this page's transition started.
     */
    SlidePageView linkedPage;

    Rect2 animRect;

    /**
     * Copied in attachTo from the parent pull-refresh view's left and right animations. activate
     * uses animIn when this page comes after the active one, and animOut otherwise.
     */
    public TransitionType animIn;
    public TransitionType animOut;

    boolean animating;

    /**
     * Decides which frame message sendAnimationFrame posts.
     */
    TransitionType animType = TransitionType.none;

    private String onStopScript;
    String titleText;

    final int defaultSpeed = 100;

    /**
     * Number of frames in a transition. For example, a width of 480 gives a slideStep of 48.
     */
    final int stepSize = 10;

    /**
     * Styles are read here, so a local page's source nodes or a remote page's request exist from
     * construction on.
     */
    public SlidePageView(HtmlNode node) {
        super(node);
        colSpan = 1;
        loadStyles2();
    }

    /**
     * Lays the children out at newWidth less the horizontal margins, floored at 0. For example,
     * 320 with margins of 10 and 10 gives 300. Setting visibleRect.width to -1 lets
     * initVisibleRect adopt the next rect that is drawn. Content width, zOrder and offset take the
     * new width and the measured height.
     */
    @Override
    public void onLayoutChanged(int newWidth, int newHeight, int oldWidth,
            int oldHeight, Context context) {
        int width = Math.max(newWidth - margins.left - margins.right, 0);
        lineGroups.clear();
        measureChildren(width, context);
        contentSize.width = newWidth;
        zOrder = newWidth;
        offset = contentSize.height;
        visibleRect.width = -1;
        findRefreshHeaders(width, context);
    }

    /**
     * Wraps fragments in a page element so the parser returns one root whose children are the
     * inserted nodes. insertHtml uses this.
     */
    @Override
    public String wrapInTag(String content) {
        String s = new StringBuffer().append("<page>").append(content)
                .append("</page>").toString();
        return s;
    }

    /**
     * Draws straight to canvas when not sliding. Otherwise it renders into cacheBitmap (active
     * page) or backBitmap (inactive page) once, then copies that bitmap on later frames. The first
     * draw clamps the scroll offset and the first active draw starts loading. Each draw during a
     * transition posts the next frame.
     */
    @Override
    public void onDraw(Canvas2 canvas, Rect2 rect, Context context,
            PaintContext pcontext) {
        // While repainting is enabled and the page is scrolled, every draw posts this page to
        // handler.
        if (repaintEnabled && scrollY != 0 && handler != null) {
            Message msg = new Message();
            msg.what = 1030;
            msg.obj = this;
            handler.sendMessage(msg);
        }
        // Copies are taken because the buffer path moves them to the origin, and the caller's rect
        // and visibleRect must not change.
        Rect2 r2 = new Rect2(rect);
        Rect2 r3 = new Rect2(visibleRect);
        if (this.isDrawFlag() || this.slideActive || this.isParentScrolling()) {
            HtmlPage page = getPage();
            page.createBuffers(context, new Rect2(r2));
        }
        // The first draw clamps scrollY into the range from viewport minus content up to 0. For
        // example, with a viewport of 500 and content of 800, -400 becomes -300 and 20 becomes 0.
        // Content that fits is reset to 0.
        if (!loaded) {
            loaded = true;
            if (viewportSize.width > 0 && viewportSize.height < contentSize.height) {
                if (scrollY < viewportSize.height - contentSize.height) {
                    setScrollY(viewportSize.height - contentSize.height);
                } else if (scrollY > 0) {
                    setScrollY(0);
                }
            } else if (scrollY != 0 && viewportSize.height >= contentSize.height) {
                setScrollY(0);
            }
            restoreRefreshOffset();
        }
        // Drawing stops here only when noAnimation is set and the page is either inactive or
        // sliding.
        if (!((active && !slideActive) || !noAnimation)) {
            return;
        }
        Canvas2 g2;
        HtmlPage page = getPage();
        if (!slideActive && !this.isParentScrolling()) {
            g2 = canvas;
        } else if (this.isActive()) {
            if (bufferReady) {
                // the page was already rendered off screen; only copy the buffer
                int saveCount = canvas.getCanvas().save();
                Rect2 tr = new Rect2();
                Rect2 clip = canvas.getClip();
                if (page.isPopup) {
                    Rect2.intersect(new Rect2(page.pageRect), r3, tr);
                } else {
                    Rect2.intersect(rect, r3, tr);
                    canvas.clipTo(tr, getPage());
                }
                if (this.isParentScrolling()) {
                    canvas.drawImage(getPage().cacheBitmap, rect);
                } else {
                    canvas.drawImage(getPage().cacheBitmap, r3);
                }
                if (animating) {
                    sendAnimationFrame();
                }
                canvas.restoreClip(clip, getPage());
                canvas.getCanvas().restoreToCount(saveCount);
                return;
            }
            // The buffer is rendered from the origin. bufferReady is set so that the following
            // frames take the copy branch above.
            r2.x = 0;
            r2.y = 0;
            r3.x = 0;
            r3.y = 0;
            bufferReady = true;
            g2 = page.cacheCanvas2;
            // The bitmap is cleared to transparent so nothing from the previous render shows
            // through.
            g2.getCanvas().drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        } else {
            if (bufferReady) {
                int saveCount = canvas.getCanvas().save();
                Rect2 clip = canvas.getClip();
                Rect2 tr = new Rect2();
                if (page.isPopup) {
                    Rect2.intersect(new Rect2(page.pageRect), r3, tr);
                } else {
                    Rect2.intersect(rect, r3, tr);
                    canvas.clipTo(tr, getPage());
                }
                if (this.isParentScrolling()) {
                    canvas.drawImage(getPage().backBitmap, rect);
                } else {
                    canvas.drawImage(getPage().backBitmap, r3);
                }
                if (animating) {
                    this.sendAnimationFrame();
                }
                canvas.restoreClip(clip, getPage());
                canvas.getCanvas().restoreToCount(saveCount);
                return;
            }
            r2.x = 0;
            r2.y = 0;
            r3.x = 0;
            r3.y = 0;
            bufferReady = true;
            g2 = page.backCanvas2;
            g2.getCanvas().drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }
        if (active || this.isDrawFlag() || slideActive) {
            // First activation: a local page posts an update unless the paint context asks to skip
            // refresh or layout, and a remote page sends its request. If a background task or
            // layer was present, it is removed and ReloadRunnable runs after 100 ms.
            if (active && !loaded2) {
                loaded2 = true;
                if (ready) {
                    if (localSource) {
                        if (!pcontext.skipRefresh && !pcontext.skipLayout) {
                            postUpdate();
                        }
                    } else {
                        requestRemote();
                    }
                    boolean update = false;
                    if (background != null) {
                        loader.removeTask(background);
                        update = true;
                    }
                    if (layerHolder != null) {
                        layerHolder.removeLayer(layerId);
                        update = true;
                    }
                    if (update) {
                        ViewUtils.uiHandler.postDelayed(
                                new ReloadRunnable(this), 100);
                    }
                }
            }
            Rect2 clip = g2.getClip();
            int saveCount = -1;
            boolean save = false;
            // While sliding, the content is drawn at r3, the visibleRect position, which the
            // animation moves. The non-popup case clips to r2 intersected with r3.
            if (slideActive) {
                if (page.isPopup) {
                    Rect2 tr = new Rect2(page.pageRect);
                    Rect2.intersect(tr, r3, new Rect2());
                } else {
                    Rect2 tr = new Rect2();
                    Rect2.intersect(r2, r3, tr);
                    saveCount = g2.getCanvas().save();
                    g2.clipTo(tr, getPage());
                    save = true;
                }
                drawContent(g2, r3, context, pcontext);
            } else if (active || isDrawFlag()) {
                // visibleRect takes r2 only if it has no width yet. Because r3 equals r2, the clip
                // for a non-popup page is r2 itself, and a popup is clipped to pageRect
                // intersected with r2.
                this.initVisibleRect(r2);
                r3.set(r2);
                Rect2 tr;
                if (page.isPopup) {
                    tr = page.pageRect;
                    Rect2 clipTr = new Rect2();
                    Rect2.intersect(tr, r2, clipTr);
                    saveCount = g2.getCanvas().save();
                    g2.clipTo(clipTr, getPage());
                } else {
                    tr = new Rect2();
                    Rect2.intersect(r2, r3, tr);
                    saveCount = g2.getCanvas().save();
                    g2.clipTo(tr, getPage());
                }
                drawContent(g2, r2, context, pcontext);
                save = true;
            }
            // The canvas save count is restored only when a save was taken in one of the branches
            // above.
            g2.restoreClip(clip, getPage());
            if (save) {
                g2.getCanvas().restoreToCount(saveCount);
            }
            paintRect.set(r2);
        }
        // The off-screen bitmap is copied to the screen. A non-popup page is clipped to rect
        // intersected with visibleRect, and while the parent scrolls the bitmap is drawn into the
        // whole rect.
        if (slideActive || this.isParentScrolling()) {
            // copy the off-screen buffer to the screen canvas
            Rect2 clip = canvas.getClip();
            boolean save = false;
            Rect2 tr = new Rect2();
            int saveCount = -1;
            if (page.isPopup) {
                Rect2 tr2 = new Rect2(page.pageRect);
                Rect2.intersect(tr2, visibleRect, tr);
            } else {
                saveCount = canvas.getCanvas().save();
                Rect2.intersect(rect, visibleRect, tr);
                canvas.clipTo(tr, getPage());
                save = true;
            }
            if (active) {
                if (this.isParentScrolling()) {
                    canvas.drawImage(getPage().cacheBitmap, rect);
                } else {
                    canvas.drawImage(getPage().cacheBitmap, tr);
                }
            } else {
                if (this.isParentScrolling()) {
                    canvas.drawImage(getPage().backBitmap, rect);
                } else {
                    canvas.drawImage(getPage().backBitmap, tr);
                }
            }
            canvas.restoreClip(clip, getPage());
            if (save) {
                canvas.getCanvas().restoreToCount(saveCount);
            }
        }
        // Each drawn frame asks handler2 for the next step, so the transition advances one step
        // per repaint.
        if (animating) {
            this.sendAnimationFrame();
        }
    }

    /**
     * Fills the background color and image, draws the refresh and pull-list headers, then clips to
     * the area inside the vertical margins. It draws the children that intersect rect and stops
     * the others, then draws a scroll bar while touch-scrolling or when auto-sized.
     */
    private void drawContent(Canvas2 canvas, Rect2 rect, Context context,
            PaintContext pcontext) {
        int childCount = getChildCount();
        int left = rect.x + margins.left;
        // scrollY is zero or negative when scrolled down, so adding it moves the children up.
        int top = rect.y + scrollY;
        DrawableCache imageCache = AppContext.drawableCache;
        Rect2 childRect = new Rect2(rect);
        String bgImage = styleSheet.getBackgroundImage("");
        // A color of 0 means no background color, and no fill is drawn.
        bgResId = styleSheet.getBackgroundColor(0, true);
        if (bgResId != 0) {
            canvas.drawRect(childRect, bgResId, 0, -1.0, Paint.Style.FILL);
        }
        Drawable drawable = imageCache.getDrawable(resolveLink(bgImage),
                AppContext.getContext());
        if (drawable != null) {
            canvas.drawBackground(drawable, canvas.getCanvas(), rect, imageFillMode, this);
        }
        drawRefreshHeaders(childRect, context, rect, left, canvas, pcontext);
        drawPullListHeaders(childRect, context, rect, left, canvas, pcontext);
        Rect2 clip = canvas.getClip();
        // Example: rect.y of 0, height 600, top margin 20 and bottom margin 30 give an inner area
        // from y 20 with height 550. The clip is applied only if its intersection with the current
        // clip is not empty.
        if (margins.bottom > 0 || margins.top > 0) {
            Rect2 inner = new Rect2(rect);
            inner.height -= margins.bottom;
            if (margins.top > 0) {
                inner.y += margins.top;
                inner.height -= margins.top;
            }
            Rect2 contentClip = Rect2.intersection(clip, inner);
            if (contentClip.width > 0 && contentClip.height > 0) {
                canvas.clipTo(contentClip, getPage());
            }
        }
        for (int i = 0; i < childCount; i++) {
            HtmlElement child = getChild(i);
            if (child != null) {
                Size size;
                // If the layout lists are shorter than the child list, a new default Size or
                // Point2 is used instead.
                if (getChildSizeCount() > i) {
                    size = getSize(i);
                } else {
                    size = new Size();
                }
                Point2 pos;
                if (getChildPositionCount() > i) {
                    pos = getPosition(i);
                } else {
                    pos = new Point2();
                }
                childRect.x = pos.x + left;
                childRect.y = pos.y + top;
                childRect.width = size.width;
                childRect.height = size.height;
                Rect2.intersect(childRect, rect, tempRect);
                // A child must overlap rect and must not be of type 5 to be drawn. Any other child
                // goes to the stop branch.
                if (tempRect.width > 0 && tempRect.height > 0 && child.getType() != 5) {
                    child.setRepaintEnabled(true);
                    // A child repaints itself only when it is fully visible vertically. A child
                    // cut at the top or bottom gets false.
                    child.repaintEnabled = tempRect.height == childRect.height;
                    if (child.isVisible()) {
                        child.onDraw(canvas, childRect, context, pcontext);
                    }
                } else {
                    // children scrolled out of view are stopped
                    child.setRepaintEnabled(false);
                    child.repaintEnabled = false;
                    if (child instanceof ImageElement) {
                        ((ImageElement) child).stopLoading();
                    } else if (child instanceof ChildRefresher) {
                        ChildRefresher playback = (ChildRefresher) child;
                        playback.stop();
                        playback.running = false;
                    }
                }
            }
        }
        // vertical scroll bar
        if ((touchMoved && moved || needsLayout2) && layoutDone
                && viewportSize.width != 0 && viewportSize.height < contentSize.height) {
            // The bar is as long as the visible fraction: a viewport of 500 and content of 1000
            // give 250. Below dip(10) the height becomes 10. scrollY of -200 gives a barTop of
            // -100, so the bar starts 100 pixels below rect.y.
            int barHeight = viewportSize.height * viewportSize.height / contentSize.height;
            int minHeight = barHeight < ViewUtils.dip(10) ? 10 : barHeight;
            int barTop = scrollY * viewportSize.height / contentSize.height;
            childRect.x = rect.getRight() - ViewUtils.dip(1) - 3;
            childRect.y = rect.y - barTop;
            childRect.width = 3;
            childRect.height = minHeight;
            canvas.drawRect(childRect, ResourceColors.scrollBarColor, 1, 0, Paint.Style.FILL);
        }
    }

    /**
     * True when a pull-refresh parent is loading or has a pending load, or when a form parent is
     * animating or snapping. Any other parent gives false. While it is true, onDraw goes through
     * the off-screen bitmaps.
     */
    private boolean isParentScrolling() {
        boolean refreshing = false;
        HtmlElement parent = getParent();
        if (parent != null) {
            if (parent instanceof PullRefreshView) {
                refreshing = ((PullRefreshView) parent).loading
                        || ((PullRefreshView) parent).pendingLoad;
            } else if (parent instanceof FormView) {
                refreshing = ((FormView) parent).animating
                        || ((FormView) parent).snapping;
            }
        }
        return refreshing;
    }

    /**
     * visibleRect is adopted only when its width is 0 or less, as after onLayoutChanged. An
     * existing visibleRect, such as one moved by a transition, is kept.
     */
    public void initVisibleRect(Rect2 r) {
        if (visibleRect.width <= 0) {
            visibleRect.set(r);
        }
    }

    /**
     * Called from outside to place the page and switch bitmap-based drawing on or off.
     */
    public void setRectAndSlide(Rect2 r, boolean visible) {
        slideActive = visible;
        visibleRect.set(r);
    }

    /**
     * The viewport becomes maxSize, and children are measured with the margins taken off. scrollY
     * is reset when the previous content height already fits.
     */
    @Override
    public void onMeasure(Size maxSize, Context c) {
        viewportSize.setSize(maxSize);
        int childCount = getChildCount();
        Size nMaxSize = new Size(maxSize);
        nMaxSize.width -= margins.left + margins.right;
        nMaxSize.height -= margins.top + margins.bottom;
        for (int i = 0; i < childCount; ++i) {
            this.getChild(i).onMeasure(nMaxSize, c);
        }
        if (viewportSize.height >= contentSize.height) {
            scrollY = 0;
        }
    }

    /**
     * A task result replaces the content only if the page is active and the status is 200. The
     * bytes are decoded with the platform default charset.
     */
    public void onTaskResult(AppTask task) {
        if (isActive() && task.statusCode == 200) {
            setInnerHtml2(new String(task.data), AppContext.context);
            postUpdate();
        }
    }

    /**
     * If the parent is a form view, the animations are read from the grandparent. The fill modes
     * use colSpan and rowSpan as defaults.
     */
    @Override
    public void attachTo(HtmlElement parent, Context context) {
        super.attachTo(parent, context);
        loadStyles();
        if (parent != null) {
            HtmlElement parentPull = parent;
            if (parent instanceof FormView) {
                parentPull = parent.getParent();
            }
            if (parentPull instanceof PullRefreshView) {
                animIn = ((PullRefreshView) parentPull).leftAnimation;
                if (animIn == TransitionType.none) {
                }
                animOut = ((PullRefreshView) parentPull).rightAnimation;
                if (animOut == TransitionType.none) {
                }
            }
            needsLayout2 = styleSheet.getAutoSize(needsLayout2);
            imageFillMode = styleSheet.getFillMode(colSpan);
            pressedImageFillMode = styleSheet.getPressedFillMode(rowSpan);
        }
    }

    /**
     * Replaces the source nodes with the parsed markup and builds an element for each node. It
     * then scrolls to the top, lays out again at the viewport width and refreshes the page's
     * element list. Null or the literal text "null", in any letter case, leaves everything
     * unchanged.
     */
    @Override
    public void setInnerHtml2(String sData, Context context) {
        if (sData == null || sData.equalsIgnoreCase("null")) {
            return;
        }
        // Read before rebuilding. If it is true, setActive(true) is called after the new layout.
        boolean isActive = isScrollable();
        source.children.clear();
        this.tag = sData;
        sData = buildOpenTag(sData);
        htmlLoader = new HtmlParser(getPage());
        // A parse failure is only logged. Whatever root the parser returns is still used, and a
        // null root ends the method after the old source nodes were cleared.
        if (!htmlLoader.parse(sData)) {
            Log.e("BlockView", "setInnerHtml(): loadXHtml Error!");
        }
        HtmlNode root = htmlLoader.getRoot();
        if (root == null) {
            return;
        }
        int count = root.childCount();
        for (int i = 0; i < count; ++i) {
            HtmlNode node = root.getChild(i);
            node.parent = source;
            source.children.add(node);
        }

        root = source;
        int nodeCount = root.childCount();
        if (nodeCount >= 0) {
            childPositions = new ArrayList<Point2>(nodeCount);
            childSizes = new ArrayList<Size>(nodeCount);
            for (int i = 0; i < nodeCount; ++i) {
                HtmlElement obj = ItemFactory.create(root.getChild(i));
                if (obj != null) {
                    // New children take this page's type as their state before they attach.
                    obj.setState(this.getType());
                    obj.attachTo(this, context);
                    addChild(-1, obj);
                }
            }
        }
        int newWidth = viewportSize.width;
        setScrollY(0);
        resetLayout();
        onLayoutChanged(newWidth, -1, -1, -1, context);
        requestRepaint();
        if (isActive) {
            setActive(true);
        }
        HtmlPage page = getPage();
        if (page != null) {
            page.refreshAll();
            page.rebuildElementList();
        }
    }

    /**
     * An inactive page refuses activation, back and select events by returning false, so other
     * handlers can take them.
     */
    @Override
    public boolean onActivate(TouchEvent touch) {
        if (!active) {
            return false;
        }
        return super.onActivate(touch);
    }

    @Override
    public boolean onBack(BackEvent event) {
        if (!active) {
            return false;
        }
        return super.onBack(event);
    }

    @Override
    public boolean onSelect(TouchMoveEvent touch) {
        if (!active) {
            return false;
        }
        return super.onSelect(touch);
    }

    /**
     * Clears this page's touch state, then offers the event to the children in order. The first
     * child that accepts it ends the loop. An empty or inactive page returns false.
     */
    @Override
    public boolean onInput(DragCheckEvent touch) {
        this.touchMoved = false;
        this.dirty2 = false;
        this.pressed = false;
        this.dragging = false;
        this.dirtyFlag = false;
        int count = this.getChildCount();
        if (count == 0 || !isActive()) {
            return false;
        }

        for (int i = 0; i < count; ++i) {
            if (this.getChild(i).onInput(touch)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A touch-down invalidates the rendered bitmap, so the next draw renders it again.
     */
    @Override
    public boolean onChange(TouchDownEvent touch) {
        bufferReady = false;
        return active ? super.onChange(touch) : false;
    }

    /**
     * Mode 1 scrolls to an absolute spot: up gives 0 (top), down gives viewport minus content
     * (bottom), center gives half of that, and any other direction gives -distance. Mode 2 scrolls
     * relative to scrollY. Mode 0 brings a target element into view. Other modes return true
     * without scrolling.
     */
    @Override
    public boolean dispatchKeyEvent(ScrollEvent event) {
        boolean ret = true;
        if (event.mode == 1) {
            if (event.direction == ScrollDirection.MoveUP) {
                ret = scrollTo(0);
            } else if (event.direction == ScrollDirection.MoveDown) {
                ret = scrollTo(viewportSize.height - contentSize.height);
            } else if (event.direction == ScrollDirection.MoveToCenter) {
                ret = scrollTo((viewportSize.height - contentSize.height) / 2);
            } else {
                ret = scrollTo(-event.distance);
            }
        } else if (event.mode == 2) {
            ret = scrollTo(scrollY - event.distance);
        } else if (event.mode == 0) {
            // scroll the target element into view
            HtmlPage page = getPage();
            HtmlElement el = event.target != null ? event.target
                    : page.findElementById(event.targetId);
            if (el != null) {
                // Adding layoutY up the parent chain to this page gives the element's top within
                // the content.
                int scrollOffset = el.layoutY;
                HtmlElement parent = el;
                while (true) {
                    parent = parent.getParent();
                    if (parent == null || parent == this) {
                        break;
                    }
                    scrollOffset += parent.layoutY;
                }
                int elBottom = el.offset;
                if (scrollY + scrollOffset < 0
                        || scrollY + scrollOffset >= viewportSize.height) {
                    // Below the viewport: with a viewport of 500, scrollY of -100, an offset of
                    // 700 and an extent of 80, the distance is 100 + 80. scrollTo(-284) puts the
                    // element at 416 to 496.
                    if (scrollY + scrollOffset >= viewportSize.height) {
                        int distance = scrollY + scrollOffset - viewportSize.height;
                        distance = elBottom >= viewportSize.height ? distance
                                + viewportSize.height : distance + elBottom;
                        ret = scrollTo(scrollY - distance - 4);
                    } else if (scrollY + scrollOffset < 0) {
                        // Above the viewport: an on-screen top of -30 scrolls by 34, so the
                        // element ends 4 pixels below the top edge.
                        int r = 0 - (scrollY + scrollOffset);
                        ret = scrollTo(scrollY + r + 4);
                    }
                } else if (scrollY + scrollOffset + elBottom > viewportSize.height) {
                    // Partly cut at the bottom: a top of 450 with an extent of 80 scrolls by 30,
                    // so the bottom lines up with the viewport's edge.
                    int distance = scrollY + scrollOffset - viewportSize.height;
                    distance = elBottom >= viewportSize.height ? distance
                            + viewportSize.height : distance + elBottom;
                    ret = scrollTo(scrollY - distance);
                }
            }
        }

        return ret;
    }

    /**
     * Parses content and adds its nodes at the start (position 1) or at the end (0, which also
     * covers any other value). Each node gets a new id and an element, and the page then lays out
     * again at the current width. Returns false when the parse yields no root or no children.
     */
    @Override
    public boolean insertHtml(String content, int position) {
        if (position != 0 && position != 1) {
            position = 0;
        }
        String srcCopy = content;
        content = wrapInTag(content);
        HtmlParser loader = new HtmlParser(getPage());
        loader.parse(content);
        HtmlNode root = loader.getRoot();
        if (root == null) {
            return false;
        }
        int count = root.childCount();
        if (count <= 0) {
            return false;
        }
        if (tag == null) {
            getInnerHtml();
        }
        HtmlNode node;
        HtmlElement el;
        // Nodes are taken last to first and each is inserted at index 0, so a, b and c end up at
        // the front as a, b and c.
        if (position == 1) {
            for (int i = 0; i < count; ++i) {
                node = root.getChild(count - 1 - i);
                node.id = node.generateId();
                node.parent = source;
                source.children.add(0, node);
                el = ItemFactory.create(node);
                if (el != null) {
                    if (state != -1) {
                        el.setState(state);
                    }
                    el.attachTo(this, AppContext.getContext());
                    addChild(0, el);
                }
            }
            this.tag = srcCopy + tag;
        } else {
            for (int i = 0; i < count; ++i) {
                node = root.getChild(i);
                node.id = node.generateId();
                node.parent = source;
                source.children.add(node);
                el = ItemFactory.create(node);
                if (el != null) {
                    if (state != -1) {
                        el.setState(state);
                    }
                    el.attachTo(this, AppContext.getContext());
                    addChild(-1, el);
                }
            }
            this.tag = tag + srcCopy;
        }
        count = source.childCount();

        // The position and size lists are replaced with new empty lists sized to the new node
        // count before the layout runs again.
        childPositions = new ArrayList<Point2>(count);
        childSizes = new ArrayList<Size>(count);

        int nWidth = contentSize.width;
        resetLayout();
        onLayoutChanged(nWidth, -1, -1, -1, AppContext.context);
        requestRepaint();
        HtmlPage page = getPage();
        page.refreshAll();
        page.rebuildElementList();
        return true;
    }

    /**
     * Reads the scripts, name, initial active state, keepState, title, stop script and URL from
     * the style attributes. A non-empty local URL is resolved and read at once into the source
     * nodes. An "http" URL only sets up a GET request, sent later by requestRemote.
     */
    @Override
    public void loadStyles2() {
        HtmlAttributes attrs = this.getStyle();
        topScript = attrs.getString(655, "");
        bottomScript = attrs.getString(650, "");
        this.name = attrs.getString(228, "");
        active = attrs.getBoolean(311, false);
        ready = active;
        keepState = attrs.getBoolean(712, false);
        titleText = attrs.getString(530, "");
        onStopScript = attrs.getString(531, "");
        url2 = attrs.getString(288, "");
        // The prefix check also matches "https". A file that is missing or empty returns early and
        // leaves the existing source nodes in place.
        if (url2 != null && url2.length() > 0) {
            if (url2.startsWith("http")) {
                localSource = false;
            }
            if (localSource) {
                url2 = resolveLink(url2);
                String data = FileUtils.readText(url2, AppContext.context);
                if (data == null || data.length() == 0) {
                    return;
                }
                this.source.children.clear();
                data = buildOpenTag(data);
                htmlLoader = new HtmlParser(getPage());
                if (!htmlLoader.parse(data)) {
                    Log.e("BlockView", "setInnerHtml(): loadXHtml Error!");
                }
                HtmlNode root = htmlLoader.getRoot();
                if (root == null) {
                    return;
                }
                int count = root.childCount();
                for (int i = 0; i < count; ++i) {
                    HtmlNode node = root.getChild(i);
                    node.parent = this.source;
                    this.source.children.add(node);
                }
            } else {
                ajaxInfo = new AjaxValueInfo();
                ajaxInfo.mPage = this.getPage();
                ajaxInfo.mUrl = url2;
                ajaxInfo.mMethod = "GET";
                ajaxInfo.isShowProcess = true;
                ajaxInfo.setPage(this);
            }
        }
    }

    /**
     * Nothing happens when the state does not change. Deactivation runs onPageStop. Activation
     * resets every web view and native view in window 0, resizes its elements and resumes this
     * page's web view. It then removes the background task and layer and schedules an update.
     */
    public void setActive2(boolean value) {
        if (active == value) {
            return;
        }
        if (isActive() && !value) {
            active = value;
            onPageStop();
        } else if (!isActive() && value) {
            active = value;
            WebView target = getPage().exmobiWebView != null ? getPage().exmobiWebView.webView : null;
            CoreWindow win = (CoreWindow) CoreManager.getInstance().getWindow(
                    0);
            for (int i = 0; i < win.webViews.size(); i++) {
                ViewHolder holder = (ViewHolder) win.webViews.get(i);

                if (holder.view instanceof ExmobiWebView) {
                    ExmobiWebView v = (ExmobiWebView) holder.view;
                    v.onReset();
                } else {
                    HtmlView v = (HtmlView) holder.view;
                    v.onReset();
                }
            }

            for (int i = 0; i < win.nativeViews.size(); i++) {
                ViewHolder holder = (ViewHolder) win.nativeViews.get(i);
                NativeComponentView v = (NativeComponentView) holder.view;
                v.onReset();
            }

            for (int i = 0; i < win.elements.size(); i++) {
                ViewHolder holder = (ViewHolder) win.elements.get(i);
                HtmlElement el = (HtmlElement) holder.view;
                el.onResize(false);
            }

            if (target != null && getPage().exmobiWebView != null) {
                target.onResume();
            }

            if (background != null) {
                loader.removeTask(background);
            }
            if (layerHolder != null) {
                layerHolder.removeLayer(layerId);
            }

            // A local page always posts an update. A remote page posts one only if a request was
            // made and keepState is off. In every other remote case StopRunnable runs after 500
            // ms.
            if (localSource) {
                postUpdate();
            } else if (!keepState && pendingReload) {
                postUpdate();
            }

            if (!localSource && (keepState || !pendingReload)) {
                ViewUtils.uiHandler.postDelayed(new StopRunnable(this), 500);
            }
        }
    }

    /**
     * Only the margins are applied here. The content attributes were read once by loadStyles2 in
     * the constructor.
     */
    @Override
    public void loadStyles() {
        applyMargins();
    }

    @Override
    public void refresh() {
        if (isActive()) {
            super.refresh();
        }
    }

    public void reloadIfActive() {
        if (isActive()) {
            requestRemote();
        }
    }

    @Override
    public void onUnload() {
        super.onUnload();
    }

    /**
     * Drops the task, loader and layer references and marks the page inactive and not loading.
     */
    @Override
    public void release() {
        super.release();
        ajaxInfo = null;
        background = null;
        loader = null;
        layerHolder = null;
        active = false;
        this.loading = false;
    }

    /**
     * Changes active and ready without setActive2's side effects, so the first-activation loading
     * in onDraw can then run.
     */
    public void setActiveFlag(boolean value) {
        if (active == value) {
            return;
        }
        active = value;
        ready = value;
    }

    public void setDrawFlag(boolean value) {
        drawFlag = value;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDrawFlag() {
        return drawFlag;
    }

    /**
     * Does nothing if the page is already active. Without an animation or an active sibling, every
     * page sibling in a block parent is deactivated and this one is activated at once. Nothing
     * happens if there is no parent. Otherwise a transition starts and activation is left to it.
     */
    public void activate() {
        if (isActive()) {
            return;
        }
        TransitionType anim = isAfterActivePage() ? animIn : animOut;
        if (noAnimation) {
            anim = TransitionType.none;
        }
        if (anim == TransitionType.none || findActiveSibling() == null) {
            HtmlElement parent = getParent();
            if (parent != null) {
                if (parent instanceof BlockView) {
                    BlockView p = (BlockView) parent;
                    for (HtmlElement page : (ArrayList<HtmlElement>) p.childViews) {
                        if (page instanceof SlidePageView) {
                            ((SlidePageView) page).setActive2(false);
                        }
                    }
                }
                slideActive = false;
                setActive2(true);
                requestRepaint();
            }
        } else {
            slideActive = true;
            bufferReady = false;
            startAnimation(anim);
        }
    }

    @Override
    public String getElementName() {
        return name;
    }

    /**
     * Posting to the UI handler runs the update after the current call has returned.
     */
    public void postUpdate() {
        ViewUtils.uiHandler.post(new DeferredUpdateRunnable(this));
    }

    /**
     * Does nothing for local pages or when no request was set up. pendingReload records that a
     * request was made.
     */
    public void requestRemote() {
        if (ajaxInfo == null || localSource) {
            return;
        }
        pendingReload = true;
        AjaxManager.getInstance().addRequest(ajaxInfo);
    }

    /**
     * If the first child is a map element, the map is turned off, and then the stop script runs.
     * Exceptions are logged and not thrown on.
     */
    public void onPageStop() {
        try {
            HtmlElement child = getChild(0);
            if (child != null && child instanceof BaiduMapElement) {
                AppContext.getManager().setMapActive(false, getPage());
            }
            JScript script = getPage().scriptEngine;
            if (script != null && onStopScript != null
                    && onStopScript.length() > 0) {
                script.callJSFunction(onStopScript);
            }
        } catch (Exception e) {
            Log.e("BlockView", "page onStop(): " + e.getMessage());
        }
    }

    /** True when this page comes after the currently active sibling page. */
    public boolean isAfterActivePage() {
        HtmlElement parent = getParent();
        if (parent == null || !(parent instanceof BlockView)) {
            return false;
        }
        ArrayList<HtmlElement> siblings = ((BlockView) parent).childViews;
        int current = -1;
        int active = -1;
        for (int i = 0; i < siblings.size(); ++i) {
            HtmlElement sibling = siblings.get(i);
            if (sibling == this) {
                current = i;
            } else if (sibling instanceof SlidePageView
                    && ((SlidePageView) sibling).isActive()) {
                active = i;
            }
        }
        // With no active sibling, active stays -1, so any page counts as after. With pages at 0 to
        // 2 and page 1 active, page 2 is after it and page 0 is not.
        if (current > active) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first active page child of a block parent in order, or null. activate calls it
     * only while this page is inactive.
     */
    private SlidePageView findActiveSibling() {
        HtmlElement parent = getParent();
        if (parent == null || !(parent instanceof BlockView)) {
            return null;
        }

        BlockView block = (BlockView) parent;
        Iterator<HtmlElement> iter = block.childViews.iterator();
        while (iter.hasNext()) {
            HtmlElement child = iter.next();
            if (child instanceof SlidePageView
                    && ((SlidePageView) child).isActive()) {
                return (SlidePageView) child;
            }
        }

        return null;
    }

    /**
     * Clears the drag offset and puts visibleRect back to its pre-transition value. The repaint is
     * requested only when the page has an embedded web view.
     */
    final void finishAnimation() {
        animating = false;
        dragOffset = 0;
        if (getPage().exmobiWebView != null && getPage().exmobiWebView.webView != null) {
            if (getPage().exmobiWebView != null) {
                getPage().exmobiWebView.webView.onResume();
            }
            requestRepaint();
        }
        visibleRect.set(tmpRect3);
    }

    /**
     * Pauses the page, saves this page's visibleRect and the active sibling's visibleRect, and
     * invalidates the sibling's bitmap. It then moves visibleRect to the start position and sends
     * the first frame. onDraw sends each later frame.
     */
    private void startAnimation(TransitionType t) {
        AppContext.pausePage(getPage());
        tmpRect3.copyFrom(visibleRect);
        linkedPage = this.findActiveSibling();
        // activate starts a transition only when an active sibling exists, so this is not null.
        linkedPage.bufferReady = false;
        tmpRect2.copyFrom(linkedPage.visibleRect);
        animRect = new Rect2();
        animating = true;
        animType = t;
        Message msg = new Message();
        // move the visible rect to the start position of the transition
        if (t == TransitionType.slideright) {
            // slideright starts one full width to the left and slideleft one width to the right.
            // slidedown starts one height above and slideup one height below.
            slideStep = visibleRect.width / stepSize;
            visibleRect.x -= visibleRect.width;
            msg.what = 1025;
        } else if (t == TransitionType.slideleft) {
            slideStep = visibleRect.width / stepSize;
            visibleRect.x += visibleRect.width;
            msg.what = 1026;
        } else if (t == TransitionType.slidedown) {
            slideStep = visibleRect.height / stepSize;
            visibleRect.y -= visibleRect.height;
            msg.what = 1027;
        } else if (t == TransitionType.zoom) {
            // Zoom starts from an empty rect at the center. For 480 by 800 with 10 steps, zoomDx
            // is 24 and zoomDy is 40, and the start point is shifted by 240 and 400.
            zoomSteps = stepSize;
            zoomDx = visibleRect.width / (2 * zoomSteps);
            zoomDy = visibleRect.height / (2 * zoomSteps);
            visibleRect.x += zoomDx * zoomSteps;
            visibleRect.y += zoomDy * zoomSteps;
            visibleRect.width = 0;
            visibleRect.height = 0;
            msg.what = 1028;
        } else if (t == TransitionType.slideup) {
            zoomSteps = stepSize;
            slideStep = visibleRect.height / zoomSteps;
            visibleRect.y += visibleRect.height;
            msg.what = 1029;
        }
        handler2.sendMessage(msg);
    }

    /**
     * Uses the same message codes as startAnimation, so handler2 keeps stepping the same
     * transition.
     */
    private void sendAnimationFrame() {
        Message msg = new Message();
        if (animType == TransitionType.slideright) {
            msg.what = 1025;
        } else if (animType == TransitionType.slideleft) {
            msg.what = 1026;
        } else if (animType == TransitionType.slidedown) {
            msg.what = 1027;
        } else if (animType == TransitionType.zoom) {
            msg.what = 1028;
        } else if (animType == TransitionType.slideup) {
            msg.what = 1029;
        }
        handler2.sendMessage(msg);
    }

    /**
     * Receives the transition frame messages for this page.
     */
    Handler handler2 = new ScrollHandler(this);

    /**
     * Lays out again at the current content width, then clamps scrollY into the range from
     * viewport minus content up to 0. For example, with a viewport of 500 and content shrunk to
     * 600, -300 becomes -100. A positive value or content that fits becomes 0.
     */
    public void relayout() {
        touchMoved = false;
        int oldWidth = contentSize.width;
        resetLayout();
        markChildrenDirty();
        onLayoutChanged(oldWidth, -1, -1, -1, AppContext.context);
        if (getScrollY() > 0 || getViewportSize().height >= this.getContentSize().height) {
            setScrollY(0);
        }
        if (getViewportSize().height < getContentSize().height
                && getScrollY() < getViewportSize().height - getContentSize().height) {
            setScrollY(getViewportSize().height - getContentSize().height);
        }
        if (isActive()) {
            requestRepaint();
        }
    }

    /**
     * Hides the soft keyboard and clears the web view's focus if the page has an input, then lays
     * out again and clamps scrollY like relayout. It then sets the scroll offset so a refreshing
     * header stays visible.
     */
    public void refreshLayout() {
        if (this.getPage().hasInput) {
            InputMethodManager inputMethodManager = (InputMethodManager) AppContext.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(AppContext.getManager()
                    .findView(null, 2).getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            this.getPage().hasInput = false;
            if (this.getPage().exmobiWebView != null)
                this.getPage().exmobiWebView.webView.clearFocus();
        }

        int oldWidth = contentSize.width;

        if (getScrollY() > 0 || getViewportSize().height >= this.getContentSize().height) {
            setScrollY(0);
        }
        resetLayout();
        markChildrenDirty();
        onLayoutChanged(oldWidth, -1, -1, -1, AppContext.context);
        if (getViewportSize().height < getContentSize().height
                && getScrollY() < getViewportSize().height - getContentSize().height) {
            setScrollY(getViewportSize().height - getContentSize().height);
        }
        // A refreshing top header keeps scrollY at its positive height. A refreshing bottom header
        // on tall content scrolls past the end: a viewport of 500, content of 800 and a height of
        // 60 give -360. On short content the offset is minus the height and the vertical margins.
        if (topHeader != null && topHeader.state == RefreshState.State_Refresh) {
            scrollY = topHeader.refreshHeight;
        } else if (bottomHeader != null
                && bottomHeader.state == RefreshState.State_Refresh) {
            if (contentSize.height > viewportSize.height) {
                scrollY = viewportSize.height - contentSize.height
                        - bottomHeader.refreshHeight;
            } else {
                scrollY = -bottomHeader.refreshHeight - margins.top
                        - margins.bottom;
            }
        }
        requestRepaint();
        HtmlPage page = getPage();
        if (page != null) {
            page.refreshAll();
        }
    }
}
