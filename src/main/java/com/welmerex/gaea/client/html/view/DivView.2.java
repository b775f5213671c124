package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Message;
import android.util.Log;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.ResourceColors;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ItemFactory;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.util.ColorUtils;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
* div节点的view实现类
*/
public class DivView extends ContainerView {

    /**
     * Parser that produced the current inner markup; once set, the opening tag is taken from its
     * source instead of the node's display text.
     */
    private HtmlParser parser;

    /**
     * When true, setActive stops toggling the background-image state and instead re-activates
     * children and then clears this flag.
     */
    public boolean pendingReset;
    
    public HashMap entries = null;

    /**
     * 构造函数，通过调用父类函数完成构造
     */
    public DivView(HtmlNode node){
        super(node);
        // Reads the style attributes that follow the base view's attributes; it runs after
        // super(node) so that style has been loaded.
        loadAttributes2();
    }
    
    private void loadAttributes2() {
        pendingReset = false;
        loadAttributes();
        url = style.getString(216, "");
        elementId = style.getString(200,"");
        // A non-empty url marks this div as a link, so bit 1 of styleFlags is set.
        if (url != null && url.length() > 0) {
            this.styleFlags |= 1;
        }
        this.disabled = style.getBoolean(215, false);
        this.hidden = style.getBoolean(222, false);
        this.topScript = style.getString(655, "");
        this.bottomScript = style.getString(650, "");
        bindMenuAction();
    }
    
    /**
     * Returns the height computed by the container unchanged.
     */
    public int getIntrinsicSize(int dc, Context c) {
        int height = super.getIntrinsicSize(dc, c);
        return height;
    }
    
    /**
     * Wraps markup in a scroll element so the parser sees a single root whose children are the new
     * nodes.
     */
    public String wrapInTag(String txt) {
        StringBuffer buf = new StringBuffer();
        buf.append("<scroll>");
        buf.append(txt);
        buf.append("</scroll>");
        return buf.toString();
    }

    /**
     * 由于内容区域宽度改变而发生布局变化时的操作
     */
    public void onLayoutChanged(int width_parent, int height_parent, int left_position, int top_position, Context context) {
        super.onLayoutChanged(width_parent, height_parent, left_position, top_position, context);
        // The content width follows the parent width; the viewport width uses left_position only
        // when it is positive and falls back to the parent width otherwise.
        contentSize.width = width_parent;
        if (left_position > 0) {
            viewportSize.width = left_position;
        }
        else {
            viewportSize.width = width_parent;
        }
        viewportSize.height = top_position;
    }

