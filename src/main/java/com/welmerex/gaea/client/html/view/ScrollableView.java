/*
 * Implements a vertically scrolling container whose content offset, scrollY, is 0 at the top, goes
 * negative as the content scrolls toward its end (down to viewport height minus content height),
 * and goes positive when the content is pulled down past the top. A gesture runs as onChange on
 * touch down, then onSelect for each move, then onActivate on release. onChange must come first
 * because it sets needsUpdate, which the other two require. Each of the three hit-tests the
 * children at their stored positions shifted by scrollY, so a child can take the event before the
 * view scrolls. A fast release sets scrollSpeed and sends handler message 1030, and each fling
 * step (invalidate) moves scrollY and posts a repaint. Optional top and bottom refresh headers
 * come from the children and are drawn in onDraw; their Drag, Release and Refresh states decide
 * where scrollY settles on release, while scrollTo, dispatchKeyEvent and insertHtml change the
 * offset or the content from code.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceColors;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.common.TouchPoint;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.DragCheckEvent;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.ScrollDirection;
import com.welmerex.gaea.client.core.event.ScrollEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ItemFactory;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.html.dom.HtmlTagUtil;

import java.util.ArrayList;

public class ScrollableView extends BlockView {
    /**
     * Child headers of type 134 found by findRefreshHeaders: one whose position is "top" goes
     * here, any other position goes to bottomHeader, and a later match replaces an earlier one.
     */
    public RefreshHeader topHeader;
    public RefreshHeader bottomHeader;
    /**
     * Links opened by fireTopEvent and fireBottomEvent, read from attributes 655 and 650; the
     * empty default makes both fire methods do nothing.
     */
    public String topScript;
    public String bottomScript;
    /**
     * Times of the last opened top and bottom link, 0 until the first one; they limit repeats to
     * one per 2000 ms.
     */
    long lastTopEventTime;
    long lastBottomEventTime;
    private boolean scrollEnabled = true;
    boolean dragging = false;
    private boolean bounceEnabled = true;
    /**
     * Receives message 1030 from postScrollRedraw, and from onDraw while a fling is marked active.
     */
    Handler handler = new OwnerView(this);
    /**
     * Set true in onActivate when a fling starts; onDraw keeps sending message 1030 while it is
     * set and scrollY is not 0.
     */
    boolean flinging = false;
    /**
     * Set to this view by postScrollRedraw before the fling message is sent.
     */
    ScrollableView activeScroll = null;
    final int headerCount = 2;
    /**
     * Scratch rectangle for the header visibility test in drawRefreshHeaders, reused on each draw
     * instead of a new rectangle.
     */
    Rect2 tempRect = new Rect2();
    /**
     * Set once any refresh header child is found and never cleared here; it lets onSelect scroll
     * even when the content fits, and it makes onActivate try handleReleaseRefresh.
     */
    protected boolean hasRefreshHeaders;
    /** Attribute 641: the scroll bar is drawn while scrolling (off only for "false"). */
    public boolean layoutDone;
    /**
     * Time of touch down, set in onChange; both fling speed formulas in onActivate divide by the
     * time elapsed since it.
     */
    protected long dragStartTime = 0;
    /**
     * Start time of the current drag segment: set on the first move and again on each direction
     * reversal in onSelect, and reset to 0 on touch down.
     */
    protected long lastMoveTime = 0;
    /**
     * Time of the last move with a non-zero delta; a drag fling starts only when the release comes
     * within 100 ms of it.
     */
    protected long lastFlingTime = 0;
    protected long lastEventTime = 0;
    /**
     * Pixels added to scrollY per fling step, with the sign giving the direction; touch down
     * resets it to 10.
     */
    protected int scrollSpeed = 10;
    /**
     * Divides the release speed in pixels per second to give scrollSpeed: 5 under
     * AppConfig.fastFling, otherwise 15, so the fast setting triples the step.
     */
    protected int flingDivisor;
    /**
     * Previous move delta, used by onSelect to detect a change of vertical direction; it is 0
     * after touch down.
     */
    protected int lastDeltaY = 0;
    /**
     * Clip of the latest draw, copied in onDraw.
     */
    public Rect2 visibleRect;
    /**
     * Position of the previous processed move; each move scrolls by the difference from it.
     */
    public TouchPoint lastTouch;
    /**
     * Start point of the current drag segment, moved to the reversal point whenever the drag
     * changes direction.
     */
    protected TouchPoint downPoint;
    /**
     * Latest move position, paired with downPoint to get the segment length used for fling speed.
     */
    protected TouchPoint currentPoint;

    /**
     * Chooses the fling divisor, clears the touch flags, creates the point and rectangle holders,
     * and then reads this view's attributes through loadAttributes2.
     */
    public ScrollableView(HtmlNode node) {
        super(node);

        if (AppConfig.fastFling) {
            flingDivisor = 5;
        } else {
            flingDivisor = 15;
        }

        this.touchMoved = false;
        this.pressed = false;
        this.dirty2 = false;
        this.layoutDone = true;
        this.visibleRect = new Rect2(0, 0, 0, 0);
        this.lastTouch = new TouchPoint();
        this.downPoint = new TouchPoint();
        this.currentPoint = new TouchPoint();

        loadAttributes2();
    }

    /**
     * One fling step, run from the handler message. scrollSpeed is added to scrollY, then its
     * magnitude shrinks by 2 per step. The fling ends when it reaches 8 or less, or when scrollY
     * hits either end. For example, a speed of 20 goes 18, 16, ... 8, which is six steps of
     * movement. Clearing dirtyContent and touchMoved is what stops the redraw loop.
     */
    private void invalidate() {
        // Marks the view as moving for this step. Within this method only the clamp and the speed
        // cut-off below clear it again, so the early-exit branch leaves it set.
        touchMoved = true;

        // No fling happens without a positive width, with content that fits the viewport, or when
        // the page disables fling; in that case only dirtyContent is cleared and no repaint is
        // posted.
        if (viewportSize.width <= 0 || viewportSize.height >= contentSize.height
                || getPage().flingDisabled) {
            dirtyContent = false;
        } else {
            scrollY += scrollSpeed;
            boolean done = false;
            // Past the end of the content: the lower limit is viewport height minus content
            // height, so viewport 400 and content 1000 give -600. A refreshing bottom header moves
            // the limit further by refreshHeight, giving -660 with a 60 px header.
            if (scrollY < viewportSize.height - contentSize.height) {
                scrollY = viewportSize.height - contentSize.height;
                if (bottomHeader != null
                        && bottomHeader.state == RefreshState.State_Refresh) {
                    scrollY = viewportSize.height - contentSize.height
                            - bottomHeader.refreshHeight;
                } else {
                    scrollY = viewportSize.height - contentSize.height;
                }
                done = true;
            } else if (scrollY >= 0) {
                if (topHeader != null
                        && topHeader.state == RefreshState.State_Refresh) {
                    scrollY = topHeader.refreshHeight;
                } else {
                    scrollY = 0;
                }
                done = true;
            }

            // Speed decays toward zero by 2 in whichever direction it points, so a negative speed
            // of -20 goes -18, -16 and so on.
            if (scrollSpeed > 0) {
                scrollSpeed -= 2;
                if (scrollSpeed <= 8) {
                    done = true;
                }
            } else {
                scrollSpeed += 2;
                if (scrollSpeed >= -8) {
                    done = true;
                }
            }

            if (done) {
                touchMoved = false;
                dirtyContent = false;
            }
            Log.e("== scrollview ==", " ======onThread invalidate==== ");
            Log.e("scrollview",
                    " === scrollview=========== start time = "
                            + System.currentTimeMillis());
            // A MenuEvent with repaint set and no target is posted for this page through
            // AppContext, which is how each step asks for a redraw. It is posted on the last step
            // too, so the final position gets drawn.
            MenuEvent e = new MenuEvent();
            e.target = null;
            e.repaint = true;
            e.page = this.getPage();
            AppContext.getInstance().postEvent(e);
            Log.e("scrollview",
                    " === scrollview=========== stop time = "
                            + System.currentTimeMillis());
        }
    }

    /**
     * Clamps scrollY after a drag move and returns true when it had to clamp. Overscroll on a side
     * is kept whenever a refresh header exists on that side or the page has an activeListView, so
     * headers can be pulled into view. When the content fits, other offsets snap to 0. When it
     * overflows, the top clamps to 0 and calls fireBottomEvent, and the end clamps to viewport
     * height minus content height and calls fireTopEvent.
     */
    private boolean adjustScrollBounds() {
        boolean touch = false;
        if (viewportSize.height >= contentSize.height) {
            if (scrollY > 0) {
                if (topHeader == null && getPage().activeListView == null) {
                    scrollY = 0;
                    touch = true;
                } else {
                    // With a top header or an active list, the downward pull is left as is and
                    // reported as not clamped.
                    touch = false;
                }
            }

            if (scrollY < 0) {
                if (bottomHeader == null && getPage().activeListView == null) {
                    scrollY = 0;
                    touch = true;
                }
            }
        } else {
            if (scrollY > 0) {
                if (topHeader == null && getPage().activeListView == null) {
                    scrollY = 0;
                    touch = true;
                    fireBottomEvent();
                }
            }

            if (scrollY < 0) {
                // At or past the end: with viewport 400 and content 1000, scrollY -600 gives 600 +
                // 400 = 1000, so reaching the end exactly also clamps to -600 and calls
                // fireTopEvent, which its own 2000 ms limit throttles.
                if (Math.abs(scrollY) + viewportSize.height >= contentSize.height) {
                    if (bottomHeader == null && getPage().activeListView == null) {
                        scrollY = viewportSize.height - contentSize.height;
                        touch = true;
                        fireTopEvent();
                    }
                }
            }
        }

        return touch;
    }

    /**
     * Settles a release when refresh headers exist and returns true when it consumed the release,
     * so onActivate skips hit-testing and fling. The checks run in order: top header already
     * refreshing, bottom header already refreshing, then a top or bottom header in Release state
     * with the view pulled to that side, which starts the refresh. Each consumed case clears the
     * gesture flags itself, because onActivate returns before its own reset, and requests a
     * repaint.
     */
    private boolean handleReleaseRefresh() {
        boolean bubble = true;
        if (topHeader != null
                && topHeader.state == RefreshState.State_Refresh) {
            // Keeps the top header's height visible above the content while it refreshes.
            scrollY = topHeader.refreshHeight;
            needsUpdate = false;
            dirtyFlag = false;
            moved = false;
            pressed = false;
            dirty2 = false;
            touchMoved = false;
            requestRepaint();
        } else if (bottomHeader != null
                && bottomHeader.state == RefreshState.State_Refresh) {
            // Overflowing content is pinned refreshHeight past its end, so content 1000, viewport
            // 400 and a 60 px header give -660. Short content is pinned at minus the header height
            // and both vertical margins, so 60 with margins 10 and 10 gives -80.
            if (contentSize.height > viewportSize.height) {
                scrollY = viewportSize.height - contentSize.height
                        - bottomHeader.refreshHeight;
            } else {
                scrollY = -bottomHeader.refreshHeight - margins.top
                        - margins.bottom;
            }
            needsUpdate = false;
            dirtyFlag = false;
            moved = false;
            pressed = false;
            dirty2 = false;
            touchMoved = false;
            requestRepaint();
        } else if (scrollY > 0
                && topHeader != null
                && topHeader.state == RefreshState.State_Release) {
            // Release becomes Refresh here. The header's Release state is set by
            // drawRefreshHeaders during the drag, so a release only refreshes if the last draw saw
            // a pull past refreshHeight.
            topHeader.state = RefreshState.State_Refresh;
            scrollY = topHeader.refreshHeight;
            needsUpdate = false;
            dirtyFlag = false;
            moved = false;
            pressed = false;
            dirty2 = false;
            touchMoved = false;
            requestRepaint();

            topHeader.startRefresh();
            // A header with a targetUrl opens it as a link built with this view's charset; with no
            // URL, only the header's startRefresh runs.
            String url = topHeader.targetUrl;
            if (url != null) {
                HtmlEvent event = this.createLink(url, "", "", (short) 1);
                event.charset = charset;
                this.getPage().openLink(event, null, false,
                        getPage().context);

            }
        } else if (scrollY < 0
                && bottomHeader != null
                && bottomHeader.state == RefreshState.State_Release) {
            bottomHeader.state = RefreshState.State_Refresh;
            if (contentSize.height > viewportSize.height) {
                scrollY = viewportSize.height - contentSize.height
                        - bottomHeader.refreshHeight;
            } else {
                // For short content, this pin subtracts the header height and margins.bottom only.
                scrollY = -bottomHeader.refreshHeight - margins.bottom;
            }

            needsUpdate = false;
            dirtyFlag = false;
            moved = false;
            pressed = false;
            dirty2 = false;
            touchMoved = false;
            requestRepaint();

            bottomHeader.startRefresh();
            String url = bottomHeader.targetUrl;
            if (url != null) {
                // The bottom link is built directly with the page charset rather than through
                // createLink.
                HtmlEvent event = new HtmlEvent(url, (short) 1, getPage().charset);
                this.getPage().openLink(event, null, false,
                        getPage().context);
            }
        } else {
            bubble = false;
        }
        return bubble;
    }

    // Runs one step of the fling animation for the scroll handler
    static void onFlingStep(ScrollableView view) {
        // Static entry point to the private invalidate, callable with any ScrollableView.
        view.invalidate();
    }

    /**
     * Reads the style attributes once at construction. Attribute 713 sets bounceEnabled (default
     * true), 655 and 650 give the top and bottom links (default empty), and 641 is read as text
     * and compared ignoring case.
     */
    private void loadAttributes2() {

        HtmlAttributes attrs = getStyle();
        bounceEnabled = attrs.getBoolean(713, true);

        String load = attrs.getString(641, "true");

        topScript = attrs.getString(655, "");
        bottomScript = attrs.getString(650, "");
        layoutDone = !load.equalsIgnoreCase("false");
    }

    /**
     * Returns the field itself, so a caller that changes it alters this view's record until the
     * next draw overwrites it with set(clip).
     */
    public Rect2 getVisibleRect() {
        return this.visibleRect;
    }

    void onPrepare2() {
    }

    /**
     * Clears the pressed, moved and content flags of a gesture or fling; scrollY and the refresh
     * header states are left as they are.
     */
    @Override
    public void resetFlags() {
        this.dirtyFlag = false;
        this.pressed = false;
        this.touchMoved = false;
        this.dirty2 = false;
        this.dirtyContent = false;
    }

    // For Top Bottom Event

    public void fireTopEvent() {
        // Opens topScript as a link at most once per 2000 ms. The first call (time still 0) always
        // fires, through createLink; later calls fire only if more than 2000 ms have passed, built
        // with the page charset. A skipped call leaves the time unchanged, so calls at 1000, 2500
        // and 3100 ms fire at 1000 and 3100.
        long currentTimeMillis = System.currentTimeMillis();
        if (topScript != null && topScript.length() > 0) {
            if (lastTopEventTime <= 0) {
                this.lastTopEventTime = currentTimeMillis;

                HtmlEvent event = this.createLink(this.topScript, "", "", (short) 1);
                this.getPage().openLink(event, null, false,
                        getPage().context);
            } else {
                if (currentTimeMillis - lastTopEventTime > 2000) {
                    this.lastTopEventTime = currentTimeMillis;

                    HtmlEvent event = new HtmlEvent(topScript,
                            (short) 1,
                            this.getPage().charset);
                    this.getPage().openLink(event, null, false,
                            getPage().context);

                }
            }
        }
    }

    /**
     * Mirrors fireTopEvent for bottomScript, but keeps its own timestamp, so the two links are
     * throttled independently.
     */
    public void fireBottomEvent() {
        long currentTimeMillis = System.currentTimeMillis();
        if (bottomScript != null && bottomScript.length() > 0) {
            if (lastBottomEventTime <= 0) {
                this.lastBottomEventTime = currentTimeMillis;

                HtmlEvent event = this.createLink(this.bottomScript, "", "", (short) 1);
                this.getPage().openLink(event, null, false,
                        getPage().context);

            } else {
                if (currentTimeMillis - lastBottomEventTime > 2000) {
                    this.lastBottomEventTime = currentTimeMillis;

                    HtmlEvent event = new HtmlEvent(bottomScript,
                            (short) 1,
                            this.getPage().charset);
                    this.getPage().openLink(event, null, false,
                            getPage().context);
                }
            }
        }
    }

    /**
     * 保留下拉刷新偏移位置
     */
    public void restoreRefreshOffset() {
        // Re-applies the offset that keeps a refreshing header in view, using the same formulas as
        // handleReleaseRefresh; with no header refreshing, scrollY is untouched.
        if (topHeader != null && topHeader.state == RefreshState.State_Refresh) {
            this.scrollY = topHeader.refreshHeight;
        } else if (bottomHeader != null && bottomHeader.state == RefreshState.State_Refresh) {
            if (contentSize.height > viewportSize.height) {
                this.scrollY = viewportSize.height - contentSize.height - bottomHeader.refreshHeight;
            } else {
                this.scrollY = -bottomHeader.refreshHeight
                        - margins.top - margins.bottom;
            }
        }
    }

    /**
     * Returns the viewport width for dimension 0, the height for 1, and 0 for any other value. The
     * first call with a positive result stores it in viewportSize, and later calls return that
     * stored value without reading the style again.
     */
    @Override
    public int getIntrinsicSize(int dimension, Context context) {
        int w = AppConfig.getInstance().getScreenWidth();

        int size = 0;
        switch (dimension) {
            case 0: {
                if (viewportSize.width > 0) {
                    size = viewportSize.width;
                } else {
                    // The style width is resolved against the screen width; a non-positive result
                    // falls back to the content width.
                    size = styleSheet.getWidth(w, -1);
                    if (size > 0) {
                        viewportSize.width = size;
                    } else {
                        size = viewportSize.width = contentSize.width;
                    }
                }
                break;
            }
            case 1: {
                if (viewportSize.height > 0) {
                    size = viewportSize.height;
                } else {
                    // The height is resolved against 0, so only a style height that yields a
                    // positive value counts; otherwise the content height is used.
                    size = styleSheet.getHeight(0, -1);

                    if (size > 0) {
                        viewportSize.height = size;
                    } else {
                        size = viewportSize.height = contentSize.height;
                    }
                }
                break;
            }
        }
        return size;
    }

    /**
     * After the superclass layout, the children are scanned again for refresh headers;
     * findRefreshHeaders ignores both arguments.
     */
    @Override
    public void onLayoutChanged(int left, int top, int right, int bottom,
                                Context context) {
        super.onLayoutChanged(left, top, right, bottom, context);
        findRefreshHeaders(left, context);
    }

    /**
     * Draws the background, a refresh header, the visible children and a scrollbar, all shifted by
     * scrollY, inside this view's clip. Children outside the clip are not drawn; instead they
     * release image loading, refreshers and embedded views.
     */
    @Override
    public void onDraw(Canvas2 graphics, Rect2 clip, Context context,
                       PaintContext paintContext) {
        // While a fling is marked active and the view is off its top position, every draw sends
        // message 1030 again, the same message postScrollRedraw sends.
        if (flinging && scrollY != 0 && handler != null) {
            Message msg = new Message();
            msg.what = 1030;
            handler.sendMessage(msg);
        }
        visibleRect.set(clip);

        int count = getChildCount();
        // The content origin is the clip origin moved right by the left margin and down by
        // scrollY, so clip.y 100 and scrollY -250 put the first row at -150.
        int x = clip.x + margins.left;
        int y = clip.y + scrollY;
        Rect2 gcClip = graphics.getClip();
        Rect2 controlRect = new Rect2(clip);
        // Only the overlap of the canvas clip and this view's area is used; when the overlap is
        // empty, nothing is clipped or saved and the restore at the end is skipped.
        Rect2 intersectRect = Rect2.intersect(gcClip, controlRect);

        // 设置剪切矩形的大小
        boolean cliped = false;
        int saveCount = 0;
        if (intersectRect.width > 0 && intersectRect.height > 0) {
            cliped = true;
            // 保存当前矩形
            saveCount = graphics.getCanvas().save();
            // 设置剪切区
            graphics.clipRect(intersectRect, this.getPage());

        }

        Rect2 cr = new Rect2(clip);
        // Fill modes, auto-size, alpha and background color are read from the style on the first
        // draw only and cached in fields.
        if (!loaded) {
            loaded = true;
            imageFillMode = styleSheet.getFillMode(colSpan);

            pressedImageFillMode = styleSheet.getPressedFillMode(rowSpan);
            needsLayout2 = styleSheet.getAutoSize(needsLayout2);
            bgAlpha = styleSheet.getAlpha(opacity);
            if (getType() != 22
                    && getType() != 23)
                bgResId = styleSheet.getBackgroundColor(bgSpec, true);
            else
                bgResId = styleSheet.getBackgroundColor(bgSpec, true);
        }

        if (bgResId != 0) {
            if (bgResId != 0) {
                graphics.fillRect(cr, bgResId, 0, bgAlpha, Paint.Style.FILL);
            }
        }

        // A style background image is resolved as a link. With none, the empty name is looked up
        // in the drawable cache, and the image is drawn only if the cache returns one.
        String customBg = styleSheet.getBackgroundImage(cssClass2);

        if (customBg != null && customBg.length() > 0) {
            customBg = this.resolveLink(customBg);
        } else {
            customBg = "";
        }
        Drawable backgroundDrawable = AppContext.drawableCache.getDrawable(customBg, AppContext.getContext());
        if (backgroundDrawable != null) {
            graphics.drawBackground(backgroundDrawable, graphics.getCanvas(), clip, imageFillMode, this);
        }

        Rect2 oldClip0 = graphics.getClip();

        // For types 18, 22 and 23 with vertical margins, the clip is narrowed so children cannot
        // paint into the margin bands; clip y 0 height 500 with top 10 and bottom 20 becomes y 10
        // height 470.
        if (getType() == 18
                || getType() == 22
                || getType() == 23) {
            if (margins.bottom > 0 || margins.top > 0) {
                Rect2 parentClip = new Rect2(clip);
                parentClip.height -= margins.bottom;
                if (margins.top > 0) {
                    parentClip.y += margins.top;
                    parentClip.height -= margins.top;
                }
                Rect2 innerClip = Rect2.intersect(oldClip0, parentClip);

                if (innerClip.width > 0 && innerClip.height > 0)
                    graphics.clipRect(innerClip, this.getPage());
            }
        }

        // Headers are drawn before the children, using cr as scratch; the loop below overwrites cr
        // for each child.
        drawRefreshHeaders(cr, context, clip, x, graphics, paintContext);

        for (int i = 0; i < count; i++) {
            Size size = getSize(i);
            Point2 cp = getPosition(i);
            cr.x = cp.x + x;
            cr.y = cp.y + y;
            cr.width = size.width;
            cr.height = size.height;
            intersectRect = Rect2.intersect(cr, controlRect);
            // A visible child is drawn at its shifted rectangle. Its repaintEnabled field ends
            // true only when its whole height is inside the clip, so a half-visible row is drawn
            // but marked false.
            if (intersectRect.width > 0 && intersectRect.height > 0) {
                HtmlElement hc = this.getChild(i);
                hc.setRepaintEnabled(true);
                hc.repaintEnabled = (intersectRect.height == cr.height);
                if (hc.isVisible()) {
                    hc.onDraw(graphics, cr, context, paintContext);
                }
            } else {
                HtmlElement hc = this.getChild(i);
                hc.setRepaintEnabled(false);
                if (hc instanceof ImageElement) {
                    ImageElement img = (ImageElement) hc;
                    img.stopLoading();
                } else if (hc instanceof ChildRefresher) {
                    ChildRefresher childRefresher = (ChildRefresher) hc;
                    childRefresher.stop();
                    childRefresher.running = false;
                }else if(hc instanceof HtmlView){//释放Hview
                	HtmlView htmlView = (HtmlView)hc;
                	htmlView.onReset();
                }else if(hc instanceof ExmobiWebView){//释放webview
	                ExmobiWebView htmlView = (ExmobiWebView)hc;
	               	htmlView.releaseView();
               }
            }
        }

        // The scrollbar shows only while scrolling or in auto-size mode, after layout, and when the
        // content overflows. Its height is proportional to the viewport with a minimum of 10 dp.
        // For example, viewport 400 and content 1600 gives a 100 px bar.
        if ((this.touchMoved || this.needsLayout2) && layoutDone
                && this.needsMeasure) {
            if (viewportSize.width != 0
                    && viewportSize.height < contentSize.height) {
                final int mbw = 10;

                int barHeight = viewportSize.height * viewportSize.height
                        / contentSize.height;
                if (barHeight < ViewUtils.dpToPx(mbw)) {
                    barHeight = ViewUtils.dpToPx(mbw);
                }

                int barWidth = ViewUtils.dpToPx(3);
                // The bar offset scales scrollY by the same ratio: viewport 400, content 1600 and
                // scrollY -600 give -150, so the bar top lands 150 px below clip.y.
                int barOfsY = scrollY * viewportSize.height
                        / contentSize.height;

                cr.x = clip.getRight()
                        - ViewUtils.scaleSize(1)
                        - barWidth;
                cr.y = clip.y - barOfsY;
                cr.width = barWidth;
                cr.height = barHeight;

                // The bar sits 1 scaled pixel in from the right edge, then moves further left by
                // the right margin.
                cr.x -= margins.right;

                // The bar is kept between the top and bottom margins; at the end of the content it
                // is pushed up so its bottom meets the clip bottom minus margins.bottom.
                if (cr.y < clip.y + margins.top) {
                    cr.y = clip.y + margins.top;
                }

                if (cr.y + cr.height > clip.y + clip.height
                        - margins.bottom) {
                    cr.y = clip.y
                            + clip.height
                            - margins.bottom
                            - cr.height;
                }

                graphics.fillRect(cr, ResourceColors.SCROLLBAR_COLOR,
                        1, 0, Paint.Style.FILL);
            }
        }

        // The clip captured before drawing is restored, and the canvas is then popped to the saved
        // count when a save was made.
        graphics.restoreClip(gcClip, getPage());
        if (cliped) {
            graphics.getCanvas().restoreToCount(saveCount);
        }
        // paintRect records the area last painted.
        paintRect.set(clip);
    }

    /**
     * Draws at most one refresh header per call, chosen in this order: a refreshing top header, a
     * refreshing bottom header, a top header being pulled, then a bottom header being pulled.
     * During a pull it also sets the header state, which handleReleaseRefresh reads on release. A
     * header is drawn only if its rectangle meets the clip, and cr is overwritten to hold that
     * rectangle.
     */
    public void drawRefreshHeaders(Rect2 cr, Context context,
                                   Rect2 clip, int x, Canvas2 graphics,
                                   PaintContext paintContext) {
        int barWidth;
        int alignWidth;
        int barHeight;
        if (this.topHeader != null || this.bottomHeader != null) {
            // Headers span the content width minus the horizontal margins.
            barWidth = contentSize.width
                    - margins.left - margins.right;

            if (this.topHeader != null
                    && !this.topHeader.hidden
                    && this.topHeader.state == RefreshState.State_Refresh) {
                // A refreshing top header is drawn only while the content is shifted down, with
                // its bottom edge at clip.y + scrollY + margins.top.
                if (scrollY > 0) {
                    barHeight = this.topHeader.refreshHeight;
                    cr.width = barWidth;
                    cr.height = barHeight;
                    cr.x = x;
                    cr.y = clip.y + scrollY
                            - cr.height + margins.top;
                    Rect2.intersect(cr,
                            clip, this.tempRect);
                    if (this.tempRect.width > 0
                            && this.tempRect.height > 0) {
                        this.topHeader.onDraw(graphics, cr, context, paintContext);
                    }
                }
            } else if (this.bottomHeader != null
                    && !this.bottomHeader.hidden
                    && this.bottomHeader.state == RefreshState.State_Refresh) {
                if (scrollY < 0) {
                    barHeight = this.bottomHeader.refreshHeight;
                    cr.width = barWidth;
                    cr.height = barHeight;
                    cr.x = x;
                    // When the viewport has room for the content plus the header, the header sits
                    // at the viewport bottom above the margin; otherwise it follows just below the
                    // shifted end of the content.
                    if (viewportSize.height >= contentSize.height
                            + barHeight) {
                        cr.y = clip.y + viewportSize.height
                                - barHeight
                                - margins.bottom;
                    } else {
                        cr.y = clip.y + contentSize.height
                                + scrollY
                                - margins.bottom;
                    }
                    Rect2.intersect(cr,
                            clip, tempRect);
                    if (this.tempRect.width > 0
                            && this.tempRect.height > 0) {
                        this.bottomHeader.onDraw(graphics, cr, context, paintContext);
                    }
                }
            } else if (this.topHeader != null
                    && !this.topHeader.hidden
                    && (scrollY > 5)) {
                // A top pull beyond 5 px hangs the header with its bottom at clip.y + scrollY. The
                // state moves to Release only past refreshHeight and only from a state other than
                // None, so from None it becomes Drag on one draw and Release on a later one. With
                // height 60, scrollY 30 gives Drag, and 80 then gives Release.
                barHeight = this.topHeader.refreshHeight;
                cr.width = barWidth;
                cr.height = barHeight;
                cr.x = x;
                cr.y = clip.y + scrollY
                        - cr.height;
                Rect2.intersect(cr, clip,
                        this.tempRect);
                if (scrollY > barHeight
                        && this.topHeader.state != RefreshState.State_None) {
                    this.topHeader.state = RefreshState.State_Release;
                } else if (scrollY > 5) {
                    this.topHeader.state = RefreshState.State_Drag;
                } else {
                    this.topHeader.state = RefreshState.State_None;
                }
                if (this.tempRect.width > 0
                        && this.tempRect.height > 0) {
                    this.topHeader.onDraw(graphics, cr, context, paintContext);
                }
            } else if (this.bottomHeader != null
                    && !this.bottomHeader.hidden
                    && (scrollY < 0)
                    && (Math.abs(scrollY)
                    + viewportSize.height - contentSize.height > 5)) {
                // For a bottom pull, alignWidth is the overscroll past the end, |scrollY| +
                // viewport - content, or just |scrollY| when the content is shorter than the
                // viewport. Viewport 400, content 1000 and scrollY -680 give 80, so the header top
                // goes at clip.y + 320. The same None, Drag, Release rule as for the top header
                // applies.
                barHeight = this.bottomHeader.refreshHeight;
                cr.width = barWidth;
                cr.height = barHeight;
                cr.x = x;
                alignWidth = Math.abs(scrollY)
                        + viewportSize.height - contentSize.height;

                if (viewportSize.height > contentSize.height) {
                    alignWidth = Math.abs(scrollY);
                }

                cr.y = clip.y + viewportSize.height
                        - alignWidth;
                Rect2.intersect(cr, clip,
                        this.tempRect);
                if (alignWidth > barHeight
                        && this.bottomHeader.state != RefreshState.State_None) {
                    this.bottomHeader.state = RefreshState.State_Release;
                } else if (alignWidth > 5) {
                    this.bottomHeader.state = RefreshState.State_Drag;
                } else {
                    this.bottomHeader.state = RefreshState.State_None;
                }
                if (this.tempRect.width > 0
                        && this.tempRect.height > 0) {
                    this.bottomHeader.onDraw(graphics, cr, context, paintContext);
                }
            }
        }
    }

    /**
     * Stores the given size object as viewportSize and measures every child against it minus the
     * margins; all children share one csize object. A size is recorded per child, in child order.
     * A slide page, or a form whose first child is one, gets the inner viewport size, which also
     * becomes contentSize; any other child gets 0 x 0 here.
     */
    @Override
    public void onMeasure(Size size, Context context) {
        this.viewportSize = size;

        int count = getChildCount();
        HtmlElement hc;
        Size csize = new Size(size);
        csize.width = csize.width - margins.left - margins.right;
        csize.height = csize.height - margins.top - margins.bottom;

        // Without keepScroll, lastCount and lastIndex are both set to the viewport height.
        if (!this.getPage().keepScroll) {
            this.lastCount = size.height;
            this.lastIndex = size.height;
        }

        for (int i = 0; i < count; i++) {
            hc = this.getChild(i);
            if (hc instanceof SlidePageView
                    || (hc instanceof FormView
                    && !(((FormView) hc).childViews.size() <= 0)
                    && ((FormView) hc).getChild(0) instanceof SlidePageView)) {

                this.contentSize.width = viewportSize.width
                        - margins.left - margins.right;
                this.contentSize.height = viewportSize.height
                        - margins.top - margins.bottom;
                this.addSize(new Size(contentSize.width, contentSize.height));
            } else {
                this.addSize(new Size(0, 0));
            }
            hc.onMeasure(csize, context);
        }
    }

    /**
     * Handles a release. It returns false when there are no children or when no touch down opened
     * the gesture, and true otherwise. Refresh headers are settled first; then the release goes to
     * the child under it, a fling may start, the gesture flags are cleared, and scrollY is clamped
     * back into range.
     */
    @Override
    public boolean onActivate(TouchEvent event) {
        int count = getChildCount();
        if (count == 0) {
            return false;
        }

        touchMoved = false;
        if (!needsUpdate) {
            return false;
        }

        lastEventTime = System.currentTimeMillis();
        // A quick flick that never counted as a move: more than 10 px from the touch-down point
        // within 500 ms sets dirty2, which selects the first fling formula below.
        if (!this.moved && !dirtyFlag) {
            long timeChanged = lastEventTime - dragStartTime;
            if (Math.abs(event.y
                    - this.touchDownPoint.y) > 10) {
                if (timeChanged < 500)
                    this.dirty2 = true;
            }
        }

        if (hasRefreshHeaders && handleReleaseRefresh())
            return true;

        int mx = margins.left;
        int my = this.scrollY;

        Rect2 controlRect = new Rect2();
        Size size;
        for (int i = 0; i < count; i++) {
            if (getChildSizeCount() > i) {
                size = getSize(i);
            } else {
                size = new Size();
            }

            Point2 cp = getPosition(i);
            controlRect.x = cp.x + mx;
            controlRect.y = cp.y + my;
            controlRect.width = size.width;
            controlRect.height = size.height;

            HtmlElement hc2 = this.getChild(i);
            if (hc2.isNotFloating() && controlRect.contains(event.x, event.y)) {
                // Coordinates become local to the child, and screen coordinates are shifted by the
                // same offset in the opposite direction.
                TouchEvent subEvent = new TouchEvent();
                subEvent.x = event.x - controlRect.x;
                subEvent.y = event.y - controlRect.y;
                subEvent.screenX = event.screenX + controlRect.x;
                subEvent.screenY = event.screenY + controlRect.y;
                subEvent.flags = event.flags;


                // Applies when the child declines the release but still has needsUpdate set, and
                // the release is at or below the screen height or above the child's measured top.
                // The child, or its parent, is handled if it is a PullRefreshView or BlockView.
                // Its fling is stopped and its offset set back: to 0 for a release at the screen
                // bottom, otherwise to its end limit when it is past it.
                if (!hc2.onActivate(subEvent)) {
                    if (hc2.needsUpdate
                            && (event.y >= AppConfig.getInstance().getScreenHeight() || event.y <= hc2.measuredBounds.y)) {
                        HtmlElement view = hc2;
                        if (!(view instanceof PullRefreshView)
                                && !(view instanceof BlockView)) {
                            if (view.getParent() != null) {
                                view = view.getParent();
                            }
                        }

                        if (view instanceof PullRefreshView) {
                            PullRefreshView rf = (PullRefreshView) view;
                            if (event.y >= AppConfig
                                    .getInstance().getScreenHeight()) {
                                rf.scrollY = 0;
                            } else if (rf.scrollY < rf.viewportSize.height
                                    - rf.contentSize.height) {
                                if (rf.viewportSize.height < rf.contentSize.height) {
                                    rf.scrollY = rf.viewportSize.height
                                            - rf.contentSize.height;
                                }
                            }
                            rf.touchMoved = false;
                            rf.dirtyContent = false;
                        } else if (view instanceof BlockView) {
                            BlockView rf = (BlockView) view;
                            if (event.y >= AppConfig
                                    .getInstance().getScreenHeight()) {
                                rf.scrollY = 0;
                            } else if (rf.scrollY < rf.viewportSize.height
                                    - rf.contentSize.height) {
                                if (rf.viewportSize.height < rf.contentSize.height) {
                                    rf.scrollY = rf.viewportSize.height
                                            - rf.contentSize.height;
                                }
                            }
                            rf.touchMoved = false;
                            rf.dirtyContent = false;
                        }
                        this.requestRepaint();
                    }
                } else {
                    // A child that takes the release ends the search; if checkChildren(false)
                    // reports true, dirtyFlag is set and no fling starts.
                    if (hc2.checkChildren(false)) {
                        dirtyFlag = true;
                    }
                    break;
                }
            }
        }

        if (!dirtyFlag) {
            if (!moved) {
                if (dirty2) {
                    // Flick fling: speed in px/s is the distance from the touch-down point divided
                    // by the time since touch down. 300 px in 200 ms gives 1500 px/s, above the
                    // 100 px/s threshold, so scrollSpeed becomes 1500 / 15 = 100, or 300 with
                    // fastFling.
                    float speedF = (float) ((event.y - touchDownPoint.y) * 1000.0)
                            / (lastEventTime - dragStartTime);
                    if (Math.abs(speedF) >= 100.0f) {
                        touchMoved = true;
                        this.scrollSpeed = (int) speedF / this.flingDivisor;

                        dirtyContent = true;
                        flinging = true;
                        this.postScrollRedraw();
                    }

                }
            } else {

                // A drag fling starts only if the release comes within 100 ms of the last move
                // with a delta, the final segment since the last reversal is over 3 px, and more
                // than 10 ms have passed since that segment began. The speed divides that segment
                // length by the time since touch down.
                long timeChanged = lastEventTime - lastMoveTime;
                int moveLenY = this.currentPoint.y - this.downPoint.y;
                if (lastEventTime - lastFlingTime <= 100) {
                    if (Math.abs(moveLenY) > 3 && timeChanged > 10) {
                        float speedF = (float) (moveLenY * 1000.0) / (lastEventTime - dragStartTime);
                        if (Math.abs(speedF) >= 100.0f) {
                            touchMoved = true;
                            this.scrollSpeed = (int) speedF / this.flingDivisor;

                            dirtyContent = true;
                            flinging = true;
                            this.postScrollRedraw();
                        }
                    }
                }
            }
        }

        // Gesture flags are cleared, so any further move or release without a new touch down is
        // ignored.
        needsUpdate = false;
        dirtyFlag = false;
        moved = false;
        pressed = false;
        dirty2 = false;

        // Final clamp: overflowing content is kept between its end limit and 0, except that with
        // keepScroll an offset past the end stays in place, though it is still repainted. Content
        // that fits always returns to 0. This runs after a fling starts, so the fling begins from
        // the clamped offset.
        if (viewportSize != null
                && contentSize != null
                && viewportSize.width > 0
                && viewportSize.height < contentSize.height) {
            if (this.scrollY < viewportSize.height - contentSize.height) {
                if (!getPage().keepScroll) {
                    this.scrollY = viewportSize.height - contentSize.height;
                }
                requestRepaint();
            } else if (this.scrollY > 0) {
                this.scrollY = 0;
                requestRepaint();
            }
        } else if (viewportSize != null && contentSize != null && this.scrollY != 0
                && viewportSize.height >= contentSize.height) {
            this.scrollY = 0;
            requestRepaint();
        }

        return true;
    }

    /**
     * Handles a move by first offering it to a child. Once a child has taken a move in this
     * gesture, dirtyFlag makes every later move return true without scrolling. Otherwise scrollY
     * follows the finger, and the move is reported consumed only when it was used for vertical
     * scrolling while an active window exists.
     */
    @Override
    public boolean onSelect(TouchMoveEvent event) {
        int count = getChildCount();
        if (count == 0 || !needsUpdate) {
            return false;
        }

        HtmlElement hc;
        // Moving more than 30 px from downPoint sets fixedSize, which onChange clears on the next
        // touch down.
        if (Math.abs(event.y - this.downPoint.y) > 30) {
            this.fixedSize = true;
        }

        // The first move of the gesture starts the drag segment at this point and time.
        if (!pressed) {
            pressed = true;
            this.downPoint.x = event.x;
            this.downPoint.y = event.y;

            this.currentPoint.x = event.x;
            this.currentPoint.y = event.y;

            this.lastMoveTime = System.currentTimeMillis();
        }

        int mx = margins.left;
        int my = this.scrollY;

        Rect2 controlRect = new Rect2();
        Size size;

        int h = AppConfig.getInstance().getScreenHeight();
        int bh = AppConfig.getInstance().getScreenHeight();
        int bw = AppConfig.getInstance().getScreenWidth();
        // Because h and bh are both the screen height, this rectangle is the whole screen, so
        // interactive child types get the move anywhere on screen, not only inside their own
        // rectangle.
        Rect2 boundRect = new Rect2(0, bh - h, bw, h);

        for (int i = 0; i < count; i++) {
            if (getChildSizeCount() > i) {
                size = getSize(i);
            } else {
                size = new Size();
            }

            Point2 cp = getPosition(i);
            controlRect.x = cp.x + mx;
            controlRect.y = cp.y + my;
            controlRect.width = size.width;
            controlRect.height = size.height;
            hc = this.getChild(i);
            if (hc.isNotFloating() &&
                    (controlRect.contains(event.x, event.y) || (HtmlTagUtil.isInteractive(hc.getType()) && boundRect.contains(
                            event.x, event.y)))) {
                TouchMoveEvent subEvent = new TouchMoveEvent();
                subEvent.x = event.x - controlRect.x;
                subEvent.y = event.y - controlRect.y;
                if (hc.onSelect(subEvent)) {
                    if (hc.checkChildren(false)) {
                        dirtyFlag = true;
                    }
                    dirtyFlag = true;
                    return true;
                }
            }
        }

        if (dirtyFlag) {
            return true;
        }

        // Content that fits, or that has no width, scrolls only when refresh headers exist, so
        // those headers can still be pulled.
        if ((viewportSize.width <= 0 || viewportSize.height >= contentSize.height) && !hasRefreshHeaders) {
            return false;
        }

        if (!moved) {
            moved = (Math.abs(this.currentPoint.y - this.downPoint.y) > 3);
        }

        touchMoved = true;


        // The delta is measured from the previous processed move, so a 12 px finger move scrolls
        // the content by 12 px before the bound check may clamp it.
        int dy = event.y - this.lastTouch.y;
        int dx = event.x - this.lastTouch.x;
        this.scrollY += dy;
        boolean b = adjustScrollBounds();
        // A mostly horizontal move returns false, so it is not treated as a vertical scroll.
        if (Math.abs(dx) > Math.abs(dy)) {
            b = true;
        }

        HtmlPage page = getPage();
        // With keepScroll, the page's historyIndex mirrors scrollY.
        if (page.keepScroll) {
            page.historyIndex = this.scrollY;
        }

        // Repaint, timing and point tracking run only when AppContext reports an active window for
        // (null, 2). Without one, the method returns false and lastTouch stays put, so the next
        // delta spans both moves.
        if (AppContext.getInstance().getActiveWindow(null, 2) != null) {
            MenuEvent e = new MenuEvent();
            e.target = null;
            e.repaint = true;
            e.page = page;
            AppContext.getInstance().postEvent(e);

            if (dy != 0) {
                this.lastFlingTime = System.currentTimeMillis();
            }
            // A sign change against lastDeltaY restarts the segment, so a drag down 200 px then up
            // 50 px flings using only the 50 px leg; lastDeltaY is left alone while the direction
            // holds.
            if (this.lastDeltaY == 0) {
                this.lastDeltaY = dy;
            } else {
                if ((dy > 0 && this.lastDeltaY < 0)
                        || (dy < 0 && this.lastDeltaY > 0)) {
                    this.lastDeltaY = dy;
                    this.lastMoveTime = System.currentTimeMillis();
                    this.downPoint.x = event.x;
                    this.downPoint.y = event.y;
                }
            }
            this.currentPoint.x = event.x;
            this.currentPoint.y = event.y;
            lastTouch.x = event.x;
            lastTouch.y = event.y;

            // Consumed unless the bounds were clamped or the move was horizontal.
            return b ? false : true;
        }

        return false;
    }

    /**
     * Passes a drag check straight to a first child that is a form holding a slide page, and
     * reports it handled. Any other case, including a slide page as the direct first child, goes
     * to the superclass; only child 0 is examined.
     */
    @Override
    public boolean onInput(DragCheckEvent event) {
        int count = getChildCount();
        if (count == 0) {
            return false;
        } else {
            HtmlElement child = getChild(0);
            if (child instanceof FormView) {
                if (child.getChildren().size() > 0
                        && ((FormView) child).getChild(0) instanceof SlidePageView) {
                    child.onInput(event);
                    return true;
                } else {
                    return super.onInput(event);
                }
            } else {
                return super.onInput(event);
            }
        }
    }

    /**
     * Handles touch down. It records the start point, the time and the last touch, resets the
     * speed to 10, clears every gesture flag, and sets needsUpdate, which opens the gesture for
     * onSelect and onActivate. It then offers the event to the child under the point, returning
     * true unless there are no children or that child is an embedded HtmlView or web view.
     */
    @Override
    public boolean onChange(TouchDownEvent event) {
        this.fixedSize = false;
        int count = getChildCount();
        if (count == 0) {
            return false;
        }
        touchDownPoint.x = event.x;
        touchDownPoint.y = event.y;
        lastTouch.x = event.x;
        lastTouch.y = event.y;
        dirtyFlag = false;
        needsUpdate = true;
        moved = false;
        pressed = false;

        this.dragStartTime = System.currentTimeMillis();
        this.lastMoveTime = 0;
        this.lastEventTime = 0;
        this.scrollSpeed = 10;
        this.lastDeltaY = 0;

        dirtyContent = false;
        dirty2 = false;

        int mx = margins.left;
        int my = this.scrollY;

        Rect2 controlRect = new Rect2();
        Size size;
        for (int i = 0; i < count; i++) {
            if (getChildSizeCount() > i) {
                size = getSize(i);
            } else {
                size = new Size();
            }

            Point2 cp = getPosition(i);
            controlRect.x = cp.x + mx;
            controlRect.y = cp.y + my;
            controlRect.width = size.width;
            controlRect.height = size.height;

            HtmlElement hc2 = this.getChild(i);
            // In the slide-page layout all children share one position, so skipping inactive slide
            // pages lets only the active one receive the touch.
            if (hc2 instanceof SlidePageView
                    && !((SlidePageView) hc2).isActive()) {

            } else {
                if (controlRect.contains(event.x, event.y)) {
                    // A hit on an invisible child ends the search and reports the touch as
                    // handled.
                    if (!hc2.isVisible()) {
                        return true;
                    }
                    TouchDownEvent subEvent = new TouchDownEvent();
                    subEvent.x = event.x - controlRect.x;
                    subEvent.y = event.y - controlRect.y;
                    subEvent.flags = event.flags;

                    // Embedded HtmlView and web view children are not sent the event; false is
                    // returned for them.
                    if (hc2 instanceof HtmlView) {
                        return false;
                    } else if (hc2 instanceof ExmobiWebView) {
                        return false;
                    } else if (hc2.onChange(subEvent)) {
                        return true;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean dispatchKeyEvent(ScrollEvent event) {
        // Scrolls in response to a ScrollEvent. Mode 1 goes to the top, the end, halfway, or to
        // the absolute offset minus distance. Mode 2 moves by distance from the current offset,
        // with positive values moving toward the end. Mode 0 brings an element into view. The
        // result is scrollTo's, or true when nothing was tried, such as for an unknown mode or a
        // missing element.
        boolean result = true;
        if (event.mode == 1) {
            // 1. scroll up or down

            if (event.direction == ScrollDirection.MoveUP) {
                // scrollTo clamps each target into range; halfway with viewport 400 and content
                // 1000 is -300.
                result = scrollTo(0);
            } else if (event.direction == ScrollDirection.MoveDown) {
                result = scrollTo(viewportSize.height
                        - contentSize.height);
            } else if (event.direction == ScrollDirection.MoveToCenter) {
                result = scrollTo((viewportSize.height
                        - contentSize.height) / 2);
            } else {
                result = scrollTo(-event.distance);
            }
        } else if (event.mode == 2) {
            // 2. scroll to pixel
            result = scrollTo(scrollY - event.distance);
        } else if (event.mode == 0) {
            // 3. scroll to tag
            HtmlPage page = getPage();
            // The element comes from the event, or is looked up by targetId.
            HtmlElement e;
            if (event.target != null) {
                e = event.target;
            } else {
                e = page.findElementById(event.targetId);
            }

            if (e != null) {
                int y = 0;
                HtmlElement parent = e;

                // Adds layoutY up the parent chain until this view, giving the element's top in
                // content coordinates; the loop also stops at the root if this view is not an
                // ancestor.
                do {
                    y += parent.layoutY;

                    parent = parent.getParent();
                } while (parent != null && parent != this);

                // The element's offset serves as its height, and abs_y is its top inside the
                // viewport.
                int h = e.offset;
                int abs_y = y + scrollY;
                if (abs_y < 0 || abs_y >= viewportSize.height) {
                    if (abs_y >= viewportSize.height) {
                        // 对齐底部
                        int excess_y = abs_y - viewportSize.height;
                        // Below the viewport, the element's bottom is aligned 4 px above the
                        // viewport bottom. Viewport 400, scrollY 0, y 500 and height 50 give
                        // excess 100, a shift of 150 and scrollTo(-154), which puts the element at
                        // 346 to 396. An element at least as tall as the viewport has its top
                        // placed 4 px above the viewport top instead.
                        int align_offset_y;
                        if (h >= viewportSize.height) {
                            align_offset_y = viewportSize.height + excess_y;
                        } else {
                            align_offset_y = h + excess_y;
                        }

                        result = scrollTo(scrollY - align_offset_y - 4);
                    } else if (abs_y < 0) {
                        // 对齐顶部
                        int scroll_offset_y = 0 - abs_y + scrollY;
                        // Above the viewport the shift reduces to -y, so the element's top lands 4
                        // px below the viewport top; y 100 at scrollY -300 gives scrollTo(-96).
                        result = scrollTo(scroll_offset_y + 4);
                    }
                } else {
                    if (abs_y + h > viewportSize.height) {
                        // 如果元素大小大于可视范围，对齐顶部
                        int excess_y = abs_y - viewportSize.height;
                        // Partly cut off at the bottom, excess is negative, so the shift equals
                        // the hidden part. Viewport 400, scrollY 0, y 380 and height 50 give
                        // scrollTo(-30), ending exactly at the viewport bottom with no 4 px gap.
                        int align_offset_y;
                        if (h >= viewportSize.height) {
                            align_offset_y = viewportSize.height + excess_y;
                        } else {
                            align_offset_y = h + excess_y;
                        }
                        result = scrollTo(scrollY - align_offset_y);
                    }
                }

            }
        }

        return result;
    }

    /**
     * Parses an HTML fragment and adds its top-level nodes to this view: position 1 inserts them
     * before the existing children, and any other value appends. Each node gets a new id and joins
     * the source node's children. An element is then created for it, given this view's state
     * unless that is -1, attached, and added. Returns true when the fragment had at least one body
     * child.
     */
    public boolean insertHtml(String html, int position) {
        boolean hasMore = false;
        if (position != 0 && position != 1) {
            position = 0;
        }

        String htmlString = wrapInTag(html);

        HtmlParser parser = new HtmlParser(this.getPage());
        parser.parse(htmlString);
        HtmlNode bodyNode = parser.getBody();
        int len = 0;

        if (bodyNode != null) {
            len = bodyNode.getChildCount();
            if (len > 0) {

                // getInnerHtml is called first when innerHtml is null, before the fragment text is
                // joined to it.
                if (innerHtml == null)
                    getInnerHtml();

                if (position == 1) {
                    // Inserting each node at index 0 from last to first keeps the fragment order:
                    // nodes A and B end up as A, B, then the old children.
                    for (int i = len - 1; i >= 0; i--) {
                        HtmlNode current = bodyNode.getChild(i);
                        current.id = current.generateId();
                        current.parent = source;
                        source.children.add(0, current);

                        HtmlElement child;
                        child = ItemFactory.create(current);

                        // A node for which ItemFactory returns null stays in the source tree but
                        // gets no element.
                        if (child != null) {
                            if (state != -1) {
                                child.setState(state);
                            }

                            child.attachTo(this,
                                    AppContext.getContext());

                            this.addChild(0, child);
                        }
                    }
                    innerHtml = html + innerHtml;
                } else {
                    for (int i = 0; i < len; i++) {
                        HtmlNode current = bodyNode.getChild(i);
                        current.id = current.generateId();
                        current.parent = source;
                        source.children.add(current);

                        HtmlElement child;
                        child = ItemFactory.create(current);

                        if (child != null) {
                            if (state != -1) {
                                child.setState(state);
                            }

                            child.attachTo(this,
                                    AppContext.getContext());

                            this.addChild(-1, child);
                        }
                    }
                    innerHtml = innerHtml + html;
                }


                // The position and size lists are replaced with new ones sized for the source
                // child count; then layout is reset, and the whole page is laid out and refreshed.
                len = source.getChildCount();
                this.childPositions = new ArrayList<Point2>(len);
                this.childSizes = new ArrayList<Size>(len);

                this.resetLayout();

                RedrawRequest re = new RedrawRequest();
                re.relayout = true;
                re.repaint = true;
                this.handleEvent2(re);

                HtmlPage page = getPage();
                page.layout();
                page.refresh();
                hasMore = true;
            }
        }

        return hasMore;
    }

    /**
     * Slide-page layout applies when the first child is a slide page, or a form whose first child
     * is one. Every child is then placed at (0, margins.top) so the pages overlap, and
     * onLayoutChanged is called with the given dimension and -1 for the other arguments. Other
     * content uses the superclass measurement.
     */
    @Override
    public void measureChildren(int dimension, Context context) {
        if (childViews.size() > 0
                && (childViews.get(0) instanceof SlidePageView
                || (childViews.get(0) instanceof FormView
                && ((FormView) childViews.get(0)).childViews.size() > 0
                && ((FormView) childViews.get(0)).getChild(0) instanceof SlidePageView))) {
            this.needsLayout2 = true;
            int count = getChildCount();
            HtmlElement hc;
            // Lists shared through inList are not cleared, because another view still reads
            // them. New lists are always assigned here.
            if (this.childPositions != null && !inList) {
                this.childPositions.clear();
            }
            if (this.childSizes != null && !inList) {
                this.childSizes.clear();
            }
            // 确定所有子节点的数量
            this.childPositions = new ArrayList<Point2>(count);
            this.childSizes = new ArrayList<Size>(count);

            // hasCurrent becomes true at the first active slide page; if none is active, the first
            // child is made active when it is a slide page.
            boolean hasCurrent = false;

            for (int i = 0; i < count; i++) {
                hc = this.getChild(i);
                if (hc != null
                        && hc instanceof SlidePageView) {
                    if ((hasCurrent == false)
                            && !((SlidePageView) hc).isActive()) {

                    } else {
                        hasCurrent = true;
                    }
                }

                // Only positions are added in this path.
                this.addPosition(new Point2(0,
                        margins.top
                ));

                hc.onLayoutChanged(dimension, -1, -1, -1,
                        context);
            }
            // 进行初始化
            if (hasCurrent == false) {
                HtmlElement hc2 = this.getChild(0);
                if (hc2 != null
                        && hc2 instanceof SlidePageView) {
                    ((SlidePageView) hc2).setActiveFlag(true);
                }
            }
        } else {
            super.measureChildren(dimension, context);
        }
    }

    /**
     * Each type 134 child is cast to RefreshHeader and given this view as owner. hasRefreshHeaders
     * is set but never cleared, and a header slot keeps its old value when no new match is found.
     */
    protected void findRefreshHeaders(int dimension, Context context) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            HtmlElement hc = this.getChild(i);
            if (hc.getType() == 134) {
                hasRefreshHeaders = true;
                RefreshHeader rh = (RefreshHeader) hc;
                rh.owner = this;
                if (rh.position.equals("top")) {
                    topHeader = rh;
                } else {
                    bottomHeader = rh;
                }
            }
        }
    }

    /**
     * Sets scrollY to offsetY clamped between viewport height minus content height and 0, then
     * posts a ScrollRunnable on the main handler. Returns true only when there are children, both
     * sizes exist, the width is positive and the content overflows; otherwise scrollY is left as
     * is. With viewport 400 and content 1000, scrollTo(-800) gives -600 and scrollTo(50) gives 0,
     * so a refreshing top header's offset is not kept.
     */
    public boolean scrollTo(int offsetY) {
        boolean bRet = false;
        if (getChildCount() == 0) {
            return bRet;
        }

        if (viewportSize == null || contentSize == null) {
            return bRet;
        }
        if (viewportSize.width <= 0) {

        } else {

            if (viewportSize.height < contentSize.height) {

                bRet = true;
                this.scrollY = offsetY;
                if (this.scrollY > 0) {
                    this.scrollY = 0;
                }

                if (this.scrollY < viewportSize.height
                        - contentSize.height) {
                    this.scrollY = viewportSize.height - contentSize.height;
                }
                ViewUtils.mainHandler.post(new ScrollRunnable(this));
            }
        }
        return bRet;
    }

    /**
     * After the superclass release, both headers are released and their references dropped;
     * hasRefreshHeaders stays set.
     */
    @Override
    public void release() {
        super.release();
        if (topHeader != null) {
            topHeader.release();
        }
        if (bottomHeader != null) {
            bottomHeader.release();
        }
        topHeader = null;
        bottomHeader = null;
    }

    /**
     * Starts a fling: records this view as activeScroll and sends message 1030 to the handler.
     * onActivate calls it after setting scrollSpeed.
     */
    public void postScrollRedraw() {
        activeScroll = this;
        Message msg = new Message();
        msg.what = 1030;
        handler.sendMessage(msg);
    }

    @Override
    public void applyViewStyle() {
        super.applyViewStyle();
    }

    /**
     * Returns the value of attribute 713, read once at construction.
     */
    public boolean getBounceEnabled() {
        return this.bounceEnabled;
    }

}
