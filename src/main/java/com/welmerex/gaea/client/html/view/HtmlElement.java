/*
 * Base node of a view tree built from parsed HTML: each instance wraps one HtmlNode, registers
 * itself in its page's lookup maps by attributes 228 and 200 and by tag name, and layers theme,
 * tag, class, id and inline style rules into attributes and then its styleSheet. handleEvent2
 * carries relayout requests up the parent chain to the nearest slide, relative or root view, and
 * requestRepaint dispatches a MenuEvent. resolveLink prefixes links with the type left in urlType,
 * and script:popmenu links open PopMenuView menus. State is shared through the owning HtmlPage and
 * the static lastRefreshTime. The constructor registers, attachTo sets parent and style, and
 * removeFromParent unregisters and ends in onDetachHook.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.view.inputmethod.InputMethodManager;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.BackEvent;
import com.welmerex.gaea.client.core.event.BackKeyEvent;
import com.welmerex.gaea.client.core.event.CodeEvent;
import com.welmerex.gaea.client.core.a.ElementEvent;
import com.welmerex.gaea.client.core.a.InputEvent;
import com.welmerex.gaea.client.core.a.PositionEvent;
import com.welmerex.gaea.client.core.a.TextInputEvent;
import com.welmerex.gaea.client.core.event.KeyboardHideEvent;
import com.welmerex.gaea.client.core.event.KeyboardShowEvent;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.DragCheckEvent;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.core.event.InputKeyEvent;
import com.welmerex.gaea.client.core.event.KeyEvent2;
import com.welmerex.gaea.client.core.event.MediaEvent;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.core.event.MessageEvent;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.OffsetChangeEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PinchEvent;
import com.welmerex.gaea.client.core.event.PreviewEvent;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.ScrollEvent;
import com.welmerex.gaea.client.core.event.ScrollOffset;
import com.welmerex.gaea.client.core.event.SwipeEvent;
import com.welmerex.gaea.client.core.event.TapEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceColors;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.graphics.ScreenMode;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.common.TouchPoint;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.LayoutInfo;
import com.welmerex.gaea.client.html.util.NumberUtils;
import com.welmerex.gaea.client.html.css.StyleParser;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.dom.HtmlTagUtil;
import com.welmerex.gaea.client.util.ColorUtils;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.view.ViewDispatcher;
import com.welmerex.gaea.client.view.ViewStyleEntry;
import com.welmerex.gaea.client.view.ViewStyles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The on… handlers here return false and the lifecycle hooks are empty in this class; layout,
 * scrolling and drawing come from the view types it casts to (BlockView, PullRefreshView,
 * ScrollableView), chosen by the numeric tag type from getType.
 */
public class HtmlElement extends EventTarget {

	/**
	 * Time of the last repaint request from any element, set by requestRepaint and
	 * requestFullRepaint; static, so it is shared by all instances.
	 */
	public static long lastRefreshTime;

	public static int nodeCount = 0;

	/**
	 * Set by startTouch; endTouch compares against it to tell a press shorter than 300 ms.
	 */
	public long lastTouchTime;

	/**
	 * True only while endTouch runs requestRepaint, so isRefreshPending answers true during that
	 * call even inside a dirty or busy container.
	 */
	public boolean forceRefresh;

	public boolean reservedState;

	/**
	 * Bit 0x01 gates bindMenuAction and setActive: without it the element cannot take focus or
	 * become the page's menu or back key element.
	 */
	public int styleFlags;

	public int reservedLeft;

	public int reservedTop;

	public Rect2 cachedRect;

	public IndicatorMetrics cachedFont;

	public int reservedWidth;

	public int reservedHeight;

	/**
	 * Target code parsed by setTarget from attribute 608; showCaption opens the caption link with
	 * it.
	 */
	public short targetCode;

	public int reservedIndex;

	public int reservedCount;

	/**
	 * Inner spacing that applyMargins overwrites from the style sheet's padding values;
	 * handleEvent2 also subtracts its left and right from a bottom refresh offset.
	 */
	public ScrollOffset margins;

	public boolean reservedFlag;

	public HashMap cachedMap;

	public int reservedSize;

	public int reservedMode;

	public int reservedKind;

	public int reservedRow;

	public int reservedColumn;

	public int reservedSpan;

	/**
	 * Read from attribute 200 by loadAttributes; collectValues matches against it and getElementId
	 * turns null into "".
	 */
	public String elementId;

	public String name;

	public String value;

	/**
	 * Result of updateMenuOpen; once true, that method stops at the first container ancestor and
	 * keeps returning true.
	 */
	public boolean menuOpened;

	/**
	 * Link type written as a side effect of isRemoteLink and read back by resolveLink as the
	 * prefix before a colon; "normal" when no type prefix is needed.
	 */
	public String urlType;

	public int reservedStep;

	public int reservedGap;

	public int reservedLevel;

	/**
	 * Text alignment cached by initCache, narrowed to a short value; -1 until then.
	 */
	public int styleType = -1;

	public Size location = new Size(0, 0);

	/**
	 * Colors, border, font and display type cached by initCache, which creates it when null.
	 */
	public LayoutInfo layoutInfo = null;

	/**
	 * Holds the resolved form of the caption, which setCaption stores unresolved in attribute 607.
	 */
	public String caption = "";

	public int reservedStart = -1;

	public int reservedEnd = -1;

	public int reservedCursor = -1;

	/**
	 * State code; isInlineBlockFocus treats an active element in state 14 as keeping the soft
	 * keyboard up in handleEvent2.
	 */
	public int state = -1;

	/**
	 * Bounds handed to a "menu" type PopMenuView by handleClickUrl.
	 */
	public final Rect2 menuBounds = new Rect2();

	/**
	 * Its x and y are filled from getAbsolutePosition before openPopMenu hands these bounds to a
	 * "menu" pop menu; exceedsBounds compares points with its width and height.
	 */
	public Rect2 measuredBounds = new Rect2();

	public boolean dirty = false;

	protected final int paddingPx = ViewUtils.dip(8);

	protected final int spacingPx = ViewUtils.dip(19);

	public String tag = null;

	/**
	 * Page captured at construction so getPage still answers after the source node is released or
	 * leaves its document.
	 */
	private HtmlPage page = null;

	/**
	 * prevPopupTime, prevPopupTime2 and lastPopupUrl form handleClickUrl's repeat-tap guard; the
	 * second time is set only for script:popmenu links and stays -1 otherwise, so only repeated
	 * popmenu taps are swallowed.
	 */
	long prevPopupTime = -1L;

	long prevPopupTime2 = -1L;

	String lastPopupUrl = "";

	/**
	 * Cleared by startTouch and set by endTouch.
	 */
	boolean touchReleased = false;

	/**
	 * Parsed node this element renders; getType, getStyle and the registrations read it, and
	 * onDetachHook releases it and sets it to null.
	 */
	public HtmlNode source;

	/**
	 * Set by attachTo and reattachTo; every upward walk here (relayout, caret, container bounds,
	 * positions) follows it.
	 */
	public HtmlElement parent;

	public boolean focused;

	/**
	 * Cleared by onActivate, resetFlags and showCaption, set by onChange; isRefreshPending returns
	 * it when no override applies.
	 */
	public boolean needsUpdate;

	public boolean secondaryUpdate;

	public boolean hidden;

	public boolean disabled;

	/**
	 * When false, setHidden changes the attribute without asking for a repaint.
	 */
	public boolean repaintEnabled;

	public boolean loaded;

	/**
	 * Set on this element and its ancestors by handleEvent2 and on children by markChildrenDirty.
	 */
	public boolean needsLayout;

	public boolean reservedToggle;

	/**
	 * Attribute set cached by loadAttributes; other methods call getStyle afresh.
	 */
	public HtmlAttributes style;

	public int zOrder;

	/**
	 * Vertical extent used by scrollIntoView to find the element's bottom, and subtracted by
	 * getAvailableHeight for top-level children of types 14 and 15.
	 */
	public int offset;

	public String cssClass;

	public String hintText;

	/**
	 * Target code used when showPendingText opens pendingText.
	 */
	public short defaultTarget;

	public String pendingText;

	/**
	 * Filled from attribute 357 by isRemoteLink when the link type is download.
	 */
	private String pendingUrl;

	/**
	 * Script text that runScript hands to ViewUtils.executeScript.
	 */
	public String scriptCode;

	/**
	 * Rules joined with "&" that hasValidationError checks.
	 */
	public String validationRules;

	/**
	 * Charset given to links opened by showCaption and showPendingText; loadAttributes falls back
	 * to the page charset and then to "gb2312".
	 */
	public String charset;

	/**
	 * Style properties merged by loadStyleSheet, later sources overwriting earlier keys, then
	 * applied to styleSheet; cleared by setCssClass and set to null by onDetachHook.
	 */
	public HashMap attributes;

	/**
	 * The computed style the element reads its padding, alignment, colors, position and display
	 * from; null after onDetachHook.
	 */
	public NumberUtils styleSheet;

	/**
	 * One dip after ViewUtils.adjustSize, set at construction; currentSize starts equal to it.
	 */
	public int baseSize;

	public int currentSize;

	/**
	 * Starts as styleSheet.getColor(0, true) in the constructor, which needs styleSheet created
	 * just before; updateMenuOpen overwrites it with the value resolveDisplay writes into its
	 * point.
	 */
	public int layoutWidth;

	public int screenHeight;

	// Set by the parent's layout: the slot of this element in the parent's content (x, y), the
	// slot size with margins, and the left margin inside the slot.
	public int layoutX;

	public int layoutY;

	public int outerWidth;

	public int outerHeight;

	public int marginLeft;

	// An ediv's own width, min-width and max-width, handed down by its parent's layout; -1 if unset.
	public int styleWidth = -1;

	public int styleMinWidth = -1;

	public int styleMaxWidth = -1;

	// Part of a list's row template: one element tree draws every row, so the row's JSON hash is
	// set before a row is drawn (drawKey), touched (touchKey) or clicked (clickKey).
	public boolean inList;

	/** Attribute 767: a disabled or hidden element keeps its normal look. */
	public boolean keepStyleWhenDisabled;

	public int drawKey;

	public int touchKey;

	public int clickKey;

	/**
	 * Steps run in order: styleSheet must exist before layoutWidth reads it and before initCache
	 * builds layoutInfo; initBindings reads attributes through source and writes into the page
	 * maps; the page field is cached last for getPage to fall back on.
	 */
	public HtmlElement(HtmlNode source) {
		this.source = source;
		parent = null;
		focused = false;
		needsUpdate = false;
		secondaryUpdate = false;
		hidden = false;
		disabled = false;
		repaintEnabled = true;
		loaded = false;
		needsLayout = false;
		reservedToggle = false;
		style = null;
		zOrder = 0;
		offset = 0;
		cssClass = "";
		hintText = "";
		defaultTarget = 1;
		pendingText = "";
		pendingUrl = "";
		scriptCode = "";
		validationRules = "";
		// Default charset until loadAttributes chooses one.
		charset = "gb2312";
		attributes = new HashMap<>(0);
		styleSheet = new NumberUtils();
		baseSize = ViewUtils.adjustSize(ViewUtils.dip(1));
		currentSize = baseSize;
		layoutWidth = styleSheet.getColor(0, true);
		// Needs getPage to return a page whenever the source has a name (228), an id (200) or a
		// tag name, since each registration writes into that page's map.
		initBindings();
		// the element's own number, which views and screens it starts take as their id and code
		screenHeight = source != null ? source.id & 0xffff : ViewUtils.getScreenHeight();
		initCache();
		if (source != null && source.getDocument() != null) {
			page = source.getDocument().getPage();
		}
	}