    /**
     * div元素界面创建操作
     */
    public void onDraw(Canvas2 g, Rect2 clipRect, Context marker, PaintContext drawContext) {
        int shouldScaleCanvas;
        int count = 0;
        Rect2 shapeRect;

        // 拷贝绘制区域矩形
        tmpRect.set(clipRect);

        int curX = clipRect.x + margins.left;
        // Children are offset by scrollY, so scrolling moves the content and leaves the frame in
        // place.
        int curY = clipRect.y + scrollY;

        // 计算裁剪矩形
        Rect2 currentClipRect = g.getClip();
        Rect2 newClipRect = new Rect2(clipRect);
        // Only a non-empty intersection with the current clip saves the canvas; shouldScaleCanvas
        // records whether restoreToCount must run at the end.
        Rect2.intersect(currentClipRect, newClipRect, outerRect);
        if ((outerRect.width > 0) && (outerRect.height > 0)) {
            shouldScaleCanvas = 1;
            count = g.getCanvas().save();
            g.setClip(outerRect, getPage());
            newClipRect.set(outerRect);
        }
        else {
            shouldScaleCanvas = 0;
        }

        // 获取节点类型
        int itemType = getType();

        shapeRect = new Rect2(newClipRect);

        // Theme lookups run once, on the first draw, and their results are cached in the fields.
        if (!loaded) {
            loaded = true;
            this.autoSize = ThemeHelper.resolveAutoSize(autoSize);
            this.normalBgId = ThemeHelper.resolveBackground(this.cachedSize);
            this.pressedBgId = ThemeHelper.resolveBackground(this.pressedBgRef);
            this.bgResId = ThemeHelper.resolveImage(this.bgResId, false);
            bgAlpha = ThemeHelper.resolveAlpha(bgAlpha);
            if (itemType == 29 || itemType == 31) {
                fixOffset = ThemeHelper.getItemColor();
            }
            bgPattern = ThemeHelper.resolvePattern(bgPattern, false);
        }

        HtmlPage screen = getPage();

        // 绘制背景
        shapeRect.set(clipRect);
        Rect2.intersect(shapeRect, newClipRect, visibleRect);
        if ((visibleRect.width > 0) && (visibleRect.height > 0)) {
            drawBackground(g, shapeRect, marker, itemType);
        }

        // The pattern overlay is drawn only while the link is pressed (hasBgImage and needsUpdate)
        // and a pattern is set. Types 29 and 31 take their color from the theme item color instead
        // of loadState.
        if ((visibleRect.width > 0) && (visibleRect.height > 0) && this.needsUpdate && this.hasBgImage && bgPattern != 0) {
            int colorId = loadState;

            if (itemType == 29 || itemType == 31) {
                colorId = fixOffset;
            }

            g.drawPatternRect(shapeRect, bgPattern, colorId, 0, bgAlpha, Paint.Style.FILL);
        }

        drawBackgroundImage(clipRect, g);

        if ((visibleRect.width > 0) && (visibleRect.height > 0)) {
            drawBorder(g, shapeRect, marker);
        }

        // An active link of type 4 or 33 also gets a fixed orange outline.
        if (this.hasBgImage && this.url != null && this.url.length() > 0) {
            if (itemType == 4 || itemType == 33) {
                // draw border
                int borderStyle = 7;
                int borderWidth = 0;
                String s = "#ff6e02";
                int borderColor = ColorUtils.parseColor(s, 0);
                g.drawRect(clipRect, borderColor, borderStyle, borderWidth, Paint.Style.STROKE);
            }
        }

        // draw focus indicator
        if (itemType == 1) {
            if (screen != null && screen.focusEnabled && screen.hasFocus) {
                int delta = ViewUtils.dipToPx(4);
                Paint mPaint = screen.focusPaint;
                int mColor = screen.focusColor;
                int mDashColor = screen.focusDashColor;
                int mWidth = delta;
                boolean isHorizontal = false;
                int clipW = -1;

                g.drawFocusRect(shapeRect, mPaint, mColor, mWidth, mDashColor, isHorizontal, clipW);
            }
        }

        // When scrolling is off, the top and bottom margins are cut out of the clip so children
        // cannot paint over them. The clip is only applied if something remains.
        if (!drawContext.enableScroll) {
            // Clip off the margins
            Rect2 clip = g.getClip();

            if (margins.bottom > 0 || margins.top > 0) {
                // 有某个方向上的边距属性为有效值
                Rect2 oldC = new Rect2(clipRect);

                oldC.height -= margins.bottom;
                if (margins.top > 0) {
                    // 修改top,height，并只有topMargin>0时才执行
                    oldC.y += margins.top;
                    oldC.height -= margins.top;
                }

                Rect2 tmpC = Rect2.intersection(clip, oldC);
                if ((tmpC.width > 0) && (tmpC.height > 0)) {
                    g.setClip(tmpC, getPage());
                }
            }
        }

        drawRefreshHeaders(shapeRect, marker, clipRect, curX, g, drawContext);

        int childNum = getChildCount();
        Size tmpSize; // 子对象尺寸
        Point2 tmpPos; // 子对象位置
        ItemView tmpItem; // 子对象
        Rect2 tmpClipRect; // 子对象绘制区域

        // 绘制子对象
        for (int index = 0; index < childNum; index++) {
            // tmpClipRect aliases shapeRect, so each child overwrites it. shapeRect is therefore
            // no longer the div's own rect after this loop.
            tmpClipRect = shapeRect;

            // Get child-item size
            if (getChildSizeCount() > index) tmpSize = getSize(index);
            else tmpSize = new Size();

            // Get child-item position
            if (getChildPositionCount() > index) tmpPos = getPosition(index);
            else tmpPos = new Point2();

            tmpClipRect.x = tmpPos.x + curX;
            tmpClipRect.y = tmpPos.y + curY;
            tmpClipRect.width = tmpSize.width;
            tmpClipRect.height = tmpSize.height;

            tmpItem = getChildView2(index);
            if (tmpItem != null) {
                Rect2.intersect(tmpClipRect, newClipRect, visibleRect);
                // Children outside the visible area are marked off-screen and told they are hidden
                // instead of being drawn.
                if ((visibleRect.width > 0) && (visibleRect.height > 0)) {
                    if (tmpItem.isShown()) {
                        tmpItem.onDraw(g, tmpClipRect, marker, drawContext);
                    }
                    else {
                        tmpItem.onHidden();
                    }
                }
                else {
                    tmpItem.setVisibleOnScreen(false);
                    tmpItem.onScreen = false;
                    tmpItem.onHidden();
                }
            }
        }

        if ((this.touchAborted || this.autoSize) && this.showScrollBar && this.needsMeasure && viewportSize.width != 0 && viewportSize.height < contentSize.height) {
            // The bar length is proportional to the visible fraction, with a floor of 10 px. For
            // example, a viewport of 200 and content of 800 give 200*200/800 = 50.
            int barHeight = viewportSize.height * viewportSize.height / contentSize.height;

            if (barHeight < 10) {
                barHeight = 10;
            }

            // The bar offset scales the same way: scrollY 400 with a viewport of 200 and content
            // of 800 gives 100.
            int barPos = scrollY * viewportSize.height / contentSize.height;
            // The bar is 3 px wide, placed 2 px inside the right edge, then moved left by the
            // right margin and the stroke width.
            shapeRect.x = clipRect.right() - 2 - 3;
            shapeRect.y = clipRect.y - barPos;
            shapeRect.width = 3;
            shapeRect.height = barHeight;
            
            shapeRect.x -= margins.right;

            shapeRect.x -= strokeWidth;

            g.drawRect(shapeRect, ResourceColors.SCROLLBAR_COLOR, 1, 0, Paint.Style.FILL);
        }

        // 恢复裁剪区域
        g.restoreClip(currentClipRect, getPage());
        // The canvas is restored to the count saved above only when a save actually happened.
        if (shouldScaleCanvas == 1) {
            g.getCanvas().restoreToCount(count);
        }

        lastDrawRect.setBounds(clipRect.x, clipRect.y, clipRect.width, clipRect.height);

        // While flinging with a nonzero scroll, message 1030 is posted with this view so scrolling
        // continues on the handler.
        if (this.flinging && scrollY != 0 && handler != null) {
            Message msg = new Message();
            msg.what = 1030;
            msg.obj = this;
            handler.sendMessage(msg);
        }
    }

