/*
 * A div block view that builds its child elements from its source node tree, can rebuild or extend
 * them from HTML strings, and caches child layout when it sits inside a list. bindChildren applies
 * the view style entry and style sheet, then creates a child element for each source node through
 * ItemFactory. setInnerHtml2 and appendHtml parse markup with HtmlParser, graft the parsed nodes
 * into source, create child views, reset layout, post a full RedrawRequest and then lay out and
 * refresh the page. The tag field keeps the inner HTML text that those methods replace, prepend to
 * or append to. onLayoutChanged stores copies of child positions and sizes in attrCache and
 * styleCache, and onStateChange reloads them by state; setActive toggles hasBgImage, which onDraw
 * turns into a link outline.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.core.event.TapEvent;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ItemFactory;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.util.ColorUtils;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.view.ViewStyleEntry;
import com.welmerex.gaea.client.view.ViewStyles;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DivView extends BlockView {

    /**
     * Parser from the last setInnerHtml2 call; when it is non-null, buildOpenTag and
     * getDisplayText take the opening tag from its XML instead of super.getDisplayText.
     */
    public HtmlParser parser;

    /**
     * Chooses among the setActive branches; it is cleared in initFields and at the end of
     * setActive's fallback branch.
     */
    public boolean reloading;

    /**
     * In the code shown it is only cleared, in release.
     */
    public HashMap savedStates = null;

    public DivView(HtmlNode source) {
        super(source);
        initFields();
    }

    /**
     * Style values are read by numeric attribute key; a non-empty url turns on bit 1 of
     * styleFlags.
     */
    private void initFields() {
        reloading = false;
        loadAttributes();
        url = style.getString(216, "");
        elementId = style.getString(200, "");
        if (url != null && url.length() > 0) {
            styleFlags |= 1;
        }
        disabled = style.getBoolean(215, false);
        hidden = style.getBoolean(222, false);
        bindMenuAction();
    }

    @Override
    public boolean isRefreshPending() {
        // Inside a list the view always reports a pending refresh, whatever the base class would
        // say.
        if (inList) {
            return true;
        }
        return super.isRefreshPending();
    }

    /**
     * Concatenates each child's display text with no enclosing tag; every entry in childViews is
     * cast to HtmlElement.
     */
    public String getInnerHtml2() {
        StringBuffer htmlOut = new StringBuffer();
        int cnt = childViews.size();
        for (int i = 0; i < cnt; i++) {
            HtmlElement iv = (HtmlElement) childViews.get(i);
            htmlOut.append(iv.getDisplayText());
        }
        return htmlOut.toString();
    }

    @Override
    public void onPrepare() {

        super.onPrepare();

        // Each styleSheet getter is handed the current field value, and its result replaces that
        // field.
        applyMargins();
        cornerRadius = styleSheet.getCornerRadius(cornerRadius);
        strokeColor = styleSheet.getBorderColor(strokeColor, false);
        strokeWidth = styleSheet.getBorderWidth(strokeWidth);
        borderTop = styleSheet.getBorderTop(borderTop);
        borderRight = styleSheet.getBorderRight(borderRight);
        borderBottom = styleSheet.getBorderBottom(borderBottom);
        borderLeft = styleSheet.getBorderLeft(borderLeft);
    }

    @Override
    public String wrapInTag(String txt) {
        StringBuffer sb = new StringBuffer();
        sb.append("<div>");
        sb.append(txt);
        sb.append("</div>");
        String s = sb.toString();
        return s;
    }

    @Override
    public void onLayoutChanged(int width, int height, int availW,
            int availH, Context ctx) {

        // In a list, once both caches hold an entry under cacheKey, layout returns early, so
        // neither super's layout nor the contentSize update below runs again.
        if (inList) {
            // Both caches are created lazily, the first time this view lays out inside a list.
            if (attrCache == null) {
                attrCache = new HashMap();
            }
            if (styleCache == null) {
                styleCache = new HashMap();
            }
            if (attrCache.containsKey("" + cacheKey)
                    && styleCache.containsKey("" + cacheKey)) {
                return;
            }
        }
        super.onLayoutChanged(width, height, availW, availH, ctx);

        // Content width is forced to the given width after the base layout has run.
        contentSize.width = width;

        if (inList) {
            // Each Point2 and Size is copied into a new list so that later changes to
            // childPositions and childSizes cannot alter the cached entries.
            ArrayList array = new ArrayList();
            for (int i = 0; i < this.childPositions.size(); i++) {
                
                Point2 point = (Point2) childPositions.get(i);
                Point2 newPoint = new Point2();
                newPoint.x = point.x;
                newPoint.y = point.y;
                array.add(newPoint);
                
            }
            // Positions go into attrCache and sizes into styleCache, both keyed by cacheKey as a
            // string; onStateChange reads the same maps keyed by state.
            attrCache.put("" + cacheKey, array);
            
            array = new ArrayList();
            
            for (int i = 0; i < this.childSizes.size(); i++) {
                
                Size size = (Size) childSizes.get(i);
                Size newSize = new Size();
                newSize.width = size.width;
                newSize.height = size.height;
                array.add(newSize);
            }
            
            styleCache.put("" + cacheKey, array);
        }

    }

    /**
     * A div that is an active link (hasBgImage, set by setActive) is outlined in a fixed orange
     * over the block's own drawing.
     */
    @Override
    public void onDraw(Canvas2 canvas, Rect2 rc, Context ctx, PaintContext pctx) {
        super.onDraw(canvas, rc, ctx, pctx);
        int type = getType();
        // The outline is drawn only for a highlighted link with a non-empty url whose type is 4 or
        // 33; it is stroked in width 7 over rc after the block has drawn itself.
        if (hasBgImage && url != null && url.length() > 0 && (type == 4 || type == 33)) {
            canvas.drawRect(rc, ColorUtils.parseColor("#ff6e02", 0), 7, 0, Paint.Style.STROKE);
        }
    }

    /**
     * Uses the source node to create the needed viewable elements.
     * 
     */
    public void bindChildren(HtmlElement parent, Context ctx, int availWidth) {
        // Owner, zoom and screen mode are set on the style sheet before any property is read from
        // it.
        this.parent = parent;
        styleSheet.setOwner(this);
        boolean curZoomed = isZoomed();
        styleSheet.setZoomed(curZoomed);
        styleSheet.setScreenMode(getScreenMode());

        // With no page the style entry is looked up under an empty page id.
        String pageId = "";
        HtmlPage page = getPage();
        if (page != null) {
            pageId = page.appId;
        }
        int autoStyleId = ViewStyles.getInstance().getViewType(this);
        HtmlAttributes myStyle = getStyle();
        String stylename = myStyle.getString(203, "");
        ViewStyleEntry defineStyleEntry = ViewStyles.getInstance().getEntry(
                autoStyleId, pageId, stylename);
        // Only when zoomed, margin, align, width and height are copied from the matching style
        // entry into the sheet, skipping missing or empty values; this happens before
        // loadStyleSheet and applyAttributes run.
        if(defineStyleEntry!=null && isZoomed()){
            String value = defineStyleEntry.properties.get("margin");
            if(value!=null&&value.length()>0)
                styleSheet.setProperty("margin",value);
            value = defineStyleEntry.properties.get("align");
            if(value!=null&&value.length()>0)
                styleSheet.setProperty("align",value);
            value = defineStyleEntry.properties.get("width");
            if(value!=null&&value.length()>0)
                styleSheet.setProperty("width",value);
            value = defineStyleEntry.properties.get("height");
            if(value!=null&&value.length()>0)
                styleSheet.setProperty("height",value);
        }
        // Border and corner values are re-read after the sheet is loaded, each getter taking the
        // current field as its argument.
        loadStyleSheet(source);
        styleSheet.applyAttributes(attributes);
        applyMargins();
        cornerRadius = styleSheet.getCornerRadius(cornerRadius);
        strokeColor = styleSheet.getBorderColor(strokeColor, false);
        strokeWidth = styleSheet.getBorderWidth(strokeWidth);
        borderTop = styleSheet.getBorderTop(borderTop);
        borderRight = styleSheet.getBorderRight(borderRight);
        borderBottom = styleSheet.getBorderBottom(borderBottom);
        borderLeft = styleSheet.getBorderLeft(borderLeft);

        // myStyle and getStyle() are the same attributes object here; target and url are refreshed
        // from it.
        target = getStyle().getString(234, "");
        url = myStyle.getString(216, "");

        // The pressed background image path is resolved as a link and then checked on the file
        // system, and the result is kept in bgFileExists.
        bgImagePath = styleSheet.getPressedBackgroundImage();
        bgImagePath = resolveLink(bgImagePath);
        bgFileExists = new File(bgImagePath).exists();

        int childCt = source.childCount();

        if (childCt < 0) {
            return;
        }

        // Position and size lists are replaced with empty ones sized to the node count, to be
        // filled by the next layout.
        childPositions = new ArrayList(childCt);
        childSizes = new ArrayList(childCt);
        {
            for (int i = 0; i < childCt; i++) {
                HtmlNode cn = source.childAt(i);
                HtmlElement chv = ItemFactory.create(cn);
                if (chv != null) {
                    // A state of -1 is not pushed to children; any other state is copied to each
                    // new child before it is attached.
                    if (state != -1) {
                        chv.setState(state);
                    }
                    chv.attachTo(this,ctx);
                    // Index -1 appends the child after existing children.
                    addChild(-1,chv);
                }
            }
        }
    }

    @Override
    public void setInnerHtml2(String tag, Context ctx) {

        // A null tag or the literal text "null" leaves the view unchanged.
        if (tag == null || tag.equalsIgnoreCase("null")) {
            return;
        }

        onStart();

        // Scrollability is captured before the rebuild and used afterwards to re-activate the
        // view.
        boolean isScrollable = isScrollable();

        source.children.clear();

        // tag keeps the new inner HTML, which getInnerHtml and appendHtml later use.
        this.tag = tag;
        // The markup is wrapped in this element's own opening and closing tags so the parser
        // returns it as one tree.
        String txt = buildOpenTag(tag);

        parser = new HtmlParser(getPage());
        // A load failure is only logged; the method goes on and returns if the parser has no root.
        if (!parser.load(txt)) {
            Log.e("DivView", "setInnerHtml(): loadXHtml Error!");
        }

        // get source node tree for loaded xml
        HtmlNode tmpSource = parser.getRoot();

        if (tmpSource == null)
            return;

        // append load XML tree source to my tree
        int ct = tmpSource.childCount();
        HtmlNode cn;
        // Each parsed top-level node is re-parented onto this view's source, so source now holds
        // only the new nodes.
        for (int i = 0; i < ct; i++) {
            cn = tmpSource.childAt(i);
            cn.parent = source;
            source.children.add(cn);
        }
        tmpSource = source;

        // bind child-view elements to node tree
        int childCt = tmpSource.childCount();

        HtmlPage page = getPage();
        // The page is marked as needing relayout before children are rebuilt.
        page.relayoutPending = true;
        if (childCt >= 0) {
            childPositions = new ArrayList(childCt);
            childSizes = new ArrayList(childCt);
            for (int i = 0; i < childCt; i++) {
                HtmlNode cn2 = tmpSource.childAt(i);
                HtmlElement chv = ItemFactory.create(cn2);
                if (chv != null) {
                    if (state != -1) {
                        chv.setState(state);
                    }
                    chv.attachTo(this,ctx);
                    addChild(-1,chv);
                }
            }
        }

        // After the rebuild, layout is reset and a relayout-and-repaint request is sent through
        // handleEvent2, before the page is laid out and refreshed.
        resetLayout();

        // request total refresh @ top
        RedrawRequest rr = new RedrawRequest();
        rr.relayout = true;
        rr.repaint = true;
        handleEvent2(rr);

        // A scrollable view is re-activated so that setActive can hand activation to its children.
        if (isScrollable) {
            setActive(true);
        }

        if (page != null) {
            page.layout();
            page.refresh();
        }
    }

    public boolean appendHtml(String tag, int method) {

        HtmlPage page = getPage();
        page.relayoutPending = true;
        // Method 1 prepends; any other value is treated as 0, which appends.
        if (method != 0 && method != 1) {
            method = 0;
        }

        // Returns true only when the parsed markup yields at least one node.
        String txt = wrapInTag(tag);

        HtmlParser myParser = new HtmlParser(getPage());
        myParser.load(txt);

        HtmlNode tmpSource = myParser.getRoot();
        if (tmpSource == null) {
            return false;
        }

        // append new views
        int ct = tmpSource.childCount();
        int loc;
        boolean updated = false;
        if (ct >= 1) {
            updated = true;
            // If tag is unset, getInnerHtml fills it from the current source so that the prepend
            // or append below has a base.
            if (this.tag == null) {
                getInnerHtml();
            }
            if (method == 1) {
                loc = 0;
                // Nodes are walked backwards and each is inserted at index 0, so they keep their
                // parsed order: with A and B, B goes in first, then A before it, giving A, B, then
                // the old children.
                for (int i = ct - 1; i >= 0; i--) {

                    HtmlNode cn3 = tmpSource.childAt(i);
                    // Each grafted node gets a newly generated id.
                    cn3.id = cn3.generateId();
                    cn3.parent = source;
                    source.children.add(loc, cn3);

                    HtmlElement chv = ItemFactory.create(cn3);
                    if (chv != null) {
                        if (state != -1) {
                            chv.setState(state);
                        }
                        chv.attachTo(this,AppContext.getContext());
                        addChild(loc,chv);
                    }

                }
                this.tag = tag + this.tag;
            } else {
                // Index -1 appends each node and view after existing ones.
                loc = -1;
                for (int i = 0; i < ct; i++) {

                    HtmlNode cn3 = tmpSource.childAt(i);
                    cn3.id = cn3.generateId();
                    cn3.parent = source;
                    source.children.add(cn3);

                    HtmlElement chv = ItemFactory.create(cn3);
                    if (chv != null) {
                        if (state != -1) {
                            chv.setState(state);
                        }
                        chv.attachTo(this,AppContext.getContext());
                        addChild(loc,chv);
                    }

                }

                this.tag = this.tag + tag;
            }
            int childCt = source.childCount();
            // Position and size lists are emptied and sized to the new node count, for the
            // relayout that follows.
            childPositions = new ArrayList(childCt);
            childSizes = new ArrayList(childCt);
        }

        if (updated) {
            resetLayout();
            // request total refresh @ top
            RedrawRequest rr = new RedrawRequest();
            rr.relayout = true;
            rr.repaint = true;
            handleEvent2(rr);

            page = getPage();
            page.layout();
            page.refresh();
        }

        return updated;
    }

    @Override
    public boolean onKeyCode(int keyCode, Context context) {

        // Any key code opens the link and is reported as consumed.
        openLink();
        return true;
    }

    public boolean handleTap(TapEvent rr) {
        // refresh caption and return ready status
        return showCaption();
    }

    /**
     * Method used to handly any operations which need to be done when the state
     * changes
     * 
     * @param state
     *            New Html Element State
     */
    @Override
    public void onStateChange(int state) {

        // Child positions and sizes are swapped for the lists cached under the new state; a state
        // with no cached entry makes HashMap.get return null, which is then stored.
        if (attrCache != null) {
            childPositions = (ArrayList) attrCache.get("" + state);
        }

        if (styleCache != null) {
            childSizes = (ArrayList) styleCache.get("" + state);
        }
        ArrayList<HtmlElement> list = childViews;
        // The state change is passed on to every child.
        for (HtmlElement item : list) {
            item.onStateChange(state);
        }
    }

    @Override
    public boolean setActive(boolean active) {

        // The base class is updated first; the branches below only adjust the link highlight and
        // its update flag.
        super.setActive(active);
        boolean isActive = true;

        // Deactivating a highlighted link clears both hasBgImage and needsUpdate and returns true.
        if (active == false && this.hasBgImage && url != null
                && url.length() > 0 && !reloading) {
            this.hasBgImage = active;
            needsUpdate = active;
        } else if (this.hasBgImage == false && url != null
                && url.length() > 0 && !reloading) {
            this.hasBgImage = active;
            needsUpdate = active;
        } else if (active == true && this.hasBgImage == false && url != null
                && url.length() > 0 && reloading) {
            this.hasBgImage = true;
            needsUpdate = true;
        } else {
            // Parsed as (url empty) or reloading; in that case the highlight is dropped and
            // activation is offered to each child in order.
            if (url != null && url.length() <= 0 || reloading) {
                if (this.hasBgImage) {
                    this.hasBgImage = false;
                    needsUpdate = false;
                }

                int count = this.getChildCount();
                for (int i = 0; i < count; i++) {
                    HtmlElement childView = this.getChild(i);
                    // The first child that accepts activation ends the loop with true and leaves
                    // reloading set.
                    if (childView.setActive(true)) {
                        return isActive;
                    }
                }

                // reloading is cleared only when no child accepts activation; this branch then
                // returns false.
                reloading = false;
            }
            isActive = false;
        }
        return isActive;

    }

    @Override
    public String buildOpenTag(String tag2) {
        String txt = null;
        if (parser != null) {
            txt = parser.toXml();
        } else {
            txt = super.getDisplayText();
        }
        // The opening tag runs to the first '>'; a self-closing form is opened up, e.g. "<div
        // id=\"a\"/>" becomes "<div id=\"a\">" followed by tag2 and "</div>".
        int pos = txt.indexOf(">");
        String tagName = getTagName(txt);
        String tag1 = txt.substring(0, pos + 1);
        if (tag1.endsWith("/>")) {
            tag1 = tag1.substring(0, tag1.length() - 2) + ">";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(tag1);
        sb.append(tag2);
        // The closing tag uses the name from getTagName, or div when no name is found.
        if (tagName != null && tagName.length() > 0) {
            sb.append("</");
            sb.append(tagName);
            sb.append(">");
        } else {
            sb.append("</div>");
        }
        return sb.toString();
    }

    public String getTagName(String text) {
        String tagName = "";
        // Null or empty text yields an empty name, and so does text with no '<'.
        if (text == null || text.length() <= 0) {
            return tagName;
        }
        int end, start3;
        // The name runs from just after the first '<' to the first space, or else the first '>',
        // or else the end of the text, and is trimmed; "<span class=x>" gives "span".
        start3 = text.indexOf("<");
        if (start3 >= 0) {
            tagName = text.substring(start3 + 1);
            if (tagName.length() > 0) {
                end = tagName.indexOf(" ");
                if (end < 0) {
                    end = tagName.indexOf(">");
                    if (end < 0) {
                        end = tagName.length();
                    }
                }

                tagName = tagName.substring(0, end);
                tagName = tagName.trim();
            } else {
                return tagName;
            }
        }
        return tagName;
    }

    @Override
    public void onDetachHook() {
        super.onDetachHook();
    }

    @Override
    public void release() {

        if (savedStates != null) {
            savedStates.clear();
        }
        // Source child nodes are disposed first, then the child list and source are dropped, so
        // any later access through source sees null.
        if (this.source != null && source.children != null) {
            int size = source.children.size();
            for (int i = 0; i < size; i++) {
                HtmlNode node = (HtmlNode) source.children.get(i);
                node.dispose();
            }
            source.children.clear();
            source.children = null;
            source = null;
        }

        // Each child view is released before the list is cleared and set to null.
        if (childViews != null) {
            int count = this.getChildCount();
            for (int i = 0; i < count; i++) {
                HtmlElement child = this.getChild(i);
                child.release();
            }

            clearChildren();
            childViews = null;
        }
    }

    @Override
    public void onResume() {

        // run children
        if (childViews != null) {
            int count = this.getChildCount();
            for (int i = 0; i < count; i++) {
                HtmlElement child = this.getChild(i);
                child.onResume();
            }
        }

    }

    @Override
    public String getDisplayText() {
        String tag = "";
        if (parser != null) {
            tag = parser.toXml();
        } else {
            tag = super.getDisplayText();
        }
        // The opening tag is taken as in buildOpenTag, but the closing tag added below is always
        // "</div>", whatever the opening tag's name.
        int pos = tag.indexOf(">");
        tag = tag.substring(0, pos + 1);
        if (tag.endsWith("/>")) {
            tag = tag.substring(0, tag.length() - 2) + ">";
        }
        String innerHtml = "";

        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            HtmlElement child = this.getChild(i);
            innerHtml += child.getDisplayText();
        }
        StringBuffer sb = new StringBuffer();
        sb.append(tag);
        sb.append(innerHtml);
        sb.append("</div>");
        return sb.toString();
    }

    @Override
    public String getInnerHtml() {
        // Inner HTML is computed from source only once and kept in tag until setInnerHtml2 or
        // appendHtml change it.
        if (this.tag == null) {
            tag = ViewUtils.toInnerHtml(source);
        }
        return tag;
    }

    @Override
    public void onPause() {

        // Pause is forwarded to each child, skipped once release has set childViews to null.
        if (childViews != null) {
            int count = this.getChildCount();
            for (int i = 0; i < count; i++) {
                HtmlElement child = this.getChild(i);
                child.onPause();
            }
        }
    }
}