	public static boolean isLocalUrl(String href) {
		if (!href.startsWith("http") && !href.startsWith("ftp://")
				&& !href.startsWith("sftp://") && !href.startsWith("cache@")
				&& !href.startsWith("directurl:"))
			return true;
		return false;

	}

	/**
	 * True for exactly six tag type codes.
	 */
	public static boolean isSpecialTagType(int type) {
		return type == 58 || type == 69 || type == 19 || type == 61
				|| type == 70 || type == 32;
	}

	public String getElementId() {
		if (elementId == null) {
			return "";
		}
		return elementId;
	}

	public void resetFlags() {
		this.needsUpdate = false;
		this.secondaryUpdate = false;
	}

	public boolean isHidden() {
		return this.hidden;
	}

	/**
	 * forceRefresh wins; otherwise an element whose nearest container is dirty or busy reports
	 * nothing pending, and needsUpdate decides the rest.
	 */
	public boolean isRefreshPending() {
		if (forceRefresh) {
			return true;
		}
		if (isWithinInput() || isWithinInputEnabled()) {
			return false;
		}
		return needsUpdate;
	}

	/**
	 * Two conditions must hold: bit 0 of styleFlags set with the element enabled and shown, and at
	 * least one of attribute 216, attribute 219 or a non-empty url in the HtmlEvent at 218. Then
	 * attribute 241 equal to "menu" or "back" in any case makes this the page's menu or back key
	 * element, replacing an earlier one; other values change nothing.
	 */
	public void bindMenuAction() {
		if ((styleFlags & 0x01) != 0 && !disabled && !hidden) {
			HtmlAttributes st = getStyle();
			String onContextMenu = st.getString(216, "");
			String onContextMenuHide = st.getString(219, "");
			String hrefTemp = "";
			HtmlEvent link_temp = (HtmlEvent) st.getValue(218);
			if (link_temp != null && link_temp.url != null
					&& link_temp.url.length() > 0) {
				hrefTemp = link_temp.url;
			}

			if ((onContextMenu.length() > 0)
					|| (onContextMenuHide.length() > 0)
					|| (hrefTemp.length() > 0)) {
				String function = st.getString(241, "");
				if (function.equalsIgnoreCase("menu")) {
					HtmlPage p = getPage();
					if (p != null) {
						p.menuKeyElement = this;
					}
				} else if (function.equalsIgnoreCase("back")) {
					HtmlPage p = getPage();
					if (p != null) {
						p.backKeyElement = this;
					}
				}
			}
		}
	}