    public void onMeasure(Size proposedSize, Context dc) {}

    public void attachTo(ItemView parent, Context dc) {
        super.attachTo(parent, dc);
    }

    /**
     * Replaces all children with the parsed text; a null input or the literal "null" leaves the
     * div unchanged. The old source children are cleared before parsing.
     */
    public void setInnerHtml2(String text, Context dc) {
        if ((text == null) || text.equalsIgnoreCase("null")) return;

        // Scrollability is captured before rebuilding, because the rebuild resets the layout and
        // the view has to be re-activated afterwards.
        boolean hasScrollbar = isScrollable();

        this.source.children.clear();

        this.tag = text;

        // The new content is wrapped in this node's own opening tag so the parser's root children
        // become the new child nodes.
        String fullTag = buildOpenTag(text);

        parser = new HtmlParser(getPage());
        boolean b = parser.load(fullTag);
        if (!b) {
            // A failed load is only logged; the method continues with whatever root the parser
            // holds.
            Log.e("DivView", "setInnerHtml(): loadXHtml Error!");
        }
        HtmlNode root = parser.getRoot();
        if (root == null) return;

        int nodeCount = root.childCount();
        for (int i = 0; i < nodeCount; i++) {
            HtmlNode child = root.childAt(i);
            child.parent = source;
            this.source.children.add(child);
        }

        HtmlNode node = this.source;
        int n = node.childCount();
        if (n >= 0) {
            childPositions = new ArrayList(n);
            childSizes = new ArrayList(n);

            for (int i = 0; i < n; i++) {
                HtmlNode childNode = node.childAt(i);
                // Create a new item by tag
                ItemView child = ItemFactory.create(childNode);
                if (child == null) continue;
                // A state value of -1 means none has been set, so it is not propagated to the new
                // child.
                if (state != -1) child.setState(state);
                child.attachTo(this, dc);
                addChild(-1, child);
            }
        }

        resetLayout();

        RedrawRequest rr = new RedrawRequest();
        rr.relayout = true;
        rr.repaint = true;
        requestRedraw(rr);

        if (hasScrollbar) {
            setActive(true);
        }

        HtmlPage screen = getPage();
        if (screen != null) {
            screen.relayout();
            screen.invalidatePage();
        }
    }

