/*
 * Draws a bar of menu entries built from the element's child markup nodes and lays out at most ten
 * of them. Any entry can carry a submenu, which is shown in a popup above or below the bar. The
 * constructor reads theme defaults, then markup attributes, then builds TaskHolder entries. The
 * first onDraw after loaded is cleared applies the stylesheet and lays the entries out, and layout
 * reads the text metrics that attachTo sets. Touch handling has three parts: onChange marks the
 * pressed entry and arms needsUpdate, onActivate picks a ClickAction and stores its target in the
 * pending fields, and isTouchable carries that action out. Entries can also be wired to
 * SlidePageView elements by bindPages.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.Point2;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.graphics.Theme;
import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.common.TouchPoint;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.view.ViewStyleEntry;
import com.welmerex.gaea.client.view.ViewStyles;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;

public class PageView extends HtmlElement {
    final int defaultMaxSize = 100;
    final int defaultCount = 5;
    /**
     * Vertical layout stacks submenu entries in a one-column popup sized to the widest text.
     * Horizontal layout lays them in a grid nearly as wide as the bar.
     */
    MenuBarLayout layout;
    int barColor;
    int normalColor;
    int clickColor;
    int currentColor;
    /**
     * Fill colors for pressed and selected bar cells, used by drawItemBackgroundColor.
     */
    int pressedBgColor;
    int currentBgColor;
    /**
     * Theme defaults only. applyStyles passes them as fallbacks and stores the results in
     * popupBgColor, submenuPressedBgColor and submenuActiveBgColor, which are the fields the
     * drawing code reads.
     */
    public int submenuBgColor;
    public int submenuClickBgColor;
    public int submenuCurrentBgColor;
    private int fontSize;
    /**
     * Taken from attribute 734 with default "mix". Only the value "mix" reserves icon room in
     * popup layouts; bar cells are governed by cellType instead.
     */
    private String textMode;
    private String barBgStyle;
    private String itemBgStyle;
    private String pressedItemBgStyle;
    private String selectedItemBgStyle;
    private String overlayBgStyle;
    public int popupBgColor;
    public int submenuPressedBgColor;
    public int submenuActiveBgColor;
    /**
     * Decides how bar cells place their icon and text in layoutItemRects, and where drawTips puts
     * the tip badge.
     */
    MenuCellType cellType;
    /**
     * indicatorRect is the small triangle between bar and popup, and dropRect is the popup itself.
     * Both use the same coordinate space as measuredBounds, and submenu entry bounds are relative
     * to dropRect's origin.
     */
    Rect2 indicatorRect = new Rect2();
    Rect2 dropRect = new Rect2();
    /**
     * Top-level TaskHolder entries in markup order. Each entry's children list holds its submenu
     * entries.
     */
    public ArrayList items = new ArrayList();
    /**
     * Set in attachTo. layoutItemRects, layoutPopupItems and text drawing read its height, so
     * attachTo has to run before the first layout.
     */
    IndicatorMetrics textMetrics;
    ImageHolder barBg = new ImageHolder();
    ImageHolder overlayBg = new ImageHolder();
    ImageHolder itemBg = new ImageHolder();
    ImageHolder pressedItemBg = new ImageHolder();
    ImageHolder selectedItemBg = new ImageHolder();
    /**
     * Index of the entry whose popup SHOWPOPMENU last opened, or -1. onChange resets it to -1 when
     * a different entry is pressed.
     */
    public int openedIndex = -1;
    /**
     * Kept in step by setSelectedIndex and setMenuHtml, but getSelectedItem reads the entries'
     * selected flags, not this index.
     */
    public int selectedIndex = -1;
    public boolean popupOpen;
    // true when the popup is placed below the bar because it does not fit above
    boolean popupHidden;
    /**
     * Makes bindPages run once. setMenuHtml and setMenuHtmlAt clear it so newly parsed entries get
     * linked.
     */
    private boolean pagesBound = false;
    /**
     * Written by onActivate and consumed by isTouchable. pendingItem is the top-level entry, and
     * pendingSubIndex indexes into its children.
     */
    int pendingIndex = 0;
    int pendingSubIndex = 0;
    TaskHolder pendingItem = null;
    TaskHolder pendingSubItem = null;
    ClickAction action = ClickAction.NOCLICK;
    /**
     * Popup animation state. setPopupVisible and closePopup set the start geometry, 20 frames and
     * a step of one fifth of the height. While animPending is set, onDraw sends another message,
     * and closing selects the closing message codes.
     */
    int animStep = 0;
    int animOffset = 0;
    int startHeight = 0;
    int animFrames = 0;
    int startY = 0;
    boolean animPending = false;
    boolean closing = false;
    /**
     * Built-in overlay resource, loaded once in onDraw when no overlay image is available.
     */
    public Drawable overlayDrawable;
    public TipState tipState;

    Handler animHandler = new MenuAnimHandler(this);

    /**
     * The order matters: theme values come first, markup attributes may override cellType and
     * layout, and the entries are built last.
     */
    public PageView(HtmlNode node) {
        super(node);
        cellType = MenuCellType.MENUCELLTYPE_MIX;
        layout = MenuBarLayout.MENUBARLAYOUT_V;
        popupOpen = false;
        barBgStyle = "";
        pressedItemBgStyle = "";
        pressedItemBgStyle = "";
        tipState = new TipState();
        loadViewStyles();
        loadMenuAttributes();
        buildMenuItems();
    }

    /**
     * Theme defaults are looked up by the style attribute and page type. Markup attributes in
     * loadMenuAttributes can override the cell type and layout afterwards.
     */
    private void loadViewStyles() {
        // Attribute 203 names the theme style, which is looked up under category 16 for the page's
        // app id. With no entry, every color stays 0 and no theme image is bound.
        String style = getStyle().getAttr(203, "");
        ViewStyleEntry entry = ViewStyles.getInstance().getEntry(16, getPage().appId, style);
        if (entry != null) {
            barColor = entry.style.getBackgroundColor(0, true);
            normalColor = entry.style.getColor(0, false, "menu-color");
            clickColor = entry.style.getColor(0, false, "menu-click-color");
            currentColor = entry.style.getColor(0, false, "menu-current-color");
            // The two cell background colors fall back to 0xFF000000, while the other colors fall
            // back to 0.
            pressedBgColor = entry.style.getColor(0xFF000000, true, "menu-background-click-color");
            submenuBgColor = entry.style.getColor(0, true, "submenu-background-color");
            submenuClickBgColor = entry.style.getColor(0, true, "submenu-background-click-color");
            submenuCurrentBgColor = entry.style.getColor(0, true, "submenu-background-current-color");
            currentBgColor = entry.style.getColor(0xFF000000, true, "menu-background-current-color");
            barBgStyle = entry.style.getBackgroundImage("");

            // Each theme image is bound only when its style string is non-empty. applyStyles later
            // fetches the drawables by url.
            if (barBgStyle != null && barBgStyle.length() > 0) ViewUtils.bindImage(barBgStyle, barBg, this, null);
            itemBgStyle = entry.style.getItemStyle();
            if (itemBgStyle != null && itemBgStyle.length() > 0) ViewUtils.bindImage(itemBgStyle, itemBg, this, null);
            pressedItemBgStyle = entry.style.getPressedItemStyle();
            if (pressedItemBgStyle != null && pressedItemBgStyle.length() > 0) ViewUtils.bindImage(pressedItemBgStyle, pressedItemBg, this, null);
            selectedItemBgStyle = entry.style.getSelectedItemStyle();
            if (selectedItemBgStyle != null && selectedItemBgStyle.length() > 0) ViewUtils.bindImage(selectedItemBgStyle, selectedItemBg, this, null);
            overlayBgStyle = entry.style.getOverlayStyle();
            if (overlayBgStyle != null && overlayBgStyle.length() > 0) ViewUtils.bindImage(overlayBgStyle, overlayBg, this, null);

            String cellTypeStr = entry.style.getCellType();
            // In the theme, any non-null value other than "icon" or "text" selects MIX.
            if (cellTypeStr != null) {
                if (cellTypeStr.equalsIgnoreCase("icon")) cellType = MenuCellType.MENUCELLTYPE_IMAGE;
                else if (cellTypeStr.equalsIgnoreCase("text")) cellType = MenuCellType.MENUCELLTYPE_TEXT;
                else cellType = MenuCellType.MENUCELLTYPE_MIX;
            }

            String layoutStr = entry.style.getLayoutType();
            // In the theme, any non-null value other than "vertical" selects horizontal.
            if (layoutStr != null) {
                if (layoutStr.equalsIgnoreCase("vertical")) layout = MenuBarLayout.MENUBARLAYOUT_V;
                else layout = MenuBarLayout.MENUBARLAYOUT_H;
            }
        }
    }

    /**
     * Reads the element's own attributes. Unlike the theme, an empty or unrecognized value here
     * leaves cellType and layout as the theme set them; for example, "grid" keeps the theme's
     * choice.
     */
    private void loadMenuAttributes() {
        resetFlags();
        HtmlAttributes attrs = getStyle();
        name = attrs.getAttr(228, "");
        textMode = attrs.getAttr(734, "mix");
        // cell display mode: icon, text or mix
        String cellTypeStr = attrs.getAttr(663, "");
        if (cellTypeStr.equalsIgnoreCase("icon")) cellType = MenuCellType.MENUCELLTYPE_IMAGE;
        else if (cellTypeStr.equalsIgnoreCase("text")) cellType = MenuCellType.MENUCELLTYPE_TEXT;
        else if (cellTypeStr.equalsIgnoreCase("mix")) cellType = MenuCellType.MENUCELLTYPE_MIX;
        String layoutStr = attrs.getAttr(666, "");
        if (layoutStr.equalsIgnoreCase("vertical")) layout = MenuBarLayout.MENUBARLAYOUT_V;
        else if (layoutStr.equalsIgnoreCase("horizontal") || layoutStr.equalsIgnoreCase("horzontal")) layout = MenuBarLayout.MENUBARLAYOUT_H;
    }

    /**
     * Turns each child node into a top-level entry and each grandchild into a submenu entry;
     * deeper nodes are ignored. It then keeps at most one selected entry on each level.
     */
    private void buildMenuItems() {
        items.clear();
        int count = source.getChildCount();
        int selTop = -1;
        int selSub = -1;
        int selParent = -1;
        for (int j = 0; j < count; j++) {
            HtmlNode parentNode = source.getChild(j);
            HtmlAttributes attrs = parentNode.getAttributes();
            TaskHolder parentTask = new TaskHolder();
            parentTask.id = attrs.getAttr(228, "");
            parentTask.text = attrs.getAttr(251, "");
            parentTask.bindPage = attrs.getAttr(714, "");
            parentTask.href = attrs.getAttr(216, "");
            parentTask.name = attrs.getAttr(200, "");
            parentTask.target = ViewUtils.parseTarget(attrs.getAttr(234, ""));
            parentTask.iconUrl = attrs.getAttr(258, "");
            // Icon, click icon and current icon are bound into the holders, and drawItem later
            // loads them by url in pressed, selected and normal state respectively.
            ViewUtils.bindImage(parentTask.iconUrl, parentTask.icon, this, null);
            parentTask.clickIconUrl = attrs.getAttr(279, "");
            ViewUtils.bindImage(parentTask.clickIconUrl, parentTask.clickIcon, this, null);
            parentTask.currentIconUrl = attrs.getAttr(665, "");
            ViewUtils.bindImage(parentTask.currentIconUrl, parentTask.currentIcon, this, null);
            parentTask.selected = attrs.getBoolAttr(232, false);
            // A later selected entry overwrites selTop, so the last selected entry wins.
            if (parentTask.selected) selTop = j;
            String isshow = attrs.getAttr(680, "");
            if (isshow.equalsIgnoreCase("true")) parentTask.showTip = true;
            else parentTask.showTip = false;
            String tiptext = attrs.getAttr(681, "");
            parentTask.tip.setText(tiptext);
            parentTask.style = attrs.getAttr(238, "");
            parentTask.styleAttrs.setZoomed(isZoomed());
            parentTask.styleAttrs.setScreenMode(getScreenMode());
            // The inline style is split on ';' and each part at its first ':'. For
            // "color:red;bogus;bg:url(a:b)", color=red and bg=url(a:b) are set and "bogus" is
            // skipped.
            if (parentTask.style.length() > 0) {
                ArrayList styleParts = ViewUtils.split(parentTask.style, ';');
                for (int i = 0; i < styleParts.size(); ++i) {
                    String part = (String) styleParts.get(i);
                    int n = part.indexOf(":");
                    if (n >= 0) {
                        String name = part.substring(0, n);
                        String value = part.substring(n + 1);
                        parentTask.styleAttrs.setProperty(name, value);
                    }
                }
            }

            // Background images for the normal, pressed and selected states come from the parsed
            // inline style.
            ViewUtils.bindImage(parentTask.styleAttrs.getBackgroundImage(""), parentTask.bgNormal, this, null);
            ViewUtils.bindImage(parentTask.styleAttrs.getPressedBackgroundImage(), parentTask.bgPressed, this, null);
            ViewUtils.bindImage(parentTask.styleAttrs.getSelectedBackgroundImage(), parentTask.bgCurrent, this, null);
            for (int i = 0; i < parentNode.getChildCount(); ++i) {
                HtmlAttributes childAttrs = parentNode.getChild(i).getAttributes();
                TaskHolder childTask = new TaskHolder();
                childTask.selected = childAttrs.getBoolAttr(232, false);
                if (childTask.selected) {
                    selParent = j;
                    // These record the last selected child over all entries, so at most one
                    // submenu entry stays selected overall.
                    selSub = i;
                }
                childTask.id = childAttrs.getAttr(228, "");
                childTask.text = childAttrs.getAttr(251, "");
                childTask.href = childAttrs.getAttr(216, "");
                childTask.bindPage = childAttrs.getAttr(714, "");
                childTask.name = childAttrs.getAttr(200, "");
                childTask.target = ViewUtils.parseTarget(childAttrs.getAttr(234, ""));
                ViewUtils.bindImage(childAttrs.getAttr(258, ""), childTask.icon, this, null);
                ViewUtils.bindImage(childAttrs.getAttr(279, ""), childTask.clickIcon, this, null);
                ViewUtils.bindImage(childAttrs.getAttr(665, ""), childTask.currentIcon, this, null);
                childTask.style = childAttrs.getAttr(238, "");
                childTask.styleAttrs.setZoomed(isZoomed());
                childTask.styleAttrs.setScreenMode(getScreenMode());
                if (childTask.style.length() > 0) {
                    ArrayList styleParts = ViewUtils.split(childTask.style, ';');
                    for (int k = 0; k < styleParts.size(); ++k) {
                        String part = (String) styleParts.get(k);
                        int n = part.indexOf(":");
                        if (n >= 0) {
                            String name = part.substring(0, n);
                            String value = part.substring(n + 1);
                            childTask.styleAttrs.setProperty(name, value);
                        }
                    }
                }

                ViewUtils.bindImage(childTask.styleAttrs.getBackgroundImage(""), childTask.bgNormal, this, null);
                ViewUtils.bindImage(childTask.styleAttrs.getPressedBackgroundImage(), childTask.bgPressed, this, null);
                ViewUtils.bindImage(childTask.styleAttrs.getSelectedBackgroundImage(), childTask.bgCurrent, this, null);
                parentTask.children.add(childTask);
            }

            items.add(parentTask);
        }

        // Only the last selected entry keeps its flag. If entries 1 and 3 are both marked, entry 1
        // is cleared.
        if (selTop != -1) {
            for (int i = 0; i < items.size(); ++i) {
                TaskHolder holder = (TaskHolder) items.get(i);
                if (i != selTop) holder.selected = false;
            }
        }

        // The winning child keeps its flag. Every other child of its parent, and every child of
        // the other entries, is cleared.
        if (selSub != -1) {
            for (int i = 0; i < items.size(); ++i) {
                TaskHolder holder = (TaskHolder) items.get(i);
                if (i == selParent) {
                    for (int j = 0; j < holder.children.size(); ++j) {
                        TaskHolder childHolder = (TaskHolder) holder.children.get(j);
                        if (j != selSub)
                            childHolder.selected = false;
                    }

                } else {
                    for (int k = 0; k < holder.children.size(); ++k) {
                        TaskHolder childHolder = (TaskHolder) holder.children.get(k);
                        childHolder.selected = false;
                    }

                }
            }

        }
    }

    /**
     * Runs on the first draw after loaded is cleared. Each stylesheet lookup gets the current
     * value as its fallback, so a theme value survives when the stylesheet does not set that
     * property.
     */
    private void applyStyles() {
        barColor = styleSheet.getBackgroundColor(barColor, true);
        normalColor = styleSheet.getColor(normalColor, false, "menu-color");
        clickColor = styleSheet.getColor(clickColor, false, "menu-click-color");
        currentColor = styleSheet.getColor(currentColor, false, "menu-current-color");
        pressedBgColor = styleSheet.getColor(pressedBgColor, true, "menu-background-click-color");
        currentBgColor = styleSheet.getColor(currentBgColor, true, "menu-background-current-color");
        // popupBgColor falls back to the theme's submenu color; if both are 0, drawPopup uses
        // barColor.
        popupBgColor = styleSheet.getColor(submenuBgColor, true, "submenu-background-color");
        submenuPressedBgColor = styleSheet.getColor(submenuClickBgColor, true, "submenu-background-click-color");
        submenuActiveBgColor = styleSheet.getColor(submenuCurrentBgColor, true, "submenu-background-current-color");
        barBgStyle = styleSheet.getBackgroundImage(barBgStyle);
        if (barBg == null) barBg = new ImageHolder();
        ViewUtils.bindImage(barBgStyle, barBg, this, null);
        // The drawable is fetched from the shared cache only when binding left a non-empty url.
        if (barBg.url != null && barBg.url.length() > 0) barBg.drawable = AppContext.drawableCache.getDrawable(barBg.url, AppContext.getContext());

        overlayBgStyle = styleSheet.getOverlayStyle();
        if (overlayBgStyle != null && overlayBgStyle.length() > 0) ViewUtils.bindImage(this.overlayBgStyle, this.overlayBg, this, null);

        // A system path takes precedence over the url, and a disabled overlay gets no drawable
        // from its url.
        if (overlayBg.fromSystem && overlayBg.systemPath != null)
            overlayBg.drawable = AppContext.drawableCache.getDrawable(overlayBg.systemPath, AppContext.getContext());
        else if (!overlayBg.disabled)
            overlayBg.drawable = AppContext.drawableCache.getDrawable(overlayBg.url, AppContext.getContext());
        itemBgStyle = styleSheet.getItemStyle();
        if (itemBg == null) itemBg = new ImageHolder();
        if (itemBgStyle != null && itemBgStyle.length() > 0) ViewUtils.bindImage(itemBgStyle, itemBg, this, null);
        if (itemBg.url != null && itemBg.url.length() > 0) itemBg.drawable = AppContext.drawableCache.getDrawable(itemBg.url, AppContext.getContext());
        pressedItemBgStyle = styleSheet.getPressedItemStyle();
        if (pressedItemBg == null) pressedItemBg = new ImageHolder();
        if (pressedItemBgStyle != null && pressedItemBgStyle.length() > 0) ViewUtils.bindImage(pressedItemBgStyle, pressedItemBg, this, null);
        if (pressedItemBg.url != null && pressedItemBg.url.length() > 0) pressedItemBg.drawable = AppContext.drawableCache.getDrawable(pressedItemBg.url, AppContext.getContext());
        selectedItemBgStyle = styleSheet.getSelectedItemStyle();
        if (selectedItemBg == null) selectedItemBg = new ImageHolder();
        if (selectedItemBgStyle != null && selectedItemBgStyle.length() > 0) ViewUtils.bindImage(selectedItemBgStyle, selectedItemBg, this, null);
        if (selectedItemBg.url != null && selectedItemBg.url.length() > 0) selectedItemBg.drawable = AppContext.drawableCache.getDrawable(selectedItemBg.url, AppContext.getContext());
    }

    /**
     * The fragment is wrapped in a menubar element so the parser produces a single root whose
     * children are the menu items. If it yields no items, the current menu, tag (its inner html) and
     * selection are left as they were.
     */
    public void setMenuHtml(String html) {
        // The wrapper gives the parser one root whose children are the menu entries.
        StringBuffer buffer = (new StringBuffer()).append("<menubar>").append(html).append("</menubar>");
        HtmlParser parser = new HtmlParser(getPage());
        parser.parse(buffer.toString());
        HtmlNode menuNode = parser.getRoot();
        if (menuNode.getChildCount() > 0) {
            // tag keeps the fragment exactly as passed, without the wrapper.
            tag = html;
            items.clear();
            int count = menuNode.getChildCount();
            int selTop = -1;
            int selSub = -1;
            int selParent = -1;
            // Each entry and submenu entry is parsed the same way as in buildMenuItems.
            for (int j = 0; j < count; j++) {
                HtmlNode parentNode = menuNode.getChild(j);
                HtmlAttributes attrs = parentNode.getAttributes();
                TaskHolder parentTask = new TaskHolder();
                parentTask.id = attrs.getAttr(228, "");
                parentTask.text = attrs.getAttr(251, "");
                parentTask.bindPage = attrs.getAttr(714, "");
                parentTask.href = attrs.getAttr(216, "");
                parentTask.name = attrs.getAttr(200, "");
                parentTask.target = ViewUtils.parseTarget(attrs.getAttr(234, ""));
                ViewUtils.bindImage(attrs.getAttr(258, ""), parentTask.icon, this, null);
                ViewUtils.bindImage(attrs.getAttr(279, ""), parentTask.clickIcon, this, null);
                ViewUtils.bindImage(attrs.getAttr(665, ""), parentTask.currentIcon, this, null);
                parentTask.selected = attrs.getBoolAttr(232, false);
                if (parentTask.selected) selTop = j;
                String isshow = attrs.getAttr(680, "");
                if (isshow.equalsIgnoreCase("true")) parentTask.showTip = true;
                else parentTask.showTip = false;
                String tiptext = attrs.getAttr(681, "");
                parentTask.tip.setText(tiptext);
                parentTask.style = attrs.getAttr(238, "");
                parentTask.styleAttrs.setZoomed(isZoomed());
                parentTask.styleAttrs.setScreenMode(getScreenMode());
                if (parentTask.style.length() > 0) {
                    ArrayList styleParts = ViewUtils.split(parentTask.style, ';');
                    for (int i = 0; i < styleParts.size(); ++i) {
                        String part = (String) styleParts.get(i);
                        int n = part.indexOf(":");
                        if (n >= 0) {
                            String name = part.substring(0, n);
                            String value = part.substring(n + 1);
                            parentTask.styleAttrs.setProperty(name, value);
                        }
                    }
                }

                ViewUtils.bindImage(parentTask.styleAttrs.getBackgroundImage(""), parentTask.bgNormal, this, null);
                ViewUtils.bindImage(parentTask.styleAttrs.getPressedBackgroundImage(), parentTask.bgPressed, this, null);
                ViewUtils.bindImage(parentTask.styleAttrs.getSelectedBackgroundImage(), parentTask.bgCurrent, this, null);
                for (int i = 0; i < parentNode.getChildCount(); ++i) {
                    HtmlAttributes childAttrs = parentNode.getChild(i).getAttributes();
                    TaskHolder childTask = new TaskHolder();
                    childTask.selected = childAttrs.getBoolAttr(232, false);
                    if (childTask.selected) {
                        selParent = j;
                        selSub = i;
                    }
                    childTask.id = childAttrs.getAttr(228, "");
                    childTask.text = childAttrs.getAttr(251, "");
                    childTask.href = childAttrs.getAttr(216, "");
                    childTask.bindPage = childAttrs.getAttr(714, "");
                    childTask.name = childAttrs.getAttr(200, "");
                    childTask.target = ViewUtils.parseTarget(childAttrs.getAttr(234, ""));
                    ViewUtils.bindImage(childAttrs.getAttr(258, ""), childTask.icon, this, null);
                    ViewUtils.bindImage(childAttrs.getAttr(279, ""), childTask.clickIcon, this, null);
                    ViewUtils.bindImage(childAttrs.getAttr(665, ""), childTask.currentIcon, this, null);
                    childTask.style = childAttrs.getAttr(238, "");
                    childTask.styleAttrs.setZoomed(isZoomed());
                    childTask.styleAttrs.setScreenMode(getScreenMode());
                    if (childTask.style.length() > 0) {
                        ArrayList styleParts = ViewUtils.split(childTask.style, ';');
                        for (int k = 0; k < styleParts.size(); ++k) {
                            String part = (String) styleParts.get(k);
                            int n = part.indexOf(":");
                            if (n >= 0) {
                                String name = part.substring(0, n);
                                String value = part.substring(n + 1);
                                childTask.styleAttrs.setProperty(name, value);
                            }
                        }
                    }

                    ViewUtils.bindImage(childTask.styleAttrs.getBackgroundImage(""), childTask.bgNormal, this, null);
                    ViewUtils.bindImage(childTask.styleAttrs.getPressedBackgroundImage(), childTask.bgPressed, this, null);
                    ViewUtils.bindImage(childTask.styleAttrs.getSelectedBackgroundImage(), childTask.bgCurrent, this, null);
                    parentTask.children.add(childTask);
                }
                items.add(parentTask);
            }

            // Unlike buildMenuItems, this also records selectedIndex. If no entry is marked
            // selected, selectedIndex keeps its previous value.
            if (selTop != -1) {
                selectedIndex = selTop;
                for (int i = 0; i < items.size(); ++i) {
                    TaskHolder holder = (TaskHolder) items.get(i);
                    if (i != selTop) holder.selected = false;
                }

            }
            if (selSub != -1) {
                for (int i = 0; i < items.size(); ++i) {
                    TaskHolder holder = (TaskHolder) items.get(i);
                    if (i == selParent) {
                        for (int j = 0; j < holder.children.size(); ++j) {
                            TaskHolder childHolder = (TaskHolder) holder.children.get(j);
                            if (j != selSub)
                                childHolder.selected = false;
                        }
                    } else {
                        for (int k = 0; k < holder.children.size(); ++k) {
                            TaskHolder childHolder = (TaskHolder) holder.children.get(k);
                            childHolder.selected = false;
                        }
                    }
                }
            }
            // Clearing loaded makes the next onDraw restyle and lay out the new entries, and
            // clearing pagesBound lets bindPages link their pages.
            loaded = false;
            pagesBound = false;
            bindPages();
            requestRepaint();
        }
    }

    /**
     * Writes the entries back as markup: a self-closing menu element for an entry without
     * children, or a menu element wrapping tab-indented submenu lines. Lines end with CRLF, for
     * example <menu id="a" target="..." />.
     */
    public String toMenuHtml() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < items.size(); ++i) {
            TaskHolder parentTask = (TaskHolder) items.get(i);
            buffer.append("<menu ").append(buildItemAttrs(parentTask));
            if (parentTask.children.size() > 0) {
                buffer.append(">\r\n");
                for (int k = 0; k < parentTask.children.size(); ++k) {
                    TaskHolder childTask = (TaskHolder) parentTask.children.get(k);
                    buffer.append("\t<submenu ").append(buildItemAttrs(childTask)).append("/>\r\n");
                }

                buffer.append("</menu>");
            } else {
                buffer.append("/>");
            }
            buffer.append("\r\n");
        }
        return buffer.toString();
    }

    /**
     * Parses a fragment like setMenuHtml but inserts its entries at addIndex, or appends them when
     * addIndex is negative, and then remaps the selection. Returns false and changes nothing when
     * the fragment yields no entries.
     */
    public boolean setMenuHtmlAt(String html, int addIndex) {
        StringBuffer buffer = (new StringBuffer()).append("<menubar>").append(html).append("</menubar>");
        HtmlParser parser = new HtmlParser(getPage());
        parser.parse(buffer.toString());
        HtmlNode menuNode = parser.getRoot();
        if (menuNode.getChildCount() <= 0) {
            return false;
        } else {
            int count = menuNode.getChildCount();
            int selTop = -1;
            int selSub = -1;
            int selParent = -1;
            // This is the entry count before insertion, used to turn fragment positions into list
            // positions when appending.
            int size = items.size();
            for (int j = 0; j < count; j++) {
                HtmlNode parentNode = menuNode.getChild(j);
                HtmlAttributes attrs = parentNode.getAttributes();
                TaskHolder parentTask = new TaskHolder();
                parentTask.id = attrs.getAttr(228, "");
                parentTask.text = attrs.getAttr(251, "");
                parentTask.bindPage = attrs.getAttr(714, "");
                parentTask.href = attrs.getAttr(216, "");
                parentTask.name = attrs.getAttr(200, "");
                parentTask.target = ViewUtils.parseTarget(attrs.getAttr(234, ""));
                ViewUtils.bindImage(attrs.getAttr(258, ""), parentTask.icon, this, null);
                ViewUtils.bindImage(attrs.getAttr(279, ""), parentTask.clickIcon, this, null);
                ViewUtils.bindImage(attrs.getAttr(665, ""), parentTask.currentIcon, this, null);
                parentTask.selected = attrs.getBoolAttr(232, false);
                // As in buildMenuItems, the last selected entry in the fragment wins.
                selTop = parentTask.selected ? j : selTop;
                String isshow = attrs.getAttr(680, "");
                if (isshow.equalsIgnoreCase("true")) parentTask.showTip = true;
                else parentTask.showTip = false;
                String tiptext = attrs.getAttr(681, "");
                parentTask.tip.setText(tiptext);
                parentTask.style = attrs.getAttr(238, "");
                parentTask.styleAttrs.setZoomed(isZoomed());
                parentTask.styleAttrs.setScreenMode(getScreenMode());
                if (parentTask.style.length() > 0) {
                    ArrayList styleParts = ViewUtils.split(parentTask.style, ';');
                    for (int i = 0; i < styleParts.size(); ++i) {
                        String part = (String) styleParts.get(i);
                        int n = part.indexOf(":");
                        if (n >= 0) {
                            String name = part.substring(0, n);
                            String value = part.substring(n + 1);
                            parentTask.styleAttrs.setProperty(name, value);
                        }
                    }

                }

                ViewUtils.bindImage(parentTask.styleAttrs.getBackgroundImage(""), parentTask.bgNormal, this, null);
                ViewUtils.bindImage(parentTask.styleAttrs.getPressedBackgroundImage(), parentTask.bgPressed, this, null);
                ViewUtils.bindImage(parentTask.styleAttrs.getSelectedBackgroundImage(), parentTask.bgCurrent, this, null);
                for (int i = 0; i < parentNode.getChildCount(); ++i) {
                    HtmlAttributes childAttrs = parentNode.getChild(i).getAttributes();
                    TaskHolder childTask = new TaskHolder();
                    childTask.selected = childAttrs.getBoolAttr(232, false);
                    if (childTask.selected) {
                        selParent = j;
                        selSub = i;
                    }
                    childTask.id = childAttrs.getAttr(228, "");
                    childTask.text = childAttrs.getAttr(251, "");
                    childTask.href = childAttrs.getAttr(216, "");
                    childTask.bindPage = childAttrs.getAttr(714, "");
                    childTask.name = childAttrs.getAttr(200, "");
                    childTask.target = ViewUtils.parseTarget(childAttrs.getAttr(234, ""));
                    ViewUtils.bindImage(childAttrs.getAttr(258, ""), childTask.icon, this, null);
                    ViewUtils.bindImage(childAttrs.getAttr(279, ""), childTask.clickIcon, this, null);
                    ViewUtils.bindImage(childAttrs.getAttr(665, ""), childTask.currentIcon, this, null);
                    childTask.style = childAttrs.getAttr(238, "");
                    childTask.styleAttrs.setZoomed(isZoomed());
                    childTask.styleAttrs.setScreenMode(getScreenMode());
                    if (childTask.style.length() > 0) {
                        ArrayList styleParts = ViewUtils.split(childTask.style, ';');
                        for (int k = 0; k < styleParts.size(); ++k) {
                            String part = (String) styleParts.get(k);
                            int n = part.indexOf(":");
                            if (n >= 0) {
                                String name = part.substring(0, n);
                                String value = part.substring(n + 1);
                                childTask.styleAttrs.setProperty(name, value);
                            }
                        }

                    }

                    ViewUtils.bindImage(childTask.styleAttrs.getBackgroundImage(""), childTask.bgNormal, this, null);
                    ViewUtils.bindImage(childTask.styleAttrs.getPressedBackgroundImage(), childTask.bgPressed, this, null);
                    ViewUtils.bindImage(childTask.styleAttrs.getSelectedBackgroundImage(), childTask.bgCurrent, this, null);
                    parentTask.children.add(childTask);
                }
                // Each new entry is inserted at the same addIndex, which pushes earlier ones
                // right, so the fragment's entries end up in reverse order.
                if (addIndex >= 0) {
                    items.add(addIndex, parentTask);
                } else {
                    items.add(parentTask);
                }
            }
            // Appending shifts the position by size. When inserting, fragment entry j lands at
            // addIndex+count-1-j; with addIndex 2 and count 3, entry 0 ends at 4.
            if (selTop != -1) {
                if (addIndex < 0) {
                    selTop += size;
                } else {
                    selTop = addIndex + count - 1 - selTop;
                }
                selectedIndex = selTop;
                for (int i = 0; i < items.size(); ++i) {
                    TaskHolder holder = (TaskHolder) items.get(i);
                    if (i != selTop) {
                        holder.selected = false;
                    }
                }
            } else {
                // With no selected entry in the fragment and an insertion at addIndex,
                // selectedIndex is moved up by the number of inserted entries.
                if (addIndex >= 0) {
                    selectedIndex += count;
                }
            }
            // The selected child's parent is remapped with the same formula as selTop, and selSub
            // stays its index within that parent.
            if (selSub != -1) {
                if (addIndex < 0) {
                    selParent = size + selParent;
                } else {
                    selParent = addIndex + count - 1 - selParent;
                }
                for (int i = 0; i < items.size(); ++i) {
                    TaskHolder holder = (TaskHolder) items.get(i);
                    if (i == selParent) {
                        for (int j = 0; j < holder.children.size(); ++j) {
                            TaskHolder childHolder = (TaskHolder) holder.children.get(j);
                            if (j != selSub)
                                childHolder.selected = false;
                        }
                    } else {
                        for (int k = 0; k < holder.children.size(); ++k) {
                            TaskHolder childHolder = (TaskHolder) holder.children.get(k);
                            childHolder.selected = false;
                        }
                    }
                }
            }
            loaded = false;
            pagesBound = false;
            bindPages();
            requestRepaint();
            return true;
        }
    }

    /**
     * Each attribute is written only when its value is non-empty, and each is followed by a space.
     * isshowtip and selected are written only when true, and target is always written.
     */
    String buildItemAttrs(TaskHolder task) {
        StringBuffer buffer = new StringBuffer();
        if (task.id != null && task.id.length() > 0) buffer.append("id=\"").append(task.id).append("\" ");
        if (task.name != null && task.name.length() > 0) buffer.append("name=\"").append(task.name).append("\" ");
        if (task.style != null && task.style.length() > 0) buffer.append("style=\"").append(task.style).append("\" ");
        if (task.href != null && task.href.length() > 0) buffer.append("href=\"").append(task.href).append("\" ");
        if (task.text != null && task.text.length() > 0) buffer.append("text=\"").append(task.text).append("\" ");
        if (task.showTip) buffer.append("isshowtip=\"").append("true").append("\" ");
        if (task.tip != null && task.tip.text != null && task.tip.text.length() > 0)
            buffer.append("tiptext=\"").append(task.tip.text).append("\" ");
        if (task.bindPage != null && task.bindPage.length() > 0)
            buffer.append("bindpage=\"").append(task.bindPage).append("\" ");
        if (task.icon != null && task.icon.url.length() > 0) buffer.append("icon=\"").append(task.icon.url).append("\" ");
        if (task.clickIcon != null && task.clickIcon.url.length() > 0)
            buffer.append("clickicon=\"").append(task.clickIcon.url).append("\" ");
        if (task.currentIcon != null && task.currentIcon.url.length() > 0)
            buffer.append("currenticon=\"").append(task.currentIcon.url).append("\" ");
        if (task.selected) buffer.append("selected=\"").append("true").append("\" ");
        buffer.append("target=\"").append(ViewUtils.formatTarget(task.target)).append("\" ");
        return buffer.toString();
    }

    /**
     * Paints the selected entry's submenu inside dropRect and the triangle in indicatorRect.
     * Nothing is painted before layoutPopup has given dropRect a size, or when no entry is
     * selected.
     */
    public void drawPopup(Canvas2 canvas, PaintContext pCtx) {
        if (dropRect.width <= 0 || dropRect.height <= 0) {
            return;
        } else {
            TaskHolder task = getSelectedItem();
            if (task == null) return;
            Rect2 rOldClip = canvas.getClipBounds();
            int saveCount = 0;
            boolean restore = false;
            // When the caller has not clipped, the canvas state is saved and drawing is clipped to
            // the popup; this is undone at the end.
            if (!pCtx.clipped) {
                restore = true;
                saveCount = canvas.getCanvas().save();
                canvas.clipTo(dropRect, getPage());
            }
            Rect2 r = new Rect2(dropRect);
            // Corner radius is twice dp(4), the same as drawItemBackgroundColor uses.
            int radius = ViewUtils.dp(4) * 2;
            int bgColor = popupBgColor;
            if (bgColor == 0) bgColor = barColor;
            canvas.fillRoundRect(r, bgColor, radius, 0, Paint.Style.FILL);
            for (int i = 0; i < task.children.size(); i++) {
                TaskHolder subTask = (TaskHolder) task.children.get(i);
                // Submenu bounds are relative to the popup origin, so the copy of dropRect serves
                // as their offset.
                drawItemBackgroundColor(subTask, i, canvas, r, true);
                // Vertical popups draw text with flag 0, and the grid uses 50, the same as bar
                // entries.
                if (this.layout == MenuBarLayout.MENUBARLAYOUT_V) {
                    drawItem(subTask, i, canvas, r, 0);
                } else {
                    drawItem(subTask, i, canvas, r, 50);
                }
            }

            // The triangle lies outside dropRect, so the clip is switched to indicatorRect before
            // drawing it.
            if (!pCtx.clipped) canvas.clipTo(indicatorRect, getPage());
            // When the popup sits below the bar, the apex is at the top and points up at the bar;
            // otherwise it points down. For example, with x=100, y=594, width 8 and height 5, the
            // down triangle is (100,594), (108,594), (104,599).
            if (popupHidden) {
                TouchPoint p1 = new TouchPoint();
                p1.x = indicatorRect.x;
                p1.y = indicatorRect.y + indicatorRect.height;
                TouchPoint p2 = new TouchPoint();
                p2.x = indicatorRect.x + indicatorRect.width;
                p2.y = indicatorRect.y + indicatorRect.height;
                TouchPoint p3 = new TouchPoint();
                p3.x = indicatorRect.x + indicatorRect.width / 2;
                p3.y = indicatorRect.y;
                canvas.fillTriangle(p1, p2, p3, barColor, Paint.Style.FILL);
            } else {
                TouchPoint p1 = new TouchPoint();
                p1.x = indicatorRect.x;
                p1.y = indicatorRect.y;
                TouchPoint p2 = new TouchPoint();
                p2.x = indicatorRect.x + indicatorRect.width;
                p2.y = indicatorRect.y;
                TouchPoint p3 = new TouchPoint();
                p3.x = indicatorRect.x + indicatorRect.width / 2;
                p3.y = indicatorRect.y + indicatorRect.height;
                canvas.fillTriangle(p1, p2, p3, barColor, Paint.Style.FILL);
            }

            // Restores the clip to what it was on entry before the saved canvas state is popped.
            if (!pCtx.clipped) canvas.restoreClip(rOldClip, getPage());
            if (restore) canvas.getCanvas().restoreToCount(saveCount);
            return;
        }
    }

    /**
     * Links entries to SlidePageView elements named by bindPage, giving each page this view as
     * loader and its entry as background.
     */
    private void bindPages() {
        if (!pagesBound) {
            pagesBound = true;
            for (int i = 0; i < items.size(); i++) {
                TaskHolder item = (TaskHolder) items.get(i);
                // An entry with its own bindPage is linked directly, and its children are not
                // examined.
                if (item.bindPage != null && item.bindPage.length() > 0) {
                    HtmlElement ele = getPage().findElementById(item.bindPage);
                    // Ids that are missing or that name some other element type are skipped,
                    // leaving page null.
                    if (ele != null && ele instanceof SlidePageView) {
                        item.page = (SlidePageView) ele;
                        item.page.loader = this;
                        item.page.background = item;
                    }
                } else {
                    for (TaskHolder task : (ArrayList<TaskHolder>) item.children) {
                        HtmlElement ele = getPage().findElementById(task.bindPage);
                        if (ele != null && ele instanceof SlidePageView) {
                            task.page = (SlidePageView) ele;
                            task.page.loader = this;
                            task.page.background = task;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sizes and places dropRect and indicatorRect for the selected entry's submenu, using
     * measuredBounds from the last draw. column matters only for the horizontal grid. Without a
     * selected entry that has children, nothing changes.
     */
    void layoutPopup(int column) {
        if (layout == MenuBarLayout.MENUBARLAYOUT_V) {
            TaskHolder item = getSelectedItem();
            if (item == null || item.children.size() <= 0) return;
            int popupWidth = 0;
            int popupHeight = 0;
            // Each submenu row is 40dp high.
            popupHeight += ViewUtils.dp(40) * item.children.size();
            Canvas2 canvas = AppContext.getMeasureCanvas();
            for (int i = 0; i < item.children.size(); i++) {
                TaskHolder task = (TaskHolder) item.children.get(i);
                // textWidth equal to -1 means not yet measured; a measured width is cached on the
                // entry.
                if (task.textWidth == -1) task.textWidth = canvas.measureText(textMetrics, task.text);
                popupWidth = task.textWidth > popupWidth ? task.textWidth : popupWidth;
            }
            // At density 1, with widest text 60 in mix mode, the width is 60+28+8=96.
            if (textMode.equalsIgnoreCase("mix")) popupWidth += ViewUtils.dp(28);
            popupWidth += ViewUtils.dp(4) * 2;
            dropRect.width = popupWidth;
            dropRect.height = popupHeight;
            // The popup is first placed above the bar, with a 6dp gap that holds the 5dp
            // indicator.
            dropRect.y = measuredBounds.y - dropRect.height;
            Rect2 r = new Rect2(item.bounds);
            r.x += measuredBounds.x;
            r.y += measuredBounds.y;
            int center = r.x + r.width / 2;

            dropRect.x = center - dropRect.width / 2;
            int titleToPopupGap = ViewUtils.dp(5) + ViewUtils.dp(1);
            indicatorRect.x = center - ViewUtils.dp(8) / 2;
            indicatorRect.y = measuredBounds.y - titleToPopupGap;
            indicatorRect.width = ViewUtils.dp(8);
            indicatorRect.height = ViewUtils.dp(5);
            dropRect.y -= titleToPopupGap;
            final int rightGap = ViewUtils.dp(2);
            // The popup is kept at least 2dp inside both screen edges, and the left clamp wins if
            // it is wider than the screen.
            if (dropRect.x + dropRect.width > ViewUtils.getScreenWidth() - rightGap)
                dropRect.x = ViewUtils.getScreenWidth() - rightGap - dropRect.width;
            if (dropRect.x < ViewUtils.dp(2)) dropRect.x = ViewUtils.dp(2);
            popupHidden = false;
            // If the top would be above bottomLimit, the indicator moves 1dp under the bar and the
            // popup goes below it. At density 1 with bar y 600 and 3 rows, y=600-120-6=474, which
            // flips when bottomLimit is 500.
            if (dropRect.y < AppConfig.getInstance().bottomLimit) {
                indicatorRect.y = measuredBounds.y + measuredBounds.height + ViewUtils.dp(1);
                dropRect.y = indicatorRect.y + indicatorRect.height;
                popupHidden = true;
            }
        } else {
            TaskHolder item = getSelectedItem();
            if (item == null || item.children.size() <= 0) return;
            // This is the row count rounded up: 7 children in 5 columns give (6/5)+1=2 rows, and 5
            // give 1.
            int rowCount = (item.children.size() - 1) / column + 1;
            int popupWidth = 0;
            int popupHeight = 0;
            popupHeight += ViewUtils.dp(50) * rowCount;

            // The grid spans the bar minus 2dp on each side.
            popupWidth = measuredBounds.width - ViewUtils.dp(2) * 2;
            dropRect.width = popupWidth;
            dropRect.height = popupHeight;
            dropRect.x = ViewUtils.dp(2) + measuredBounds.x;
            dropRect.y = measuredBounds.y - dropRect.height;
            Rect2 r = new Rect2(item.bounds);
            r.x += measuredBounds.x;
            r.y += measuredBounds.y;
            int center = r.x + r.width / 2;
            int titleToPopupGap = ViewUtils.dp(5) + ViewUtils.dp(1);
            indicatorRect.x = center - ViewUtils.dp(8) / 2;
            indicatorRect.y = measuredBounds.y - titleToPopupGap;
            indicatorRect.width = ViewUtils.dp(8);
            indicatorRect.height = ViewUtils.dp(5);
            dropRect.y -= titleToPopupGap;
            popupHidden = false;
            if (dropRect.y < AppConfig.getInstance().bottomLimit) {
                indicatorRect.y = measuredBounds.y + measuredBounds.height + ViewUtils.dp(1);
                dropRect.y = indicatorRect.y + indicatorRect.height;
                popupHidden = true;
            }
        }
    }

    /**
     * Lays out the submenu entries relative to dropRect's origin, so it must follow layoutPopup.
     * It also tags edge entries with a ResizeDirection that drawItemBackgroundColor passes on to
     * the rounded fill.
     */
    void layoutPopupItems(int column) {
        if (layout == MenuBarLayout.MENUBARLAYOUT_V) {
            TaskHolder item = getSelectedItem();
            if (item == null || item.children.size() <= 0) return;
            final int iconMargin = ViewUtils.dp(4);
            final int iconTopMargin = ViewUtils.dp(8);
            final int itemHeight = ViewUtils.dp(40);
            final int iconSize = ViewUtils.dp(24);
            int subCount = item.children.size();
            int top = 0;
            for (int i = 0; i < subCount; i++) {
                TaskHolder subItem = (TaskHolder) item.children.get(i);
                // A single child gets only TOP, because the last-entry check is an else branch.
                if (i == 0) {
                    subItem.direction = ResizeDirection.TOP;
                } else if (i == subCount - 1) {
                    subItem.direction = ResizeDirection.BOTTOM;
                }
                subItem.bounds.width = dropRect.width;
                subItem.bounds.height = itemHeight;
                subItem.bounds.y = top;
                subItem.bounds.x = 0;
                // Outside mix mode iconRect is left as it was, and textRect still starts after it.
                if (textMode.equalsIgnoreCase("mix")) {
                    subItem.iconRect.x = iconMargin;
                    subItem.iconRect.y = subItem.bounds.y + iconTopMargin;
                    subItem.iconRect.width = iconSize;
                    subItem.iconRect.height = iconSize;
                }

                subItem.textRect.x = subItem.iconRect.x + subItem.iconRect.width + iconMargin;
                subItem.textRect.y = subItem.bounds.y;
                subItem.textRect.width = subItem.textWidth;
                subItem.textRect.height = itemHeight;
                top += itemHeight;
            }

        } else {
            TaskHolder item = getSelectedItem();
            if (item == null || item.children.size() <= 0) return;
            final int iconMargin = ViewUtils.dp(4);
            final int cellHeight = ViewUtils.dp(50);
            final int iconSize = ViewUtils.dp(24);
            int subCount = item.children.size();
            int top = 0;
            int expandCount;
            // A single row splits the width evenly among the children: 300 wide with 3 children
            // gives cells of 100.
            if (subCount <= column) {
                expandCount = subCount;
                int left = 0;
                for (int i = 0; i < expandCount; i++) {
                    TaskHolder subItem = (TaskHolder) item.children.get(i);
                    if (i == 0) {
                        subItem.direction = ResizeDirection.LEFT;
                    } else if (i == expandCount - 1) {
                        subItem.direction = ResizeDirection.RIGHT;
                    }
                    subItem.bounds.width = dropRect.width / item.children.size();
                    subItem.bounds.height = cellHeight;
                    subItem.bounds.y = top;
                    subItem.bounds.x = left;
                    int gap;
                    if (textMode.equalsIgnoreCase("mix")) {
                        subItem.iconRect.x = subItem.bounds.x + (subItem.bounds.width - iconSize) / 2;
                        subItem.iconRect.y = subItem.bounds.y + iconMargin;
                        subItem.iconRect.width = iconSize;
                        subItem.iconRect.height = iconSize;
                        gap = iconMargin;
                    } else {
                        // Without icons the text is centered vertically: for a text height of 20
                        // the gap is (50-20)/2=15.
                        gap = (cellHeight - textMetrics.height) / 2;
                    }
                    subItem.textRect.x = subItem.bounds.x + ViewUtils.dp(2);
                    subItem.textRect.y = subItem.iconRect.y + subItem.iconRect.height + gap;
                    subItem.textRect.width = subItem.bounds.width - ViewUtils.dp(2) * 2;
                    subItem.textRect.height = textMetrics.height;
                    left += subItem.bounds.width;
                }
            } else {
                expandCount = subCount;
                int numColumns = column;
                // Every column gets xInc, and the last column gets rowRight, which absorbs the
                // division remainder. For width 302 and 5 columns, xInc is 60 and rowRight is 62.
                int xInc = dropRect.width / numColumns;
                int rowRight = dropRect.width - xInc * (numColumns - 1);
                int left = 0;
                for (int i = 0; i < expandCount; i++) {
                    TaskHolder subItem = (TaskHolder) item.children.get(i);
                    // These corner indices match a five-column grid, the count that
                    // setPopupVisible and closePopup pass. With 7 children: 0 is LEFT_TOP, 4
                    // RIGHT_TOP, 5 LEFT_BOTTOM and 6 RIGHT_BOTTOM.
                    if (i == 0) {
                        subItem.direction = ResizeDirection.LEFT_TOP;
                    } else if (i == 4) {
                        subItem.direction = ResizeDirection.RIGHT_TOP;
                    } else if (i == (expandCount - 1) / 5 * 5) {
                        subItem.direction = ResizeDirection.LEFT_BOTTOM;
                    } else if (i == expandCount - 1) {
                        subItem.direction = ResizeDirection.RIGHT_BOTTOM;
                    }
                    subItem.bounds.width = dropRect.width / numColumns;
                    // With the widened last cell, left reaches exactly dropRect.width at the end
                    // of a full row, which starts the next row.
                    if ((i + 1) % numColumns == 0) {
                        subItem.bounds.width = rowRight;
                    }
                    subItem.bounds.height = cellHeight;
                    subItem.bounds.y = top;
                    subItem.bounds.x = left;
                    int gap;
                    if (textMode.equalsIgnoreCase("mix")) {
                        subItem.iconRect.x = subItem.bounds.x + (subItem.bounds.width - iconSize) / 2;
                        subItem.iconRect.y = subItem.bounds.y + iconMargin;
                        subItem.iconRect.width = iconSize;
                        subItem.iconRect.height = iconSize;
                        gap = iconMargin;
                    } else {
                        subItem.iconRect.y = subItem.bounds.y;
                        gap = (cellHeight - textMetrics.height) / 2;
                    }
                    subItem.textRect.x = subItem.bounds.x + ViewUtils.dp(2);
                    subItem.textRect.y = subItem.iconRect.y + subItem.iconRect.height + gap;
                    subItem.textRect.width = subItem.bounds.width - ViewUtils.dp(2) * 2;
                    subItem.textRect.height = textMetrics.height;
                    left += subItem.bounds.width;
                    if (left < dropRect.width) continue;
                    top += cellHeight;
                    left = 0;
                }
            }

        }
    }

    /**
     * Calls bindPages on every layout; its guard limits linking to once per menu load. It stores
     * screen width and dp(50), which getIntrinsicSize reports.
     */
    @Override
    public void onLayoutChanged(int parentW, int parentH, int parentX, int parentY, Context ctx) {
        bindPages();
        this.zOrder = ViewUtils.getScreenWidth();
        this.offset = ViewUtils.dp(50);
    }

    @Override
    public void onDraw(Canvas2 canvas, Rect2 bounds, Context ctx, PaintContext pCtx) {
        // Records the bar's on-canvas rectangle, which layoutPopup uses to place the popup.
        if (measuredBounds != null) measuredBounds.set(bounds);
        else measuredBounds = new Rect2(bounds);

        // Styles, cell layout and tip state are set up only once per load, because applyStyles and
        // layoutItemRects are costly.
        if (!loaded) {
            applyStyles();
            layoutItemRects(bounds);
            ViewBinder.bind(styleSheet, tipState, this);
            tipState.owner = this;
            loaded = true;
        }
        // A bar color of 0 skips the fill.
        if (barColor != 0) {
            canvas.fillRect(bounds, barColor, 0, -1.0D, Paint.Style.FILL);
        }
        if (barBg != null && barBg.drawable != null) {
            canvas.drawDrawable(barBg.drawable, canvas.canvas, bounds, 1, this);
        }

        // Paint order: bar color, bar image, cell fill colors, overlay, cell images, then entries
        // and tips on top.
        for (int i = 0; i < items.size(); i++) {
            TaskHolder item = (TaskHolder) items.get(i);
            drawItemBackgroundColor(item, i, canvas, bounds, false);
        }

        if (overlayBg != null && overlayBg.drawable != null) {
            canvas.drawDrawable(overlayBg.drawable, canvas.canvas, bounds, 1, this);
        } else if (overlayBg == null || overlayBg.drawable == null && !overlayBg.disabled) {
            if (overlayDrawable == null) {
                overlayDrawable = AppContext.getAppContext().getResources()
                        .getDrawable(ViewUtils.getResourceId(ctx, "R.drawable.exmobi_menubar_overlay"));
            }
            if (overlayDrawable != null) {
                canvas.drawDrawable(overlayDrawable, canvas.canvas, bounds, 1, this);
            }
        }

        int size = items.size();
        TaskHolder item;
        int i;
        for (i = 0; i < size; i++) {
            item = (TaskHolder) items.get(i);
            drawItemBackgroundImage(item, i, canvas, bounds);
        }

        // Entries are drawn at offsets relative to the bar's bounds.
        for (i = 0; i < size; i++) {
            item = (TaskHolder) items.get(i);
            drawItem(item, i, canvas, bounds, 50);
        }

        if (popupOpen) {
        }
        drawTips(canvas, bounds);
        // While animPending is set, each draw sends the next animation message.
        if (animPending) sendAnimMessage();
    }

    /**
     * Divides the bar evenly among at most ten entries, with the last cell absorbing the
     * remainder. For width 320 and 3 entries, the cells are 106, 106 and 108. Entries past the
     * tenth keep their old rectangles. Rectangles are relative to the bar.
     */
    void layoutItemRects(Rect2 bounds) {
        int count = items.size();
        if (count > 10) {
            count = 10;
        } else if (count == 0) {
            return;
        }
        int itemWidth = bounds.width / count;
        final int itemHeight = bounds.height;
        final int iconSize = ViewUtils.dp(24);
        final int iconGap = ViewUtils.dp(4);
        final int textMargin = ViewUtils.dp(2);
        int maxCount = 0;
        if (items.size() > 10) {
            maxCount = 10;
        } else {
            maxCount = items.size();
        }
        int xOffset = 0;
        int remaining = 0;
        for (int i = 0; i < maxCount; i++) {
            TaskHolder item = (TaskHolder) items.get(i);
            item.bounds.x = xOffset;
            item.bounds.y = 0;
            item.bounds.height = itemHeight;
            if (i == maxCount - 1) {
                item.bounds.width = bounds.width - remaining;
            } else {
                item.bounds.width = itemWidth;
            }
            remaining += itemWidth;
            xOffset += itemWidth;
            // MIX puts a 24dp icon 4dp from the top with text below it; IMAGE centers the icon;
            // TEXT centers the text vertically.
            if (cellType == MenuCellType.MENUCELLTYPE_MIX) {
                item.iconRect.width = iconSize;
                item.iconRect.height = iconSize;
                item.iconRect.x = item.bounds.x + (item.bounds.width - item.iconRect.width) / 2;
                item.iconRect.y = iconGap;
                item.textRect.x = item.bounds.x + textMargin;
                item.textRect.y = item.iconRect.y + item.iconRect.height + iconGap;
                item.textRect.width = item.bounds.width - textMargin * 2;
                item.textRect.height = textMetrics.height;
            } else if (cellType == MenuCellType.MENUCELLTYPE_IMAGE) {
                item.iconRect.width = iconSize;
                item.iconRect.height = iconSize;
                item.iconRect.x = item.bounds.x + (item.bounds.width - item.iconRect.width) / 2;
                item.iconRect.y = item.bounds.y + (item.bounds.height - item.iconRect.height) / 2;
            } else {
                item.textRect.x = item.bounds.x + textMargin;
                item.textRect.width = item.bounds.width - textMargin * 2;
                item.textRect.height = textMetrics.height;
                item.textRect.y = item.bounds.y + (item.bounds.height - item.textRect.height) / 2;
            }
        }
    }

    /**
     * Selects the top-level entry that is the given holder. If the holder is a submenu entry, it
     * selects the parent and calls selectChild on it. An unknown holder changes nothing.
     */
    public void selectItem(TaskHolder task) {
        for (int i = 0; i < items.size(); ++i) {
            TaskHolder item = (TaskHolder) items.get(i);
            if (task == item) {
                setSelectedIndex(i);
                break;
            }

            for (int j = 0; j < item.children.size(); ++j) {
                if (task == (TaskHolder) item.children.get(j)) {
                    setSelectedIndex(i);
                    item.selectChild(j);
                    return;
                }
            }
        }

    }

    /**
     * Pressed takes precedence over selected. Each state uses its own image when loaded and
     * otherwise falls back to the common item image.
     */
    void drawItemBackgroundImage(TaskHolder task, int index, Canvas2 canvas, Rect2 bounds) {
        Rect2 r = new Rect2(task.bounds);
        r.x += bounds.x;
        r.y += bounds.y;
        if (task.pressed) {
            if (pressedItemBg != null && pressedItemBg.drawable != null) {
                canvas.drawDrawable(pressedItemBg.drawable, canvas.canvas, r, 1, this);
            } else if (itemBg != null && itemBg.drawable != null) {
                canvas.drawDrawable(itemBg.drawable, canvas.canvas, r, 1, this);
            }
        } else if (task.selected) {
            if (selectedItemBg != null && selectedItemBg.drawable != null) {
                canvas.drawDrawable(selectedItemBg.drawable, canvas.canvas, r, 1, this);
            } else if (itemBg != null && itemBg.drawable != null) {
                canvas.drawDrawable(itemBg.drawable, canvas.canvas, r, 1, this);
            }
        } else if (itemBg != null && itemBg.drawable != null) {
            canvas.drawDrawable(itemBg.drawable, canvas.canvas, r, 1, this);
        }

    }

    /**
     * Only pressed or selected cells are filled. In a submenu, a non-zero submenu color replaces
     * the bar color.
     */
    void drawItemBackgroundColor(TaskHolder task, int index, Canvas2 canvas, Rect2 bounds, boolean submenu) {
        Rect2 r = new Rect2(task.bounds);
        r.x += bounds.x;
        r.y += bounds.y;
        int radius = ViewUtils.dp(4) * 2;
        if (task.pressed) {
            int color = pressedBgColor;
            if (submenu && this.submenuPressedBgColor != 0)
                color = this.submenuPressedBgColor;
            canvas.fillRoundRect(r, color, radius, 0, Paint.Style.FILL, task.direction);
        } else if (task.selected) {
            int color = currentBgColor;
            if (submenu && this.submenuActiveBgColor != 0)
                color = this.submenuActiveBgColor;
            canvas.fillRoundRect(r, color, radius, 0, Paint.Style.FILL, task.direction);
        }

    }

    /**
     * Draws three layers: background image, icon and text. Pressed takes precedence over selected,
     * and each falls back to the normal image. Drawables are fetched from the cache by url on
     * every draw.
     */
    private void drawItem(TaskHolder task, int index, Canvas2 canvas, Rect2 bounds, int textFlag) {
        Rect2 r = new Rect2(task.bounds);
        r.x += bounds.x;
        r.y += bounds.y;

        DrawableCache provider = AppContext.drawableCache;
        Drawable dr = null;
        if (task.pressed) {
            if (task.bgPressed != null && task.bgPressed.url.length() > 0) {
                dr = provider.getDrawable(task.bgPressed.url, AppContext.getContext());
                if (dr != null) {
                    canvas.drawDrawable(dr, canvas.canvas, r, 1, this);
                }
            } else if (task.bgNormal != null && task.bgNormal.url.length() > 0) {
                dr = provider.getDrawable(task.bgNormal.url, AppContext.getContext());
                if (dr != null) {
                    canvas.drawDrawable(dr, canvas.canvas, r, 1, this);
                }
            }
        } else if (task.selected) {
            if (task.bgCurrent != null && task.bgCurrent.url.length() > 0) {
                dr = provider.getDrawable(task.bgCurrent.url, AppContext.getContext());
                if (dr != null) {
                    canvas.drawDrawable(dr, canvas.canvas, r, 1, this);
                }
            } else if (task.bgNormal != null && task.bgNormal.url.length() > 0) {
                dr = provider.getDrawable(task.bgNormal.url, AppContext.getContext());
                if (dr != null) {
                    canvas.drawDrawable(dr, canvas.canvas, r, 1, this);
                }
            }
        } else if (task.bgNormal != null && task.bgNormal.url.length() > 0) {
            dr = provider.getDrawable(task.bgNormal.url, AppContext.getContext());
            if (dr != null) canvas.drawDrawable(dr, canvas.canvas, r, 1, this);
        }

        r = new Rect2(task.iconRect);
        r.x += bounds.x;
        r.y += bounds.y;

        if (task.pressed) {
            if (task.clickIcon != null && task.clickIcon.url.length() > 0) {
                dr = provider.getDrawable(task.clickIcon.url, AppContext.getContext());
                if (dr != null) canvas.drawDrawable(dr, canvas.canvas, r, 1, this);
            } else if (task.icon != null && task.icon.url.length() > 0) {
                dr = provider.getDrawable(task.icon.url, AppContext.getContext());
                if (dr != null) canvas.drawDrawable(dr, canvas.canvas, r, 1, this);
            }
        } else if (task.selected) {
            if (task.currentIcon != null && task.currentIcon.url.length() > 0) {
                dr = provider.getDrawable(task.currentIcon.url, AppContext.getContext());
                if (dr != null) canvas.drawDrawable(dr, canvas.canvas, r, 1, this);
            } else if (task.icon != null && task.icon.url.length() > 0) {
                dr = provider.getDrawable(task.icon.url, AppContext.getContext());
                if (dr != null) canvas.drawDrawable(dr, canvas.canvas, r, 1, this);
            }
        } else if (task.icon != null && task.icon.url.length() > 0) {
            dr = provider.getDrawable(task.icon.url, AppContext.getContext());
            if (dr != null) canvas.drawDrawable(dr, canvas.canvas, r, 1, this);
        }

        r = new Rect2(task.textRect);
        r.x += bounds.x;
        r.y += bounds.y;

        // Text color: clickColor when pressed, currentColor when selected, normalColor otherwise.
        int textColor = normalColor;
        if (task.pressed) textColor = clickColor;
        else if (task.selected) textColor = currentColor;
        canvas.drawText(task.text, textColor, r, textFlag | 0x32, 50, textMetrics, -1);
    }

    /**
     * Draws a tip badge for the first ten entries that have showTip set. The badge sits at the top
     * right of the icon, or of the text in TEXT mode, overlapping it by 8dp, and is shifted left
     * to stay inside the cell. For example, with a cell ending at 106, an icon end of 65 and a
     * badge width 50, x becomes 56.
     */
    private void drawTips(Canvas2 canvas, Rect2 bounds) {
        int size = items.size();
        if (size > 10) {
            size = 10;
        }

        for (int i = 0; i < size; i++) {
            TaskHolder item = (TaskHolder) items.get(i);
            if (item.showTip) {
                if (cellType == MenuCellType.MENUCELLTYPE_MIX) {
                    Size s = item.tip.measure(tipState);
                    Rect2 r = new Rect2(0, 0, s.width, s.height);
                    r.x = item.iconRect.x + item.iconRect.width - ViewUtils.dp(8);
                    if (r.x + r.width > item.bounds.x + item.bounds.width) {
                        r.x = item.bounds.x + item.bounds.width - r.width;
                    }

                    r.x += bounds.x;
                    r.y = item.bounds.y + ViewUtils.dp(2);
                    r.y += bounds.y;
                    // The badge is not allowed above the top of the bar.
                    if (r.y < bounds.y) {
                        r.y = bounds.y;
                    }

                    item.tip.draw(canvas, r, item.tip, tipState);
                } else if (cellType == MenuCellType.MENUCELLTYPE_IMAGE) {
                    Size s = item.tip.measure(tipState);
                    Rect2 r = new Rect2(0, 0, s.width, s.height);
                    r.x = item.iconRect.x + item.iconRect.width - ViewUtils.dp(8);
                    if (r.x + r.width > item.bounds.x + item.bounds.width) {
                        r.x = item.bounds.x + item.bounds.width - r.width;
                    }

                    r.x += bounds.x;
                    r.y = item.bounds.y + ViewUtils.dp(2);
                    r.y += bounds.y;
                    if (r.y < bounds.y) {
                        r.y = bounds.y;
                    }

                    item.tip.draw(canvas, r, item.tip, tipState);
                } else {
                    Size s = item.tip.measure(tipState);
                    Rect2 r = new Rect2(0, 0, s.width, s.height);
                    r.x = item.textRect.x + item.textRect.width - ViewUtils.dp(8);
                    if (r.x + r.width > item.bounds.x + item.bounds.width) {
                        r.x = item.bounds.x + item.bounds.width - r.width;
                    }

                    r.x += bounds.x;
                    r.y = item.bounds.y + ViewUtils.dp(2);
                    r.y += bounds.y;
                    if (r.y < bounds.y) {
                        r.y = bounds.y;
                    }
                    item.tip.draw(canvas, r, item.tip, tipState);
                }
            }
        }
    }

    /**
     * Reports the values onLayoutChanged stored: the screen width for dimension 0, dp(50) for
     * dimension 1, and 0 for any other dimension.
     */
    @Override
    public int getIntrinsicSize(int dimension, Context ctx) {
        int result = 0;
        switch (dimension) {
            case 0:
                result = zOrder;
                break;

            case 1:
                result = offset;
                break;

            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * The base font is 18 scaled, or 20 for text-only cells, and the stylesheet may override it.
     * cellType is therefore fixed before this runs.
     */
    @Override
    public void attachTo(HtmlElement parent, Context context) {
        super.attachTo(parent, context);
        fontSize = Theme.current.scaleFontSize(18);
        if (cellType == MenuCellType.MENUCELLTYPE_TEXT) {
            fontSize = Theme.current.scaleFontSize(20);
        }
        fontSize = styleSheet.getFontSize(fontSize, isZoomed());
        textMetrics = Theme.current.getFont(8, fontSize);
    }

    /**
     * Carries out the action onActivate stored and returns false in every case.
     */
    @Override
    public boolean isTouchable() {
        if (action == ClickAction.BODYPENMOVE) {
            requestRepaint();
        } else if (action == ClickAction.BINDPAGESHAOW) {
            // The entry has a bound page, so the page is activated and submenu press and select
            // flags are cleared.
            pendingItem.page.activate();
            clearPressed();
        } else if (action == ClickAction.HIDEPOPMENU) {
            closePopup();
            getPage().activeMenu = null;
        } else if (action == ClickAction.SHOWPOPMENU) {
            // This view becomes the page's active menu, and pendingIndex becomes the opened entry,
            // before the popup opens.
            getPage().activeMenu = this;
            openedIndex = pendingIndex;
            setPopupVisible(true);
        } else if (action == ClickAction.HIDECURRENTMENU) {
            closePopup();
            getPage().activeMenu = null;
            requestRepaint();
            navigateItem(pendingItem);
        } else if (action == ClickAction.EXECACION) {
            requestRepaint();
            navigateItem(pendingItem);
        } else if (action == ClickAction.EXECACTIONMENU) {
            clearPressed();
            // pendingItem is the parent whose submenu was hit, so the child is selected on it.
            pendingItem.selectChild(pendingSubIndex);
            closePopup();
        }

        return false;
    }

    /**
     * A bound page takes precedence. Otherwise a non-empty href is resolved and, unless
     * handleClickUrl takes it, opened as a link event carrying this element's charset. An entry
     * with neither does nothing.
     */
    void navigateItem(TaskHolder item) {
        if (item.page != null) {
            item.page.activate();
        } else if (item.href != null && item.href.length() > 0) {
            String realHref = resolveLink(item.href);
            HtmlPage page = getPage();
            if (!handleClickUrl(realHref)) {
                HtmlEvent evt = createLink(realHref, "", "", item.target);
                if (evt != null) {
                    evt.charset = charset;
                    page.openLink(evt, this, false, AppContext.currentContext);
                }
            }
        }
    }

    @Override
    public boolean onActivate(TouchEvent e) {
        // Acts only after onChange armed needsUpdate, and only for points on the bar or on the
        // popup.
        if (!needsUpdate || (exceedsBounds(e.x, e.y) && !dropRect.containsPoint(e.x, e.y)))
            return false;
        e.state.upView = this;
        needsUpdate = false;
        // Inside an input the release becomes BODYPENMOVE and returns false.
        if (!isWithinInput()) {
            int x = e.x;
            int y = e.y;
            int i = 0;
            action = ClickAction.NOCLICK;
            while (i < items.size()) {
                pendingItem = (TaskHolder) items.get(i);
                // The top-level hit selects the entry before the action is chosen.
                if (pendingItem.bounds.contains(x, y)) {
                    setSelectedIndex(i);
                    if (pendingItem.page != null) {
                        action = ClickAction.BINDPAGESHAOW;
                        return true;
                    }
                    if (pendingItem.children.size() > 0) {
                        // Tapping the entry whose popup is already open closes it; any other entry
                        // with children opens its popup.
                        if (getPage().activeMenu == this && openedIndex == i && popupOpen) action = ClickAction.HIDEPOPMENU;
                        else {
                            action = ClickAction.SHOWPOPMENU;
                            pendingIndex = i;
                        }
                    } else {
                        if (getPage().activeMenu == this && popupOpen) action = ClickAction.HIDECURRENTMENU;
                        action = ClickAction.EXECACION;
                    }
                    break;
                }
                // Submenu rectangles are offset by dropRect to compare with the touch point. On a
                // hit, pendingItem stays the parent entry.
                for (int j = 0; j < pendingItem.children.size(); j++) {
                    pendingSubItem = (TaskHolder) pendingItem.children.get(j);
                    Rect2 rect = new Rect2(pendingSubItem.bounds);
                    rect.x += this.dropRect.x;
                    rect.y += this.dropRect.y;
                    if (rect.contains(x, y)) {
                        action = ClickAction.EXECACTIONMENU;
                        pendingSubIndex = j;
                        return true;
                    }
                }
                i++;
            }
            // With no hit, the action stays NOCLICK and the event is still consumed.
            return true;
        } else action = ClickAction.BODYPENMOVE;
        return false;
    }

    @Override
    public boolean onSelect(TouchMoveEvent e) {
        return false;
    }

    /**
     * Opening lays out the popup, then collapses dropRect to zero height at the edge nearest the
     * bar while keeping the full geometry in startHeight and startY. Message 1021 is sent when the
     * popup is below the bar, and 1022 when it is above. Closing goes through hidePopupMenu.
     */
    void setPopupVisible(boolean visible) {
        if (visible) {
            animPending = true;
            popupOpen = visible;
            TaskHolder item = getSelectedItem();
            if (item != null && item.children.size() > 0) {
                Math.min(items.size(), 10);
                int maxVisible = 5;
                // Five columns are passed to both layout methods.
                layoutPopup(maxVisible);
                layoutPopupItems(maxVisible);
            }
            updateCurrentItem();
            startHeight = dropRect.height;
            startY = dropRect.y;
            animFrames = 20;
            // A 120-high popup gives a step of 24.
            animStep = startHeight / 5;
            Message message = new Message();
            if (popupHidden) {
                dropRect.height = 0;
                message.what = 1021;
            } else {
                // Above the bar, the collapsed popup is anchored at its bottom edge, next to the
                // bar.
                dropRect.y += dropRect.height;
                dropRect.height = 0;
                message.what = 1022;
            }
            animHandler.sendMessage(message);
        } else {
            hidePopupMenu();
        }
    }

    /** Whether the point falls on the open popup of the menu. */
    public boolean contains(Point2 point) {
        // Unlike hitTest, this requires popupOpen.
        return popupOpen && dropRect.contains(point.x, point.y);
    }

    /**
     * Re-lays out the popup at full size and starts the closing animation: message 1023 when the
     * popup is below the bar, 1024 when above. popupOpen is not cleared here.
     */
    public void closePopup() {
        TaskHolder item = getSelectedItem();
        if (item != null && item.children.size() > 0) {
            Math.min(items.size(), 10);
            int maxVisible = 5;
            layoutPopup(maxVisible);
            layoutPopupItems(maxVisible);
        }
        updateCurrentItem();
        animPending = true;
        closing = true;
        startHeight = dropRect.height;
        startY = dropRect.y;
        animFrames = 20;
        animStep = startHeight / 5;
        Message message = new Message();
        if (popupHidden) {
            message.what = 1023;
        } else {
            message.what = 1024;
        }
        animHandler.sendMessage(message);
    }

    /**
     * Same as closePopup.
     */
    void hidePopupMenu() {
        closePopup();
    }

    /**
     * Marks the selected entry as opened only if it has children; every other entry is unmarked.
     */
    public void updateCurrentItem() {
        for (int i = 0; i < items.size(); ++i) {
            TaskHolder holder = (TaskHolder) items.get(i);
            holder.opened = false;
        }
        TaskHolder item = getSelectedItem();
        if (item != null && item.children.size() > 0) {
            item.opened = true;
        }
    }

    /**
     * Picks the same message code that opening or closing used, from popupHidden and closing.
     */
    private void sendAnimMessage() {
        Message message = new Message();
        if (popupHidden) {
            if (closing) {
                message.what = 1023;
            } else {
                message.what = 1021;
            }
        } else {
            if (closing) {
                message.what = 1024;
            } else {
                message.what = 1022;
            }
        }
        animHandler.sendMessage(message);
    }

    /**
     * Selects the entry at index and clears every pressed flag. An index outside the list leaves
     * no entry selected.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < items.size(); ++i) {
            TaskHolder item = (TaskHolder) items.get(i);
            if (i == index) {
                item.selected = true;
                item.pressed = false;
            } else {
                item.selected = false;
                item.pressed = false;
            }
        }
    }

    /**
     * Marks the entry at index as pressed and clears both flags on every other entry. The pressed
     * entry's selected flag is left unchanged.
     */
    public void setPressedItem(int index) {
        for (int i = 0; i < items.size(); ++i) {
            TaskHolder item = (TaskHolder) items.get(i);
            if (i == index) {
                item.pressed = true;
            } else {
                item.selected = false;
                item.pressed = false;
            }
        }
    }

    /**
     * An index outside items fails in get after setSelectedIndex has already cleared every
     * selection, and the exception is swallowed. An entry with a bound page has its page handled
     * on the main handler.
     */
    public void clickItem(int index) {
        try {
            setSelectedIndex(index);
            TaskHolder task = (TaskHolder) items.get(index);
            if (task.page != null) {
                clearPressed();
                ViewUtils.mainHandler.post(new SyncRunnable(this, task));
            } else {
                requestRepaint();
            }
        } catch (Exception e) {

        }
    }

    /**
     * After release, items is null; removeTask checks for this.
     */
    @Override
    public void release() {
        super.release();
        items.clear();
        items = null;
        overlayDrawable = null;
        if (barBg != null) barBg.release();
        if (overlayBg != null) overlayBg.release();
        if (itemBg != null) itemBg.release();
        if (pressedItemBg != null) pressedItemBg.release();
        if (selectedItemBg != null) selectedItemBg.release();
        barBg = null;
        overlayBg = null;
        itemBg = null;
        pressedItemBg = null;
        selectedItemBg = null;
    }

    /**
     * Clears pressed and selected on submenu entries only; top-level flags are left unchanged.
     */
    void clearPressed() {
        for (int i = 0; i < items.size(); ++i) {
            TaskHolder item = (TaskHolder) items.get(i);
            for (int j = 0; j < item.children.size(); ++j) {
                TaskHolder child = (TaskHolder) item.children.get(j);
                child.pressed = false;
                child.selected = false;
            }
        }
    }

    /**
     * Gives every submenu entry fresh zero rectangles, so an entry that has not been laid out
     * cannot be hit by onChange or onActivate.
     */
    void resetRects() {
        for (int i = 0; i < items.size(); ++i) {
            TaskHolder item = (TaskHolder) items.get(i);
            for (int j = 0; j < item.children.size(); ++j) {
                TaskHolder child = (TaskHolder) item.children.get(j);
                child.bounds = new Rect2(0, 0, 0, 0);
                child.textRect = new Rect2(0, 0, 0, 0);
                child.iconRect = new Rect2(0, 0, 0, 0);
            }
        }
    }

    /**
     * Tests against dropRect whether or not the popup is open.
     */
    public boolean hitTest(TouchPoint p) {
        return dropRect.contains(p.x, p.y);
    }

    /**
     * Drops an entry (a slide page's background item) from the bar or from the submenu holding
     * it; the page that asks lays the bar out again.
     */
    public void removeTask(TaskHolder task) {
        // Returns at once after a top-level removal, otherwise removes the holder from the first
        // submenu that contains it.
        if (items == null || items.remove(task)) {
            return;
        }
        for (int i = 0; i < items.size(); ++i) {
            if (((TaskHolder) items.get(i)).children.remove(task)) {
                return;
            }
        }
    }

    /**
     * Returns the first top-level entry with its selected flag set, or null.
     */
    TaskHolder getSelectedItem() {
        TaskHolder item = null;
        for (int i = 0; i < items.size(); ++i) {
            TaskHolder holder = (TaskHolder) items.get(i);
            if (holder.selected) {
                item = holder;
                break;
            }
        }

        return item;
    }

    /**
     * Arms needsUpdate for onActivate, marks the touched entry as pressed, or presses a submenu
     * entry, and always consumes the event.
     */
    @Override
    public boolean onChange(TouchDownEvent e) {
        int x = e.x;
        int y = e.y;
        needsUpdate = true;
        e.state.downView = this;
        for (int i = 0; i < items.size(); i++) {
            TaskHolder item = (TaskHolder) items.get(i);
            if (item.bounds.contains(x, y)) {
                setPressedItem(i);
                // Pressing any entry other than the one whose popup is open clears the popup
                // geometry, its rectangles and the active menu.
                if (getPage().activeMenu != this || openedIndex != i || !popupOpen) {
                    dropRect = new Rect2(0, 0, 0, 0);
                    resetRects();
                    popupOpen = false;
                    openedIndex = -1;
                    getPage().activeMenu = null;
                }
                requestRepaint();
                break;
            }
            // Submenu rectangles are relative to dropRect, so the offset is added before testing.
            for (int j = 0; j < item.children.size(); j++) {
                TaskHolder childItem = (TaskHolder) item.children.get(j);
                Rect2 rect = new Rect2(childItem.bounds);
                rect.x += this.dropRect.x;
                rect.y += this.dropRect.y;
                if (rect.contains(x, y)) {
                    item.pressChild(j);
                    requestRepaint();
                    break;
                }
            }
        }
        return true;
    }
}