	/**
	 * Reads the basic attributes into fields, going through setCaption and setTarget so the
	 * caption is kept resolved and attribute 608 holds the normalized target name.
	 */
	public void loadAttributes() {
		style = getStyle();
		caption = style.getString(607, "");
		setCaption(caption);
		setTarget(style.getString(608, "_blank"));
		name = style.getString(228, "");
		elementId = style.getString(200, "");
		value = style.getString(201, "");
		charset = style.getString(803, "");
		// Own attribute 803 first, then the page charset, then "gb2312"; a page must exist here.
		if (charset.length() <= 0) {
			if (getPage().charset.length() > 0) {
				charset = getPage().charset;
			} else {
				charset = "gb2312";// 默认
			}
		}
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void onReset() {
	}

	/**
	 * 功	能：	获取控件标题
	 * @return
	 */
	public String getTitle(){
		HtmlAttributes st = getStyle();
		return st != null ? st.getString(203, "") : "";
	}

	public String getSubtitle(){
		return "";
	}

	public double parseDoubleAttr(HtmlAttributes style, int attrName,
			double defaultValue, double minValue) {
		return parseDoubleValue(style.getString(attrName, ""), defaultValue, minValue);
	}

	/**
	 * null gives minValue; text that ViewUtils.parseDouble reads as 0.0, including "0" and text
	 * for which it returns its 0.0 fallback, gives defaultValue. So "2.5" gives 2.5 and "0" gives
	 * defaultValue.
	 */
	public double parseDoubleValue(String meterialValue, double defaultValue,
			double minValue) {
		double value = minValue;
		if (meterialValue != null) {
			value = ViewUtils.parseDouble(meterialValue, 0.0);
			if (value == 0.0) {
				value = defaultValue;
			}
		}
		return value;
	}

	/**
	 * Index 0 gives the style sheet's horizontal alignment for the state, any other index the
	 * vertical one.
	 */
	public int getStyleValue(int index, int state) {
		if (index == 0) {
			return styleSheet.getAlignX(state);
		}
		return styleSheet.getAlignY(state);
	}

	public int getIntrinsicSize(int wSpec, Context ctx) {
		return 0;
	}

	/**
	 * Null fontStyle or colors returns null and leaves colors alone. Otherwise colors.value starts
	 * black, weight 8 and italic 0, and each ";"-separated item is matched by substring, so an
	 * item holding "background-color" also sets the color. Font size multiplies the zoom-aware
	 * base size and rounds: "small" with base 15 gives (int)(0.8×15+0.5)=12, "1.5em" with base 20
	 * gives 30. Bold sets weight 16 and italic or oblique sets 32, so bold italic returns style
	 * 48.
	 */
	public IndicatorMetrics applyFontStyle(String fontStyle, TouchPoint colors) {
		if (fontStyle != null) {
			if (colors != null) {
				ArrayList fontAttrs = ViewUtils.splitString(fontStyle, ';');
				if (fontAttrs != null) {
					int fontSize = ViewUtils.getFontSize(1.0, isZoomed());
					colors.value = Color.rgb(0, 0, 0);
					int italicStyle = 0;
					int weightStyle = 8;
					for (int i = 0; i < fontAttrs.size(); i++) {
						String item = (String) fontAttrs.get(i);
						if (item.indexOf("font-size") >= 0) {
							double multiple;
							String value = item.substring(
									item.indexOf(':') + 1).toLowerCase();
							// Every "em" is stripped and the rest parsed; an unparsable rest falls
							// back to 1.0.
							if (value.endsWith("em")) {
								value = value.replace("em", "");
								multiple = 1.0;
								try {
									multiple = Double.parseDouble(value);
								} catch (NumberFormatException e) {
									multiple = 1.0;
								}
							} else if (value.equals("large")) {
								multiple = 1.5;
							} else if (value.equals("normal")) {
								multiple = 1.0;
							} else if (value.equals("small")) {
								multiple = 0.8;
							} else {
								multiple = 1.0;
							}

							fontSize = (int) (multiple
									* ViewUtils.getFontSize(1.0, isZoomed()) + 0.5);
						}

						if (item.indexOf("font-weight") >= 0) {
							String meterialValue = item.substring(item
									.indexOf(':') + 1);
							if (meterialValue.equalsIgnoreCase("bold")) {
								weightStyle = 16;
							}
						}

						if (item.indexOf("font-style") >= 0) {
							String meterialValue = item.substring(item
									.indexOf(':') + 1);
							if (meterialValue.equalsIgnoreCase("oblique")
									|| meterialValue.equalsIgnoreCase("italic")) {
								italicStyle = 32;
							}
						}

						if (item.indexOf("color") >= 0) {
							String meterialValue = item.substring(item
									.indexOf(':') + 1);
							colors.value = ColorUtils.parseColor(meterialValue, 0);
						}
					}

					return new IndicatorMetrics(italicStyle | weightStyle, fontSize);
				} else {
					colors.value = Color.rgb(0, 0, 0);
					return new IndicatorMetrics(8,
							ViewUtils.getFontSize(1.0, isZoomed()));
				}
			}

		}

		return null;
	}

	/**
	 * Null url gives null. Only urlString and target shape the result: the url passes through
	 * resolveLink and becomes an HtmlEvent with the page's appId, so a page must exist.
	 */
	public HtmlEvent createLink(String urlString, String pendingurl,
			String urlType, short target) {
		if (urlString == null) {
			return null;
		} else {
			if (urlType != null) {
				urlType.trim();
			}
			urlString = resolveLink(urlString);
			return new HtmlEvent(urlString, target, getPage().appId);
		}
	}

	/**
	 * Serializes one menu item and its children, depth first, as nested menuitem tags into
	 * builder. Values go through escapeXml; urltype, filename and style are written only when
	 * non-empty, and style must not be null. Returns the same builder so calls chain; null item or
	 * builder returns null.
	 */
	public StringBuilder appendMenuItem(OptionView item, StringBuilder builder) {
		if (item == null || builder == null) {
			return null;
		}

		builder.append("<menuitem caption=\"")
				.append(ViewUtils.escapeXml(item.caption))
				.append("\" ");
		builder.append("value=\"").append(ViewUtils.escapeXml(item.value)).append("\" ");
		builder.append("onclick=\"").append(ViewUtils.escapeXml(item.onClick)).append("\" ");
		builder.append("method=\"").append(ViewUtils.escapeXml(item.method)).append("\" ");
		builder.append("target=\"").append(ViewUtils.escapeXml(item.target)).append("\" ");
		builder.append("id=\"").append(ViewUtils.escapeXml(item.id)).append("\" ");
		if (item.hidden) {
			builder.append("display=\"none\" ");
		} else {
			builder.append("display=\"block\" ");
		}
		if (item.urlType != null && item.urlType.length() > 0) {
			builder.append("urltype=\"").append(ViewUtils.escapeXml(item.urlType)).append("\" ");
		}
		if (item.fileName != null && item.fileName.length() > 0) {
			builder.append("filename=\"").append(ViewUtils.escapeXml(item.fileName)).append("\" ");
		}
		if (item.style.length() > 0) {
			builder.append("style=\"").append(ViewUtils.escapeXml(item.style)).append("\" ");
		}
		if (item.disabled) {
			builder.append(" disabled=\"true\" ");
		}

		if (item.selected) {
			builder.append(" selected=\"true\" ");
		}
		builder.append(">");
		if (item.children != null) {
			for (int i = 0; i < item.children.size(); i++) {
				appendMenuItem((OptionView) item.children.get(i), builder);
			}
		}

		return builder.append("</menuitem>");
	}

	public void onLayoutChanged(int width, int height, int newheight,
			int maxHeight, Context cx) {
	}

	public void onDraw(Canvas2 canvas, Rect2 clip, Context cx,
			PaintContext paintContext) {

	}

	public void onMeasure(Size size, Context cx) {

	}

	/**
	 * Relayout entry point. With a live page, onPrepare runs first; on a ready page the walk up
	 * the parents chooses: a SlidePageView ancestor restores its refresh offset, a RelativeView
	 * ancestor is laid out at screen width and repainted, and an element with neither gets the
	 * full pass below. On a page not yet ready, only markChildrenDirty runs and the layout flags
	 * are set.
	 */
	public void handleEvent2(RedrawRequest e) {
		HtmlElement current = this;
		HtmlPage ownerPage = this.getPage();
		// 页面空白处点击时关闭软键盘
		if (ownerPage != null && ownerPage.keyboardShown && !isInlineBlockFocus()) {
			InputMethodManager im = (InputMethodManager) AppContext.appContext
					.getSystemService("input_method");
			im.hideSoftInputFromWindow(AppContext.getInstance()
					.findView(null, 2).getWindowToken(), 2);
			ownerPage.keyboardShown = false;
			ownerPage.screenView.finishInput();
		}

		if (ownerPage != null && !ownerPage.released) {
			ownerPage.onPrepare();// 先执行下prepare脚本

			if (ownerPage.ready) {
				HtmlElement a = this;
				// a starts at this, so the first step always moves to the parent; reaching null
				// means no SlidePageView or RelativeView ancestor exists.
				do {
					if (a == null) {
						// layoutInProgress stays true until one of the branches below clears it.
						ownerPage.layoutInProgress = true;
						this.needsLayout = true;
						this.markChildrenDirty();

						// For these four types whose parent is of type 1 and has a type 3 child,
						// this element is laid out again at the page width and its scroll clamped
						// to [viewport − content, 0]: with viewport 800 and content 1200, a
						// scrollY of −500 becomes −400 and 10 becomes 0.
						if (getType() == 22 || getType() == 23 || getType() == 14 || getType() == 15) {
							HtmlElement parentView = getParent();
							if (parentView.getType() == 1) {
								BlockView tempView = (BlockView) parentView;
								for (int i = 0; i < tempView.getChildCount(); i++) {
									if (tempView.getChild(i).getType() == 3) {
										BlockView block = (BlockView) this;
										block.resetLayout();
										block.onLayoutChanged(ownerPage.getCachedSize().width, 0, -1, -1,
												AppContext.getContext());
										if (block.getScrollY() < block.getViewportSize().height
												- block.getContentSize().height) {
											block.setScrollY(block.getViewportSize().height
													- block.getContentSize().height);
										}
										if (block.getScrollY() > 0) {
											block.setScrollY(0);
										}
										if (ownerPage != null) {
											ownerPage.layoutInProgress = false;
										}
										break;
									}
								}
							}
						}

						// Walks from this element to the root: each PullRefreshView met is reset
						// and remembered, block types reset their layout, and the first type 1
						// node is laid out and measured again at the page's cached size, which
						// ends the walk. Every parent passed is marked needsLayout.
						PullRefreshView pull = null;
						HtmlElement node = this;
						while (node != null) {
							if (node.getType() == 3 && node instanceof PullRefreshView) {
								pull = (PullRefreshView) node;
								// 已滚动或内容不足一屏时回到顶部
								if (pull.getScrollY() > 0 || pull.getViewportSize().height >= pull.getContentSize().height
										&& pull.getContentSize().height > 0) {
									pull.setScrollY(0);
								}
								pull.resetLayout();
								if (ownerPage != null) {
									ownerPage.layoutInProgress = false;
								}
							} else {
								if (node.getType() == 1) {
									// When the core window has query, menu or tool items, the
									// first PullRefreshView child of this type 1 node is flagged
									// for layout too.
									CoreWindow myCoreWin = (CoreWindow) CoreManager.getInstance().getWindow(0);
									if (myCoreWin.queryItems.size() > 0 || myCoreWin.menuItems.size() > 0
											|| myCoreWin.toolItems.size() > 0) {
										for (int i = 0; i < node.getChildren().size(); i++) {
											HtmlElement child = (HtmlElement) node.getChildren().get(i);
											if (child instanceof PullRefreshView) {
												child.needsLayout = true;
												break;
											}
										}
									}

									BlockView pageView = (BlockView) node;
									pageView.resetLayout();
									int w = ownerPage.getCachedSize().width;
									int h = ownerPage.getCachedSize().height;
									pageView.onLayoutChanged(w, 0, -1, -1, AppContext.getContext());
									pageView.onMeasure(new Size(w, h), AppContext.getContext());
									if (ownerPage != null) {
										ownerPage.layoutInProgress = false;
									}
									break;
								}
								if (HtmlTagUtil.isBlockType(node.getType())) {
									((BlockView) node).resetLayout();
								}
							}
							node = node.getParent();
							if (node != null) {
								node.needsLayout = true;
							}
						}

						// 按刷新状态恢复下拉区域的偏移
						if (pull != null) {
							// A refreshing top header sets scrollY to its refreshHeight. A
							// refreshing bottom header offsets below the content: viewport 800,
							// content 1200, refresh height 60 gives 800−1200−60 = −460; when
							// content fits, it is minus the refresh height less this element's
							// left and right margins. Otherwise, with overflowing content, scrollY
							// is kept no lower than viewport minus content.
							if (pull.topHeader != null && pull.topHeader.state == RefreshState.State_Refresh) {
								pull.scrollY = pull.topHeader.refreshHeight;
							} else if (pull.bottomHeader != null && pull.bottomHeader.state == RefreshState.State_Refresh) {
								if (pull.contentSize.height > pull.viewportSize.height) {
									pull.scrollY = pull.viewportSize.height - pull.contentSize.height
											- pull.bottomHeader.refreshHeight;
								} else {
									pull.scrollY = -pull.bottomHeader.refreshHeight - margins.left - margins.right;
								}
							} else if (pull.getViewportSize().height < pull.getContentSize().height
									&& pull.getScrollY() < pull.getViewportSize().height - pull.getContentSize().height) {
								pull.setScrollY(pull.getViewportSize().height - pull.getContentSize().height);
							}
						}

						// A slow load posts a PageRefreshTask to run later on the handler.
						if (e.slowLoad) {
							ViewUtils.getHandler().post(new PageRefreshTask(this, ownerPage));
						}
						return;
					}

					a = a.getParent();

					// A SlidePageView ancestor is tested before the RelativeView loop condition,
					// so it wins when met first on the path.
					if (a instanceof SlidePageView) {
						ownerPage.scrollLocked = false;
						((SlidePageView) a).restoreRefreshOffset();
						return;
					}
				} while (!(a instanceof RelativeView));

				// The nearest RelativeView ancestor is laid out again at full screen width, then
				// the page is repainted.
				a.onLayoutChanged(ViewUtils.getScreenWidth(), -1, -1, -1,
						AppContext.appContext);
				ownerPage.layoutInProgress = false;
				ownerPage.scrollLocked = false;
				requestRepaint();
				return;
			}

			// Page not ready: only flag this subtree and every ancestor for layout.
			this.markChildrenDirty();
			for (; current != null; current = current.getParent()) {
				current.needsLayout = true;
			}
		}
	}

	/**
	 * True when the page's active element is in state 14; getPage must not be null here.
	 */
	boolean isInlineBlockFocus() {
		HtmlElement focusedView = getPage().activeElement;
		return focusedView != null && focusedView.state == 14;
	}

	/**
	 * Attaches to parentView and builds the style. The style sheet gets its owner, zoom and screen
	 * mode first. Only on a zoomed page, properties of the theme entry matched by view type, app
	 * id and class (203) are set on it: color, font, size-limit and fill properties only for view
	 * types 3, 15, 14, 23, 22, 4 and 33, icon sizes for all. Then loadStyleSheet fills attributes
	 * and applyAttributes hands them to the style sheet last.
	 */
	public void attachTo(HtmlElement parentView, Context cxt) {

		// 基础样式初始化
		parent = parentView;
		styleSheet.setOwner(this);
		boolean isZoomed = isZoomed();
		styleSheet.setZoomed(isZoomed);
		styleSheet.setScreenMode(getScreenMode());

		HtmlPage page = getPage();
		// 加载静态样式表
		String pageName = page != null ? page.pageUrl : "";
		int viewType = ViewStyles.getInstance().getViewType(this);
		String classId = getStyle().getString(203, "");
		ViewStyleEntry entry = ViewStyles.getInstance().getEntry(viewType, page != null ? page.appId : null,
				classId);
		if (entry != null && isZoomed()) {
			String meterialTemp = entry.style.getProperty("margin");
			if (meterialTemp != null && meterialTemp.length() > 0) {
				styleSheet.setProperty("margin", meterialTemp);
			}

			meterialTemp = entry.style.getProperty("padding");
			if (meterialTemp != null && meterialTemp.length() > 0) {
				styleSheet.setProperty("padding", meterialTemp);
			}

			meterialTemp = entry.style.getProperty("align");
			if (meterialTemp != null && meterialTemp.length() > 0) {
				styleSheet.setProperty("align", meterialTemp);
			}

			meterialTemp = entry.style.getProperty("text-align");
			if (meterialTemp != null && meterialTemp.length() > 0) {
				styleSheet.setProperty("text-align", meterialTemp);
			}

			meterialTemp = entry.style.getProperty("width");
			if (meterialTemp != null && meterialTemp.length() > 0) {
				styleSheet.setProperty("width", meterialTemp);
			}

			meterialTemp = entry.style.getProperty("height");
			if (meterialTemp != null && meterialTemp.length() > 0) {
				styleSheet.setProperty("height", meterialTemp);
			}

			if (viewType == 3 || viewType == 15 || viewType == 14
					|| viewType == 23 || viewType == 22 || viewType == 4
					|| viewType == 33) {
				meterialTemp = entry.style.getProperty("background-color");
				if (meterialTemp != null && meterialTemp.length() > 0) {
					styleSheet.setProperty("background-color", meterialTemp);
				}

				meterialTemp = entry.style.getProperty("color");
				if (meterialTemp != null && meterialTemp.length() > 0) {
					styleSheet.setProperty("color", meterialTemp);
				}

				meterialTemp = entry.style.getProperty("font-size");
				if (meterialTemp != null && meterialTemp.length() > 0) {
					styleSheet.setProperty("font-size", meterialTemp);
				}

				meterialTemp = entry.style.getProperty("text-valign");
				if (meterialTemp != null && meterialTemp.length() > 0) {
					styleSheet.setProperty("text-valign", meterialTemp);
				}

				meterialTemp = entry.style.getProperty("max-width");
				if (meterialTemp != null && meterialTemp.length() > 0) {
					styleSheet.setProperty("max-width", meterialTemp);
				}

				meterialTemp = entry.style.getProperty("min-width");
				if (meterialTemp != null && meterialTemp.length() > 0) {
					styleSheet.setProperty("min-width", meterialTemp);
				}

				meterialTemp = entry.style.getProperty("background-fillmode");
				if (meterialTemp != null && meterialTemp.length() > 0) {
					styleSheet.setProperty("background-fillmode", meterialTemp);
				}
			}
			meterialTemp = entry.style.getProperty("iconwidth");
			if (meterialTemp != null && meterialTemp.length() > 0) {
				styleSheet.setProperty("iconwidth", meterialTemp);
			}

			meterialTemp = entry.style.getProperty("iconheight");
			if (meterialTemp != null && meterialTemp.length() > 0) {
				styleSheet.setProperty("iconheight", meterialTemp);
			}

			meterialTemp = entry.style.getProperty("riconwidth");
			if (meterialTemp != null && meterialTemp.length() > 0) {
				styleSheet.setProperty("riconwidth", meterialTemp);
			}

			meterialTemp = entry.style.getProperty("riconheight");
			if (meterialTemp != null && meterialTemp.length() > 0) {
				styleSheet.setProperty("riconheight", meterialTemp);
			}

		}

		// 加载动态样式
		loadStyleSheet(this.source);
		styleSheet.applyAttributes(attributes);
	}

	/**
	 * Copies child's children into optionView.children as OptionView items, depth first: each
	 * item's own children load before its fields. Nodes of tag type 45 are skipped with their
	 * whole subtree. Method defaults to "get", target to "_blank", and attribute 610 equal to
	 * "none" in any case marks the item hidden.
	 */
	public void loadMenuItems(OptionView optionView, HtmlNode child) {
		if (child == null || optionView == null) {
			return;
		}
		int count = child.getChildCount();
		if (count <= 0) {
			return;
		}

		for (int i = 0; i < count; i++) {
			OptionView tempItem = new OptionView();
			HtmlNode tempChild = child.getChild(i);
			loadMenuItems(tempItem, tempChild);
			if (tempChild.getTagType() != 45) {
				tempItem.style = tempChild.attributes.getString(238, "");
				tempItem.value = tempChild.attributes.getString(201, "");
				tempItem.onClick = tempChild.attributes.getString(219, "");
				tempItem.method = tempChild.attributes.getString(224, "get");
				tempItem.target = tempChild.attributes.getString(234, "_blank");
				tempItem.caption = tempChild.attributes.getString(233, "");
				tempItem.urlType = tempChild.attributes.getString(287, "");
				tempItem.fileName = tempChild.attributes.getString(357, "");
				tempItem.id = tempChild.attributes.getString(228, "");
				tempItem.disabled = tempChild.attributes.getBoolean(222, false);
				tempItem.hidden = tempChild.attributes.getString(610, "block")
						.equalsIgnoreCase("none");
				optionView.children.add(tempItem);
			}
		}
	}

	/**
	 * Adds this element when its elementId equals id; a null elementId never matches.
	 */
	public void collectValues(String id, ArrayList list) {
		if (elementId != null && elementId.equals(id)) {
			list.add(this);
		}
	}

	/**
	 * The flag is written into attribute 222 as the text "true" or "false".
	 */
	public void setHidden(boolean enable) {
		this.hidden = enable;
		getStyle().setValue(Integer.valueOf(222), String.valueOf(enable));
		if (repaintEnabled) {
			requestRepaint();
		}
	}

	public void onData(byte[] bytes, int offset, int len, String url) {

	}

	public boolean handleTouch(int type, Rect2 boundary) {
		return true;
	}

	public boolean handleGesture(GestureEvent gesture) {
		return true;
	}

	/**
	 * Both sizes are zeroed first, so a false return leaves zeros. The nearest of this element and
	 * its ancestors with type 3, 22 or 23 supplies its pending bounds as tl and current bounds as
	 * br.
	 */
	public boolean getCaretBounds(Size tl, Size br) {
		tl.width = 0;
		tl.height = 0;
		br.width = 0;
		br.height = 0;
		HtmlElement pa = this;
		while (pa != null) {
			int ptype = pa.getType();
			if (ptype != 3 && ptype != 22 && ptype != 23) {
				pa = pa.getParent();
			} else {
				BlockView ga = (BlockView) pa;
				tl.set(ga.getPendingBounds());
				br.set(ga.getCurrentBounds());
				return true;
			}
		}

		return false;
	}

	public boolean onCommand(KeyboardShowEvent command) {
		return false;
	}

	public boolean onActivate(TouchEvent act) {
		this.needsUpdate = false;
		return false;
	}

	public boolean onPrompt(BackKeyEvent prompt, Context context) {
		return false;
	}

	public boolean onBack(BackEvent act) {
		return false;
	}

	public boolean dispatchKeyEvent(ScrollEvent scroll) {
		return false;
	}

	public boolean onMessage(MessageEvent message, Context context) {
		return false;
	}

	public boolean onSelect(TouchMoveEvent sel) {
		return false;
	}

	public boolean onInput(DragCheckEvent input) {
		return false;
	}

	public boolean onPreview(PreviewEvent prev) {
		return false;
	}

	public boolean onSubmit(KeyEvent2 sub) {
		return false;
	}

	/**
	 * Any change marks the element as needing an update; the event is never consumed.
	 */
	public boolean onChange(TouchDownEvent change) {
		this.needsUpdate = true;
		return false;
	}

	public boolean onKey(InputKeyEvent key) {
		return false;
	}

	public boolean onTap(TapEvent tap) {
		return false;
	}

	public boolean onSwipe(SwipeEvent swipe) {
		return false;
	}

	public boolean onPinch(PinchEvent pinch) {
		return false;
	}

	public boolean onKeyboardHide(KeyboardHideEvent hide) {
		return false;
	}

	public boolean onOffsetChange(OffsetChangeEvent change) {
		return false;
	}

	public boolean onMediaEvent(MediaEvent media) {
		return false;
	}

	public boolean onElementEvent(ElementEvent event) {
		return false;
	}

	public boolean onPositionEvent(PositionEvent event) {
		return false;
	}

	// a press (PressEvent) on the page
	public boolean onInputEvent(InputEvent event) {
		return false;
	}

	public boolean onTextInput(TextInputEvent text, Context context) {
		return false;
	}

	public boolean parseBoolAttr(HtmlAttributes style, int attrName,
			boolean defaultValue, boolean minValue) {
		String meterialValue = style.getString(attrName, null);
		return parseBoolValue(meterialValue, defaultValue, minValue);
	}

	/**
	 * null gives minValue, "true" or "false" in any case give that value, anything else gives
	 * defaultValue; "yes" returns defaultValue.
	 */
	public boolean parseBoolValue(String meterialValue, boolean defaultValue,
			boolean minValue) {
		boolean value = minValue;
		if (meterialValue != null) {
			if (meterialValue.equalsIgnoreCase("true")) {
				value = true;
			} else if (meterialValue.equalsIgnoreCase("false")) {
				value = false;
			} else {
				value = defaultValue;
			}
		}
		return value;
	}

	// node相关
	public HtmlAttributes getStyle() {
		// A node without attributes gives a new empty set on each call, so values written to it
		// are not seen by the next call.
		if (source != null && source.attributes != null) {
			return source.getAttributes();
		}
		return new HtmlAttributes();
	}

	/**
	 * Prefers the live page of the source's document; falls back to the page captured at
	 * construction.
	 */
	public HtmlPage getPage() {
		if (source != null && source.getDocument() != null) {
			return source.getDocument().getPage();
		}
		return page;
	}

	/**
	 * null without a source or when its document has no page.
	 */
	public String getPageName() {
		String pageName = null;
		if (source != null) {
			HtmlPage temp = source.getDocument().getPage();
			if (temp != null) {
				pageName = temp.pageUrl;
			}
		}
		return pageName;
	}

	public HtmlNode getSource() {
		return source;
	}

	public void initBindings() {
		registerByName();
		registerById();
		registerByValue();
	}

	public String getName() {
		return this.name;
	}

	// the name scripts see
	public String getElementName() {
		return this.name;
	}

	/**
	 * Names from attribute 228 go into page.elementsById, one list per value; calling twice adds
	 * the element twice.
	 */
	public void registerByName() {
		String nameValue = getStyle().getString(228, "");
		if (nameValue == null || nameValue.length() <= 0) {
			return;
		}
		name = nameValue;
		HtmlPage page = getPage();
		if (page.elementsById.containsKey(nameValue)) {
			((ArrayList) page.elementsById.get(nameValue)).add(this);
		} else {
			ArrayList list = new ArrayList<>();
			list.add(this);
			page.elementsById.put(nameValue, list);
		}

	}

	/**
	 * Padding values below 0 mean unset and leave the matching side of margins unchanged.
	 */
	public void applyMargins() {
		int L = styleSheet.getPaddingLeft(-1);
		int T = styleSheet.getPaddingTop(-1);
		int R = styleSheet.getPaddingRight(-1);
		int B = styleSheet.getPaddingBottom(-1);

		if (L >= 0) {
			margins.left = L;
		}

		if (T >= 0) {
			margins.top = T;
		}

		if (B >= 0) {
			margins.bottom = B;
		}

		if (R >= 0) {
			margins.right = R;
		}
	}

	/**
	 * Ids from attribute 200 go into page.elementsByName, one list per value.
	 */
	public void registerById() {
		String idValue = getStyle().getString(200, "");
		if (idValue == null || idValue.length() <= 0) {
			return;
		}
		HtmlPage page = getPage();
		if (page.elementsByName.containsKey(idValue)) {
			((ArrayList) page.elementsByName.get(idValue)).add(this);
		} else {
			ArrayList list = new ArrayList<>();
			list.add(this);
			page.elementsByName.put(idValue, list);
		}
	}

	/**
	 * Keyed by the source's tag name; an empty or null name registers nothing.
	 */
	public void registerByValue() {
		if (source == null) {
			return;
		}
		String key = source.getTagName();
		if (key == null || key.length() <= 0) {
			return;
		}

		HtmlPage page = getPage();
		if (page.elementsByTag != null
				&& page.elementsByTag.containsKey(key)) {
			((ArrayList) page.elementsByTag.get(key)).add(this);
		} else {
			ArrayList list = new ArrayList<>();
			list.add(this);
			page.elementsByTag.put(key, list);
		}
	}

	/**
	 * A null styleSheet, as after onDetachHook, counts as visible; only display mode 2 hides.
	 */
	public boolean isVisible() {
		return styleSheet == null || styleSheet.getDisplayMode(1) != 2;
	}

	/**
	 * Same null rule; position mode 1 counts as floating.
	 */
	public boolean isNotFloating() {
		return styleSheet == null || styleSheet.getPositionMode(0) != 1;
	}

	// 根据父结点类型判断是否触发重绘机制
	public boolean isWithinInput() {
		// The nearest ancestor among ten container types decides: types 14 and 15 give false, the
		// other eight give that container's isDirty(). No such ancestor, or no page, gives false.
		if (getPage() == null) {
			return false;
		}

		for (HtmlElement parentView = getParent(); parentView != null; parentView = parentView.getParent()) {
			int type = parentView.getType();
			if (type == 14 || type == 3 || type == 15 || type == 32 || type == 18
					|| type == 22 || type == 23 || type == 10 || type == 31 || type == 8) {
				if (type != 3 && type != 32 && type != 18 && type != 22 && type != 23
						&& type != 10 && type != 31 && type != 8) {
					return false;
				}
				return ((BlockView) parentView).isDirty();
			}
		}

		return false;
	}

	/**
	 * 判断结点为可重绘结点，但由这个子结点触发了父结点的重绘机制
	 * 
	 * @return
	 */
	public boolean isWithinInputEnabled() {
		// Same walk as isWithinInput but reading isBusy2(); true whenever isWithinInput is true.
		if (isWithinInput()) {
			return true;
		}

		if (getPage() == null) {
			return false;
		}

		for (HtmlElement parentView = getParent(); parentView != null; parentView = parentView.getParent()) {
			int type = parentView.getType();
			if (type == 14 || type == 3 || type == 15 || type == 32 || type == 18
					|| type == 22 || type == 23 || type == 10 || type == 31 || type == 8) {
				if (type != 3 && type != 32 && type != 18 && type != 22 && type != 23
						&& type != 10 && type != 31 && type != 8) {
					return false;
				}
				return ((BlockView) parentView).isBusy2();
			}
		}

		return false;
	}

	public int getViewMode() {
		return ViewDispatcher.getInstance().getMode();
	}

	/**
	 * A page shown in the main, right or left position forwards to its parent page from window 0's
	 * page stack. Nothing is sent while that page has a relayout pending; otherwise the time is
	 * recorded and a MenuEvent carrying the page is dispatched.
	 */
	public void requestRepaint() {

		HtmlPage page = getPage();
		if (page != null && page.subPosition != null
				&& (page.subPosition.equals("main") || page.subPosition.equals("right") ||
						page.subPosition.equals("left")) ) {
			page = ((CoreWindow) CoreManager.getInstance().getWindow(0)).getPageStack().findParentPage(page);
		}

		if (page == null || !page.relayoutPending) {
			lastRefreshTime = System.currentTimeMillis();
			MenuEvent me = new MenuEvent();
			me.target = null;
			me.page = page;
			AppContext.getInstance().dispatchEvent(me);
		}

	}

	public void unregisterAll() {

		unregisterByName();
		unregisterById();
		unregisterByValue();
	}

	/**
	 * Removes one occurrence from the list it was registered in; the list itself stays, even when
	 * empty.
	 */
	public void unregisterByName() {
		String nameValue = getStyle().getString(228, "");
		if (nameValue == null || nameValue.length() <= 0) {
			return;
		}

		HashMap collections = getPage().elementsById;
		if (collections.containsKey(nameValue)) {
			((ArrayList) collections.get(nameValue)).remove(this);
		}
	}

	public void unregisterById() {
		String idValue = getStyle().getString(200, "");
		if (idValue == null || idValue.length() <= 0) {
			return;
		}
		HashMap collections = getPage().elementsByName;
		if (collections.containsKey(idValue)) {
			((ArrayList) collections.get(idValue)).remove(this);
		}
	}

	public void unregisterByValue() {
		if (source == null) {
			return;
		}
		String key = source.getTagName();
		// With no tag name, tag type 21 is looked up under "p".
		if (key == null && source.getTagType() == 21)
			key = "p";

		if (key == null || key.length() <= 0) {
			return;
		}
		HashMap collections = getPage().elementsByTag;
		if (collections.containsKey(key)) {
			((ArrayList) collections.get(key)).remove(this);
		}
	}

	/**
	 * Walks the ancestors of nine container types and asks each style sheet's resolveDisplay: 50
	 * closes, 51 opens, anything else moves on to the next ancestor. The point value from each
	 * call overwrites layoutWidth. When menuOpened is already true the walk stops at the first
	 * such ancestor, so true is kept.
	 */
	public boolean updateMenuOpen() {
		// 遍历父结点，判断那块区域是否有展开的菜单
		HtmlElement parent = getParent();
		while (parent != null) {

			int type = parent.getType();
			if (type == 4 || type == 33 || type == 13 || type == 6
					|| type == 19 || type == 3 || type == 8 || type == 7
					|| type == 11) {

				// 已有打开的菜单，不再检测
				if (menuOpened) {
					break;
				}
				TouchPoint point = new TouchPoint(ResourceColors.DEFAULT,
						ResourceColors.DEFAULT);
				int displayStyle = parent.styleSheet.resolveDisplay(point, type);
				layoutWidth = point.value;

				if (displayStyle == 50) {
					menuOpened = false;
					break;
				}
				if (displayStyle == 51) {
					menuOpened = true;
					break;
				}
			}

			parent = parent.getParent();
		}

		return menuOpened;
	}

	/**
	 * Only block types take part: each block resets its layout, flags every child for layout and
	 * recurses into block children.
	 */
	public void markChildrenDirty() {
		if (HtmlTagUtil.isBlockType(this.getType())) {
			BlockView block = (BlockView) this;
			block.resetLayout();
			for (int i = 0; i < block.getChildCount(); i++) {
				HtmlElement child = block.getChild(i);
				child.needsLayout = true;
				if (HtmlTagUtil.isBlockType(child.getType())) {
					child.markChildrenDirty();
				}
			}
		}
	}

	/**
	 * 点击标题 找到对应的链接并加载
	 */
	public boolean showCaption() {
		// Acts only when shown, enabled and with a caption: page elements are paused before the
		// link opens, and the return tells whether it was opened. getPage must return a page.
		if (!hidden && !disabled && caption.length() > 0) {
			needsUpdate = false;
			HtmlPage ownwerPage = getPage();
			ownwerPage.pauseElements();
			HtmlEvent link = buildLink(caption, "", "", targetCode);
			link.charset = charset;
			ownwerPage.openLink(link, this, false, AppContext.getContext());
			return true;
		}
		return false;

	}

	public void showPendingText() {
		// Opens pendingText with defaultTarget under the same shown-and-enabled rule.
		if (!hidden && !disabled && pendingText.length() > 0) {
			HtmlEvent thisView = buildLink(pendingText, "", "", defaultTarget);
			thisView.charset = charset;
			getPage().openLink(thisView, this, false, AppContext.getContext());
		}

	}

	public void loadHint() {
		hintText = this.getStyle().getString(198, "");
	}

	public int getScreenMode() {
		HtmlPage page = getPage();
		return (page != null) ? page.getScreenMode() : ScreenMode.DEFAULT;
	}

	public void onPageChange(int type) {

	}

	public void onPause() {

	}

	/**
	 * null here; only container types supply children.
	 */
	public List getChildren() {
		return null;
	}

	public boolean isContainer() {
		return false;
	}

	public boolean isScrollable() {
		return false;
	}

	public HtmlElement getParent() {
		return parent;
	}

	/**
	 * Tag type code of the source, 0 without one; every type check in this class compares this
	 * number.
	 */
	public int getType() {
		if (source == null) {
			return 0;
		}
		return source.getTagType();
	}

	// 页面初始化
	public void initCache() {

		// Runs from the constructor; the styleSheet check matters after onDetachHook nulls it.
		// Background falls back to the app background color, font size to the zoom-aware base
		// size.
		if (layoutInfo == null) {
			layoutInfo = new LayoutInfo();
		}

		if (styleSheet == null) {
			return;
		}

		layoutInfo.backgroundColor = styleSheet.getBackgroundColor(
				AppConfig.getInstance().getBackgroundColor(), false);
		layoutInfo.borderWidth = styleSheet.getBorderWidth(0);
		layoutInfo.setForegroundColor(styleSheet.getColor(0, true));
		layoutInfo.setFontSize(styleSheet.getFontSize(
				ViewUtils.getFontSize(1.0, isZoomed()), isZoomed()));
		layoutInfo.setFontStyle(styleSheet.getFontStyle(-1));

		int tempStyleType = styleSheet.getTextAlign(0);
		styleType = (short) tempStyleType;
		layoutInfo.setDisplayType(tempStyleType);
	}

	/**
	 * false without a page.
	 */
	public boolean isZoomed() {
		HtmlPage page = getPage();
		return page != null ? page.zoomEnabled : false;

	}

	/**
	 * The smaller of the screen width less dip(32) and dip(500): if dip(32) is 96 and dip(500) is
	 * 1500, a screen width of 1080 gives 984.
	 */
	public int getMaxDialogWidth() {
		return Math.min(AppConfig.getInstance().screenWidth - ViewUtils.dip(32),
				ViewUtils.dip(500));
	}

	/**
	 * Blank fileName and linkType, and a target of -1, are filled from attributes 357, 287 and
	 * 234. createLink returns null for a null url, so url must not be null here; file name, type
	 * and page url are set on the result afterwards.
	 */
	public HtmlEvent buildLink(String url, String fileName, String linkType, short target) {
		HtmlAttributes attrs = getStyle();
		if (attrs != null) {
			if (fileName == null || fileName.length() <= 0) {
				fileName = attrs.getString(357, "");
			}
			if (target == -1) {
				target = ViewUtils.parseTarget(attrs.getString(234, ""));
			}
			if (linkType == null || linkType.length() <= 0) {
				linkType = attrs.getString(287, "");
			}
		}
		HtmlEvent link = createLink(url, linkType, fileName, target);
		link.fileName = fileName;
		link.urlType = linkType;
		link.pageUrl = getPage().pageUrl;
		return link;
	}

	/**
	 * A null child or a page without elementsCache stores nothing; getChildById reads the same
	 * map.
	 */
	public void setChildById(int key, HtmlElement child) {
		HtmlPage p = getPage();
		if (p != null && p.elementsCache != null && child != null) {
			p.elementsCache.put(key, child);
		}
	}

	/**
	 * Builds attributes in order, each later source overwriting keys of the earlier: tag styles,
	 * node styles, class styles (203), id styles (228), inline style (238), then, when data styles
	 * are enabled, data class (616) and data inline style (617). Nothing is added without the
	 * page's style runner. A single class looks up "tag.class", for example "div.red", or ".red"
	 * when the tag name is "unknown"; several space-separated classes go to getClassStyles.
	 */
	public void loadStyleSheet(HtmlNode source2) {
		getPage();
		if (source2 == null) {
			return;
		}
		StyleParser scriptRunner_BB = getPage().scriptRunner;
		if (scriptRunner_BB == null) {
			return;
		}

		String key = HtmlTagUtil.getTagName(source2.getTagType());
		StringBuffer builder = new StringBuffer();

		if (key != null && key.length() > 0) {
			// 不是无类型样式都可以加key
			if (!key.equalsIgnoreCase("unknown")) {
				builder = new StringBuffer(key);
			}
			// 基类样式
			attributes.putAll(scriptRunner_BB.getTagStyles(key));
			// 当前索引
			attributes.putAll(scriptRunner_BB.getNodeStyles(key, source2));
		}

		// 配置样式

		HtmlAttributes st = source2.getAttributes();

		String styleString = st.getString(238, "");
		String styleClass = st.getString(203, "");
		String styleName = st.getString(228, "").trim();
		String dataClass = st.getString(616, "");
		String dataStyle = st.getString(617, "");

		if (styleClass != null && styleClass.length() > 0) {
			styleClass = styleClass.trim();
			HashMap styles = null;
			if (styleClass.split(" ").length > 1) {
				styles = scriptRunner_BB.getClassStyles(styleClass.split(" "));
			} else {
				styles = scriptRunner_BB.getSelectorStyles(builder.append(".")
						.append(styleClass).toString());
			}

			if (styles != null) {
				attributes.putAll(styles);
			}
		}

		if (styleName != null && styleName.length() > 0) {
			HashMap styles = scriptRunner_BB.getIdStyles(styleName.trim());
			if (styles != null) {
				attributes.putAll(styles);
			}
		}

		if (styleString != null && styleString.length() > 0) {
			StyleParser.parseInline(styleString, attributes, isZoomed());
		}

		if (AppContext.getInstance().isDataStyleEnabled()) {

			if (dataClass != null && dataClass.length() > 0) {
				HashMap styles = null;
				if (dataClass.split(" ").length > 1) {
					styles = scriptRunner_BB.getClassStyles(dataClass.split(" "));
				} else {
					// The data class selector keeps the tag name even when it is "unknown".
					StringBuffer buf = new StringBuffer();
					if (key != null && key.length() > 0) {
						buf.append(key);
					}
					styles = scriptRunner_BB.getSelectorStyles(buf.append(".")
							.append(dataClass).toString());
				}

				if (styles != null) {
					for (String arrkey : (Set<String>) styles.keySet()) {
						String value = (String) styles.get(arrkey);
						attributes.put(arrkey, value);
					}
				}
			}
			if (dataStyle != null && dataStyle.length() > 0) {
				StyleParser.parseInline(dataStyle, attributes, isZoomed());
			}
		}
	}

	/**
	 * Same style rebuild as attachTo, without the icon width and height properties.
	 */
	public void reattachTo(HtmlElement parentView, Context cxt) {
		parent = parentView;
		styleSheet.setOwner(this);
		boolean isZoomed = isZoomed();
		styleSheet.setZoomed(isZoomed);
		styleSheet.setScreenMode(getScreenMode());

		HtmlPage page = getPage();
		String pageName = page != null ? page.pageUrl : "";
		int viewType = ViewStyles.getInstance().getViewType(this);
		String classId = getStyle().getString(203, "");
		ViewStyleEntry entry = ViewStyles.getInstance().getEntry(viewType, page != null ? page.appId : null,
				classId);
		if (entry != null && isZoomed()) {
			String meterialTemp = entry.style.getProperty("margin");
			if (meterialTemp != null && meterialTemp.length() > 0) {
				styleSheet.setProperty("margin", meterialTemp);
			}

			meterialTemp = entry.style.getProperty("padding");
			if (meterialTemp != null && meterialTemp.length() > 0) {
				styleSheet.setProperty("padding", meterialTemp);
			}

			meterialTemp = entry.style.getProperty("align");
			if (meterialTemp != null && meterialTemp.length() > 0) {
				styleSheet.setProperty("align", meterialTemp);
			}

			meterialTemp = entry.style.getProperty("text-align");
			if (meterialTemp != null && meterialTemp.length() > 0) {
				styleSheet.setProperty("text-align", meterialTemp);
			}

			meterialTemp = entry.style.getProperty("width");
			if (meterialTemp != null && meterialTemp.length() > 0) {
				styleSheet.setProperty("width", meterialTemp);
			}

			meterialTemp = entry.style.getProperty("height");
			if (meterialTemp != null && meterialTemp.length() > 0) {
				styleSheet.setProperty("height", meterialTemp);
			}

			if (viewType == 3 || viewType == 15 || viewType == 14
					|| viewType == 23 || viewType == 22 || viewType == 4
					|| viewType == 33) {
				meterialTemp = entry.style.getProperty("background-color");
				if (meterialTemp != null && meterialTemp.length() > 0) {
					styleSheet.setProperty("background-color", meterialTemp);
				}

				meterialTemp = entry.style.getProperty("color");
				if (meterialTemp != null && meterialTemp.length() > 0) {
					styleSheet.setProperty("color", meterialTemp);
				}

				meterialTemp = entry.style.getProperty("font-size");
				if (meterialTemp != null && meterialTemp.length() > 0) {
					styleSheet.setProperty("font-size", meterialTemp);
				}

				meterialTemp = entry.style.getProperty("text-valign");
				if (meterialTemp != null && meterialTemp.length() > 0) {
					styleSheet.setProperty("text-valign", meterialTemp);
				}

				meterialTemp = entry.style.getProperty("max-width");
				if (meterialTemp != null && meterialTemp.length() > 0) {
					styleSheet.setProperty("max-width", meterialTemp);
				}

				meterialTemp = entry.style.getProperty("min-width");
				if (meterialTemp != null && meterialTemp.length() > 0) {
					styleSheet.setProperty("min-width", meterialTemp);
				}

				meterialTemp = entry.style.getProperty("background-fillmode");
				if (meterialTemp != null && meterialTemp.length() > 0) {
					styleSheet.setProperty("background-fillmode", meterialTemp);
				}
			}
		}

		loadStyleSheet(this.source);
		styleSheet.applyAttributes(attributes);
	}

	public boolean onKeyCode(int keyCode, Context context) {
		return false;
	}

	/**
	 * Copies into rect the area of the nearest ancestor of type 3, 14, 15, 22, 23 or 31: the drag
	 * rect of a pull view (3), the paint rect of a floating panel (31) or block (14, 15), the
	 * visible rect of a scrollable view (22, 23). false when rect is null or no such ancestor
	 * exists.
	 */
	public boolean getContainerBounds(Rect2 rect) {
		HtmlElement parentView = getParent();
		if (rect != null && parentView != null) {
			while (parentView != null) {
				int type = parentView.getType();
				if (type != 3 && type != 14 && type != 15 && type != 22
						&& type != 23 && type != 31) {
					parentView = parentView.getParent();
					continue;
				}
				if (type == 3) {
					rect.set(((PullRefreshView) parentView).getDragRect());
				} else if (type != 22 && type != 23) {
					if (type == 31) {
						rect.set(((FloatingPanelView) parentView).paintRect);
					} else {
						rect.set(((BlockView) parentView).paintRect);
					}
				} else {
					rect.set(((ScrollableView) parentView).visibleRect);
				}
				return true;
			}
			return false;
		}
		return false;
	}

	public void onIndexChange(int index) {
	}

	public void refreshWindow() {
		AppContext.getInstance().refreshWindow();
	}

	public boolean hasValidationError() {
		// The value's "&#10;" entities become newlines before it is checked. Rules are joined with
		// "&", for example "required&email", and the first failing rule returns true.
		String text = getStyle().getString(201, "").replaceAll("&#10;", "\n").trim();
		// Unknown rules are skipped and an empty rule list gives false; "num" relies on isNumeric,
		// which accepts empty text.
		ArrayList rules = ViewUtils.splitText(validationRules, "&");
		if (rules != null && rules.size() > 0) {
			for (int i = 0; i < rules.size(); i++) {
				String rule = (String) rules.get(i);
				if (rule.equalsIgnoreCase("required")) {
					if (!ViewUtils.hasText(text)) {
						return true;
					}
				} else if (rule.equalsIgnoreCase("email")) {
					if (!ViewUtils.isEmail(text)) {
						return true;
					}
				} else if (rule.equalsIgnoreCase("tel")) {
					if (!ViewUtils.isPhone(text)) {
						return true;
					}
				} else if (rule.equalsIgnoreCase("num")) {
					if (!isNumeric(text)) {
						return true;
					}
				} else if (rule.equalsIgnoreCase("english") && !ViewUtils.isEnglish(text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true with or without a script.
	 */
	public boolean runScript() {
		if (scriptCode != null && scriptCode.length() > 0) {
			ViewUtils.executeScript(scriptCode, AppContext.getContext());
		}
		return true;
	}

	/**
	 * Depth-first search for the first descendant of type 95 or 35, entering block-type children;
	 * getChildren must return a list here.
	 */
	public HtmlElement findSpecialChild() {
		List list = getChildren();
		for (int i = 0; i < list.size(); i++) {
			HtmlElement child = (HtmlElement) list.get(i);
			if (child.getType() == 95 || child.getType() == 35) {
				return child;
			}
			if (HtmlTagUtil.isBlockType(child.getType())) {
				HtmlElement found = child.findSpecialChild();
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Only direct children of the page root are checked; the first of type 3 is returned.
	 */
	public PullRefreshView findPullRefreshView() {
		HtmlPage page = getPage();
		if (page != null) {
			BlockView root = (BlockView) page.getRootElement();
			int count = root.getChildCount();
			for (int i = 0; i < count; i++) {
				HtmlElement child = root.getChild(i);
				if (child.getType() == 3) {
					return (PullRefreshView) child;
				}
			}
		}
		return null;
	}

	/**
	 * Records the press time that endTouch compares against and starts a 300 ms TouchReleaseTask.
	 */
	public void startTouch() {
		lastTouchTime = System.currentTimeMillis();
		touchReleased = false;
		ViewUtils.handler.postDelayed(new TouchReleaseTask(this), 300L);
	}

	public void endTouch() {
		touchReleased = true;
		// 短按时强制重绘一次按压效果
		if (!isWithinInput() && !isWithinInputEnabled()
				&& System.currentTimeMillis() - lastTouchTime < 300L) {
			// forceRefresh is raised only around this requestRepaint call and lowered right after,
			// so later checks fall back to needsUpdate.
			forceRefresh = true;
			requestRepaint();
			forceRefresh = false;
		}
	}

	/**
	 * Sums the element's y position up through its parents until the first container of type 3,
	 * 32, 22 or 23, stopping at a type 31 element or the root. If that container's content
	 * overflows and the bottom (sum plus offset) lies past the viewport, scrollY becomes viewport
	 * minus bottom: viewport 600, y 700, offset 50 gives bottom 750 and scrollY −150. Only that
	 * one container scrolls.
	 */
	public boolean scrollIntoView() {
		boolean scrolled = false;
		int offsetY = 0;
		HtmlElement current = this;
		while (current.getType() != 31) {
			HtmlElement parentView = current.getParent();
			if (parentView == null) {
				break;
			}
			offsetY = ((BlockView) parentView).getPositionOf(current).y + offsetY;
			if (parentView.getType() != 3 && parentView.getType() != 32
					&& parentView.getType() != 22 && parentView.getType() != 23) {
				current = parentView;
				continue;
			}
			int bottom = offsetY + offset;
			BlockView block = (BlockView) parentView;
			if (block.viewportSize.height < block.contentSize.height
					&& bottom > block.viewportSize.height
					&& block.scrollY + bottom > block.viewportSize.height) {
				block.scrollY = block.viewportSize.height - bottom;
				requestRepaint();
				scrolled = true;
			}
			break;
		}
		return scrolled;
	}

	/**
	 * Removes the matching child with its position and size entries, unregisters from the three
	 * page maps, then releases everything through onDetachHook.
	 */
	public void removeFromParent() {
		HtmlElement parentView = getParent();
		if (parentView != null && parentView instanceof BlockView) {
			BlockView block = (BlockView) parentView;
			int size = block.getChildCount();
			for (int i = 0; i < size; i++) {
				if (block.getChild(i) == this) {
					block.removeChild(i);
					block.removePosition(i);
					block.removeSize(i);
				}
			}
		}
		unregisterByName();
		unregisterById();
		unregisterByValue();
		// onDetachHook releases the source node and nulls the style state, so this element cannot be
		// used afterwards.
		onDetachHook();
	}

	/**
	 * True when the root, of type 1, has a visible non-floating child of type 30 holding a visible
	 * child with position mode 0. Needs a page and a root with a child list.
	 */
	public boolean hasDockedChild() {
		HtmlElement root = getPage().getRootElement();
		int type = root != null ? root.getType() : -1;
		int size = root.getChildren().size();
		if (type == 1) {
			for (int i = 0; i < size; i++) {
				HtmlElement child = (HtmlElement) root.getChildren().get(i);
				if (child.getType() == 30 && child.isVisible() && child.isNotFloating()) {
					int childSize = child.getChildren().size();
					for (int j = 0; j < childSize; j++) {
						HtmlElement grandChild = (HtmlElement) child.getChildren().get(j);
						if (grandChild.isVisible() && grandChild.styleSheet.getPositionMode(1) == 0) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Adds each parent's position of the current element until the root or a type 1 parent, adding
	 * scrollY whenever the element being placed is a ScrollableView. Starts at (0,0), so a
	 * parentless element gives (0,0).
	 */
	public Point2 getAbsolutePosition() {
		Point2 point = new Point2();
		HtmlElement current = this;
		while (true) {
			HtmlElement parentView = current.getParent();
			if (parentView == null) {
				return point;
			}
			point.y += ((BlockView) parentView).getPositionOf(current).y;
			point.x += ((BlockView) parentView).getPositionOf(current).x;
			if (current instanceof ScrollableView) {
				point.y += ((ScrollableView) current).scrollY;
			}
			if (parentView == null || parentView.getType() == 1) {
				return point;
			}
			current = parentView;
		}
	}

	/**
	 * 将菜单项生成弹出页面的内容
	 */
	public String buildMenuHtml(ArrayList items, String title) {
		// Builds a popup page: a base href from the page, a hidden title, a title bar with the
		// escaped title or the localized "please select" text, and the items serialized by
		// appendMenuItem in a transparent body. null items gives null.
		if (items == null) {
			return null;
		}
		String defaultTitle = ResourceUtil.getString("exmobi_pleaseselect", AppContext.getContext());
		String menuTitle = title != null && title.length() > 0 ? ViewUtils.escapeXml(title) : defaultTitle;
		HtmlPage ownerPage = getPage();
		StringBuilder builder = new StringBuilder(200);
		builder.append("<html>\r\n");
		builder.append("<head>\r\n");
		builder.append("<base href=\"").append(ViewUtils.escapeXml(ownerPage.baseHref)).append("\" />");
		builder.append("<title show=\"false\" />\r\n");
		builder.append("</head>\r\n");
		builder.append("<header style=\"background-color:transparent;margin:0;padding:0;\">\r\n")
				.append("<poppagetitlebar >").append(menuTitle).append("</poppagetitlebar>\r\n")
				.append("</header>\r\n");
		builder.append("<body style=\"background-color:transparent;margin:0;padding:0;\" >");
		for (int i = 0; i < items.size(); i++) {
			builder = appendMenuItem((OptionView) items.get(i), builder);
		}
		return builder.append("</body>\r\n").append("</html>").toString();
	}

	public void onResume() {
	}

	/**
	 * Sends the code to window 0 through CoreManager.
	 */
	public void dispatchCode(int code, Context context) {
		CodeEvent event = new CodeEvent();
		event.code = code;
		CoreManager.getInstance().dispatchEvent(0, event, context);
	}

	public void onTextChange(String text) {
	}

	/**
	 * Handles only links starting with "script:popmenu(". The name between the brackets is taken
	 * with or without quotes: in "script:popmenu('m1')" start moves from 14 to 16 and end is 18,
	 * giving "m1". The menu is looked up in this page, then in the opener's page for a popup. An
	 * active menu is hidden; a "normal" menu is sent as an OpenPageEvent popup with no selection;
	 * an empty menu counts as handled; "menu" menus open at this element's absolute position,
	 * others through layoutPopup.
	 */
	public boolean openPopMenu(String urlString, boolean flag) {
		boolean handled = false;
		if (urlString != null && urlString.startsWith("script:popmenu(")) {
			int start;
			if (urlString.indexOf("('") != -1) {
				start = urlString.indexOf("('") + 1;
			} else if (urlString.indexOf('(') != -1) {
				start = urlString.indexOf('(');
			} else {
				start = 0;
			}
			start += 1;
			int end;
			if (urlString.indexOf("')") != -1) {
				end = urlString.indexOf("')", start);
			} else if (urlString.indexOf(')') != -1) {
				end = urlString.indexOf(')', start);
			} else {
				end = 0;
			}
			String popmenuName = urlString.substring(start, end);

			HtmlElement tempView = getPage().findElementByName(popmenuName);
			PopMenuView tempPopMenu = null;
			HtmlPage ownerPage = getPage();
			if (tempView != null && tempView.getSource() != null
					&& tempView instanceof PopMenuView) {
				tempPopMenu = (PopMenuView) tempView;
			}

			if (tempPopMenu == null && ownerPage.isPopup && ownerPage.opener != null) {
				HtmlElement openerView = ((HtmlElement) ownerPage.opener).getPage().findElementByName(popmenuName);
				if (openerView != null && openerView.getSource() != null
						&& openerView instanceof PopMenuView) {
					tempPopMenu = (PopMenuView) openerView;
				}
			}

			if (tempPopMenu != null) {
				if (getPage().activePopMenu == tempPopMenu) {
					tempPopMenu.hide();
					handled = true;
				} else {
					Context cx = AppContext.getContext();
					if (tempPopMenu.menuType.equalsIgnoreCase("normal")) {
						int size = tempPopMenu.items.size();
						String data = buildMenuHtml(tempPopMenu.items, tempPopMenu.title);
						OpenPageEvent e = new OpenPageEvent();
						e.popup = true;
						e.html = data;
						e.modal = false;
						e.enabled = true;
						e.type = 1;
						e.itemCount = size;
						e.menuStyle = tempPopMenu.menuStyle;
						applyPageTheme();
						ViewUtils.configureMenuWindow(e.pageAttributes, size, -1, false, null, getPage());
						if (ownerPage.opener != null) {
							e.sourceView = ownerPage.opener;
						} else {
							e.sourceView = this;
						}
						e.showType = 5;
						handled = CoreManager.getInstance().dispatchEvent(0, e, cx);
					} else if (tempPopMenu.items.size() <= 0) {
						handled = true;
					} else {
						if (tempPopMenu.menuType.equalsIgnoreCase("menu")) {
							Point2 position = getAbsolutePosition();
							measuredBounds.x = position.x;
							measuredBounds.y = position.y;
							tempPopMenu.measuredBounds = measuredBounds;
							tempPopMenu.measureMenu();
							tempPopMenu.positionMenu();
						} else {
							tempPopMenu.layoutPopup();
						}
						getPage().activePopMenu = tempPopMenu;
						tempPopMenu.show();
						handled = true;
					}
				}
			}
		}
		return handled;
	}

	/**
	 * Without bit 0 of styleFlags, or when hidden, returns false and changes nothing. Otherwise
	 * the old active element loses focus and this one becomes active, or with focus false the page
	 * is left with no active element.
	 */
	public boolean setActive(boolean focus) {
		boolean result = true;
		if ((styleFlags & 0x01) != 0 && !hidden) {
			HtmlPage ownerPage = getPage();
			if (ownerPage.activeElement != null) {
				ownerPage.activeElement.focused = false;
			}
			if (focus) {
				focused = true;
				ownerPage.activeElement = this;
			} else {
				if (ownerPage.activeElement != null) {
					ownerPage.activeElement.focused = false;
				}
				ownerPage.activeElement = null;
			}
		} else {
			result = false;
		}
		return result;
	}

	public void setRepaintEnabled(boolean repaintEnabled) {
		this.repaintEnabled = repaintEnabled;
	}

	/**
	 * Tag name for getType through HtmlTagUtil.
	 */
	public String getTagName() {
		return HtmlTagUtil.getTagName(getType());
	}

	/**
	 * Index 0 gives text alignment, any other the vertical text alignment.
	 */
	public int getLayoutStyleValue(int index, int state) {
		if (index == 0) {
			return styleSheet.getTextAlign(state);
		}
		return styleSheet.getTextVAlign(state);
	}

	public String getFieldName() {
		return name;
	}

	/** Sets the element's class, which getTitle reads (as scripts' className). */
	public void setTitle(String className) {
		setCssClass(className);
	}

	public void setClassName(String className) {
		setCssClass(className);
	}

	/**
	 * An empty or null class does nothing. Otherwise the merged attributes and the style sheet's
	 * properties are cleared before attribute 203 takes the new class, so reattachTo rebuilds the
	 * style from scratch; setLoaded(false) then runs onUnload and a relayout and repaint follow.
	 */
	public void setCssClass(String className) {
		if (className != null && className.length() > 0) {
			HtmlAttributes attrs = getStyle();
			if (attrs != null) {
				if (attributes != null) {
					attributes.clear();
				}
				if (styleSheet != null) {
					HashMap map = styleSheet.getProperties();
					if (map != null) {
						map.clear();
					}
				}
				attrs.setValue(Integer.valueOf(203), className);
				reattachTo(parent, AppContext.getContext());
				setLoaded(false);
				RedrawRequest re = new RedrawRequest();
				re.relayout = true;
				re.repaint = true;
				handleEvent2(re);
			}
		}
	}

	public String getUrl() {
		return null;
	}

	// sets the value a binding saved from getUrl
	public void setValue(String value) {
		this.value = value;
		getStyle().setValue(Integer.valueOf(201), value);
	}

	// the kind of value getUrl gives, saved with it
	public String getTypeName() {
		return getTagName();
	}

	/**
	 * Points on the width or height edge count as inside: x equal to width gives false.
	 */
	public boolean exceedsBounds(int x, int y) {
		return x > measuredBounds.width || y > measuredBounds.height;
	}

	/**
	 * With flag true the first child's result decides; with flag false every child is visited and
	 * false is returned. Non-block elements return false.
	 */
	public boolean checkChildren(boolean flag) {
		if (HtmlTagUtil.isBlockType(getType())) {
			BlockView block = (BlockView) this;
			int count = block.getChildCount();
			for (int i = 0; i < count; i++) {
				boolean result = block.getChild(i).checkChildren(flag);
				if (flag) {
					return result;
				}
			}
		}
		return false;
	}

	/**
	 * Clearing the flag calls onUnload.
	 */
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
		if (!loaded) {
			onUnload();
		}
	}

	/**
	 * Invalidates the whole window, a null rect, through AppContext.
	 */
	public void requestFullRepaint(boolean flag) {
		lastRefreshTime = System.currentTimeMillis();
		AppContext.getInstance().invalidate((Rect2) null, flag);
	}

	/**
	 * Content height less the title bar when shown, less the offset of every top-level child of
	 * type 14, and of type 15 unless flag is true. Without a page, 0. Example: 1000 − 80 − 100 −
	 * 60 = 760, or 820 with flag true.
	 */
	public int getAvailableHeight(boolean flag) {
		int height;
		HtmlPage ownerPage = getPage();
		if (ownerPage != null) {
			height = ViewUtils.getContentHeight();
			if (ownerPage.titleBarShown) {
				height -= AppConfig.getInstance().titleBarHeight;
			}
			BlockView root = (BlockView) ownerPage.getRootElement();
			int count = root.getChildCount();
			for (int i = 0; i < count; i++) {
				HtmlElement child = root.getChild(i);
				int type = child.getType();
				if (type == 14) {
					height -= child.offset;
				} else if (type == 15 && !flag) {
					height -= child.offset;
				}
			}
		} else {
			height = 0;
		}
		return height;
	}

	public void onFocusChanged(boolean focus) {
	}

	public void onUnload() {
	}

	/**
	 * A null type means "useparenttype". Only http, https and ftp links get a prefix: preview,
	 * download, openfile, signature and signpreview give "type:" before the link; a type like
	 * "signature(p1)" stores "p1" in the page's signatureParam and gives "signature:" before it;
	 * "useparenttype" applies the same rules to attribute 287. Other types add nothing. The result
	 * always passes through resolveLink.
	 */
	public String resolveTypedLink(String link, String type) {
		String linkType;
		if (type == null) {
			linkType = "useparenttype";
		} else {
			linkType = type;
		}
		if (link != null && link.length() > 0
				&& (link.startsWith("http://") || link.startsWith("https://") || link.startsWith("ftp://"))) {
			if (!linkType.equalsIgnoreCase("preview") && !linkType.equalsIgnoreCase("download")
					&& !linkType.equalsIgnoreCase("openfile")
					&& !linkType.equalsIgnoreCase("signature")
					&& !linkType.equalsIgnoreCase("signpreview")) {
				if (linkType.startsWith("signature")) {
					HtmlPage ownerPage = getPage();
					int startPos = linkType.indexOf('(');
					if (startPos > 0) {
						// Drops the opening bracket and the last character, so "signature(p1)"
						// yields "p1".
						ownerPage.signatureParam = linkType.substring(startPos + 1, linkType.length() - 1);
						linkType = linkType.substring(0, startPos);
					} else {
						ownerPage.signatureParam = "";
					}
					link = linkType + ":" + link;
				} else if (linkType.equalsIgnoreCase("useparenttype")) {
					String parentType = getStyle().getString(287, "");
					if (!parentType.equalsIgnoreCase("preview") && !parentType.equalsIgnoreCase("download")
							&& !parentType.equalsIgnoreCase("openfile")
							&& !parentType.equalsIgnoreCase("signature")
							&& !parentType.equalsIgnoreCase("signpreview")) {
						if (parentType.startsWith("signature")) {
							HtmlPage ownerPage = getPage();
							int startPos = parentType.indexOf('(');
							if (startPos > 0) {
								ownerPage.signatureParam = parentType.substring(startPos + 1,
										parentType.length() - 1);
								parentType = parentType.substring(0, startPos);
							} else {
								ownerPage.signatureParam = "";
							}
							link = parentType + ":" + link;
						}
					} else {
						link = parentType + ":" + link;
					}
				}
			} else {
				link = linkType + ":" + link;
			}
			return resolveLink(link);
		}
		return resolveLink(link);
	}

	/**
	 * Clears and drops attributes and the style sheet, releases the source node, and nulls parent,
	 * location and caches; afterwards getPage relies on the captured page field.
	 */
	public void onDetachHook() {
		if (attributes != null) {
			attributes.clear();
			attributes = null;
		}
		if (styleSheet != null) {
			styleSheet.clear();
			styleSheet = null;
		}
		if (source != null) {
			source.release();
			source = null;
		}
		location = null;
		parent = null;
		cachedRect = null;
		cachedFont = null;
		layoutInfo = null;
	}

	public void onStart() {
	}

	public void onPrepare() {

	}

	/**
	 * Relayout and repaint through handleEvent2.
	 */
	public void refresh() {
		RedrawRequest re = new RedrawRequest();
		re.relayout = true;
		re.repaint = true;
		handleEvent2(re);
	}

	/**
	 * Looks up an element stored by setChildById; no page or cache gives null.
	 */
	public HtmlElement getChildById(int key) {
		HtmlPage p = getPage();
		if (p != null && p.elementsCache != null) {
			return (HtmlElement) p.elementsCache.get(Integer.valueOf(key));
		}
		return null;
	}

	/**
	 * "" without a source.
	 */
	public String getDisplayText() {
		if (source == null) {
			return "";
		}
		return source.getText();
	}

	// a form reset: the element takes back the value it was built with
	public void onStop2() {
	}

	public void setState(int newState) {
		state = newState;
	}

	// the container state changed: blocks switch to the layout they cached for it
	public void onStateChange(int newState) {
	}

	// an embedded native view (map) is placed again; scrolling is true while the page scrolls
	public void onResize(boolean scrolling) {
	}

	// an embedded native view (map) is made again after its page was shown again
	public void onCreate() {
	}

	/**
	 * Popup font size and color start from the zoom-aware base size and resource color 22, then
	 * the window theme entry may override them. getPage must return a page.
	 */
	public void applyPageTheme() { // 应用通用的全局样式
		ViewStyleEntry pageEntry = ViewStyles.getInstance().getEntry(ViewStyles.WINDOW_TYPE, getPage() != null ? getPage().appId : null, null);

		HtmlPage page = getPage();

		page.popupFontSize = ViewUtils.getFontSize(1.0, isZoomed());
		page.popupFontColor = ResourceUtil.getInstance().getColor(22);

		if (pageEntry != null) {
			page.popupFontSize = pageEntry.style.getFontSize(page.popupFontSize, true);
			page.popupFontColor = pageEntry.style.getColor(page.popupFontColor, true);
		}
	}

	@Override
	public void stopTimer(int index) {

	}

	public boolean isInlineBlock() {
		return isNotFloating();
	}

	public boolean isTouchable() {
		return false;
	}

	public String resolveLink(String link) {
		if (link != null && link.length() > 0) {
			HtmlPage doc = getPage();
			if (!isRemoteLink(link)) {
				StringBuffer tempBuffer = new StringBuffer();
				tempBuffer.append(urlType).append(":");
				link = tempBuffer.append(link).toString();
			} else {
				String base = "";
				String imagePath = "";
				if (doc != null) {
					if (doc.pageUrl == null) {
						base = "";
					} else {
						base = doc.pageUrl;
					}

					if (doc.baseHref == null) {
						imagePath = "";
					} else {
						imagePath = doc.baseHref;
					}
				}

				if (link.startsWith("open:")) {
					link = "open:"
							+ ViewUtils.resolvePath(base, link.substring(5),
									imagePath, doc.localResource);
				} else if (!link.startsWith("http://")
						&& !link.startsWith("https://")
						&& !link.startsWith("script:")
						&& !link.startsWith("sendsms:")
						&& !link.startsWith("tel:")
						&& !link.startsWith("cache@")
						&& !link.startsWith("imgdata:")
						&& !link.startsWith("browser:")
						&& !link.startsWith("download@")
						&& !link.startsWith("disk:")
						&& !link.startsWith("ftp://")
						&& !link.startsWith("sftp://")
						&& !link.startsWith("scp:")
						&& !link.startsWith("datasource://")
						&& !link.startsWith("exe:")
						&& !link.startsWith("preview:")
						&& !link.startsWith("download:")
						&& !link.startsWith("openfile:")
						&& !link.startsWith("signature")
						&& !link.startsWith("signpreview:")
						&& !link.startsWith("directurl:")) {
					// "theme:" links resolve through the page's theme path. The next branch takes
					// links that do not look like calls, with "(" and ")" after the first
					// character, and every res:, sys: or file: link; a call-like link such as
					// "fn(1)" is left unchanged.
					if (link.startsWith("theme:")) // 处理常规主题
					{
						String lastThemePath = doc.themePath;
						link = ViewUtils.resolveThemePath(link, doc.pageUrl, lastThemePath);

					} else if (link.indexOf("(") <= 0 || link.indexOf(")") <= 0
							|| link.startsWith("res:") || link.startsWith("sys:")
							|| link.startsWith("file:") || link.startsWith("file:SD")) {
						// 链接形如函数调用时不处理
						if (!link.startsWith("sys:res\\img")
								&& !link.startsWith("sys:res/img")
								&& !link.startsWith("sys:res/image")
								&& !link.startsWith("sys:res\\image")) {
							// After resolving against page url and base href, a result that now
							// needs a type prefix gets it.
							link = ViewUtils.resolvePath(base, link, imagePath,
									doc.localResource);
							if (!isRemoteLink(link)) {
								StringBuffer tempBuffer = new StringBuffer();
								tempBuffer.append(urlType).append(":").append(link);
								link = tempBuffer.toString();
							}
						} else {
							// 系统图片资源映射到 ./image/ 目录
							String linkTmp = link.replace("\\", "/");
							int last = linkTmp.lastIndexOf("/");
							StringBuffer buf = new StringBuffer();
							if (last > 0) {
								linkTmp = buf.append("./image/").append(
										linkTmp.substring(last + 1)).toString();
							}
							link = linkTmp;
						}
					}
				}
			}
		} else {
			link = "";
		}
		return link;
	}

	/**
	 * Returns false exactly when the link needs a type prefix, leaving that type in urlType: an
	 * http, https, ftp or directurl:http link whose attribute 287 is download, preview, openfile,
	 * signature, signpreview, or starts with "signature". All other cases set urlType to "normal"
	 * and return true. A download type also copies attribute 357 into pendingUrl; "signature(x)"
	 * stores x in the page's signatureParam and shortens urlType to "signature".
	 */
	public boolean isRemoteLink(String link) {
		boolean result = false;
		if (link != null
				&& link.length() > 0
				&& (link.startsWith("http://") || link.startsWith("https://")
						|| link.startsWith("ftp://") || link
							.startsWith("directurl:http://"))) {

			urlType = getStyle().getString(287, "");
			if (urlType.equalsIgnoreCase("download")) {
				pendingUrl = getStyle().getString(357, "");
			}

			if (!urlType.equalsIgnoreCase("download")
					&& !urlType.equalsIgnoreCase("preview")
					&& !urlType.equalsIgnoreCase("openfile")
					&& !urlType.equalsIgnoreCase("signature")
					&& !urlType.equalsIgnoreCase("signpreview")) {
				if (urlType.startsWith("signature")) {
					HtmlPage page = getPage();
					int startPos = urlType.indexOf('(');
					int endPos = urlType.length();
					if (startPos > 0) {
						page.signatureParam = urlType.substring(startPos + 1, endPos - 1);
						urlType = urlType.substring(0, startPos);
					} else {
						page.signatureParam = "";
					}

				} else {
					urlType = "normal";
					result = true;
				}
			}

		} else {
			urlType = "normal";
			result = true;
		}

		return result;
	}

	public void release() {
	}

	/**
	 * The same url within 500 ms of both recorded times returns true and does nothing else.
	 * Otherwise the times are recorded and, for a script:popmenu link only, the menu is found as
	 * in openPopMenu with its selectedIndex kept. Unlike openPopMenu, an empty menu is checked
	 * before the type, the normal popup marks the selected index, and "menu" menus get the fixed
	 * menuBounds. Other links return false.
	 */
	public boolean handleClickUrl(String urlString) {
		int selectedIndex = -1;
		boolean handled = false;
		long curTime = System.currentTimeMillis();
		// the same popup link tapped again within 500 ms is taken as handled
		if (lastPopupUrl != null && lastPopupUrl.equals(urlString)
				&& (curTime - prevPopupTime) < 500L
				&& (curTime - prevPopupTime2) < 500L) {
			handled = true;
		} else {
			lastPopupUrl = urlString;
			prevPopupTime = curTime;
			prevPopupTime2 = -1L;
			if (urlString != null && urlString.startsWith("script:popmenu(")) {
				prevPopupTime2 = curTime;
				// 找到下拉
				int start;
				if (urlString.indexOf("('") != -1) {
					start = urlString.indexOf("('") + 1;
				} else if (urlString.indexOf('(') != -1) {
					start = urlString.indexOf('(');
				} else {
					start = 0;
				}
				start += 1;

				int end;
				if (urlString.indexOf("')") != -1) {
					end = urlString.indexOf("')", start);
				} else if (urlString.indexOf(')') != -1) {
					end = urlString.indexOf(')', start);
				} else {
					end = 0;
				}

				String popmenuName = urlString.substring(start, end);

				HtmlElement tempView = getPage().findElementByName(popmenuName);
				PopMenuView tempPopMenu = null;
				HtmlPage ownerPage = getPage();
				if (tempView != null && tempView.getSource() != null
						&& tempView instanceof PopMenuView) {
					tempPopMenu = (PopMenuView) tempView;
					selectedIndex = tempPopMenu.selectedIndex;
				}

				if (tempPopMenu == null && ownerPage.isPopup
						&& ownerPage.opener != null) {
					HtmlElement openerView = ((HtmlElement) ownerPage.opener)
							.getPage().findElementByName(popmenuName);
					if (openerView != null && openerView.getSource() != null
							&& openerView instanceof PopMenuView) {
						tempPopMenu = (PopMenuView) openerView;
						selectedIndex = tempPopMenu.selectedIndex;
					}
				}

				if (tempPopMenu != null) {
					if (getPage().activePopMenu == tempPopMenu) {
						tempPopMenu.hide();
						handled = true;
					} else if (tempPopMenu.items.size() <= 0) {
						handled = true;
					} else {
						Context cx = AppContext.getContext();

						if (tempPopMenu.menuType.equalsIgnoreCase("normal")) {
							int size = tempPopMenu.items.size();
							String data = buildMenuHtml(tempPopMenu.items,
									tempPopMenu.title);

							OpenPageEvent e = new OpenPageEvent();
							e.popup = true;
							e.html = data;
							e.modal = false;
							e.enabled = true;
							e.type = 1;
							e.itemCount = size;
							e.menuStyle = tempPopMenu.menuStyle;
							applyPageTheme();
							ViewUtils.configureMenuWindow(e.pageAttributes, size,
									selectedIndex, false, null, getPage());
							if (ownerPage.opener != null) {
								e.sourceView = ownerPage.opener;
							} else {
								e.sourceView = this;
							}
							e.showType = 5;
							handled = CoreManager.getInstance().dispatchEvent(0, e, cx);

						} else {
							if (tempPopMenu.menuType.equalsIgnoreCase("menu")) {
								tempPopMenu.measuredBounds = menuBounds;
								tempPopMenu.measureMenu();
								tempPopMenu.positionMenu();
							} else {
								tempPopMenu.layoutPopup();
							}
							getPage().activePopMenu = tempPopMenu;
							tempPopMenu.show();
							handled = true;
						}
					}
				}
			}
		}

		return handled;
	}

	/**
	 * A null target counts as empty; attribute 608 then receives the name ViewUtils gives for the
	 * parsed code rather than the text passed in.
	 */
	public void setTarget(String target) {
		targetCode = ViewUtils.parseTarget(target == null ? "" : target);
		String targetName = ViewUtils.targetToString(targetCode);
		getStyle().setValue(Integer.valueOf(608), targetName);
	}

	/**
	 * Attribute 607 keeps the raw text; the field gets the resolveLink form.
	 */
	public void setCaption(String caption) {
		if (caption == null)
			caption = "";
		getStyle().setValue(Integer.valueOf(607), caption);
		this.caption = resolveLink(caption);
	}

	/**
	 * null or empty counts as numeric. Otherwise an optional sign, digits, an optional dot and
	 * more digits: "+12.5" and "12." pass, ".5" and "1e3" fail.
	 */
	public boolean isNumeric(String text) {
		return text != null && text.length() != 0 ? text.matches("^[+-]?\\d+\\.?\\d*$") : true;
	}
}