    public boolean onActivate(TouchEvent touch) {
        return super.onActivate(touch);
    }

    public boolean onSelect(TouchMoveEvent touch) {
        return super.onSelect(touch);
    }

    public boolean onChange(TouchDownEvent touch) {
        return super.onChange(touch);
    }

    /**
     * Position 1 prepends the parsed nodes and any other value appends them. Returns true only
     * when at least one node was parsed.
     */
    public boolean insertHtml(String text, int position) {
        boolean retval = false;
        if (position != 0 && position != 1) {
            position = 0;
        }
        String fullTag = wrapInTag(text);
        HtmlParser parser = new HtmlParser(getPage());
        parser.load(fullTag);
        HtmlNode root = parser.getRoot();
        if (root != null) {
            int count = root.childCount();
            if (count > 0) {
                // The cached inner markup is built before it is changed so that text can be joined
                // onto it.
                if (tag == null) {
                    getInnerHtml();
                }
                if (position == 1) {
                    HtmlNode child = null;
                    // Prepending iterates backwards and inserts each node at index 0, so the nodes
                    // keep their document order.
                    for (int i = count - 1; i >= 0; i--) {
                        child = root.childAt(i);
                        // Each inserted node gets a fresh uid, so parsed nodes do not clash with
                        // existing ones.
                        child.uid = child.nextUid();
                        child.parent = source;
                        source.children.add(0, child);
                        ItemView uiItem = ItemFactory.create(child);
                        if ( null != uiItem) {
                            if (state != -1) {
                                uiItem.setState(state);
                            }
                            uiItem.attachTo(this, AppContext.getContext());
                            addChild(0, uiItem);
                        }
                    }
                    tag = text + tag;
                }
                else {
                    HtmlNode child = null;
                    for (int i = 0; i < count; i++) {
                        child = root.childAt(i);
                        child.uid = child.nextUid();
                        child.parent = source;
                        source.children.add(child);
                        ItemView uiItem = ItemFactory.create(child);
                        if ( null != uiItem) {
                            if (state != -1) {
                                uiItem.setState(state);
                            }
                            uiItem.attachTo(this, AppContext.getContext());
                            addChild(-1, uiItem);
                        }
                    }
                    tag = tag + text;
                }
                int n = source.childCount();
                // The position and size lists are recreated empty to be refilled by the relayout.
                childPositions = new ArrayList(n);
                childSizes = new ArrayList(n);
                resetLayout();
                RedrawRequest rr = new RedrawRequest();
                rr.relayout = true;
                rr.repaint = true;
                requestRedraw(rr);
                HtmlPage screen = getPage();
                screen.relayout();
                retval = true;
            }
        }
        return retval;

    }

    public boolean onKeyCode(int keyCode, Context dc) {
        this.openLink();
        return true;
    }

    public void onStateChange(int newstate) {
    }

