/*
 * Lays out, paints and routes input for a block element whose children are built from its parsed
 * markup node by attachTo or setInnerHtml2. measureChildren flows the children into lines, fills
 * childPositions and childSizes (index i matching childViews) and calls alignLines to place each
 * line, while onMeasure adds a row and column split for type 1. onDraw and every touch, tap,
 * pinch, swipe and keyboard handler rebuild each child's rectangle from those lists, offset by
 * margins.left and scrollY, so layout must run first. Separate lock objects guard the three lists,
 * and contentSize, viewportSize, scrollY and footerOffset are shared by layout, drawing and event
 * handling.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceColors;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.common.TouchPoint;
import com.welmerex.gaea.client.core.event.DragCheckEvent;
import com.welmerex.gaea.client.core.event.KeyEvent2;
import com.welmerex.gaea.client.core.event.KeyboardHideEvent;
import com.welmerex.gaea.client.core.event.KeyboardShowEvent;
import com.welmerex.gaea.client.core.event.OffsetChangeEvent;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.PinchEvent;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.ScrollOffset;
import com.welmerex.gaea.client.core.event.SwipeEvent;
import com.welmerex.gaea.client.core.event.TapEvent;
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
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.attribute.ListItemState;
import com.welmerex.gaea.client.util.ImageUtil;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.view.ViewStyleEntry;
import com.welmerex.gaea.client.view.ViewStyles;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BlockView extends HtmlElement {
    /**
     * Link taken from style attribute 216, empty when the attribute is unset. A non-empty value
     * makes a clickable-type block pressable in onChange, and openLink follows it.
     */
    public String url;
    /**
     * Target from style attribute 234, converted by ViewUtils.parseTarget when onActivate follows
     * a cached list action.
     */
    public String target;
    /**
     * Set true by onChange when a pressable block is touched. Together with isRefreshPending() it
     * decides whether the pressed color and pressed image are painted instead of the normal look.
     */
    public boolean hasBgImage;
    /**
     * Fill mode for the normal background image, resolved on the first draw from the style sheet
     * with colSpan as the default.
     */
    public int imageFillMode;
    /**
     * Fill mode for the pressed background image, resolved on the first draw with rowSpan as the
     * default.
     */
    public int pressedImageFillMode;
    /**
     * Cleared on every touch-down in onChange; it is one of the four flags isDirty combines.
     */
    protected boolean dirty2;
    /**
     * Cleared on a child block or body whose scroll onActivate resets when a release lands outside
     * it.
     */
    public boolean pressed;
    public boolean dragging;
    public boolean touchMoved;
    // the finger moved past the slop since it went down
    public boolean moved;
    /**
     * Parser that produced the current content after setInnerHtml2. Once it is set, buildOpenTag
     * takes this element's open tag from the parser's markup instead of from source.toHtml.
     */
    public HtmlParser htmlLoader;
    /**
     * Default border color from the view style entry, gray 170,170,170 when the entry gives none.
     * loadStyles passes it as the fallback when it resolves strokeColor.
     */
    public int borderColor;
    /**
     * Default uniform border width from the view style entry; it is the fallback for strokeWidth
     * in loadStyles.
     */
    public int borderStyle;
    /**
     * Default per-side border widths (top, right, bottom, left) from the view style entry. They
     * are the fallbacks for borderTop through borderLeft in loadStyles.
     */
    public int topPad;
    public int rightPad;
    public int bottomPad;
    public int leftPad;
    public int fontColor;
    /**
     * Default pressed color from the view style entry, the fallback when bgPattern is resolved.
     */
    public int fillMode;
    /**
     * Default background image from the view style entry. drawBackgroundImage passes it as the
     * fallback to the style sheet's getBackgroundImage.
     */
    public String cssClass2;
    public boolean fixedSize;
    /**
     * Per-key store of childPositions lists for list rows, keyed by the row key as a decimal
     * string. setItemKey swaps the matching list in, and release clears the store.
     */
    public HashMap attrCache;
    /**
     * Same as attrCache, but for childSizes lists.
     */
    public HashMap styleCache;
    public int pendingFlags;
    /**
     * Resolved corner radius. It rounds the stroked border, the pressed fill of most types and the
     * clip around background images.
     */
    public int cornerRadius;
    /**
     * Background fill value handed to Canvas2.drawRect, resolved on the first draw from the style
     * sheet with bgSpec as the fallback. Zero makes drawBackground paint nothing.
     */
    public int bgResId;
    /**
     * Border color and uniform border width. A positive strokeWidth makes drawBorder stroke one
     * rectangle, and the background and image rectangles are then inset by the negative of
     * ViewUtils.halfStroke of it.
     */
    public int strokeColor;
    public int strokeWidth;
    /**
     * Per-side border widths, drawn as filled strips only when strokeWidth is not positive.
     */
    public int borderTop;
    public int borderRight;
    public int borderBottom;
    public int borderLeft;
    public int extraPad;
    /**
     * Corner radius used for types 29 and 31 instead of cornerRadius. For an ImageBlock a positive
     * value also rounds the bitmap corners in drawBackgroundImage.
     */
    public int fixOffset;
    /**
     * Default corner radius and background fill from the view style entry; loadStyles and the
     * first draw use them as fallbacks.
     */
    public int radiusSpec;
    public int bgSpec;
    /**
     * Cleared together with pressed in onActivate; it is one of the four flags isDirty combines.
     */
    public boolean dirtyContent = false;

    /**
     * Monitor for childViews. The zero-length arrays serve only as lock objects, one per list, so
     * child, position and size access do not block each other.
     */
    private byte[] childLock = new byte[0];

    private byte[] positionLock = new byte[0];

    private byte[] sizeLock = new byte[0];

    protected int defaultSize = 48;

    protected boolean lazyLoad = false;

    /**
     * Vertical shift added to the y of type 15 children in drawChildren, onActivate and onChange.
     * onCommand lowers it when the keyboard covers an input in a type 15 or 28 block, and
     * onKeyboardHide puts it back to zero.
     */
    public int footerOffset = 0;

    /**
     * Last rectangle this element was drawn into, written at the end of onDraw.
     */
    public Rect2 clipRect = new Rect2();

    /**
     * Scratch result of Rect2.intersect. drawChildren and onDraw overwrite it and read it straight
     * after, so its value between calls carries no meaning.
     */
    public Rect2 tmpRect = new Rect2();

    /**
     * Part of the element's rectangle that lies inside the canvas clip on entry to onDraw. When it
     * is not empty it becomes the clip for the background and the children.
     */
    public Rect2 outerRect = new Rect2();

    /**
     * Rectangle from the last onDraw call; handleTouch reports it when a parent looks this element
     * up by type.
     */
    public Rect2 paintRect = new Rect2();

    public int lastIndex = -1;
    public int lastCount = -1;
    /**
     * Read on type 3 children by onSubmit. When it is true, the key event goes to the active
     * SlidePageView inside instead of to the body itself.
     */
    public boolean pagingEnabled = false;

    protected final int minHeight = 30;

    ClickMode clickMode;
    public OverflowMode overflowMode;
    /**
     * Child elements in markup order. Index i here matches index i in childPositions and
     * childSizes, so any insert or removal has to be done on all three lists.
     */
    public ArrayList childViews;
    /**
     * Laid-out size including margins, written by measureChildren and fitHeight. It drives the
     * scroll clamp, the scroll bar, and getIntrinsicSize when no viewport width is set.
     */
    public Size contentSize;
    /**
     * Visible size set by the parent. A positive width makes getIntrinsicSize report this size
     * instead of contentSize, and its height compared with contentSize bounds scrollY.
     */
    public Size viewportSize;
    /**
     * Bounds given by the type 1 layout. currentBounds is the size after this element's own
     * margins are taken off, and pendingBounds the size before.
     */
    public Size currentBounds;
    public Size pendingBounds;
    /**
     * Starts true and is cleared for type 14, 15 and 28 children by the type 1 onMeasure. The
     * scroll bar is only drawn while it is true.
     */
    public boolean needsMeasure;
    /**
     * Cleared on touch-down and on tap, and set when a child consumes a move in onSelect. onSelect
     * returns it, so a move stays claimed by this block once a child took one.
     */
    public boolean dirtyFlag;
    /**
     * True when the pressed background image resolved from the style exists as a file. It makes
     * the block pressable and hides the plain background while needsUpdate is set.
     */
    public boolean bgFileExists;
    /**
     * Script names from style attributes 619 and 618. fireSwipeScript calls onLoadScript for
     * direction 22 and onUnloadScript for direction 21.
     */
    protected String onUnloadScript;
    protected String onLoadScript;
    /**
     * Alpha for the background fill, resolved on the first draw with opacity (the view style's
     * value) as the fallback.
     */
    public float bgAlpha;
    public float opacity;
    /**
     * Pressed fill value. Zero means the block has no pressed color, which onChange and onActivate
     * also check when deciding whether it is pressable.
     */
    public int bgPattern;
    /**
     * File path of the pressed background image, resolved against style attribute 287 by
     * applyViewStyle or loadStyles.
     */
    public String bgImagePath;
    public String innerText;
    // the markup of the content, cached by getInnerHtml and set by setInnerHtml2
    public String innerHtml;
    // extra room kept between an edited input and the soft keyboard
    public int keyboardMargin;
    /**
     * Keyboard height measured from the screen bottom at the last keyboard-show this element
     * handled. Zero means no shift is active, so the next show saves scrollY and measures the full
     * overlap.
     */
    public int keyboardTop;
    /**
     * Vertical scroll added to every child's y. Zero shows the top, and the clamps in
     * measureChildren and onActivate keep it between viewportSize.height minus contentSize.height
     * and zero.
     */
    public int scrollY;
    /**
     * Horizontal scroll; it is added only in onTap's hit test.
     */
    public int scrollX;
    /**
     * Value of scrollY before the keyboard moved it, restored by onKeyboardHide and isContainer.
     */
    public int savedScrollY;
    /**
     * Coordinates of the last touch-down in this element's local space; release sets both points
     * to null.
     */
    public TouchPoint touchDownPoint;
    public TouchPoint touchLastPoint;
    /**
     * One list per finished line, holding that line's inline-block children. alignLines appends to
     * it, and layout and resetLayout clear it.
     */
    public ArrayList lineGroups;
    /**
     * Top-left of each child relative to this element's origin, before margins.left and scrollY
     * are added. The top margin is already included because measureChildren starts at margins.top.
     */
    public ArrayList childPositions;
    /**
     * Width and height of each child, without its margins.
     */
    public ArrayList childSizes;
    /**
     * Auto-size flag, first taken from the view style entry and then from the style sheet on the
     * first draw.
     */
    public boolean needsLayout2;
    /**
     * Default fill modes for the normal and pressed background image, taken from the view style
     * entry.
     */
    public int colSpan;
    public int rowSpan;

    public BlockView(HtmlNode elem) {
        super(elem);
        clickMode = ClickMode.NOCLICK;
        this.margins = new ScrollOffset();
        overflowMode = OverflowMode.OVERFLOW_VISIABLE;
        this.childViews = new ArrayList<>();
        contentSize = new Size(0, 0);
        viewportSize = new Size(0, 0);
        currentBounds = new Size(0, 0);
        pendingBounds = new Size(0, 0);
        needsMeasure = true;
        loaded = false;
        dirtyFlag = false;
        bgFileExists = false;
        onUnloadScript = "";
        onLoadScript = "";
        bgAlpha = 1.0F;
        opacity = 1.0F;
        bgPattern = 0;
        bgImagePath = "";
        innerText = "";
        keyboardTop = 0;
        scrollY = 0;
        scrollX = 0;
        savedScrollY = 0;
        touchDownPoint = new TouchPoint();
        touchLastPoint = new TouchPoint();
        this.margins = new ScrollOffset();
        this.lineGroups = new ArrayList<>();
        this.childPositions = new ArrayList<>();
        this.childSizes = new ArrayList<>();
        needsLayout2 = false;
        this.colSpan = 1;
        this.rowSpan = 1;
        // applyViewStyle writes into margins, so it has to run after margins is created above.
        // loadBlockAttributes then reads url, target and scripts from the element's own
        // attributes.
        applyViewStyle();
        loadBlockAttributes();
    }

    /**
     * Maps the source node's tag code to the closing tag that buildOpenTag appends after new inner
     * markup. Any code not listed closes as a div.
     */
    private String getCloseTag() {
        String strCloseButton;
        switch (this.source.getTag()) {
            case 3:
                strCloseButton = "</body>";
                break;
            case 4:
                strCloseButton = "</div>";
                break;
            case 14:
                strCloseButton = "</header>";
                break;
            case 15:
                strCloseButton = "</footer>";
                break;
            case 22:
                strCloseButton = "</leftcontainer>";
                break;
            case 23:
                strCloseButton = "</rightcontainer>";
                break;
            case 29:
                strCloseButton = "</fix>";
                break;
            case 31:
                strCloseButton = "</dialog>";
                break;
            case 32:
                strCloseButton = "</page>";
                break;
            case 33:
                strCloseButton = "</ediv>";
                break;
            default:
                strCloseButton = "</div>";
                break;
        }
        return strCloseButton;
    }

    /**
     * Places each child at its stored position plus the content origin, draws the ones that
     * overlap elementRect (this element's clipped rectangle) and stops the rest. For example, with
     * contentX 20, contentY -100 and a stored position of (10, 140), the child is drawn at (30,
     * 40) with its stored size.
     */
    private void drawChildren(int count, Rect2 contentRect, int contentX,
            int contentY, Canvas2 canvas, Rect2 ancestorClip,
                              Context ctx, PaintContext pctx, int tag, Rect2 elementRect) {
        for (int i = 0; i < count; i++) {

            // Entries that layout has not produced yet get an empty size. The child then fails the
            // overlap test below and is handled as off-screen.
            Size size;
            if (getChildSizeCount() > i)
                size = this.getSize(i);
            else
                size = new Size();

            Point2 position;

            if (getChildPositionCount() > i) {
                position = getPosition(i);
            } else {
                position = new Point2();
            }

            HtmlElement child = getChild(i);
            if (child == null)
                continue;

            // Type 15 children are also shifted by their footerOffset, which onCommand changes
            // while the keyboard is up.
            if (child.getType() == 15) {
                BlockView blkFoot = (BlockView) child;
                contentRect.x = (position.x + contentX);
                int top = position.y + contentY;
                contentRect.y = blkFoot.footerOffset + top;
                contentRect.width = (size.width);
                contentRect.height = (size.height);
            } else {
                contentRect.x = (position.x + contentX);
                contentRect.y = (position.y + contentY);
                contentRect.width = (size.width);
                contentRect.height = (size.height);
            }

            Rect2.intersect(contentRect, elementRect, tmpRect);

            // the page window draws its floating children separately
            if (tag == 1
                    && (child.getType() == 28 || child
                    .getType() == 30)) {
                continue;
            }

            // An invisible child that overlaps is not drawn but gets onStart, so it stops its
            // background work like an off-screen child.
            if (tmpRect.width > 0 && tmpRect.height > 0) {
                if (child.isVisible())
                    child.onDraw(canvas, contentRect, ctx, pctx);
                else
                    child.onStart();
            } else {
                // Off-screen children stop repainting and loading. The field is also set directly
                // because BlockView.setRepaintEnabled only forwards to its own children and leaves
                // its own flag unchanged.
                child.setRepaintEnabled(false);
                child.repaintEnabled = false;
                child.onStart();
                if (child instanceof ImageElement) {
                    ((ImageElement) child)
                            .stopLoading();
                } else if (child instanceof ChildRefresher) {
                    ChildRefresher refresher = (ChildRefresher) child;
                    refresher.stop();
                    refresher.running = false;
                }
            }
        }
    }

    /**
     * Reads the element's own attributes once, from the constructor. Types 4, 33, 29, 31, 10 and 9
     * take target and url, and a non-empty url sets bit 0x0001 of styleFlags. Type 1 instead
     * copies the page's initial status, title and refresh-animation flag onto the HtmlPage. Every
     * type takes its load and unload script names.
     */
    private void loadBlockAttributes() {
        HtmlAttributes style = getStyle();
        int type = getType();
        if (type != 4 && type != 33 && type != 29 && type != 31 && type != 10 && type != 9) {
            if (type == 1) {
                this.getPage().initStatus = style.getString(751, "");
                this.getPage().titleName = style.getString(764, "");
                getPage().refreshAnimation = style.getBoolean(786,
                        false);
            }
        } else {
            this.target = getStyle().getString(234, "");
            url = style.getString(216, "");
            if (url != null && url.length() > 0)
                styleFlags |= 0x0001;
        }
        onLoadScript = style.getString(618, "");
        onUnloadScript = style.getString(619, "");
    }

    public void onPrepare() {

    }

    /**
     * Index 0 asks for the width; any other index asks for the height. A positive viewport width
     * makes both answers come from viewportSize: with viewport 320 x 0 and content 300 x 900, the
     * width is 320 and the height is 0, not 900.
     */
    @Override
    public int getIntrinsicSize(int i, Context ctx) {
        return this.viewportSize.width > 0
                ? (i == 0 ? this.viewportSize.width
                : this.viewportSize.height)
                : (i == 0 ? this.contentSize.width
                : this.contentSize.height);
    }

    /**
     * Wraps str in a bare open and close tag named after this element's type, with no attributes.
     * buildOpenTag is the variant that keeps the attributes.
     */
    public String wrapInTag(String str) {
        return "<" + HtmlTagUtil.tagName(getType())
                + ">"
                + str + "</"
                + HtmlTagUtil.tagName(getType())
                + ">";
    }

    /**
     * Lays the children out for an allotted width w and height h. measureChildren gets the width
     * inside the left and right margins, never below zero, and rewrites contentSize. A positive h
     * then lets fitHeight move the children down by the vertical alignment. zOrder and offset end
     * up holding the content width and height, and for a type 3 element with children the page's
     * screen size follows them.
     */
    @Override
    public void onLayoutChanged(int w, int h, int left, int top, Context ctx) {
        this.contentSize.width = w;
        int width_max = Math.max(w - this.margins.left
                - this.margins.right, 0);
        // alignLines rebuilds the line groups during measuring, so the old ones must go first.
        this.lineGroups.clear();

        this.viewportSize.reset();

        measureChildren(width_max, ctx);

        if (h > 0)
            fitHeight(Math.max(h - this.margins.top
                    - this.margins.bottom, 0));

        zOrder = this.contentSize.width;
        offset = this.contentSize.height;

        if (getChildCount() != 0 && this.getType() == 3) {
            HtmlPage page = this.getPage();
            page.screenSize.width = contentSize.width;
            page.screenSize.height = contentSize.height;
        }
    }

    /**
     * Positions children startIndex through endIndex, which form one line of height h inside width
     * w. Each child joins a left, center or right group by its horizontal align value (0, 50,
     * anything else). The groups are placed from the left edge, around the middle and against the
     * right edge, and each child is moved down within the line by its vertical align percentage.
     * Inline-block children of the line become a new entry of lineGroups.
     */
    public void alignLines(int startIndex, int endIndex, int left, int w,
                           List childPositions, ArrayList childSizes, int h) {
        // measureChildren calls this with endIndex i - 1 when a line breaks before child i. A
        // break before the first child therefore gives an empty range, which is ignored here.
        if (startIndex == -1 || endIndex < startIndex)
            return;
        // split the line into left, center and right aligned groups
        boolean zoomed = isZoomed();
        ArrayList left2, center, right;
        left2 = new ArrayList<>();
        center = new ArrayList<>();
        right = new ArrayList<>();

        int mode, valignMode;
        // A zoomed element takes its line defaults from the layout style, otherwise from its own
        // style. The defaults are left (0) and middle (50).
        if (zoomed) {
            mode = getLayoutStyleValue(0, 0);
            valignMode = getLayoutStyleValue(1, 50);
        } else {
            mode = getStyleValue(0, 0);
            valignMode = getStyleValue(1, 50);
        }

        int lastIndex = 0;
        int leftW = 0;
        int centerW = 0;
        int rightW = 0;

        for (int i = startIndex; i <= endIndex; i++) {
            HtmlElement child = (HtmlElement) this.childViews
                    .get(i);
            // A child's own horizontal align wins over the line default, except for types 4 and 33
            // when not zoomed, which always follow the line default.
            int mode2 = child.getStyleValue(0, -1);
            if (!zoomed
                    && (child.getType() == 4 || child
                    .getType() == 33))
                mode2 = -1;

            if (mode2 == -1)
                mode2 = mode;
            // Groups only move rightward along the line. A child asking for a group left of an
            // earlier one joins the earlier group, so align values 0, 50, 0 give left, center,
            // center.
            if (mode2 > lastIndex) {
                lastIndex = mode2;
            } else {
                mode2 = lastIndex;
            }

            if (mode2 == 0) {
                left2.add(child);
                leftW += child.outerWidth;
            } else if (mode2 == 50) {
                center.add(child);
                centerW += child.outerWidth;
            } else {
                right.add(child);
                rightW += child.outerWidth;
            }
        }

        // The right group ends flush with w. The center group is centered, then pushed left to
        // keep clear of the right group and right to keep clear of the left group. With w 300 and
        // group widths 100, 80 and 60, right starts at 240, center at 110 (the larger of 100 and
        // 110), and left at 0.
        int rightX = w - rightW;
        int centerX = (w - centerW) / 2;
        if (centerX + centerW > rightX) {
            centerX = rightX - centerW;
        }

        int centerStart = 0 + leftW > centerX ? 0 + leftW : centerX;

        int i;
        HtmlElement child;
        int pos = 0;
        for (i = 0; i < left2.size(); i++) {
            child = (HtmlElement) left2.get(i);
            // outerWidth includes both margins, so the running x advances by it, while the child's
            // own x adds only its left margin.
            child.layoutX = pos;
            child.layoutX += child.marginLeft;
            pos += child.outerWidth;

            int valignMode2 = child.getStyleValue(1, -1);
            if (valignMode2 == -1)
                valignMode2 = valignMode;
            // The vertical shift is the align percentage of the free height: h 50, outer height 30
            // and align 50 give 50 * 20 / 100 = 10. It is added to the y that measureChildren
            // already stored.
            child.layoutY += valignMode2
                    * (h - child.outerHeight) / 100;
        }
        for (i = 0; i < center.size(); i++) {
            child = (HtmlElement) center.get(i);
            child.layoutX = centerStart;
            child.layoutX += child.marginLeft;
            centerStart += child.outerWidth;

            int valignMode2 = child.getStyleValue(1, -1);
            if (valignMode2 == -1)
                valignMode2 = valignMode;
            child.layoutY += valignMode2
                    * (h - child.outerHeight) / 100;
        }
        for (i = 0; i < right.size(); i++) {
            child = (HtmlElement) right.get(i);
            child.layoutX = rightX;
            child.layoutX += child.marginLeft;
            rightX += child.outerWidth;

            int valignMode2 = child.getStyleValue(1, -1);
            if (valignMode2 == -1)
                valignMode2 = valignMode;
            child.layoutY += valignMode2
                    * (h - child.outerHeight) / 100;
        }

        // Stored positions are overwritten with the aligned ones, so they agree with layoutX and
        // layoutY afterwards.
        ArrayList line = new ArrayList<>();
        for (; startIndex <= endIndex; startIndex++) {
            child = (HtmlElement) this.childViews
                    .get(startIndex);
            setPosition(startIndex, new Point2(child.layoutX, child.layoutY));
            if (child.isInlineBlock())
                line.add(child);
        }
        if (line.size() > 0)
            lineGroups.add(line);
    }

    /**
     * Extra painting for a type 1 element, called from onDraw after its own children. In draw mode
     * 1, or when the page is not ready, released, not animating, fully redrawn or frozen, the
     * previous page is painted first; in draw mode 1 with a ready, live, animating page the canvas
     * is cleared to transparent before that. The root block's visible in-flow type 28 children are
     * then drawn, with repaint switched on, when draw mode 1 coincides with animation or neither
     * holds.
     */
    public void drawChildren(int count, Canvas2 canvas, Rect2 contentRect,
                                Context ctx, PaintContext pctx) {
        HtmlPage page = this.getPage();

        if (pctx.drawMode == 1 || !page.ready || page.released
                || !page.animating || pctx.fullDraw || page.frozen) {
            if (!page.released && page.ready && page.animating && !pctx.fullDraw
                    && !page.frozen) {
                canvas.canvas.drawColor(Color.TRANSPARENT);
            }

            if (page.previousPage != null) {
                page.previousPage.drawPage(canvas, contentRect, ctx, pctx);
            }
        }

        if ((pctx.drawMode == 1 && page.animating)
                || (pctx.drawMode != 1 && !page.animating)) {
            for (HtmlElement child : (List<HtmlElement>) page.getRootBlock()
                    .getChildren()) {
                if (child.getType() == 28
                        && child.isVisible() && child.isNotFloating()) {

                    if (!child.repaintEnabled) {
                        child.setRepaintEnabled(true);
                    }
                    child.onDraw(canvas, contentRect, ctx, pctx);
                }
            }
        }
    }

    /**
     * Inserts at index i and shifts later entries. An index out of range is printed and ignored,
     * leaving the list unchanged, so the caller must keep the three parallel lists aligned itself.
     */
    public void addChildPosition(int i, Point2 position) {
        try {
            synchronized (this.positionLock) {
                childPositions.add(i, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same insertion rule as addChildPosition, applied to the size list.
     */
    public void addChildSize(int i, Size size) {
        try {
            synchronized (this.sizeLock) {
                childSizes.add(i, size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A negative index appends; any other index inserts and shifts later children. That only stays
     * consistent if the matching position and size entries are inserted at the same index.
     */
    public void addChild(int i, HtmlElement child) {
        try {
            synchronized (this.childLock) {
                if (i >= 0)
                    childViews.add(i, child);
                else
                    childViews.add(child);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A positive strokeWidth strokes one rectangle with cornerRadius, inset by the negative of
     * ViewUtils.halfStroke of the width. Otherwise each positive side width becomes a filled strip
     * of that thickness along its edge, in the stroke color, with square corners.
     */
    public void drawBorder(Canvas2 canvas, Rect2 rc, Context ctx) {
        Rect2 rcTmp = new Rect2(rc);
        if (strokeWidth > 0) {
            rcTmp.inset(-ViewUtils.halfStroke(strokeWidth));
            canvas.drawRect(rcTmp, strokeColor, cornerRadius,
                    strokeWidth, Paint.Style.STROKE);
        } else if (borderTop > 0 || borderRight > 0 || borderLeft > 0
                || borderBottom > 0) {
            Rect2 rcBorder = new Rect2();
            if (borderTop > 0) {
                rcBorder.set(rcTmp);
                rcBorder.height = borderTop;
                canvas.drawRect(rcBorder, strokeColor, 0, -1.0, Paint.Style.FILL);

            }
            if (borderRight > 0) {
                rcBorder.set(rcTmp);
                // The right strip starts at width minus thickness from the left edge: width 100
                // and borderRight 2 put it at x + 98.
                rcBorder.x += Math.abs(rcBorder.width - borderRight);
                rcBorder.width = borderRight;
                canvas.drawRect(rcBorder, strokeColor, 0, -1.0, Paint.Style.FILL);

            }
            if (borderBottom > 0) {
                rcBorder.set(rcTmp);
                // In the same way, the bottom strip starts at height minus thickness below the top
                // edge.
                rcBorder.y += Math.abs(rcBorder.height - borderBottom);
                rcBorder.height = borderBottom;
                canvas.drawRect(rcBorder, strokeColor, 0, -1.0, Paint.Style.FILL);

            }
            if (borderLeft > 0) {
                rcBorder.set(rcTmp);
                rcBorder.width = borderLeft;
                canvas.drawRect(rcBorder, strokeColor, 0, -1.0, Paint.Style.FILL);

            }
        }
    }

    /**
     * Fills the element with bgResId at bgAlpha when bgResId is not zero. With a stroke the
     * rectangle is inset by the same negative half stroke as the border. Types 29 and 31 round the
     * fill with fixOffset; the others use cornerRadius.
     */
    public void drawBackground(Canvas2 canvas, Rect2 contentRect,
                                  Context ctx, int tag) {
        if (this.bgResId != 0) {
            Rect2 rcTmp = new Rect2(contentRect);
            if (this.strokeWidth > 0) {
                rcTmp.inset(-ViewUtils.halfStroke(strokeWidth));
            }
            int radius = this.cornerRadius;
            int offset = tag == 29
                    || tag == 31 ? fixOffset : radius;
            canvas.drawRect(rcTmp, bgResId, offset, 0,
                    bgAlpha, Paint.Style.FILL);
        }

    }

    @Override
    public void onDraw(Canvas2 canvas, Rect2 rc, Context ctx, PaintContext pctx) {
        // clipSet records whether canvas.save() was called and clipCount holds its return value,
        // so the end of the method can restore exactly that save.
        int clipCount = 0;
        int clipSet = 0;
        int tag = getType();
        int count = getChildCount();
        HtmlPage page = this.getPage();
        Rect2 contentRect = new Rect2();
        // Canvas clip on entry, put back by restoreClip once this element and its children are
        // drawn.
        Rect2 ancestorClip = canvas.getClip();

        // In draw mode 1, a type 1 element paints none of its own content unless it is a popup
        // with a page rectangle and a root block. It still runs the public drawChildren overload
        // below.
        if (pctx.drawMode == 1 && tag == 1 && (!page.isPopup || page.pageRect == null || page.getRootBlock() == null)) {
            clipSet = 0;
            clipCount = 0;
        } else {
            // measuredBounds and paintRect keep the rectangle for later hit tests: onActivate
            // compares release points with a child's measuredBounds.y, and handleTouch hands out
            // paintRect.
            measuredBounds.set(rc);
            paintRect.set(rc);

            // Children are offset by the left margin and by scrollY. The top margin is not added
            // here because stored positions already begin at margins.top.
            int contentX = rc.x + margins.left;
            int contentY = rc.y + scrollY;

            Rect2 elementRect = new Rect2(rc);
            // When the element's rectangle and the inherited clip overlap, the canvas is saved and
            // clipped to the overlap. Later steps then use that overlap as the element's visible
            // part.
            Rect2.intersect(ancestorClip, elementRect, outerRect);
            if (outerRect.width > 0 && outerRect.height > 0) {
                clipSet = 1;
                clipCount = canvas.getCanvas().save();
                canvas.clipRect(outerRect, getPage());
                elementRect.set(outerRect);
            }

            contentRect.set(elementRect);
            // Style values are resolved once, on the first draw, each with a default gathered by
            // applyViewStyle. Types 15, 14, 22, 23 and 3 resolve the fill with the flag true and
            // take the alpha. Type 1 passes the page's popup flag and takes no alpha. All other
            // types pass false, take the alpha and the pressed color, and types 29 and 31 also
            // take their own corner radius.
            if (!loaded) {
                onPrepare();
                loaded = true;
                needsLayout2 = styleSheet.getAutoSize(needsLayout2);
                imageFillMode = styleSheet.getFillMode(colSpan);
                pressedImageFillMode = styleSheet.getPressedFillMode(rowSpan);
                if (tag != 15 && tag != 14 && tag != 22 && tag != 23 && tag != 3) {
                    if (tag == 1) {
                        bgResId = styleSheet.getBackgroundColor(bgSpec, getPage().isPopup);
                    } else {
                        bgResId = styleSheet.getBackgroundColor(bgSpec, false);
                        bgAlpha = styleSheet.getAlpha(opacity);
                        if (tag == 29 || tag == 31) {
                            fixOffset = styleSheet.getCornerRadius(0);
                        }
                        bgPattern = styleSheet.getPressedColor(fillMode, false);
                    }
                } else {
                    bgResId = styleSheet.getBackgroundColor(bgSpec, true);
                    bgAlpha = styleSheet.getAlpha(opacity);
                }
            }
            // contentRect goes back to the full, unclipped rectangle for painting. tmpRect keeps
            // only the visible part, which decides whether to paint at all.
            contentRect.set(rc);

            Rect2.intersect(contentRect, elementRect, tmpRect);

            if (tmpRect.width > 0 && tmpRect.height > 0) {
                // Types other than 4, 33, 29, 31, 10 and 9 paint the plain background. They skip
                // it when the page draws a custom frame, or while needsUpdate is set on a block
                // with a pressed image file. The six listed types use drawBackground instead.
                if (tag != 4 && tag != 33 && tag != 29 && tag != 31 && tag != 10 && tag != 9) {
                    if (!needsUpdate || !bgFileExists) {
                        if (tag != 29 && tag != 31) {
                            if (!page.customFrame) {
                                canvas.drawRect(contentRect, bgResId, 0, bgAlpha,
                                        Paint.Style.FILL);
                            }
                        } else if (this.bgResId != 0) {
                            canvas.drawRect(contentRect, bgResId, fixOffset,
                                    0, bgAlpha, Paint.Style.FILL);
                        }
                    }
                } else {
                    drawBackground(canvas, contentRect, ctx, tag);
                }
            }

            // Inside a list, only the row whose drawKey equals touchKey shows the pressed color,
            // and only for types 4 and 33.
            if (inList) {
                if (drawKey == touchKey && tmpRect.width > 0 && tmpRect.height > 0 && hasBgImage
                        && bgPattern != 0
                        && (tag == 4 || tag == 33)) {
                    canvas.drawRect(contentRect, bgPattern, fixOffset,
                            0, bgAlpha, Paint.Style.FILL);
                }
            } else if (tmpRect.width > 0 && tmpRect.height > 0 && isRefreshPending()
                    && this.hasBgImage && this.bgPattern != 0
                    && (tag == 4 || tag == 33 || tag == 10 || tag == 9
                    || tag == 29 || tag == 31)) {
                // pressed background of a clickable block
                int radius = this.cornerRadius;
                // Outside a list the pressed color covers the background while isRefreshPending()
                // holds on a touched block that has one. Types 29 and 31 round it with fixOffset;
                // the rest use cornerRadius.
                int offset = tag == 29
                        || tag == 31 ? fixOffset : radius;
                canvas.drawRect(contentRect, this.bgPattern, offset,
                        0, bgAlpha, Paint.Style.FILL);
            }

            // Drawn after the fills, so the background image lies on top of them, and before the
            // border and children.
            drawBackgroundImage(rc, canvas);

            if (tag == 4 || tag == 33 || tag == 29
                    || tag == 31 || tag == 10 || tag == 9) {
                drawBorder(canvas, contentRect, ctx);
            }

            // A type 1 popup with a custom frame draws the page's frame and border colors over its
            // background.
            if (tag == 1
                    && page != null
                    && page.isPopup
                    && page.customFrame) {
                canvas.drawFrame(contentRect, page.frameColor,
                        page.frameBorderColor, page.frameBorderWidth, 0,
                        false, -1.0);
            }

            // clip away the bottom padding
            if (!pctx.clipped) {
                // When the parent has not clipped yet, the listed types clip off their bottom
                // margin by intersecting with the current clip. A rectangle 200 high with a bottom
                // margin of 16 lets children paint only in its top 184.
                Rect2 parentClip = canvas.getClip();
                if ((tag == 4 || tag == 33 || tag == 14
                        || tag == 15 || tag == 10 || tag == 9
                        || tag == 29 || tag == 31
                        || tag == 62) && this.margins.bottom > 0) {
                    Rect2 rcTmp = new Rect2(rc);
                    rcTmp.height -= this.margins.bottom;
                    Rect2 rcClip = Rect2.intersect(parentClip, rcTmp);
                    if (rcClip.width > 0 && rcClip.height > 0) {
                        canvas.clipRect(rcClip, getPage());
                    }
                }
            }

            // elementRect is the clipped visible part, so children outside the clip are stopped
            // even when they lie inside the element.
            drawChildren(count, contentRect, contentX,
                    contentY, canvas, rc, ctx, pctx,
                    tag, elementRect);
        }

        // A type 1 element then draws the previous page and the root's type 28 children through
        // the public overload.
        if (tag == 1) {
            drawChildren(tag, canvas, rc, ctx, pctx);
        }

        if (pctx.drawMode != 1 || tag != 1
                || page.isPopup && page.pageRect != null && page.getRootBlock() != null) {
            // The type 30 children that drawChildren skipped for type 1 are drawn last, above
            // everything else, with repainting switched back on.
            if (tag == 1) {
                for (int i = 0; i < count; i++) {
                    HtmlElement child = (HtmlElement) this.childViews
                            .get(i);
                    if (child.getType() == 30 && child.isVisible() && child.isNotFloating()) {

                        if (!child.repaintEnabled) {
                            child.setRepaintEnabled(true);
                        }
                        child.onDraw(canvas, contentRect, ctx, pctx);
                    }
                }
            }

            // vertical scroll bar
            if (tag != 1 && this.needsMeasure
                    && this.viewportSize.width != 0
                    && this.viewportSize.height < this.contentSize.height) {
                // Thumb length is the viewport's share of the content, at least 10 pixels, and its
                // offset is the same share of the scroll. Viewport 400 over content 1600 gives a
                // thumb of 100; scrollY -800 gives y -200, so the thumb sits 200 below the top. It
                // is 3 dp wide and 2 pixels in from the right edge.
                int height = (viewportSize.height * viewportSize.height)
                        / contentSize.height;
                if (height < 10)
                    height = 10;
                int width = ViewUtils.dip2px(3);
                int y = (scrollY * viewportSize.height)
                        / contentSize.height;
                contentRect.x = (rc.right() - 2 - width);
                contentRect.y = (rc.y - y);
                contentRect.width = (width);
                contentRect.height = (height);
                canvas.drawRect(contentRect,
                        ResourceColors.scrollBarColor, ViewUtils.dip2px(4), 0,
                        Paint.Style.FILL);
            }

            // The clip goes back to what it was on entry, and clipRect records the full rectangle
            // drawn.
            canvas.restoreClip(ancestorClip, this.getPage());
            clipRect.set(rc.x, rc.y, rc.width, rc.height);
        }

        // Undoes the save taken when the element clipped itself above.
        if (clipSet != 0)
            canvas.getCanvas().restoreToCount(clipCount);

    }

    /**
     * Draws either the pressed image or the normal background image into the element's rectangle,
     * inset by the negative half stroke when there is a stroke. The normal image comes from the
     * style sheet, or else from the view style entry named by attribute 203, and is resolved
     * against attribute 287. Both images are fetched from AppContext.drawableCache, and a null
     * drawable means nothing is drawn.
     */
    public void drawBackgroundImage(Rect2 rc, Canvas2 canvas) {
        Rect2 rcTmp = new Rect2(rc);
        if (this.strokeWidth > 0) {
            rcTmp.inset(-ViewUtils.halfStroke(strokeWidth));
        }
        DrawableCache imageCache = AppContext.drawableCache;
        String bgImagePath2 = styleSheet.getBackgroundImage(cssClass2);
        HtmlAttributes style = getStyle();
        if (bgImagePath2 == null || bgImagePath2.length() <= 0) {
            HtmlPage page = getPage();
            String stylename = style.getString(203, "");
            ViewStyleEntry elemStyle = ViewStyles.getInstance().getEntry(getType(), page.appId, stylename);
            if (elemStyle != null)
                bgImagePath2 = elemStyle.style.getBackgroundImage(cssClass2);
        }
        String urlOfBgImage = resolveTypedLink(bgImagePath2,
                style.getString(287, ""));
        // Nothing is drawn unless there is a normal image or a pressed image path.
        if (urlOfBgImage != null
                && urlOfBgImage.length() > 0 || bgImagePath != null
                && bgImagePath.length() > 0) {
            // The pressed image wins while isRefreshPending() holds on a touched block. Types 4
            // and 33 in a list show it only for the touched row.
            if (isRefreshPending()
                    && hasBgImage && bgImagePath != null && bgImagePath.length() > 0) {
                if (getType() != 4 && getType() != 33
                        || (!inList || drawKey == touchKey)) {
                    Drawable bgdrawable2 = imageCache.getDrawable(
                            bgImagePath,
                            AppContext.getContext());
                    // A positive radius first clips the canvas to a rounded rectangle. Canvases
                    // that refuse path clipping throw UnsupportedOperationException, and the image
                    // is then drawn unrounded.
                    if (cornerRadius > 0) {
                        if (bgdrawable2 != null) {
                            RectF rcF = new RectF(rcTmp.x,
                                    rcTmp.y, rcTmp.right(),
                                    rcTmp.bottom());
                            Path path = new Path();
                            path.addRoundRect(rcF, cornerRadius, cornerRadius, Path.Direction.CW);
                            try {
                                canvas.canvas
                                        .clipPath(path);
                            } catch (UnsupportedOperationException e) {
                                // path clipping is not available on every canvas
                            }
                            canvas.drawImage(
                                    bgdrawable2,
                                    canvas.canvas, rcTmp, pressedImageFillMode, this);
                        }
                    } else {
                        if (bgdrawable2 != null) {
                            canvas.drawImage(
                                    bgdrawable2,
                                    canvas.getCanvas(),
                                    rcTmp,
                                    pressedImageFillMode,
                                    this);
                        }
                    }

                }
            } else if (urlOfBgImage != null
                    && urlOfBgImage.length() > 0) {
                Drawable bgdrawable = imageCache.getDrawable(
                        urlOfBgImage,
                        AppContext.getContext());
                // The normal image gets the same rounding and is drawn with imageFillMode.
                if (cornerRadius > 0) {
                    if (bgdrawable != null) {
                        RectF rcF = new RectF(rcTmp.x, rcTmp.y,
                                rcTmp.right(), rcTmp.bottom());
                        Path path = new Path();
                        path.addRoundRect(rcF,
                                cornerRadius, cornerRadius,
                                Path.Direction.CW);
                        try {
                            canvas.canvas.clipPath(path);
                        } catch (UnsupportedOperationException e) {
                            // path clipping is not available on every canvas
                        }
                        canvas.drawImage(bgdrawable,
                                canvas.canvas, rcTmp,
                                this.imageFillMode, this);
                    }
                } else if (bgdrawable != null) {
                    // An ImageBlock with a positive fixOffset gets a copy of the bitmap with
                    // rounded corners. cachedDrawable is set back to null right after drawing, so
                    // the copy is built again on every draw.
                    if (this instanceof ImageBlock
                            && fixOffset > 0) {
                        ImageBlock imgBlk = (ImageBlock) this;
                        if (imgBlk.cachedDrawable == null) {
                            Bitmap original = ImageUtil
                                    .roundCorners(
                                            ImageUtil.toBitmap(bgdrawable),
                                            fixOffset);
                            imgBlk.cachedDrawable = new BitmapDrawable(original);
                        }
                        canvas.drawImage(imgBlk.cachedDrawable,
                                canvas.canvas, rcTmp,
                                imageFillMode, this);
                        imgBlk.cachedDrawable = null;
                    } else {
                        canvas.drawImage(bgdrawable,
                                canvas.canvas, rcTmp,
                                this.imageFillMode, this);
                    }
                }
            }
        }
    }

    /**
     * Only a type 1 element measures here. It splits the given size sz among rows of types 14, 15
     * and 28, toolbar spacers of type 35, the type 3 body and the type 22 and 23 side containers,
     * and writes their positions and sizes. It then measures the body and side containers with
     * their inner sizes. Row heights come from styles where given and from stored sizes otherwise;
     * the height the rows leave goes to the body and side containers.
     */
    @Override
    public void onMeasure(Size sz, Context ctx) {
        if (this.getType() == 1) {
            viewportSize.set(sz);
            Size dimension = new Size(sz.width, sz.height);
            int remainHeight = dimension.height;

            int offsetReal = 0;
            int totalHeight = sz.height;
            int headerHeight = 0;

            int count = getChildCount();
            // offsetReal is the toolbar height when any type 35 spacer is showing, zero otherwise,
            // and is taken off the height the rows may use.
            for (int i = 0; i < count; i++) {
                HtmlElement child = this.getChild(i);
                offsetReal = child.getType() == 35 && ((SpacerBlock) child).isShowing() ? AppConfig
                        .getInstance().toolbarHeight
                        : offsetReal;
            }

            int height = totalHeight - 0 - offsetReal;
            for (int i = 0; i < count; i++) {
                // header and footer are measured first
                int w, h;
                if (getChildSizeCount() > i) {
                    w = getSize(i).width;
                    h = getSize(i).height;
                } else {
                    h = 0;
                    w = 0;
                }
                HtmlElement child = this.getChild(i);
                // An in-flow type 14 row takes its style height minus its vertical margins, or its
                // stored height when the style gives none, capped to the usable height. Out of the
                // flow it gets zero height. Its width is sz.width minus its horizontal margins.
                if (child.getType() == 14) {
                    BlockView block = (BlockView) child;
                    int width = sz.width;
                    if (block.isNotFloating()) {
                        headerHeight = block.styleSheet.getHeight(0, -1);
                        int top = child.styleSheet.getMarginTop(sz.width, 0, child.getType());
                        int right = child.styleSheet.getMarginRight(sz.width, 0, child.getType());
                        int bottom = child.styleSheet.getMarginBottom(sz.width, 0, child.getType());
                        int left = child.styleSheet.getMarginLeft(sz.width, 0, child.getType());
                        if (headerHeight > 0) {
                            if (top > 0) {
                                headerHeight -= top;
                            }
                            if (bottom > 0) {
                                headerHeight -= bottom;
                            }
                        } else {
                            headerHeight = h;
                        }

                        if (left > 0) {
                            width -= left;
                        }
                        if (right > 0) {
                            width -= right;
                        }

                        // Capping example: with a usable height of 700, a style height of 800 and
                        // top and bottom margins of 10, the height first becomes 780, then is
                        // capped to 700 - 10 - 10 = 680.
                        if (headerHeight > height) {
                            if (top > 0) {
                                headerHeight = height - top;
                            } else {
                                headerHeight = height;
                            }

                            if (bottom > 0) {
                                headerHeight -= bottom;
                            }
                        }
                    } else {
                        headerHeight = 0;
                    }

                    block.onMeasure(new Size(w, headerHeight), ctx);
                    block.setViewportSize(new Size(sz.width, headerHeight));
                    block.needsMeasure = false;

                    // The rows' outer heights are taken from remainHeight, which ends as the
                    // height left for the body and side containers.
                    remainHeight -= block.outerHeight;
                    setSize(i, new Size(width, headerHeight));
                    int x = this.getPosition(i).x;
                    int y = this.getPosition(i).y;
                    setPosition(i, new Point2(x, y));
                } else if (child.getType() != 15 && child.getType() != 28) {
                    // A showing spacer reserves the toolbar height; a hidden one is measured at
                    // zero size.
                    if (child.getType() == 35) {
                        SpacerBlock block = (SpacerBlock) child;
                        if (!block.isShowing()) {
                            block.onMeasure(new Size(0, 0), ctx);
                        } else {
                            remainHeight -= AppConfig.getInstance().toolbarHeight;
                            setSize(i, new Size(w,
                                    AppConfig.getInstance().toolbarHeight));
                        }
                    }
                } else {
                    // Types 15 and 28 are sized like type 14 but capped to the height left after
                    // the type 14 row. Only an in-flow row counts against remainHeight, and by at
                    // most that same leftover.
                    BlockView block = (BlockView) child;
                    int width = sz.width;
                    int footerHeight;
                    if (block.isNotFloating()) {
                        footerHeight = block.styleSheet.getHeight(0, -1);
                        int top = child.styleSheet.getMarginTop(sz.width, 0, child.getType());
                        int right = child.styleSheet.getMarginRight(sz.width, 0, child.getType());
                        int bottom = child.styleSheet.getMarginBottom(sz.width, 0, child.getType());
                        int left = child.styleSheet.getMarginLeft(sz.width, 0, child.getType());

                        if (footerHeight > 0) {
                            if (top > 0) {
                                footerHeight -= top;
                            }
                            if (bottom > 0) {
                                footerHeight -= bottom;
                            }
                        } else {
                            footerHeight = h;
                        }

                        if (left > 0) {
                            width -= left;
                        }
                        if (right > 0) {
                            width -= right;
                        }

                        int available = height - headerHeight;
                        if (footerHeight > available) {
                            if (top > 0) {
                                footerHeight = available - top;
                            } else {
                                footerHeight = available;
                            }
                            if (bottom > 0) {
                                footerHeight -= bottom;
                            }
                        }
                    } else {
                        footerHeight = 0;
                    }

                    block.onMeasure(new Size(w, footerHeight), ctx);
                    block.setViewportSize(new Size(sz.width, footerHeight));
                    block.needsMeasure = false;

                    remainHeight = block.isNotFloating() ? remainHeight - (height
                            - headerHeight < block.outerHeight ? height
                            - headerHeight : block.outerHeight) : remainHeight;
                    setSize(i, new Size(width, footerHeight));
                }
            }

            int w1 = -1;
            int w2 = -1;
            // Side container widths: zero for container mode 1, otherwise the style width, or the
            // stored width when the style gives none. A value of -1 means there is no such
            // container.
            for (int i = 0; i < count; i++) {
                HtmlElement child = this.getChild(i);
                int type = child.getType();
                if (type == 22) {
                    if (child.styleSheet.getContainerMode(0) == 1) {
                        w1 = 0;
                    } else {
                        int w = this.getSize(i).width;
                        w1 = child.styleSheet.getWidth(dimension.width, -1);
                        if (w1 <= 0)
                            w1 = w;
                    }
                } else if (type == 23) {
                    if (child.styleSheet.getContainerMode(0) == 1) {
                        w2 = 0;
                    } else {
                        int w = this.getSize(i).width;
                        w2 = child.styleSheet.getWidth(dimension.width, -1);
                        if (w2 <= 0)
                            w2 = w;
                    }
                }
            }

            // The body gets what the side containers leave. With a width of 360, a type 22
            // container of 80 and a type 23 container of 60, the body is 220 wide at x 80 and the
            // type 23 container sits at x 300.
            int w = dimension.width;
            if (w2 > 0)
                w -= w2;
            if (w1 > 0)
                w -= w1;

            int relWidth = 0;
            for (int i = 0; i < count; i++) {
                int type = this.getChild(i).getType();
                if (type == 3) {
                    setSize(
                            i,
                            new Size(w,
                                    remainHeight));
                    int x = 0;
                    if (w1 > 0)
                        x = w1;
                    int y = this.getPosition(i).y;
                    setPosition(i, new Point2(x, y));
                    relWidth += w;
                } else if (type == 22) {
                    setSize(i, new Size
                            (w1, remainHeight));
                    int y = this.getPosition(i).y;
                    setPosition(i, new Point2(0, y));
                    relWidth += w1;
                } else if (type == 23) {
                    setSize(
                            i,
                            new Size
                                    (w2, remainHeight));
                    int x = 0;
                    if (w1 > 0)
                        x = 0 + w1;
                    if (w > 0)
                        x += w;
                    int y = this.getPosition
                            (i).y;
                    setPosition(i, new Point2(x, y));
                    relWidth += w2;
                }
            }

            // stack the rows vertically; side containers start at the body top
            int old = -1;
            // old ends as the y of the last type 3 child, because other rows restore pos to old
            // before old is reassigned. With a type 14 row 50 high first, the body is placed at y
            // 50, and rows after it follow the body's height.
            int pos = 0;
            for (int i = 0; i < count; i++) {
                HtmlElement child = this.getChild(i);
                int padTop = child.styleSheet.getMarginTop(sz.width, 0, child.getType());
                int padH = child.styleSheet.getMarginBottom(sz.width, 0, child.getType());
                int type = child.getType();
                int height2 = this.getSize
                        (i).height;
                int x = this.getPosition(i).x;
                if (type != 23 && type != 22) {
                    int y;
                    if (type == 3) {
                        y = pos;
                    } else if (type != 14 && type != 15 || padTop <= 0) {
                        y = pos;
                        pos = old;
                    } else {
                        y = pos + padTop;
                        pos = old;
                    }
                    setPosition(i, new Point2(x, y));

                    // A positive bottom margin on a type 14 or 15 row pushes the next row down by
                    // that margin.
                    if ((type == 14 || type == 15) && padH > 0) {
                        y += padH;
                    }

                    old = pos;
                    pos = y + height2;
                }
            }

            for (int i = 0; i < count; i++) {
                int type = this.getChild(i).getType();
                if ((type == 23 || type == 22)
                        && old != -1) {
                    int x = this.getPosition(i).x;
                    setPosition(i, new Point2(x, old));
                }
            }

            // Finally the body and side containers are inset by their own margins and measured
            // with the inner size. A body of 220 x 500 at (80, 50) with margins of 8 on every side
            // becomes 204 x 484 at (88, 58).
            for (int i = 0; i < count; i++) {
                HtmlElement child = (HtmlElement) this.childViews
                        .get(i);
                int type = child.getType();
                if (type == 23
                        || type == 22
                        || type == 3) {
                    int padTop = child.styleSheet.getMarginTop(sz.width, 0, child.getType());
                    int padRight = child.styleSheet.getMarginRight(sz.width, 0, child.getType());
                    int padBottom = child.styleSheet.getMarginBottom(sz.width, 0, child.getType());
                    int padLeft = child.styleSheet.getMarginLeft(sz.width, 0, child.getType());
                    int x = this.getPosition(i).x;
                    int y = this.getPosition(i).y;
                    int w3 = this.getSize(i).width;
                    int h = this.getSize(i).height;

                    int addW = w3 - (padRight + padLeft);
                    int addH = h - (padTop + padBottom);

                    setPosition(i, new Point2(x + padLeft, y + padTop));
                    setSize(i, new Size(addW, addH));

                    child.onMeasure(new Size(addW, addH), ctx);
                }
            }

        }

    }

    /**
     * Walks the node's subtree depth first, copying each node's text into its innerText field and
     * giving each child its parent's document; it creates no views. A null node, or one without
     * children, does nothing.
     */
    public void setInnerHtml(HtmlNode source) {
        if (source == null || source.getChildCount() <= 0)
            return;
        int count = source.getChildCount();
        for (int i = 0; i < count; i++) {
            HtmlNode child = source.getChild(i);
            child.innerText = child.getText();
            child.document = source.document;
            setInnerHtml(child);
        }
    }

    /**
     * Builds this element's children from its markup node. Type 1 first takes background
     * declarations from the page's popup style; the superclass attach then runs, after which type
     * 1 reads open and close animations from its style properties. loadStyles resolves margins,
     * colors and borders. Then ItemFactory makes one child per source node, skipping null results,
     * and each child is attached to this element and appended.
     */
    @Override
    public void attachTo(HtmlElement parent, Context ctx) {
        int i = 0;
        int tag = getType();

        if (tag == 1) {
            HtmlPage page = this.getPage();
            // popStyle is split on ';' into name:value pairs, and only background-image,
            // background-color and background-fillmode are copied, so
            // "background-color:#fff;width:10" sets just the color. Pairs whose ':' is missing or
            // comes first are skipped.
            if (page.popStyle != null && page.popStyle.length() > 0) {
                ArrayList<String> list = ViewUtils.split(page.popStyle, ';');
                for (int j = 0; j < list.size(); j++) {
                    String str = list.get(j);
                    int index = str.indexOf(':');
                    if (index > 0) {
                        String name = str.substring(0, index);
                        String value = str.substring(index + 1);
                        if (name.equalsIgnoreCase("background-image")
                                || name.equalsIgnoreCase("background-color")
                                || name.equalsIgnoreCase("background-fillmode")) {
                            this.styleSheet.setProperty(name,
                                    value);
                        }
                    }
                }
            }
        }

        super.attachTo(parent, ctx);

        if (tag == 1) {
            HtmlPage page = this.getPage();
            HashMap map = this.styleSheet.getProperties();
            String openAnimationStr = (String) map.get("openanimation");
            if (openAnimationStr != null && openAnimationStr.length() > 0)
                page.openAnimation = ViewUtils.parseOpenAnimation(openAnimationStr);
            String closeAnimationStr = (String) map.get("closeanimation");
            if (closeAnimationStr != null && closeAnimationStr.length() > 0)
                page.closeAnimation = ViewUtils.parseCloseAnimation(closeAnimationStr);
        }
        loadStyles();
        int childCount = source.getChildCount();
        if (childCount >= 0) {
            // The position and size lists start empty; measureChildren fills them later.
            childPositions = new ArrayList<>(childCount);
            childSizes = new ArrayList<>(childCount);
            for (int j = 0; j < childCount; j++) {
                HtmlElement child = ItemFactory.create(this.source.getChild(j));
                if (child != null) {
                    // Inside elements of types 3, 14, 15, 22, 23, 30, 32 and 28, each child's
                    // state is that type. Other elements pass their own state down when it is not
                    // -1, and type 1 with state -1 gives each child its own type.
                    if (tag != 3 && tag != 14 && 15 != tag && 22 != tag && 23 != tag
                            && tag != 30 && tag != 30 && tag != 32 && 28 != tag) {
                        if (state != -1) {
                            child.setState(state);
                        } else if (tag == 1) {
                            child.setState(child.getType());
                        }
                    } else {
                        child.setState(tag);
                    }

                    child.attachTo(this, ctx);
                    addChild(-1, child);
                }
            }
        }

        // Types 3 and 32 set the page's screen size to the full screen; for type 3,
        // onLayoutChanged later replaces it with the content size.
        if (tag == 3 || tag == 32) {
            HtmlPage page = this.getPage();
            page.screenSize.width = AppConfig.getInstance().getScreenWidth();
            page.screenSize.height = AppConfig.getInstance().getScreenHeight();

            if (source.children.size() > 0) {
                HtmlNode node = (HtmlNode) source.children
                        .get(0);
                if (!isLocalUrl(String.valueOf(node.getTagName()))) {
                    int childCount1 = node.children.size();
                    if (childCount1 > 0) {
                        for (; i < childCount1
                                && !isLocalUrl(String.valueOf(((HtmlNode) node.children.get(i)).getTagName())); i++) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces all children with ones parsed from the markup buf, then lays out and repaints the
     * page. The literal string null, in any letter case, is ignored, just like a null reference.
     */
    public void setInnerHtml2(String buf, Context ctx) {
        if (buf == null || buf.equalsIgnoreCase("null"))
            return;
        // remember whether this view held the focus before its content is replaced
        boolean isScrollable = isScrollable();
        // isScrollable above has already detached and dropped the old child views. The old child
        // nodes go here too, and buf itself is kept as the cached inner HTML for getInnerHtml.
        this.source.children.clear();
        this.innerHtml = buf;

        // The parser gets the markup wrapped in this element's own open and close tags. A failed
        // load is only logged, and a null root leaves the element empty.
        buf = buildOpenTag(buf);
        this.htmlLoader = new HtmlParser(
                this.getPage());
        if (!htmlLoader.load(buf)) {
            Log.e("BlockView",
                    "setInnerHtml(): loadXHtml Error!");
        }

        HtmlNode xhtml = htmlLoader.getRoot();
        if (xhtml == null)
            return;

        int i = 0;
        final int count = xhtml.getChildCount();
        // The parsed root's children are reattached under this element's node, which becomes their
        // parent.
        for (i = 0; i < count; i++) {
            HtmlNode node = xhtml.getChild(i);
            node.parent = this.source;
            this.source.children.add(node);
        }

        HtmlNode html = this.source;
        final int count2 = html.getChildCount();
        if (count2 >= 0) {
            childPositions = new ArrayList<>(count2);
            childSizes = new ArrayList<>(count2);
            for (i = 0; i < count2; i++) {
                HtmlNode node = html.getChild(i);
                HtmlElement child = ItemFactory.create(node);
                if (child != null) {
                    // Unlike in attachTo, children here only inherit a state that is not -1.
                    if (state != -1)
                        child.setState(state);
                    child.attachTo(this, ctx);
                    addChild(-1, child);
                }
            }
        }

        // resetLayout zeroes the content size, so the relayout requested below measures from
        // scratch.
        resetLayout();

        RedrawRequest event = new RedrawRequest();
        event.relayout = true;
        event.repaint = true;
        handleEvent2(event);
        // Focus is given back when the page's active element was this view or one of its old
        // children.
        if (isScrollable) {
            this.setActive(true);
        }
        HtmlPage page = this.getPage();
        if (page != null) {
            page.layout();
            page.refresh();
        }
    }

    /**
     * Asks each child, in order, to add its values for name to list; the block itself adds none.
     */
    @Override
    public void collectValues(String name, ArrayList list) {
        for (HtmlElement child : (ArrayList<HtmlElement>) childViews) {
            child.collectValues(name, list);
        }
    }

    /**
     * Looks up the first child whose type equals tag, writes its rectangle into rc and returns
     * whether one was found. A type 3 child reports PullRefreshView.getDragRect, a type 35 child
     * leaves rc as it is, and others give their last paintRect. A zero height falls back to a
     * rectangle whose height is the toolbar height if a showing type 35 spacer came earlier in the
     * list, otherwise zero.
     */
    @Override
    public boolean handleTouch(int tag, Rect2 rc) {
        if (this.childViews == null || this.childViews.isEmpty())
            return false;

        Rect2 rcTmp = new Rect2();
        for (int i = 0; i < getChildCount(); i++) {
            HtmlElement child = this.getChild(i);
            int type = child.getType();
            if (type == 35
                    && ((SpacerBlock) child).isShowing()) {
                rcTmp.height = AppConfig.getInstance().toolbarHeight;
            }
            if (type == tag) {
                if (type == 3)
                    rc.set(((PullRefreshView) child)
                            .getDragRect());
                else if (type != 35)
                    rc.set(((BlockView) child).paintRect);
                if (rc.height == 0)
                    rc.set(rcTmp);
                return true;
            }
        }

        return false;
    }

    /**
     * Passes the gesture to every child in order and returns false at the first child that refuses
     * it. With no children the answer is true.
     */
    @Override
    public boolean handleGesture(GestureEvent ge) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            HtmlElement child = this.getChild(i);
            if (!child.handleGesture(ge))
                return false;
        }
        return true;
    }

    /**
     * Handles the soft keyboard appearing over an input. Type 1 only forwards the event to the
     * child of the event's view type. The element of that type moves its content, or its own
     * offset, so the input given by event.y and event.height ends above the keyboard, then records
     * keyboardTop for the next event.
     */
    @Override
    public boolean onCommand(KeyboardShowEvent event) {
        int i = 0;
        boolean result;
        if (getType() == 1) {
            int count = getChildCount();
            result = false;
            for (; i < count; i++) {
                HtmlElement child = getChild(i);
                // A ScrollableView match keeps the loop going, and the last such answer is
                // returned. Floating panels, types 15 and 28, and type 3 for view type 32 take the
                // event at once.
                if (child.getType() == event.viewType && child instanceof ScrollableView) {
                    result = child.onCommand(event);
                }
                if (child.getType() == event.viewType && child instanceof FloatingPanelView) {
                    return child.onCommand(event);
                }
                if (event.viewType == 32 && child.getType() == 3) {
                    return child.onCommand(event);
                }
                if ((child.getType() == 15 || child.getType() == 28) && child.getType() == event.viewType) {
                    return child.onCommand(event);
                }
            }
            return result;
        }
        if (getType() == event.viewType) {
            // scrollY is saved only on the first show of a keyboard session, so later size changes
            // do not overwrite the pre-keyboard value that onKeyboardHide restores.
            if (keyboardTop <= 0 && event.initial) {
                savedScrollY = scrollY;
            }
            int inputTop = event.y;
            int inputBottom = event.height + inputTop;
            // spaceBelow is the room under the input, and keyboardY is the keyboard's height from
            // the screen bottom; the input is covered when spaceBelow is the smaller of the two.
            int spaceBelow = AppConfig.getInstance().getScreenHeight() - (event.y + event.height);
            int keyboardY = AppConfig.getInstance().getScreenHeight() - event.keyboardTop;
            Rect2 rect = new Rect2();
            HtmlPage page = getPage();
            // The bottom of the type 14 child limits how far a non-popup may move, and the type 35
            // height shortens the room for tall inputs.
            page.getRootBlock().handleTouch(14, rect);
            int headerBottom = rect.bottom();
            page.getRootBlock().handleTouch(35, rect);
            int toolbarHeight = rect.height;
            // Example: on a screen 800 high, an input at y 600 that is 40 high leaves 160 below
            // it. A keyboard top at 500 makes keyboardY 300, so the shift is 140 plus
            // ViewUtils.scaleSize(5). When a shift is already active, only the change in keyboard
            // height counts: 300 growing to 350 shifts by 50 plus the same margin.
            if (spaceBelow < keyboardY) {
                // shift the content so the focused input stays above the keyboard
                int shift = keyboardY - spaceBelow + ViewUtils.scaleSize(5);
                // An input that, together with the toolbar, would be taller than the screen has
                // its height trimmed to fit.
                if (event.height + toolbarHeight > AppConfig.getInstance().getScreenHeight()) {
                    event.height -= toolbarHeight + event.height - AppConfig.getInstance().getScreenHeight()
                            + ViewUtils.scaleSize(5);
                }
                if (keyboardTop > 0) {
                    shift = keyboardY - keyboardTop + ViewUtils.scaleSize(5);
                }
                int newTop = event.y - shift;
                // For a non-popup the shift is reduced so the input's top stops at the type 14
                // bottom. The bottom margin is then added, plus keyboardMargin when the gap left
                // above the window's toolbar would be smaller than that margin.
                int total = (!page.isPopup && newTop < headerBottom ? shift - (headerBottom - newTop) : shift)
                        + margins.bottom;
                if (AppConfig.getInstance().windowHeight - (event.y + event.height - total)
                        - getPage().viewAddon.toolbarHeight < keyboardMargin && !page.isPopup) {
                    total += keyboardMargin;
                }
                // Every type other than 15 and 28 that reaches this point is cast to
                // ScrollableView, so it must be one. If the moved input stays below the visible
                // area's top, the content scrolls by total. Otherwise the page shifts by -total,
                // keeping the old shift, and the page's scroll offsets for this view type grow by
                // total, capped at page.maxShift.
                if (getType() != 15 && getType() != 28) {
                    ScrollableView scrollable = (ScrollableView) this;
                    if (event.y - total > scrollable.getVisibleRect().y) {
                        scrollY -= total;
                    }
                } else {
                    // Types 15 and 28 move up by lowering footerOffset instead of scrolling.
                    footerOffset -= total;
                }
                if (getType() != 15 && getType() != 28) {
                    ScrollableView scrollable = (ScrollableView) this;
                    if (event.y - total > scrollable.getVisibleRect().y) {
                        event.y -= total;
                    } else {
                        page.savedShiftY = page.shiftY;
                        page.shiftY = -total;
                        if (ViewUtils.getScrollOffset(page, event.viewType).y + total > page.maxShift) {
                            ViewUtils.getScrollOffset(page, event.viewType).y = page.maxShift;
                            ViewUtils.getSavedScrollOffset(page, event.viewType).y = page.maxShift;
                        } else {
                            ViewUtils.getScrollOffset(page, event.viewType).y += total;
                            ViewUtils.getSavedScrollOffset(page, event.viewType).y += total;
                        }
                        event.y -= total;
                    }
                } else {
                    event.y -= total;
                }
                result = true;
            } else if (keyboardMargin > 0 && event.initial) {
                if (viewportSize.height - (event.y + event.height - 0) < keyboardMargin) {
                    if (getType() != 15 && getType() != 28) {
                        scrollY -= keyboardMargin;
                        ScrollableView scrollable = (ScrollableView) this;
                        if (event.y - 0 > scrollable.getVisibleRect().y) {
                            event.y -= keyboardMargin;
                        } else {
                            event.y = scrollable.getVisibleRect().y;
                        }
                    } else {
                        footerOffset -= keyboardMargin;
                        event.y -= keyboardMargin;
                    }
                }
                result = true;
            } else {
                result = false;
            }
            // A type 15 or 28 block tells the page's root block its offset and the input's bottom,
            // so the body and side containers can scroll to match in onOffsetChange.
            if ((getType() == 15 || getType() == 28) && getPage().getRootBlock() != null) {
                OffsetChangeEvent offsetEvent = new OffsetChangeEvent();
                offsetEvent.offset = footerOffset;
                offsetEvent.position = inputBottom;
                offsetEvent.viewType = getType();
                getPage().getRootBlock().onOffsetChange(offsetEvent);
            }
            // Stored so the next show event measures only the change in keyboard height.
            keyboardTop = keyboardY;
            HtmlPage page2 = getPage();
            if (page2.viewAddon != null) {
                page2.viewAddon.setFocusRect(new Rect2(event.x, event.y, event.width, event.height));
            }
            requestRepaint();
            // During a page animation, a KeyboardScrollTask for this element and page is posted to
            // the main handler.
            if (page2 != null && page2.animating) {
                ViewUtils.mainHandler.post(new KeyboardScrollTask(this, page2));
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Handles the finger lifting. Overlays and floating panels get the first chance. Otherwise, if
     * this element saw the matching touch-down (needsUpdate), the release goes to the child under
     * it in child-local coordinates, and if no child takes it a clickable block follows its list
     * action or url. needsUpdate is cleared here, so a second release without a new touch-down
     * only repaints.
     */
    @Override
    public boolean onActivate(TouchEvent event) {
        touchReleased = true;
        int count = getChildCount();
        HtmlPage page = getPage();
        boolean result;
        for (int i = 0; i < count; i++) {
            HtmlElement child = getChild(i);
            if ((child instanceof OverlayView || child instanceof FloatingPanelView) && child.onActivate(event)) {
                result = true;
                return result;
            }
        }
        // A type 1 element on a non-interactive, non-popup page ignores events of origin 1.
        if (getType() == 1 && !page.interactive && !page.isPopup && event.origin == 1) {
            result = false;
        } else if (!needsUpdate) {
            requestRepaint();
            result = false;
        } else {
            event.state.upView = this;
            int clickable;
            // Only types 4, 33, 10 and 9 count as clickable.
            if (getType() != 4 && getType() != 33 && getType() != 10 && getType() != 9 || !needsUpdate) {
                clickable = 0;
            } else {
                clickable = 1;
            }
            needsUpdate = false;
            dirtyFlag = false;
            int contentX = margins.left;
            int offsetY = this.scrollY;
            Rect2 rect = new Rect2();
            for (int i = 0; i < count; i++) {
                Size size = getSize(i);
                Point2 position = getPosition(i);
                HtmlElement child = getChild(i);
                // The hit rectangle is built as in drawChildren, including the type 15
                // footerOffset, so hits match what is on screen.
                if (child.getType() == 15) {
                    BlockView footer = (BlockView) child;
                    rect.x = position.x + contentX;
                    int top = position.y + offsetY;
                    rect.y = footer.footerOffset + top;
                    rect.width = size.width;
                    rect.height = size.height;
                } else {
                    rect.x = position.x + contentX;
                    rect.y = position.y + offsetY;
                    rect.width = size.width;
                    rect.height = size.height;
                }
                if (child.isNotFloating()) {
                    if (!rect.contains(event.x, event.y)) {
                        // A touch that started in a child but ends outside it, below the screen or
                        // above the child's top, resets that child's scroll.
                        if (child.needsUpdate && (event.y >= AppConfig.getInstance().getScreenHeight()
                                || event.y <= child.measuredBounds.y)) {
                            // A child that is neither a PullRefreshView nor a BlockView is
                            // replaced by its parent, so the reset applies to the block that
                            // scrolls it.
                            if (!(child instanceof PullRefreshView) && !(child instanceof BlockView)
                                    && child.getParent() != null) {
                                child = child.getParent();
                            }
                            if (child instanceof PullRefreshView) {
                                PullRefreshView body = (PullRefreshView) child;
                                // A release below the screen scrolls back to the top. Otherwise an
                                // over-scroll past the end is clamped: viewport 500 and content
                                // 1200 allow no less than -700, so -760 becomes -700.
                                if (event.y >= AppConfig.getInstance().getScreenHeight()) {
                                    body.scrollY = 0;
                                } else if (body.scrollY < body.viewportSize.height - body.contentSize.height
                                        && body.viewportSize.height < body.contentSize.height) {
                                    body.scrollY = body.viewportSize.height - body.contentSize.height;
                                }
                                body.pressed = false;
                                body.dirtyContent = false;
                            } else if (child instanceof BlockView) {
                                BlockView block = (BlockView) child;
                                if (event.y >= AppConfig.getInstance().getScreenHeight()) {
                                    block.scrollY = 0;
                                } else if (block.scrollY < block.viewportSize.height - block.contentSize.height
                                        && block.viewportSize.height < block.contentSize.height) {
                                    block.scrollY = block.viewportSize.height - block.contentSize.height;
                                }
                                block.pressed = false;
                                block.dirtyContent = false;
                            }
                            requestRepaint();
                        }
                    } else {
                        TouchEvent childEvent = new TouchEvent();
                        // The child sees coordinates relative to its own rectangle.
                        childEvent.x = event.x - rect.x;
                        childEvent.y = event.y - rect.y;
                        childEvent.screenX = AppContext.displaySize.width - childEvent.x;
                        childEvent.screenY = AppContext.displaySize.height - childEvent.y;
                        childEvent.state = event.state;
                        if (child.onActivate(childEvent)) {
                            return true;
                        }
                        if (getType() == 4 || getType() == 33 || getType() == 29 || getType() == 31
                                || getType() == 10 || getType() == 9) {
                            endTouch();
                            requestRepaint();
                            if (clickable != 0 && (bgFileExists || bgPattern != 0) && url != null
                                    && url.length() <= 0) {
                                endTouch();
                                requestRepaint();
                            }
                            // When showCaption() returns true, the click ends there and no link is
                            // followed.
                            if (showCaption()) {
                                return true;
                            }
                            String action;
                            // Inside a list the action comes from cachedMap under the row's
                            // clickKey as a decimal string. A missing or empty entry falls back to
                            // url.
                            if (!inList || cachedMap == null
                                    || (action = (String) cachedMap.get("" + clickKey)) == null
                                    || action.length() <= 0) {
                                action = null;
                            }
                            if (action != null) {
                                HtmlPage page1 = getPage();
                                String basePath = getStyle().getString(287, "");
                                String link = resolveTypedLink(action, basePath);
                                String params = getStyle().getString(357, "");
                                if (link != null) {
                                    HtmlEvent htmlEvent = createLink(link, params, basePath,
                                            ViewUtils.parseTarget(target));
                                    htmlEvent.charset = charset;
                                    page1.openLink(htmlEvent, this, false, page1.context);
                                }
                            } else {
                                // Without an action or a url the release is not consumed. With a
                                // url, menuBounds records the release point and this element's
                                // size before openLink runs.
                                if (url == null || url.length() <= 0) {
                                    return false;
                                }
                                menuBounds.x = event.screenX;
                                menuBounds.y = event.screenY;
                                menuBounds.width = measuredBounds.width;
                                menuBounds.height = measuredBounds.height;
                                openLink();
                            }
                            return true;
                        }
                    }
                }
            }
            // A release on the block itself rather than on a child: non-clickable types other than
            // 29 and 31 consume it according to HtmlTagUtil.consumesTouch. The rest end the touch
            // and follow the same caption, action and url steps as above.
            if (clickable == 0 && getType() != 29 && getType() != 31) {
                result = HtmlTagUtil.consumesTouch(getType());
            } else {
                if (bgFileExists || bgPattern != 0) {
                    endTouch();
                    requestRepaint();
                }
                if (showCaption()) {
                    result = true;
                } else {
                    String action;
                    if (!inList || cachedMap == null
                            || (action = (String) cachedMap.get("" + clickKey)) == null
                            || action.length() <= 0) {
                        action = null;
                    }
                    if (action != null) {
                        HtmlPage page1 = getPage();
                        String link = resolveTypedLink(action, "");
                        String basePath = getStyle().getString(287, "");
                        String params = getStyle().getString(357, "");
                        if (link != null) {
                            // This path builds the link event directly from the action, with
                            // params in fileName and the base path in urlType. The child-release
                            // path above goes through createLink and sets the charset instead.
                            HtmlEvent htmlEvent = new HtmlEvent(link, ViewUtils.parseTarget(target), page1.appId);
                            htmlEvent.fileName = params;
                            htmlEvent.urlType = basePath;
                            page1.openLink(htmlEvent, this, false, page1.context);
                        }
                    } else {
                        if (url == null || url.length() <= 0) {
                            return false;
                        }
                        menuBounds.x = event.screenX;
                        menuBounds.y = event.screenY;
                        menuBounds.width = measuredBounds.width;
                        menuBounds.height = measuredBounds.height;
                        openLink();
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * A leaf of type 4 or 33 handles the tap itself through DivView or EDivView, so those types
     * must be those classes; other leaves ignore it. With children, the tap goes to each child
     * whose rectangle, shifted also by scrollX, contains it, skipping inactive SlidePageViews; a
     * hit on an invisible child ends with false. Unconsumed taps fall back to this element's own
     * handler.
     */
    @Override
    public boolean onTap(TapEvent event) {
        int count = getChildCount();
        boolean result;
        if (count == 0) {
            result = getType() == 4 ? ((DivView) this).handleTap(event)
                    : getType() == 33 ? ((EDivView) this).handleTap(event) : false;
        } else {
            dirtyFlag = false;
            int contentX = margins.left;
            int offsetY = this.scrollY;
            Rect2 rect = new Rect2();
            HtmlPage page = getPage();
            for (int i = 0; i < count; i++) {
                Size size = getSize(i);
                Point2 position = getPosition(i);
                rect.x = position.x + contentX + scrollX;
                rect.y = position.y + offsetY;
                rect.width = size.width;
                rect.height = size.height;
                HtmlElement child = getChild(i);
                if ((!(child instanceof SlidePageView) || ((SlidePageView) child).isActive())
                        && rect.contains(event.x, event.y)) {
                    if (!child.isVisible()) {
                        return false;
                    }
                    TapEvent childEvent = new TapEvent();
                    childEvent.x = event.x - rect.x;
                    childEvent.y = event.y - rect.y;
                    // touchTarget records the child tried last, even when that child does not
                    // consume the tap.
                    page.touchTarget = child;
                    if (child.onTap(childEvent)) {
                        return true;
                    }
                }
            }
            result = getType() == 4 ? ((DivView) this).handleTap(event)
                    : getType() == 33 ? ((EDivView) this).handleTap(event) : false;
        }
        return result;
    }

    /**
     * Responds to a type 15 or 28 block moving for the keyboard, on type 1 only. The type 3
     * ScrollableView and the type 22 and 23 blocks save their scroll for isContainer and then
     * scroll to match. It always returns false, so the event never counts as consumed.
     */
    @Override
    public boolean onOffsetChange(OffsetChangeEvent event) {
        if (getType() == 1) {
            int count = getChildCount();
            Rect2 rect = new Rect2();
            getPage().getRootBlock().handleTouch(event.viewType, rect);
            for (int i = 0; i < count; i++) {
                HtmlElement child = getChild(i);
                if (child.getType() == 3 && child instanceof ScrollableView) {
                    ScrollableView scrollable = (ScrollableView) child;
                    scrollable.savedScrollY = scrollable.scrollY;
                    // View type 28 copies its offset straight into scrollY, and content taller
                    // than the viewport scrolls to its end. Shorter content scrolls only when
                    // space (viewport - content + event.position - rect.y) is below |offset| -
                    // rect.bottom - rect.y, where rect is the moving block's rectangle from
                    // handleTouch.
                    if (event.viewType == 28) {
                        scrollable.scrollY = event.offset;
                    } else if (scrollable.contentSize.height > scrollable.viewportSize.height) {
                        scrollable.scrollY = scrollable.viewportSize.height - scrollable.contentSize.height;
                    } else {
                        int space = scrollable.viewportSize.height - scrollable.contentSize.height
                                + event.position - rect.y;
                        if (space < Math.abs(event.offset) - rect.bottom() - rect.y) {
                            scrollable.scrollY = space - (Math.abs(event.offset) - rect.bottom() - rect.y);
                        }
                    }
                } else if (child.getType() == 22 || child.getType() == 23) {
                    BlockView block = (BlockView) child;
                    block.savedScrollY = block.scrollY;
                    if (event.viewType == 28) {
                        block.scrollY = event.offset;
                    } else if (block.contentSize.height > block.viewportSize.height) {
                        block.scrollY = block.viewportSize.height - block.contentSize.height;
                    } else {
                        int space = block.viewportSize.height - block.contentSize.height
                                + event.position - rect.y;
                        if (space < Math.abs(event.offset) - rect.bottom() - rect.y) {
                            block.scrollY = space - (Math.abs(event.offset) - rect.bottom() - rect.y);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Routes a move to the children. Overlays and floating panels go first, then each in-flow
     * child whose rectangle contains the point or that is still marked by a touch-down
     * (needsUpdate), so a drag stays with the child it started in.
     */
    @Override
    public boolean onSelect(TouchMoveEvent event) {
        boolean result = false;
        int count = getChildCount();
        HtmlPage page = getPage();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                HtmlElement child = getChild(i);
                if ((child instanceof OverlayView || child instanceof FloatingPanelView) && child.onSelect(event)) {
                    return true;
                }
            }
            if (getType() == 1 && !page.interactive && !page.isPopup && event.origin == 1) {
                return result;
            }
            int contentX = margins.left;
            int offsetY = this.scrollY;
            Rect2 rect = new Rect2();
            for (int i = 0; i < count; i++) {
                Size size;
                // A missing size or position entry is appended as empty, so the lists grow toward
                // the child count as moves arrive.
                if (getChildSizeCount() > i) {
                    size = getSize(i);
                } else {
                    size = new Size();
                    addSize(size);
                }
                Point2 position;
                if (getChildPositionCount() > i) {
                    position = getPosition(i);
                } else {
                    position = new Point2();
                    addPosition(position);
                }
                rect.x = position.x + contentX;
                rect.y = position.y + offsetY;
                rect.width = size.width;
                rect.height = size.height;
                HtmlElement child = getChild(i);
                if (child.isNotFloating() && (!(child instanceof SlidePageView) || ((SlidePageView) child).isActive())
                        && (rect.contains(event.x, event.y) || child.needsUpdate)) {
                    TouchMoveEvent childEvent = new TouchMoveEvent();
                    childEvent.x = event.x - rect.x;
                    childEvent.y = event.y - rect.y;
                    // The first child that takes a move marks this block dirty; later moves report
                    // that flag even when no child takes them.
                    if (child.onSelect(childEvent)) {
                        dirtyFlag = true;
                        return true;
                    }
                }
            }
            result = dirtyFlag;
        }
        return result;
    }

    /**
     * Passes a drag check to the first in-flow child under the point, with child-local coordinates
     * and the direction flag, and returns false when no child takes it. Missing size and position
     * entries are appended empty, as in onSelect.
     */
    @Override
    public boolean onInput(DragCheckEvent event) {
        int count = getChildCount();
        boolean result;
        if (count == 0) {
            result = false;
        } else {
            int contentX = margins.left;
            int offsetY = this.scrollY;
            Rect2 rect = new Rect2();
            for (int i = 0; i < count; i++) {
                Size size;
                if (getChildSizeCount() > i) {
                    size = getSize(i);
                } else {
                    size = new Size();
                    addSize(size);
                }
                Point2 position;
                if (getChildPositionCount() > i) {
                    position = getPosition(i);
                } else {
                    position = new Point2();
                    addPosition(position);
                }
                rect.x = position.x + contentX;
                rect.y = position.y + offsetY;
                rect.width = size.width;
                rect.height = size.height;
                HtmlElement child = getChild(i);
                if (child.isNotFloating() && rect.contains(event.x, event.y)) {
                    DragCheckEvent childEvent = new DragCheckEvent();
                    childEvent.x = event.x - rect.x;
                    childEvent.y = event.y - rect.y;
                    childEvent.movingRight = event.movingRight;
                    if (child.onInput(childEvent)) {
                        return true;
                    }
                }
            }
            result = false;
        }
        return result;
    }

    /**
     * A pinch goes to a child only when both fingers are inside its rectangle, and an invisible
     * child swallows it by returning true. The points are made child-local, and touchTarget
     * records the child.
     */
    @Override
    public boolean onPinch(PinchEvent event) {
        boolean result = false;
        int count = getChildCount();
        if (count != 0) {
            int contentX = margins.left;
            int offsetY = this.scrollY;
            Rect2 rect = new Rect2();
            HtmlPage page = getPage();
            for (int i = 0; i < count; i++) {
                Size size = getSize(i);
                Point2 position = getPosition(i);
                rect.x = position.x + contentX;
                rect.y = position.y + offsetY;
                rect.width = size.width;
                rect.height = size.height;
                HtmlElement child = getChild(i);
                if (rect.contains(event.first.x, event.first.y) && rect.contains(event.second.x, event.second.y)) {
                    if (!child.isVisible()) {
                        return true;
                    }
                    PinchEvent childEvent = new PinchEvent();
                    childEvent.action = event.action;
                    childEvent.first.x = event.first.x - rect.x;
                    childEvent.first.y = event.first.y - rect.y;
                    childEvent.second.x = event.second.x - rect.x;
                    childEvent.second.y = event.second.y - rect.y;
                    page.touchTarget = child;
                    if (child.onPinch(childEvent)) {
                        return true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reverses onCommand. Type 1 forwards to the child of the event's view type by the same rules
     * as onCommand. The element of that type restores scrollY and the page shift from their saved
     * values and sets keyboardTop to zero, so the next show saves the scroll again.
     */
    @Override
    public boolean onKeyboardHide(KeyboardHideEvent event) {
        boolean result = true;
        int i = 0;
        if (getType() == 1) {
            int count = getChildCount();
            result = false;
            for (; i < count; i++) {
                HtmlElement child = getChild(i);
                if (child.getType() == event.viewType && child instanceof ScrollableView) {
                    result = child.onKeyboardHide(event);
                }
                if (child.getType() == event.viewType && child instanceof FloatingPanelView) {
                    return child.onKeyboardHide(event);
                }
                if (event.viewType == 32 && child.getType() == 3) {
                    return child.onKeyboardHide(event);
                }
                if ((child.getType() == 15 || child.getType() == 28) && child.getType() == event.viewType) {
                    return child.onKeyboardHide(event);
                }
            }
            return result;
        }
        if (getType() == event.viewType) {
            // A type 15 or 28 block also resets footerOffset to zero and, through isContainer, has
            // the page's root block restore the saved scroll of the body and side containers.
            if (getType() == 15 || getType() == 28) {
                footerOffset = 0;
                if (getPage().getRootBlock() != null) {
                    getPage().getRootBlock().isContainer();
                }
            }
            HtmlPage page = getPage();
            page.shiftY = page.savedShiftY;
            page.savedShiftY = 0;
            scrollY = savedScrollY;
            keyboardTop = 0;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Handles a touch-down. Overlays and floating panels go first. Then the down point is
     * recorded, the press flags are reset and needsUpdate is set, which onActivate needs in order
     * to act on the later release. The touch goes to the child under it in child-local
     * coordinates, and if no child takes it this element decides for itself.
     */
    @Override
    public boolean onChange(TouchDownEvent event) {
        int count = getChildCount();
        boolean result;
        for (int i = 0; i < count; i++) {
            HtmlElement child = getChild(i);
            if ((child instanceof OverlayView || child instanceof FloatingPanelView) && child.onChange(event)) {
                result = true;
                return result;
            }
        }
        HtmlPage page = getPage();
        int type = getType();
        if (type == 1 && !page.interactive && !page.isPopup && event.origin == 1) {
            result = false;
        } else {
            touchDownPoint.x = event.x;
            touchDownPoint.y = event.y;
            touchLastPoint.x = event.x;
            touchLastPoint.y = event.y;
            dirtyFlag = false;
            needsUpdate = true;
            moved = false;
            dragging = false;
            dirty2 = false;
            event.state.downView = this;
            int contentX = margins.left;
            int offsetY = this.scrollY;
            Rect2 rect = new Rect2();
            for (int i = 0; i < count; i++) {
                Size size;
                if (getChildSizeCount() > i) {
                    size = getSize(i);
                } else {
                    size = new Size(0, 0);
                }
                Point2 position;
                if (getChildPositionCount() > i) {
                    position = getPosition(i);
                } else {
                    position = new Point2();
                }
                HtmlElement child = getChild(i);
                if (child.getType() == 15) {
                    BlockView footer = (BlockView) child;
                    rect.x = position.x + contentX;
                    int top = position.y + offsetY;
                    rect.y = footer.footerOffset + top;
                    rect.width = size.width;
                    rect.height = size.height;
                } else {
                    rect.x = position.x + contentX;
                    rect.y = position.y + offsetY;
                    rect.width = size.width;
                    rect.height = size.height;
                }
                // An invisible child under the finger swallows the touch.
                if (rect.contains(event.x, event.y)) {
                    if (!child.isVisible()) {
                        return true;
                    }
                    TouchDownEvent childEvent = new TouchDownEvent();
                    childEvent.x = event.x - rect.x;
                    childEvent.y = event.y - rect.y;
                    childEvent.state = event.state;
                    if (child.onChange(childEvent)) {
                        return true;
                    }
                }
            }
            // Non-clickable types consume the touch only if they are type 14 or 15. A clickable
            // block with no pressed image file, no pressed color and no url lets the touch pass.
            // Otherwise it calls startTouch, becomes the page's active element, is set active and
            // repaints.
            if (type != 4 && type != 33 && type != 10 && type != 9) {
                result = type == 14 || type == 15;
            } else if (!bgFileExists && bgPattern == 0 && (url == null || url.length() <= 0)) {
                result = false;
            } else {
                startTouch();
                page.activeElement = this;
                setActive(true);
                hasBgImage = true;
                needsUpdate = true;
                requestRepaint();
                result = true;
            }
        }
        return result;
    }

    /**
     * List-row variant of onChange. The down point is recorded and children are tried the same
     * way, but a child still marked by needsUpdate also gets the touch, leaves return false, and
     * there is no overlay or page check. The block itself takes the touch only with a pressed
     * image file or color (a url alone is not enough), and it then marks itemState expanded.
     */
    public boolean onTouchDown(TouchDownEvent event, ListItemState itemState) {
        int count = getChildCount();
        boolean result;
        if (count == 0) {
            result = false;
        } else {
            touchDownPoint.x = event.x;
            touchDownPoint.y = event.y;
            touchLastPoint.x = event.x;
            touchLastPoint.y = event.y;
            dirtyFlag = false;
            int contentX = margins.left;
            int offsetY = this.scrollY;
            Rect2 rect = new Rect2();
            HtmlPage page = getPage();
            for (int i = 0; i < count; i++) {
                Size size;
                if (getChildSizeCount() > i) {
                    size = getSize(i);
                } else {
                    size = new Size(0, 0);
                }
                Point2 position;
                if (getChildPositionCount() > i) {
                    position = getPosition(i);
                } else {
                    position = new Point2();
                }
                rect.x = position.x + contentX;
                rect.y = position.y + offsetY;
                rect.width = size.width;
                rect.height = size.height;
                HtmlElement child = getChild(i);
                if (rect.contains(event.x, event.y) || child.needsUpdate) {
                    if (!child.isVisible()) {
                        return true;
                    }
                    TouchDownEvent childEvent = new TouchDownEvent();
                    childEvent.x = event.x - rect.x;
                    childEvent.y = event.y - rect.y;
                    childEvent.state = event.state;
                    if (child.onChange(childEvent)) {
                        return true;
                    }
                }
            }
            if (!bgFileExists && bgPattern == 0) {
                result = false;
            } else {
                startTouch();
                page.activeElement = this;
                setActive(true);
                itemState.expanded = true;
                requestRepaint();
                result = true;
            }
        }
        return result;
    }

    /**
     * Sends a key event to the first type 3 child, which must be a PullRefreshView. With paging
     * enabled it goes to the active SlidePageView inside instead, and if none is active the search
     * moves on to later type 3 children. Returns false when nothing takes the event.
     */
    @Override
    public boolean onSubmit(KeyEvent2 event) {
        int count = getChildCount();
        boolean result;
        if (count == 0) {
            result = false;
        } else {
            for (int i = 0; i < count; i++) {
                HtmlElement child = getChild(i);
                if (child.getType() == 3) {
                    PullRefreshView body = (PullRefreshView) child;
                    if (body.pagingEnabled) {
                        for (HtmlElement item : (List<HtmlElement>) body.getChildren()) {
                            if (item instanceof SlidePageView) {
                                SlidePageView slide = (SlidePageView) item;
                                if (slide.isActive()) {
                                    return slide.onSubmit(event);
                                }
                            }
                        }
                        continue;
                    }
                    return body.onSubmit(event);
                }
            }
            result = false;
        }
        return result;
    }

    /**
     * A swipe with direction -1 goes to the child containing its current point; other swipes go to
     * the child containing both start and end. A hit child that is invisible or out of the flow
     * ends the search with false. If no child takes the swipe, types 3, 15 and 14 run their swipe
     * script.
     */
    @Override
    public boolean onSwipe(SwipeEvent event) {
        int type = getType();
        int count = getChildCount();
        boolean result;
        if (count == 0) {
            result = type != 3 && type != 15 && type != 14 ? false : fireSwipeScript(event.direction);
        } else {
            Rect2 rect = new Rect2();
            for (int i = 0; i < count; i++) {
                HtmlElement child = getChild(i);
                int childType = child.getType();
                Size size = getSize(i);
                Point2 position = getPosition(i);
                rect.x = margins.left + position.x;
                int offsetY = this.scrollY;
                rect.y = position.y + offsetY;
                rect.width = size.width;
                rect.height = size.height;
                if (childType == 71 && event.direction != -1) {
                }
                if (event.direction == -1 && rect.contains(event.current.x, event.current.y)) {
                    if (!child.isVisible() || !child.isNotFloating()) {
                        return false;
                    }
                    SwipeEvent childEvent = new SwipeEvent();
                    childEvent.current.x = event.current.x - rect.x;
                    childEvent.current.y = event.current.y - rect.y;
                    childEvent.direction = event.direction;
                    if (child.onSwipe(childEvent)) {
                        return true;
                    }
                } else if (rect.contains(event.start.x, event.start.y) && rect.contains(event.end.x, event.end.y)) {
                    if (!child.isVisible() || !child.isNotFloating()) {
                        return false;
                    }
                    SwipeEvent childEvent = new SwipeEvent();
                    childEvent.start.x = event.start.x - rect.x;
                    childEvent.start.y = event.start.y - rect.y;
                    childEvent.end.x = event.end.x - rect.x;
                    childEvent.end.y = event.end.y - rect.y;
                    childEvent.direction = event.direction;
                    if (child.onSwipe(childEvent)) {
                        return true;
                    }
                }
            }
            result = type != 3 && type != 15 && type != 14 ? false : fireSwipeScript(event.direction);
        }
        return result;
    }

    /**
     * Flows the children into lines inside width w and rebuilds childPositions and childSizes, one
     * entry per child in order. A child joins the current line when its outer width fits the room
     * left; otherwise alignLines closes the line and a new one starts below it after the line
     * spacing. Blocks without an explicit width take a line of their own. Type 1 adds passes that
     * size the side containers and body, and the method ends by setting contentSize and clamping
     * scrollY.
     */
    public void measureChildren(int w, Context ctx) {
        int align = getStyleValue(0, 0);
        int childCount = getChildCount();

        // For a list row the old lists are not cleared, only replaced, since setItemKey may have
        // taken them from attrCache or styleCache. New lists are made in every case.
        if (this.childPositions != null && !inList)
            this.childPositions.clear();

        if (this.childSizes != null && !inList)
            this.childSizes.clear();

        childPositions = new ArrayList<>(childCount);
        childSizes = new ArrayList<>(childCount);

        int relWidth = 0;
        // Lines start below the top margin. posX is the x reached on the current line, h0 is the
        // line's tallest outer height and hRow is the index of its first child.
        int posY = margins.top;
        int posX = 0;
        int h0 = 0;
        int hRow = 0;

        int interval = this.styleSheet.getLineSpacing(0);
        // Negative line spacing is treated as none.
        if (interval <= 0) {
            interval = 0;
        }

        // relH0 is the reference height passed to getHeight: the popup rectangle or screen height
        // for type 1, the height from getCaretBounds for other blocks not in state 14 or 15, and
        // -1 otherwise. For type 1 it also shrinks as fixed rows take their height, which leaves
        // the body's height.
        int relH0 = -1;
        Size dragRect = new Size();
        Size rcPos2 = new Size();

        HtmlPage page = this.getPage();

        int bodyWidth;
        if (getType() == 1) {
            if (page.isPopup) {
                relH0 = page.pageRect.height;
                bodyWidth = w;
            } else {
                relH0 = ViewUtils.getScreenHeight();
                bodyWidth = w;
            }
        } else if (this.state != 14 && this.state != 15) {
            getCaretBounds(dragRect, rcPos2);
            relH0 = dragRect.height;
            bodyWidth = 0;
        } else {
            bodyWidth = 0;
        }

        for (int i = 0; i < childCount; i++) {
            HtmlElement child = this.getChild(i);
            // A null child stops the whole measure: later children get no entries, and contentSize
            // keeps its previous value.
            if (child == null)
                return;

            int type = child.getType();
            // Type 1 gives empty slots to children that are not rows, body or side containers,
            // laying out only types 28 and 30 at full width. The body and side containers get
            // empty slots here and are sized in the passes after the loop.
            if (getType() == 1
                    && type != 35 && type != 3
                    && type != 16 && type != 14
                    && type != 15
                    && type != 22 && type != 23) {
                if (type == 28
                        || type == 30) {
                    child.onLayoutChanged(w, -1, -1, -1, ctx);
                }

                this.addPosition(new Point2(0, 0));
                this.addSize(new Size(0, 0));
            } else if (getType() == 1
                    && (type == 3
                    || type == 22 || type == 23)) {
                this.addPosition(new Point2(0, 0));
                this.addSize(new Size(0, 0));
            } else if ((type == 2
                    && !page.isPopup) || type == 87
                    || type == 88 || type == 5) {
                // Types 87, 88 and 5, and type 2 outside a popup, take no room.
                this.addPosition(new Point2(0, 0));
                this.addSize(new Size(0, 0));
            } else {
                int left = 0;
                int bottom;
                int top;
                int right;
                // Margins come from the child's style, resolved against w; type 3 children have
                // none.
                if (type != 3) {
                    top = child.styleSheet.getMarginTop(w, 0, type);
                    right = child.styleSheet.getMarginRight(w, 0, type);
                    bottom = child.styleSheet.getMarginBottom(w, 0, type);
                    left = child.styleSheet.getMarginLeft(w, 0, type);
                } else {
                    bottom = 0;
                    top = 0;
                    right = 0;
                }

                // out of the flow (position absolute or fixed) or not shown (display none): no slot
                if (!child.isNotFloating() || !child.isVisible()) {
                    child.outerWidth = 0;
                    this.addPosition(new Point2(0, 0));
                    this.addSize(new Size(0, 0));
                } else {
                    // Style width and height are -1 when not set. Type 33 also has a minimum and a
                    // maximum width, and its explicit width is capped to the maximum.
                    int widthSpec = child.styleSheet.getWidth(w, -1);
                    int heightSpec = child.styleSheet.getHeight(relH0, -1);

                    int maxWidth = -1;
                    int minWidth = -1;

                    if (child.getType() == 33) {
                        minWidth = child.styleSheet.getMinWidth(w, -1);
                        maxWidth = child.styleSheet.getMaxWidth(w, -1);

                        if (widthSpec >= 0 && maxWidth > 0 && widthSpec > maxWidth) {
                            widthSpec = maxWidth;
                        }
                    }

                    int h2 = 0;
                    int limit;
                    int w2;
                    // limit is the most room one child may take on a line: w, or a smaller maximum
                    // width.
                    if (maxWidth >= 0 && w > maxWidth) {
                        w2 = maxWidth;
                        limit = maxWidth;
                    } else {
                        w2 = w;
                        limit = w;
                    }

                    if (widthSpec > limit) {
                        widthSpec = limit;
                    }

                    // Explicit sizes include the margins, so the margins are taken off: a width of
                    // 100 with margins of 10 and 10 gives an inner width of 80. Margins larger
                    // than the size turn it into an unset size with an inner value of zero.
                    if (widthSpec >= 0) {
                        w2 = widthSpec - left - right;
                        if (w2 < 0) {
                            w2 = 0;
                            widthSpec = -1;
                        } else {
                            widthSpec = w2;
                        }
                    }

                    if (heightSpec >= 0) {
                        h2 = heightSpec - top - bottom;
                        if (h2 < 0) {
                            h2 = 0;
                            heightSpec = -1;
                        } else {
                            heightSpec = h2;
                        }
                    }

                    // Only a child with a positive inner width gets a real slot; otherwise it gets
                    // an empty one at the origin.
                    if (w2 > 0 && h2 != -1) {
                        // Type 84 takes no width and no margins. Further down it always starts a
                        // new line and pushes the next line down by its own height.
                        if (type == 84) {
                            w2 = 0;
                            left = 0;
                            right = 0;
                            widthSpec = 0;
                        }
                        // A type 22 child is given the difference between screen width and screen
                        // height as its width, or zero in a popup.
                        if (type == 22) {
                            w2 = Math.abs(AppConfig.getInstance().getScreenWidth()
                                    - AppConfig.getInstance().getScreenHeight());
                            if (page.isPopup) {
                                w2 = 0;
                            }
                        }
                        // Outer width is capped at limit, and the inner width shrinks to match.
                        int outer = left + right + w2;
                        if (outer > limit) {
                            w2 = limit - left - right;
                            outer = limit;
                        }

                        // A type 33 child keeps its resolved style widths, so its own final
                        // alignLines can use them.
                        if (child.getType() == 33) {
                            child.styleWidth = widthSpec;
                            child.styleMinWidth = minWidth;
                            child.styleMaxWidth = maxWidth;
                        }

                        // An explicit width that does not fit in the room left on the line closes
                        // the line first. With w 300, posX 200 and an outer width of 120, the room
                        // is 100, so the child starts a new line.
                        if (widthSpec > 0) {
                            int space = w - posX;
                            if (space <= 0 || outer > space) {
                                // next line
                                alignLines(hRow, i - 1, align, w,
                                        childPositions, childSizes, h0);
                                posY = posY + h0 + interval;
                                h0 = 0;
                                hRow = i;
                                posX = 0;
                            }
                            // Children are laid out again only outside a page-wide layout, or when
                            // they ask for it with needsLayout.
                            if (!page.layoutInProgress || child.needsLayout)
                                child.onLayoutChanged(w2, h2, widthSpec,
                                        heightSpec, ctx);
                        } else {
                            // Without an explicit width, a block starts a new line unless it is
                            // first on one. Type 33 wraps only when the line is already full.
                            if (HtmlTagUtil.isBlock(type)) {
                                if (child.getType() == 33) {
                                    if (posX >= w) {
                                        // next line
                                        alignLines(hRow, i - 1, align, w,
                                                childPositions, childSizes, h0);
                                        posY = posY + h0 + interval;
                                        h0 = 0;
                                        posX = 0;
                                        hRow = i;
                                    }
                                } else if (posX != 0) {
                                    // next line
                                    alignLines(hRow, i - 1, align, w,
                                            childPositions, childSizes, h0);
                                    posY = posY + h0 + interval;
                                    h0 = 0;
                                    posX = 0;
                                    hRow = i;
                                }
                            }

                            int handled;
                            int hnew;
                            // A type 3 child placed next to a type 22 child before it or a type 23
                            // child after it, neither in container mode 1, is laid out with the
                            // smaller screen dimension as its width.
                            if (type == 3) {
                                HtmlElement childTmp;
                                int remaining;
                                if (i - 1 >= 0 && (childTmp = getChild(i - 1)).getType() == 22
                                        && childTmp.styleSheet.getContainerMode(0) != 1) {
                                    handled = 1;
                                    remaining = w - childTmp.styleSheet.getWidth(w, -1);
                                } else {
                                    handled = 0;
                                    remaining = w;
                                }
                                if (i + 1 < getChildCount()) {
                                    HtmlElement next = getChild(i + 1);
                                    if (next.getType() == 23 && next.styleSheet.getContainerMode(0) != 1) {
                                        handled = 1;
                                        int rest = remaining - next.styleSheet.getWidth(w, -1);
                                    }
                                }
                                hnew = Math.min(AppConfig.getInstance().getScreenWidth(),
                                        AppConfig.getInstance().getScreenHeight());
                            } else {
                                handled = 0;
                                hnew = w;
                            }

                            if (handled != 0) {
                                if (!page.layoutInProgress || child.needsLayout)
                                    child.onLayoutChanged(hnew, h2, widthSpec,
                                            heightSpec, ctx);
                            } else if (!page.layoutInProgress || child.needsLayout) {
                                child.onLayoutChanged(w2, h2, widthSpec,
                                        heightSpec, ctx);
                            }
                        }

                        // Without an explicit width, the child reports its width after its own
                        // layout, and the minimum width then applies.
                        if (widthSpec == -1) {
                            w2 = child.getIntrinsicSize(0, ctx);
                        }

                        if (minWidth >= 0 && w2 < minWidth) {
                            w2 = minWidth;
                        }

                        if (type == 84) {
                            w2 = 0;
                            left = 0;
                            right = 0;
                        }

                        // limit becomes the outer width the child takes on the line, capped at its
                        // previous value. If that does not fit in the room left, or for type 84,
                        // the line closes first.
                        int outer2 = left + right + w2;
                        if (outer2 > limit) {
                            w2 = limit - left - right;
                        } else {
                            limit = outer2;
                        }

                        int space = w - posX;
                        if (space <= 0 || limit > space || type == 84) {
                            // next line
                            alignLines(hRow, i - 1, align, w,
                                    childPositions, childSizes, h0);
                            posY = posY + h0 + interval;
                            h0 = 0;
                            posX = 0;
                            hRow = i;
                        }

                        // The stored position is the line cursor plus the child's left and top
                        // margins.
                        this.addPosition(new Point2(posX + left, posY + top));
                        posX += limit;
                        relWidth = Math.max(relWidth, posX);

                        // Unset heights, and types that HtmlTagUtil.isAutoHeight accepts, take the
                        // child's measured height.
                        if (heightSpec == -1 || HtmlTagUtil.isAutoHeight(type))
                            h2 = child.getIntrinsicSize(1, ctx);

                        if (type == 84) {
                            posY += h2;
                            h2 = 0;
                        }

                        // The line height is the tallest outer height on the line, margins
                        // included.
                        h0 = Math.max(h0, h2 + top + bottom);
                        this.addSize(new Size(w2, h2));

                        // layoutX and layoutY start at the stored position; alignLines later sets
                        // x again and adds the vertical alignment to y.
                        if (getChildPositionCount() > i) {
                            child.layoutX = getPosition(i).x;
                            child.layoutY = getPosition(i).y;
                        } else {
                            child.layoutX = 0;
                            child.layoutY = 0;
                        }

                        // zOrder and offset carry the child's width and height, and outerWidth and
                        // outerHeight add its margins for alignLines.
                        if (getChildSizeCount() > i) {
                            child.zOrder = getSize(i).width;
                            child.offset = getSize(i).height;
                        } else {
                            child.zOrder = 0;
                            child.offset = 0;
                        }

                        child.outerHeight = child.offset + top + bottom;
                        child.outerWidth = child.zOrder + left + right;
                        child.marginLeft = left;

                        // For type 1, rows of types 35, 14 and 15 take their height out of relH0.
                        if (getType() == 1
                                && (type == 35 || type == 14 || type == 15))
                            relH0 -= child.outerHeight;

                        // a block without explicit width ends the line
                        if (child.styleSheet.getWidth(w, -1) <= 0
                                && HtmlTagUtil.isBlock(type) && type != 33) {
                            // The line that ends with this block is aligned right away, and the
                            // next line starts after it.
                            alignLines(hRow, i, align, w,
                                    childPositions, childSizes, h0);
                            hRow = i + 1;
                            posY = posY + h0 + interval;
                            posX = 0;
                            h0 = 0;
                        }
                    } else {
                        this.addPosition(new Point2(0, 0));
                        this.addSize(new Size(0, 0));
                    }
                }
            }
        }

        // Second pass for type 1: each in-flow type 22 or 23 child gets its style width (or the
        // full width), the height left in relH0, bounds before and after its own margins, and a
        // layout. Its final width, measured when the style gives none, is taken from bodyWidth.
        if (getType() == 1) {
            for (int i = 0; i < childCount; i++) {
                HtmlElement child = (HtmlElement) this.childViews
                        .get(i);
                int type = child.getType();
                if (type == 22 || type == 23) {
                    if (!child.isNotFloating()) {
                        this.addPosition(new Point2(0, 0));
                        this.addSize(new Size(0, 0));
                    } else {
                        BlockView block = (BlockView) child;
                        int width = child.styleSheet.getWidth(w, -1);
                        int containerWidth;
                        if (width >= 0) {
                            containerWidth = width;
                        } else {
                            containerWidth = w;
                        }
                        int top = child.styleSheet.getMarginTop(w, 0, child.getType());
                        int right = child.styleSheet.getMarginRight(w, 0, child.getType());
                        int bottom = child.styleSheet.getMarginBottom(w, 0, child.getType());
                        int left = child.styleSheet.getMarginLeft(w, 0, child.getType());
                        Size bounds = new Size(containerWidth, relH0);
                        bounds.width -= left + right;
                        bounds.height -= top + bottom;
                        block.setPendingBounds(bounds);
                        bounds.height -= block.margins.top + block.margins.bottom;
                        bounds.width -= block.margins.left + block.margins.right;
                        block.setCurrentBounds(bounds);
                        if (!page.layoutInProgress || child.needsLayout) {
                            child.needsLayout = false;
                            child.onLayoutChanged(containerWidth - left - right, relH0 - top - bottom, -1, -1, ctx);
                        }
                        if (width < 0) {
                            width = child.getIntrinsicSize(0, ctx);
                        }
                        setSize(i, new Size(width, relH0));
                        bodyWidth -= width;
                    }
                }
            }
        }

        // Third pass for type 1: the type 3 child gets the width left in bodyWidth and the height
        // left in relH0, which is also stored as the page's body height.
        if (getType() == 1) {
            for (int i = 0; i < childViews.size(); i++) {
                HtmlElement child = (HtmlElement) this.childViews
                        .get(i);
                if (child != null && child.getType() == 3) {
                    if (!child.isNotFloating()) {
                        this.addPosition(new Point2(0, 0));
                        this.addSize(new Size(0, 0));
                    } else {
                        int top = child.styleSheet.getMarginTop(w, 0, child.getType());
                        int right = child.styleSheet.getMarginRight(w, 0, child.getType());
                        int bottom = child.styleSheet.getMarginBottom(w, 0, child.getType());
                        int left = child.styleSheet.getMarginLeft(w, 0, child.getType());
                        PullRefreshView body = (PullRefreshView) child;
                        // bodyWidth was reduced by the side container pass; with no side
                        // containers it is the full width w.
                        Size bounds = new Size(bodyWidth - left - right, relH0 - top - bottom);
                        body.setPendingBounds(bounds);
                        bounds.height -= body.margins.top + body.margins.bottom;
                        bounds.width -= body.margins.left + body.margins.right;
                        body.setCurrentBounds(bounds);
                        if (!page.layoutInProgress || child.needsLayout) {
                            page.bodySize.height = relH0;
                            child.needsLayout = false;
                            child.onLayoutChanged(bodyWidth - left - right, relH0 - top - bottom, -1, -1, ctx);
                        }
                        setSize(i, new Size(bodyWidth, relH0));
                    }
                }
            }
        }

        // A positive viewport width fixes the content width; otherwise it is the widest line plus
        // both margins. The height is the last line's bottom plus the bottom margin, since posY
        // already counts the top margin.
        if (viewportSize.width > 0) {
            contentSize.width = viewportSize.width;
        } else {
            contentSize.width = margins.left + relWidth + margins.right;
        }
        contentSize.height = margins.bottom + posY + h0;

        // The last line is still open and is aligned here. A type 33 element aligns it within a
        // width taken from its own style: a style width of 200 with margins of 10 and 10 gives
        // 180, and a minimum of 250 raises that to 230, the larger of the two.
        if (posX > 0) {
            if (getType() == 33) {
                if (styleWidth >= 0) {
                    if (styleMaxWidth >= 0 && styleWidth > styleMaxWidth) {
                        relWidth = styleMaxWidth - margins.left - margins.right;
                    } else {
                        relWidth = styleWidth - margins.left - margins.right;
                    }
                }
                int lineWidth;
                if (styleMinWidth >= 0) {
                    lineWidth = styleMinWidth - margins.left - margins.right;
                    if (relWidth >= lineWidth) {
                        lineWidth = relWidth;
                    }
                } else {
                    lineWidth = relWidth;
                }
                alignLines(hRow, childCount - 1, align, lineWidth,
                        childPositions, childSizes, h0);
            } else {
                alignLines(hRow, childCount - 1, align, w,
                        childPositions, childSizes, h0);
            }
        }

        // A non-zero scroll is clamped so the content cannot scroll past either end: viewport 500
        // and content 800 allow -300 to 0, so -350 becomes -300.
        if (scrollY != 0 && viewportSize.width >= 0 && viewportSize.height <= contentSize.height) {
            if (scrollY < viewportSize.height - contentSize.height) {
                scrollY = viewportSize.height - contentSize.height;
            } else if (scrollY > 0) {
                scrollY = 0;
            }
        }
    }

    public Size getContentSize() {
        return contentSize;
    }

    public int getScrollY() {
        return scrollY;
    }

    public Size getViewportSize() {
        return viewportSize;
    }

    /**
     * Stops background work in the direct children. Images stop loading, refreshers stop, HTML,
     * web and native views reset, and every other child, nested blocks included, gets onStart in
     * turn.
     */
    @Override
    public void onStart() {
        if (this.childViews == null || this.childViews.isEmpty())
            return;
        else {
            for (int i = 0; i < getChildCount(); i++) {
                HtmlElement child = this.getChild(i);
                if (child == null)
                    continue;
                if ((child instanceof ImageElement)) {
                    ((ImageElement) child).stopLoading();
                } else if (child instanceof ChildRefresher) {
                    ChildRefresher refresher = (ChildRefresher) child;
                    refresher.stop();
                    refresher.running = false;
                } else if (child instanceof HtmlView) {
                    ((HtmlView) child).onReset();
                } else if (child instanceof ExmobiWebView) {
                    ((ExmobiWebView) child).onReset();
                } else if (child instanceof NativeComponentView) {
                    ((NativeComponentView) child).onReset();
                } else
                    child.onStart();

            }
        }
    }

    public boolean isFixedSize() {
        return fixedSize;
    }

    /**
     * Returns the live child list rather than a copy, so changes made through it bypass childLock.
     */
    @Override
    public List getChildren() {
        return childViews;
    }

    /**
     * Forgets the last layout. The content size becomes zero, and for types 14, 15, 22, 23 and 3
     * the viewport does too, so the next layout measures from the content. List rows also drop
     * their stored positions and sizes.
     */
    public void resetLayout() {
        this.contentSize.width = 0;
        this.contentSize.height = 0;
        int type = getType();
        if (type == 14 || type == 15
                || type == 22
                || type == 23
                || type == 3) {
            this.viewportSize.width = 0;
            this.viewportSize.height = 0;
        }

        if (inList) {
            clearPositions();
            clearSizes();
        }

        this.lineGroups.clear();
    }

    public boolean canScroll() {
        return false;
    }

    /**
     * Follows the url attribute, which must not be null here because its length is read first. The
     * action is attribute 216 passed through resolveLink. A directurl: prefix has the rest turned
     * into an absolute url using this element's charset, with the prefix put back; a
     * MalformedURLException leaves the action as it was. The event carries attributes 357 and 287
     * and the target parsed from attribute 234.
     */
    public void openLink() {

        if (url.length() > 0) {
            HtmlPage page = this.getPage();
            HtmlAttributes style = this.getStyle();
            String referer = style.getString(357, "");
            String currentAction = style.getString(287, "");
            String charset = style.getString(234, "");
            String action = resolveLink(style.getString(216, ""));

            if (action.length() > 0 && action.startsWith("directurl:")) {
                try {
                    action = ViewUtils.toAbsoluteUrl(
                            action.substring(10), this.charset);
                    action = "directurl:" + action;
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                }
            }

            HtmlEvent evt = createLink(action, referer,
                    currentAction, ViewUtils.parseTarget(charset));
            evt.charset = this.charset;
            if (evt == null || evt.url == null
                    || evt.url.length() <= 0)
                return;

            page.openLink(evt, this, false, page.context);

        }
    }

    /**
     * For type 1, restores each type 3 ScrollableView's and each type 22 or 23 block's scroll from
     * its saved value and clears its keyboardTop. It always returns false. onKeyboardHide calls it
     * on the root block after a type 15 or 28 block moves back.
     */
    @Override
    public boolean isContainer() {
        if (this.getType() == 1) {
            int count = this.getChildCount();
            for (int i = 0; i < count; i++) {
                HtmlElement child = this.getChild(i);
                if (child.getType() == 3
                        && child instanceof ScrollableView) {
                    ((ScrollableView) child).scrollY = ((ScrollableView) child)
                            .savedScrollY;
                    ((ScrollableView) child).keyboardTop = 0;

                } else if (child.getType() == 22
                        || child.getType() == 23) {

                    ((BlockView) child).scrollY = ((BlockView) child)
                            .savedScrollY;
                    ((BlockView) child).keyboardTop = 0;

                }
            }
        }

        return false;
    }

    /**
     * Detaches every child. The page's hover, last-touched and touch-target references to a child
     * are cleared, and the child unregisters and detaches its own children through this same
     * method. Then this element's positions, children and line groups are emptied, while sizes are
     * kept. Returns true when this element is the page's active element, otherwise whether the
     * active element was a direct child or lay below one.
     */
    @Override
    public boolean isScrollable() {
        boolean flag = true;
        boolean childFlag = false;
        HtmlPage page = this.getPage();
        HtmlElement q = page.activeElement;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            HtmlElement child = this.getChild(i);
            if (page.hoverView == child) {
                page.hoverView = null;
            }
            if (page.lastTouchedView == child) {
                page.lastTouchedView = null;
            }

            child.unregisterAll();
            boolean fl = child.isScrollable();
            if (child == page.touchTarget) {
                page.touchTarget = null;
            }

            if (child == q || fl)
                childFlag = true;
        }
        clearPositions();
        clearChildren();

        this.lineGroups.clear();

        return q != this ? childFlag : flag;
    }

    /**
     * A null list counts as empty.
     */
    public int getChildCount() {
        return this.childViews == null ? 0 : this.childViews
                .size();
    }

    public int getChildSizeCount() {
        return this.childSizes == null ? 0 : this.childSizes
                .size();
    }

    public int getChildPositionCount() {
        return this.childPositions == null ? 0
                : this.childPositions.size();
    }

    /**
     * Empties only the position list, under its lock; the size and child lists are left as they
     * are.
     */
    public void clearPositions() {
        if (childPositions != null) {
            try {
                synchronized (this.positionLock) {
                    childPositions.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearSizes() {
        if (childSizes != null) {
            try {
                synchronized (this.sizeLock) {
                    childSizes.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearChildren() {
        if (childViews != null) {
            try {
                synchronized (this.childLock) {
                    childViews.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Size getCurrentBounds() {
        return currentBounds;
    }

    public Size getPendingBounds() {
        return pendingBounds;
    }

    /**
     * Finds the view by identity among as many leading children as there are positions. When it is
     * not a child, or has no position yet, a new origin point is returned instead of null.
     */
    public Point2 getPositionOf(HtmlElement view) {
        int size = childPositions.size();
        Point2 position;
        for (int i = 0; i < size; i++) {
            if (getChild(i) == view) {
                position = getPosition(i);
                return position;
            }
        }
        position = new Point2();
        return position;
    }

    /**
     * For the listed block-like types, resolves margins, pressed color, corner radius, border,
     * url, target and the pressed background image, using the view style defaults from
     * applyViewStyle. The pressed image's file existence is checked again on every call. Other
     * types keep their defaults. attachTo and onDetachHook call it.
     */
    public void loadStyles() {
        int type = getType();
        if (type == 4 || type == 33
                || type == 10 || type == 9
                || type == 29 || type == 31
                || type == 3 || type == 14
                || type == 15 || type == 22
                || type == 23 || type == 1
                || type == 18) {
            this.applyMargins();
            bgPattern = this.styleSheet.getPressedColor(fillMode,
                    false);
            cornerRadius = styleSheet.getCornerRadius(radiusSpec);
            if (type == 29 || type == 31)
                fixOffset = styleSheet.getCornerRadius(0);

            strokeColor = styleSheet.getBorderColor(borderColor, false);
            strokeWidth = styleSheet.getBorderWidth(borderStyle);
            borderTop = styleSheet.getBorderTop(topPad);
            borderRight = styleSheet
                    .getBorderRight(rightPad);
            borderBottom = styleSheet
                    .getBorderBottom(bottomPad);
            borderLeft = styleSheet.getBorderLeft(leftPad);

            HtmlAttributes style = getStyle();
            this.target = getStyle().getString(234, "");
            url = style.getString(216, "");

            String path = this.styleSheet.getPressedBackgroundImage();
            if (path != null && path.length() > 0) {
                bgImagePath = resolveTypedLink(path,
                        style.getString(287, ""));
                bgFileExists = new File(bgImagePath)
                        .exists();
            }
        }

    }

    /**
     * Replaces entry i. An index at or past the end appends instead, so the entry lands at index
     * size, not i: with three entries, setPosition(5, p) stores p at index 3.
     */
    public void setPosition(int i, Point2 pos) {
        try {
            synchronized (this.positionLock) {
                childPositions.set(i, pos);
            }
        } catch (IndexOutOfBoundsException e) {
            synchronized (this.sizeLock) {
                childPositions.add(pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rule as setPosition, applied to the size list.
     */
    public void setSize(int i, Size size) {
        try {
            synchronized (this.sizeLock) {
                childSizes.set(i, size);
            }
        } catch (IndexOutOfBoundsException e) {
            childSizes.add(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addPosition(Point2 pos) {
        try {
            synchronized (this.positionLock) {
                childPositions.add(pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the given object itself, so later changes the caller makes to it show up here;
     * setViewportSize and the bounds setters below do the same.
     */
    public void setContentSize(Size contentSize) {
        this.contentSize = contentSize;
    }

    public void setViewportSize(Size viewportSize) {
        this.viewportSize = viewportSize;
    }

    /**
     * Moves the children down to their vertical alignment inside a taller height. A
     * PullRefreshView whose first child is a SlidePageView instead passes the height inside its
     * margins to every slide. Otherwise, when the content is shorter, the shift is the align
     * percentage of the spare height: height 400, content 300 and align 50 give 50. The content
     * height becomes the full height only when the shift is positive.
     */
    public void fitHeight(int height) {
        if (this instanceof PullRefreshView && childViews.size() > 0 && childViews.get(0) instanceof SlidePageView) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                HtmlElement child = getChild(i);
                if (child != null && child instanceof SlidePageView && height > 0) {
                    int max = Math.max(height - margins.top - margins.bottom, 0);
                    ((SlidePageView) child).fitHeight(max);
                }
            }
        } else if (contentSize.height < height) {
            getStyleValue(1, 0);
            int type = getType();
            // move the children down according to the vertical alignment
            int offset = (isZoomed() && HtmlTagUtil.isBlock(type) ? getLayoutStyleValue(1, 0) : getStyleValue(1, 0))
                    * (height - contentSize.height) / 100;
            if (offset > 0) {
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    Point2 position = getPosition(i);
                    int x = position.x;
                    int y = position.y + offset;
                    setPosition(i, new Point2(x, y));
                    HtmlElement child = getChild(i);
                    child.layoutX = x;
                    child.layoutY = y;
                }
                contentSize.height = height;
            }
        }
    }

    /**
     * Only forwards the flag to the children; this element's own repaintEnabled is not changed
     * here.
     */
    @Override
    public void setRepaintEnabled(boolean enabled) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChild(i).setRepaintEnabled(enabled);
        }
    }

    /**
     * Wraps html in this element's open tag, attributes included, and the close tag from
     * getCloseTag. The open tag is the text up to the first '>' of the last parsed markup, or of
     * the node's serialized html. A self-closing tag loses its slash, so for a type closed by
     * </div>, <div class=a/> with x gives <div class=a>x</div>. Markup with no '>' contributes
     * nothing, leaving html plus the close tag.
     */
    public String buildOpenTag(String html) {
        String outerHtml;
        if (htmlLoader != null) {
            outerHtml = htmlLoader.getHtml();
        } else {
            outerHtml = source.toHtml();
        }
        String openTag = outerHtml.substring(0, outerHtml.indexOf(">") + 1);
        String result = (openTag.endsWith("/>") ? openTag.substring(0, openTag.length() - 2) + ">" : openTag) + html;
        return result + getCloseTag();
    }

    public void addSize(Size rect) {
        try {
            synchronized (this.sizeLock) {
                childSizes.add(rect);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Direction 22 calls the onLoad script and direction 21 the onUnload script through the page's
     * JScript. Direction -1, any other direction, an empty script name or a page without a script
     * engine calls nothing. Returns whether a script was called.
     */
    public boolean fireSwipeScript(int direction) {
        boolean handled = false;
        if (direction != -1) {
            HtmlPage page = getPage();
            if (page != null) {
                JScript script = page.getJScript();
                if (script != null) {
                    if (direction == 22) {
                        if (onLoadScript.length() > 0) {
                            script.callJSFunction(onLoadScript);
                            handled = true;
                        }
                    } else if (direction == 21 && onUnloadScript.length() > 0) {
                        script.callJSFunction(onUnloadScript);
                        handled = true;
                    }
                }
            }
        }
        return handled;
    }

    public void setCurrentBounds(Size currentBounds) {
        this.currentBounds = currentBounds;
    }

    public void setPendingBounds(Size pendingBounds) {
        this.pendingBounds = pendingBounds;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    /**
     * Removes entry i and shifts later ones; an invalid index is printed and ignored. Removing a
     * child means removing its position, size and child entries at the same index.
     */
    public void removePosition(int i) {
        if (childPositions != null) {
            try {
                synchronized (this.positionLock) {
                    childPositions.remove(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Children detach first, then this element reloads its own styles.
     */
    @Override
    public void onDetachHook() {
        if (this.childViews != null && !this.childViews.isEmpty()) {
            for (int i = 0; i < getChildCount(); i++) {
                getChild(i).onDetachHook();
            }
        }
        loadStyles();
    }

    public void removeSize(int i) {
        if (childSizes != null) {
            try {
                synchronized (this.sizeLock) {
                    childSizes.remove(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Depth-first search by the name field. Each child is compared, then searched inside when
     * HtmlTagUtil.isBlock accepts its type, in which case it must be a BlockView. The first match
     * in child order wins, and the result is null when there is none.
     */
    public HtmlElement findChildById(String id) {
        int size = childViews.size();
        for (int i = 0; i < size; i++) {
            HtmlElement child = (HtmlElement) childViews.get(i);
            if (child.name != null && child.name.equals(id)) {
                return (HtmlElement) childViews.get(i);
            }
            if (HtmlTagUtil.isBlock(((HtmlElement) childViews.get(i)).getType())) {
                HtmlElement idChildView = ((BlockView) childViews.get(i)).findChildById(id);
                if (idChildView != null) {
                    return idChildView;
                }
            }
        }
        return null;
    }

    /**
     * Releases the children, empties all lists and caches, and drops the scratch rectangles and
     * touch points. The element must not be drawn or touched afterwards, because onDraw and the
     * touch handlers use those fields without null checks.
     */
    @Override
    public void release() {
        if (this.childViews != null && !this.childViews.isEmpty()) {
            for (int i = 0; i < getChildCount(); i++) {
                getChild(i).release();
            }
            clearChildren();
        }

        if (this.childPositions != null) {
            clearPositions();
        }
        if (this.childSizes != null) {
            clearSizes();
        }
        if (this.attrCache != null)
            this.attrCache.clear();
        if (this.styleCache != null)
            this.styleCache.clear();

        pendingBounds = null;
        currentBounds = null;
        paintRect = null;
        outerRect = null;
        tmpRect = null;
        touchLastPoint = null;
        touchDownPoint = null;
        clipRect = null;
    }

    public void removeChild(int i) {
        if (childViews != null) {
            try {
                synchronized (this.childLock) {
                    childViews.remove(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An index out of range, or a missing list, gives null instead of an exception.
     */
    public HtmlElement getChild(int i) {
        try {
            synchronized (this.childLock) {
                if (childViews != null && i >= 0
                        && i < childViews.size())
                    return (HtmlElement) childViews.get(i);
            }
        } catch (Exception e) {
            Log.e("BlockView", "getChildView(): "
                    + e.getMessage());
        }
        return null;
    }

    /**
     * An invalid index prints the exception and gives a new zero point. A valid index gives the
     * stored object itself, so changing that object changes the layout.
     */
    public Point2 getPosition(int i) {
        Point2 pos;
        try {
            synchronized (this.positionLock) {
                pos = (Point2) childPositions.get(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            pos = new Point2();
        }

        return pos;
    }

    /**
     * Same as getPosition, for sizes.
     */
    public Size getSize(int i) {
        Size rc;
        try {
            synchronized (this.sizeLock) {
                rc = (Size) childSizes.get(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rc = new Size();
        }

        return rc;
    }

    /**
     * Pause and resume pass straight to every child.
     */
    @Override
    public void onPause() {
        if (this.childViews != null && !this.childViews.isEmpty()) {
            for (int i = 0; i < getChildCount(); i++) {
                getChild(i).onPause();
            }
        }
    }

    /**
     * For the block-like types, loads defaults from the view style entry that matches the type,
     * the app and the style name in attribute 203; a type 1 popup with a custom frame uses the
     * window entry instead. Without a matching entry nothing changes. The entry supplies padding
     * (copied into margins), border, radius, colors, alpha, fill modes and the pressed image.
     * loadStyles and the first onDraw resolve the style sheet's own values later, with these as
     * fallbacks.
     */
    public void applyViewStyle() {
        int type = this.getType();
        switch (type) {
            case 1:
            case 3:
            case 4:
            case 9:
            case 10:
            case 14:
            case 15:
            case 18:
            case 22:
            case 23:
            case 29:
            case 31:
            case 33:
                HtmlPage page = getPage();
                HtmlAttributes style = getStyle();
                String stylename = style.getString(203, "");
                ViewStyleEntry style2 = ViewStyles.getInstance().getEntry(type, page.appId, stylename);
                if (type == 1 && page.isPopup && page.customFrame) {
                    style2 = ViewStyles.getInstance().getEntry(ViewStyles.WINDOW_TYPE, page.appId, stylename);
                }
                if (style2 == null) {
                    return;
                }
                margins.top = style2.style.getPaddingTop(-1);
                margins.right = style2.style.getPaddingRight(-1);
                margins.bottom = style2.style.getPaddingBottom(-1);
                margins.left = style2.style.getPaddingLeft(-1);
                borderStyle = style2.style.getBorderWidth(0);
                borderColor = style2.style.getBorderColor(Color.rgb(170, 170, 170), false);
                radiusSpec = style2.style.getCornerRadius(0);
                bgSpec = style2.style.getBackgroundColor(
                        0, true);
                fontColor = style2.style.getColor(Color.rgb(170, 170, 170), false);
                colSpan = style2.style.getFillMode(1);
                rowSpan = style2.style.getPressedFillMode(1);
                opacity = style2.style.getAlpha(1.0F);
                fillMode = style2.style.getPressedColor(0,
                        false);
                topPad = style2.style.getBorderTop(0);
                rightPad = style2.style.getBorderRight(0);
                bottomPad = style2.style.getBorderBottom(0);
                leftPad = style2.style.getBorderLeft(0);
                this.cssClass2 = style2.style.getBackgroundImage("");
                // text-valign is copied from the entry only when the element's own style does not
                // set it.
                String valignStr = style2.style.getProperty("text-valign");
                String curvalign = this.styleSheet.getProperty("text-valign");
                if (curvalign == null || curvalign.length() == 0)
                    this.styleSheet.setProperty(
                            "text-valign", valignStr);
                needsLayout2 = style2.style.getAutoSize(false);
                String path = style2.style.getPressedBackgroundImage();
                // The pressed image path is resolved against attribute 287 and checked on the file
                // system, which sets bgFileExists.
                if (path != null && path.length() > 0) {

                    bgImagePath = resolveTypedLink(path,
                            style.getString(287, ""));
                    bgFileExists = new File(bgImagePath)
                            .exists();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Serialized from the node on the first call and cached; setInnerHtml2 replaces the cache with
     * the markup it was given.
     */
    public String getInnerHtml() {
        if (this.innerHtml == null)
            this.innerHtml = ViewUtils
                    .nodeToHtml(source);
        return this.innerHtml;
    }

    @Override
    public boolean isTouchable() {
        return false;
    }

    @Override
    public void onResume() {
        if (this.childViews != null && !this.childViews.isEmpty()) {
            for (int i = 0; i < getChildCount(); i++) {
                getChild(i).onResume();
            }
        }
    }

    // whether the block scrolls (the body's scroll-enabled attribute); elements in a scrolling
    // container wait before they show their pressed look
    public boolean isBusy2() {
        return false;
    }

    /** Row key a list template (inList) caches its layout under; see setItemKey. */
    public int cacheKey;

    /**
     * Switches a list row template, and the blocks inside it, to the row with this key: they lay
     * out once per key and take the cached positions and sizes back here.
     */
    public void setItemKey(int key) {
        cacheKey = key;
        // Cached lists are swapped in by reference, so layout done under this key writes straight
        // into them. A key with no cache entry keeps the current lists.
        if (attrCache != null && attrCache.containsKey("" + key)) {
            childPositions = (ArrayList) attrCache.get("" + key);
        }
        if (styleCache != null && styleCache.containsKey("" + key)) {
            childSizes = (ArrayList) styleCache.get("" + key);
        }
        // Nested blocks switch to the same key, so the whole row uses one row's layout.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            HtmlElement child = getChild(i);
            if (child instanceof BlockView) {
                ((BlockView) child).setItemKey(key);
            }
        }
    }

    /**
     * True while any of moved, dirtyContent, dirtyFlag or dirty2 is set.
     */
    public boolean isDirty() {
        return this.moved || dirtyContent
                || this.dirtyFlag || dirty2;
    }

}