    /**
     * Keeps hasBgImage and needsUpdate in step for link divs. Returns true if the link state was
     * handled, or if a child accepted activation; otherwise it returns false.
     */
    public boolean setActive(boolean flag) {
        super.setActive(flag);
        if (!flag && this.hasBgImage && this.url != null && this.url.length() > 0 && pendingReset != true) {
            this.hasBgImage = flag;
            needsUpdate = flag;
        }
        else if (!this.hasBgImage && this.url != null && this.url.length() > 0 && pendingReset != true) {
            this.hasBgImage = flag;
            needsUpdate = flag;
        }
        else if (flag && !this.hasBgImage && this.url != null && this.url.length() > 0 && pendingReset == true) {
            this.hasBgImage = true;
            needsUpdate = true;
        }
        else {
            // For a div without a link, or with a pending reset, activation is handed to the first
            // child that accepts it. pendingReset stays set when a child accepts.
            if ((this.url != null && this.url.length() <= 0) || pendingReset == true) {
                if (this.hasBgImage) {
                    this.hasBgImage = false;
                    needsUpdate = false;
                }

                int childNum = getChildCount();
                for (int index = 0; index < childNum; index++) {
                    ItemView child = getChildView2(index);
                    boolean b = child.setActive(true);
                    if (b) {
                        return b;
                    }
                }
                pendingReset = false;
            }
            return false;
        }

        return true;
    }

    // Opening tag of this node with the given markup inside, closed by </scroll>
    public String buildOpenTag(String tag) {
        String txt;
        int index;
        StringBuffer buf = new StringBuffer();

        if (parser != null) {
            txt = parser.getSource();
        }
        else {
            txt = super.getDisplayText();
        }
        // Keeps the text up to and including the first '>', and a self-closing "/>" becomes ">" so
        // that content can follow it.
        index = txt.indexOf(">");
        txt = txt.substring(0, index + 1);

        if (txt.endsWith("/>")) {
            txt = txt.substring(0, txt.length() - 2) + ">";
        }
        buf.append(txt);
        buf.append(tag);
        buf.append("</scroll>");

        return buf.toString();
    }

    /**
     * Destroys the child nodes and releases the child views, then nulls source and childViews;
     * this view is not usable afterwards.
     */
    public void release() {
    	if(entries != null){
    		entries.clear();
    	}
        if (source != null&&source.children!=null) {
            int cnt = source.children.size();
            int i = 0;
            for (i = 0; i < cnt; i++) {
                HtmlNode child = (HtmlNode) source.children.get(i);
                child.destroy();
            }

            source.children.clear();
            source.children = null;
            source = null;
        }

        if (childViews != null) {
            int childNum = getChildCount();
            for (int index = 0; index < childNum; index++) {
                ItemView child = getChildView2(index);
                child.release();
            }
            clearChildren();
            childViews = null;
        }
    }
    
    public void onPrepare(){
    	if(childViews != null){
            int childNum = getChildCount();
            for (int index = 0; index < childNum; index++) {
                ItemView child = getChildView2(index);
                child.onPrepare();
            }
        }
    }

    /**
     * Serialises the div as its opening tag followed by each child's display text, closed by
     * </scroll>.
     */
    public String getDisplayText() {
        String txt;
        int index;
        StringBuffer buf = new StringBuffer();
        if (parser != null) {
            txt = parser.getSource();
        }
        else {
            txt = super.getDisplayText();
        }
        index = txt.indexOf(">");
        txt = txt.substring(0, index + 1);
        if (txt.endsWith("/>")) {
            txt = txt.substring(0, txt.length() - 2) + ">";
        }

        int childNum = getChildCount();
        for (int i = 0; i < childNum; i++) {
            ItemView child = getChildView2(i);
            txt = txt + child.getDisplayText();
        }
        txt = txt + "</scroll>";
        return txt.toString();
    }

    /**
     * The inner markup is built once from the source tree and cached in tag; insertHtml keeps this
     * cache up to date.
     */
    public String getInnerHtml() {
        if (tag == null) {
            tag = ViewUtils.toHtml(source);
        }
        return tag;
    }

    public void onPause() {
        if (childViews != null) {
            int childNum = getChildCount();
            for (int index = 0; index < childNum; index++) {
                ItemView child = getChildView2(index);
                child.onPause();
            }
        }
    }
}
