package com.welmerex.gaea.client.html.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.welmerex.gaea.client.common.TouchPoint;
import com.welmerex.gaea.client.util.ColorUtils;

/**
 * The computed style of an element (HtmlElement.styleSheet) or of a theme entry: its style
 * declarations by property name, read as numbers by the getters. Each getter takes the caller's
 * default and returns the style's value when the property is set and readable.
 *
 * Values are read as: colours by ColorUtils.parseColor ("allowTransparent" false turns a fully
 * transparent colour into the default); sizes by ColorUtils.parseSize with this style's zoom
 * (setZoomed) unless the getter takes its own, "n%" of the getter's base where it takes one;
 * font sizes by ColorUtils.parseFontSize against the default; alignments as percentages
 * (left/top 0, center/middle 50, right/bottom 100); background fill modes as Canvas2 draws them
 * (0 own size centred, 1 stretched, 2 tiled; "center", "stretch", "repeat" or the digit);
 * font style bits as IndicatorMetrics has them (8 normal, 16 bold, 32 italic).
 * A side of margin, padding and border-width is read from its own property ("margin-top") or
 * else from the shorthand ("margin: 4 0 0 0", CSS order top right bottom left); border width and
 * colour also from "border: 1px solid #ccc".
 */
public class NumberUtils {

	/** Declarations by property name (lower case). Scripts write some keys here directly. */
	public HashMap<String, String> properties = new HashMap<String, String>();

	/** The element this style belongs to, while it is attached. */
	public Object owner;

	/**
	 * Scale flag handed to ColorUtils.parseSize by every size getter that takes no zoom of its
	 * own.
	 */
	public boolean zoomed;

	/** The owner's screen mode (graphics.ScreenMode), kept with the style it was resolved for. */
	public int screenMode;

	/** Gaps between the cells of a table row, set by the row; -1 until set. */
	public int gapWidth = -1;
	public int gapHeight = -1;

	// ---- setting

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	public void setZoomed(boolean zoomed) {
		this.zoomed = zoomed;
	}

	public void setScreenMode(int screenMode) {
		this.screenMode = screenMode;
	}

	/** Sets one declaration; a null value removes it. */
	public void setProperty(String name, String value) {
		if (name == null)
			return;
		// Names are trimmed and lower-cased, so "Margin-Top " and "margin-top" are one key. The
		// value is kept as written and trimmed on each read.
		String key = name.trim().toLowerCase();
		// A null value removes the key, so the getters fall back to their defaults again.
		if (value == null)
			properties.remove(key);
		else
			properties.put(key, value);
	}

	/** Sets every declaration of attributes (the element's resolved style), over those set before. */
	public void applyAttributes(Map attributes) {
		if (attributes == null)
			return;
		Iterator it = attributes.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			// Keys and values must be Strings, or the cast fails. A later entry overwrites an
			// earlier one with the same lower-cased name.
			setProperty((String) e.getKey(), (String) e.getValue());
		}
	}

	public void setGapWidth(int gap) {
		gapWidth = gap;
	}

	public void setGapHeight(int gap) {
		gapHeight = gap;
	}

	/** Drops the declarations and the owner (the element is detached). */
	public void clear() {
		// Zoom, screen mode and the row gaps are kept; only the declarations and the owner go.
		properties.clear();
		owner = null;
	}

	public HashMap<String, String> getProperties() {
		// This is the live map, not a copy. Writes through it skip the trimming and lower-casing
		// of setProperty.
		return properties;
	}

	/** The declared value of a property as written, or null. */
	public String getProperty(String name) {
		// The name is looked up exactly as given, without lower-casing or trimming. A blank value
		// is returned as it is, unlike in the getters.
		return properties.get(name);
	}

	// ---- colours

	public int getColor(int def, boolean allowTransparent) {
		return color("color", def, allowTransparent);
	}

	/** The colour of any named property ("menu-color" ...). */
	public int getColor(int def, boolean allowTransparent, String name) {
		return color(name, def, allowTransparent);
	}

	public int getBackgroundColor(int def, boolean allowTransparent) {
		return color("background-color", def, allowTransparent);
	}

	/** The pressed (touched) background. */
	public int getPressedColor(int def, boolean allowTransparent) {
		return color("background-click-color", def, allowTransparent);
	}

	/** The background of the current (selected) item. */
	public int getSelectedBackgroundColor(int def, boolean allowTransparent) {
		return color("background-current-color", def, allowTransparent);
	}

	public int getBorderColor(int def, boolean allowTransparent) {
		String v = value("border-color");
		if (v == null)
			v = borderPart("border", false);
		// Falls back to the colour word of the "border" shorthand: "1px solid #ccc" gives "#ccc".
		return v == null ? def : ColorUtils.parseColor(v, def, allowTransparent);
	}

	public int getSeparatorColor(int def, boolean allowTransparent) {
		return color("separator-color", def, allowTransparent);
	}

	public int getFocusColor(int def, boolean allowTransparent) {
		return color("focus-color", def, allowTransparent);
	}

	/** List item texts: the sub title, the value on the right and the right icon's text. */
	public int getSubTextColor(int def, boolean allowTransparent) {
		return color("subcolor", def, allowTransparent);
	}

	public int getValueColor(int def, boolean allowTransparent) {
		return color("rcolor", def, allowTransparent);
	}

	public int getRIconTextColor(int def, boolean allowTransparent) {
		return color("ricontextcolor", def, allowTransparent);
	}

	public int getPreviewBackgroundColor(int def, boolean allowTransparent) {
		return color("previewbackground-color", def, allowTransparent);
	}

	public int getPenColor(int def, boolean allowTransparent) {
		return color("pen-color", def, allowTransparent);
	}

	/** Switch colours: the track when off and on, and the thumb. */
	public int getOffColor(int def, boolean allowTransparent) {
		return color("off-color", def, allowTransparent);
	}

	public int getOnColor(int def, boolean allowTransparent) {
		return color("on-color", def, allowTransparent);
	}

	public int getThumbColor(int def, boolean allowTransparent) {
		return color("thumb-color", def, allowTransparent);
	}

	/** Carousel: the indicator of the current item and of the others, the title and its band. */
	public int resolveColor(int def) {
		return color("indicator-current-color", def, false);
	}

	public int resolveColorAlt(int def) {
		return color("indicator-color", def, false);
	}

	public int resolveTitleColor(int def) {
		return color("title-color", def, false);
	}

	public int resolveBackgroundColor(int def) {
		return color("title-background-color", def, true);
	}

	/** Map overlays: the colour of a route line, of a polygon's outline and of its inside. */
	public int getLineColor(int def) {
		return color("line-color", def, true);
	}

	public int getPolygonLineColor(int def) {
		return color("polygon-line-color", def, true);
	}

	public int getPolygonBackgroundColor(int def) {
		return color("polygon-background-color", def, true);
	}

	// ---- sizes

	public int getWidth(int base, int def) {
		return size(value("width"), base, def);
	}

	public int getHeight(int base, int def) {
		return size(value("height"), base, def);
	}

	public int getMinWidth(int base, int def) {
		return size(value("min-width"), base, def);
	}

	public int getMaxWidth(int base, int def) {
		return size(value("max-width"), base, def);
	}

	/**
	 * Outer margins; percentages are of base (the parent's width). type is the owner's tag type,
	 * which the layout passes along; a margin reads the same for every type.
	 */
	public int getMarginTop(int base, int def, int type) {
		return size(side("margin", 0), base, def);
	}

	public int getMarginRight(int base, int def, int type) {
		return size(side("margin", 1), base, def);
	}

	public int getMarginBottom(int base, int def, int type) {
		return size(side("margin", 2), base, def);
	}

	public int getMarginLeft(int base, int def, int type) {
		return size(side("margin", 3), base, def);
	}

	/** One margin value for both sides of a page (the page theme). */
	public int getMargin(int def, boolean zoomed) {
		return ColorUtils.parseSize(value("margin"), def, zoomed);
	}

	public int getPaddingTop(int def) {
		return size(side("padding", 0), 0, def);
	}

	public int getPaddingRight(int def) {
		return size(side("padding", 1), 0, def);
	}

	public int getPaddingBottom(int def) {
		return size(side("padding", 2), 0, def);
	}

	public int getPaddingLeft(int def) {
		return size(side("padding", 3), 0, def);
	}

	public int getBorderWidth(int def) {
		String v = value("border-width");
		if (v == null)
			v = borderPart("border", true);
		return size(v, 0, def);
	}

	public int getBorderTop(int def) {
		return borderSide("top", 0, def);
	}

	public int getBorderRight(int def) {
		return borderSide("right", 1, def);
	}

	public int getBorderBottom(int def) {
		return borderSide("bottom", 2, def);
	}

	public int getBorderLeft(int def) {
		return borderSide("left", 3, def);
	}

	public int getCornerRadius(int def) {
		return size(value("border-radius"), 0, def);
	}

	public int getSeparatorWidth(int def) {
		return size(value("separator-width"), 0, def);
	}

	public int getPenWidth(int def) {
		return size(value("pen-width"), 0, def);
	}

	/** Map overlays: the width of a route line and of a polygon's outline. */
	public int getLineSize(int def) {
		return size(value("line-size"), 0, def);
	}

	public int getPolygonLineSize(int def) {
		return size(value("polygon-line-size"), 0, def);
	}

	public int getLineHeight(int def) {
		return size(value("line-height"), 0, def);
	}

	/** The space between the lines of children of a block. */
	public int getLineSpacing(int def) {
		return size(value("line-spacing"), 0, def);
	}

	/** The gap between rows: the one a table row set, else the style's. */
	public int getGapHeight(int def) {
		// -1 means no row set a gap, so a row's gap of 0 still overrides the style.
		return gapHeight >= 0 ? gapHeight : size(value("gap-height"), 0, def);
	}

	/** The gap across a row: the one a table row set, else the style's. */
	public int getGapWidth(int def) {
		return gapWidth >= 0 ? gapWidth : size(value("gap-width"), 0, def);
	}

	public int getItemHeight(int def, boolean zoomed) {
		return ColorUtils.parseSize(value("item-height"), def, zoomed);
	}

	/** The size one unit of the page scales to. */
	public int getScale(int def, boolean zoomed) {
		return ColorUtils.parseSize(value("scale"), def, zoomed);
	}

	/** List item icons (left and right): maximum and fixed width, percentages of base. */
	public int getIconMaxWidth(int def, int base) {
		return size(value("iconwidth"), base, def);
	}

	public int getIconFixedWidth(int def, int base) {
		return size(value("iconheight"), base, def);
	}

	public int getRIconMaxWidth(int def, int base) {
		return size(value("riconwidth"), base, def);
	}

	public int getRIconFixedWidth(int def, int base) {
		return size(value("riconheight"), base, def);
	}

	public int getFontSize(int def, boolean zoomed) {
		return ColorUtils.parseFontSize(value("font-size"), def, zoomed);
	}

	public int getSmallFontSize(int def, boolean zoomed) {
		return ColorUtils.parseFontSize(value("small-font-size"), def, zoomed);
	}

	public int getSubFontSize(int def, boolean zoomed) {
		return ColorUtils.parseFontSize(value("subfont-size"), def, zoomed);
	}

	public int getValueFontSize(int def, boolean zoomed) {
		return ColorUtils.parseFontSize(value("rfont-size"), def, zoomed);
	}

	/** The text drawn on a list item's icons. */
	public int getHintFontSize(int def, boolean zoomed) {
		return ColorUtils.parseFontSize(value("riconfont-size"), def, zoomed);
	}

	/** Carousel title font size. */
	public int resolveHeight(int def, boolean zoomed) {
		return ColorUtils.parseFontSize(value("title-font-size"), def, zoomed);
	}

	/** The widget a position view stands for. */
	public int getWidgetId(int def) {
		return integer("widgetid", def);
	}

	/** How a left or right container sits by the body: 1 over it (taking no width), 0 beside it. */
	public int getContainerMode(int def) {
		return integer("container-mode", def);
	}

	// ---- fractions

	/** Background opacity, 0 to 1 ("0.5" or "50%"). */
	public float getAlpha(float def) {
		return (float) fraction("opacity", def);
	}

	/** Map polygons: opacity of the outline and of the inside, 0 to 1. */
	public float getPolygonLineOpacity(float def) {
		return (float) fraction("polygon-line-opacity", def);
	}

	public float getPolygonBackgroundOpacity(float def) {
		return (float) fraction("polygon-background-opacity", def);
	}

	/** Carousel: scale of the current indicator and of the others; opacity of the title band. */
	public double resolveScale(double def) {
		return fraction("indicator-current-scale", def);
	}

	public double resolveFraction(double def) {
		return fraction("indicator-scale", def);
	}

	public float resolveTitleAlpha(float def) {
		return (float) fraction("title-background-opacity", def);
	}

	// ---- alignments

	public int getAlignX(int def) {
		return align("align", def);
	}

	public int getAlignY(int def) {
		return align("vertical-align", def);
	}

	/** The alignment of the content inside the element. */
	public int getTextAlign(int def) {
		return align("text-align", def);
	}

	public int getTextVAlign(int def) {
		return align("text-valign", def);
	}

	/** List item: vertical alignment of the icons and of the value. */
	public int getIconVAlign(int def) {
		return align("iconvalign", def);
	}

	public int getRIconVAlign(int def) {
		return align("riconvalign", def);
	}

	public int getValueVAlign(int def) {
		return align("rvalign", def);
	}

	// ---- fonts

	/** Weight and italic bits, or def when neither font-weight nor font-style is set. */
	public int getFontStyle(int def) {
		String style = value("font-style");
		if (value("font-weight") == null && style == null)
			return def;
		int bits = getFontWeight(8);
		// An unset weight counts as normal here. "font-style: italic" alone gives 8 | 32 = 40;
		// with font-weight bold it gives 48.
		if (style != null && (style.equalsIgnoreCase("italic") || style.equalsIgnoreCase("oblique")))
			bits |= 32;
		return bits;
	}

	/** 16 bold, 8 normal. */
	public int getFontWeight(int def) {
		String v = value("font-weight");
		if (v == null)
			return def;
		if (v.equalsIgnoreCase("bold") || v.equalsIgnoreCase("bolder"))
			return 16;
		if (v.equalsIgnoreCase("normal") || v.equalsIgnoreCase("lighter"))
			return 8;
		try {
			// Numeric weights of 600 and above are bold: "700" gives 16 and "400" gives 8. Other
			// words give def.
			return Integer.parseInt(v) >= 600 ? 16 : 8;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** text-decoration: 1 underline, 0 none. */
	public int getUnderline(int def) {
		String v = value("text-decoration");
		if (v == null)
			return def;
		// Any value containing "underline" counts, such as "underline overline". Words other than
		// "none" leave def.
		if (v.toLowerCase().indexOf("underline") >= 0)
			return 1;
		return v.equalsIgnoreCase("none") ? 0 : def;
	}

	public String getFontFamily() {
		return value("font-family");
	}

	// ---- modes and flags

	public int getFillMode(int def) {
		return fillMode("background-fillmode", def);
	}

	public int getPressedFillMode(int def) {
		return fillMode("background-click-fillmode", def);
	}

	/** display: 0 block, 1 inline, 2 none. */
	public int getDisplayMode(int def) {
		String v = value("display");
		if (v == null)
			return def;
		if (v.equalsIgnoreCase("none"))
			return 2;
		if (v.equalsIgnoreCase("block"))
			return 0;
		if (v.equalsIgnoreCase("inline") || v.equalsIgnoreCase("inline-block"))
			return 1;
		// Unknown values such as "flex" keep def here, while getDisplay reads them as 0.
		return def;
	}

	/** display as scripts see it: 1 "none", 0 any other value. */
	public int getDisplay(int def) {
		String v = value("display");
		if (v == null)
			return def;
		return v.equalsIgnoreCase("none") ? 1 : 0;
	}

	/** position: 1 out of the flow (absolute, fixed), 0 in it (static, relative). */
	public int getPositionMode(int def) {
		String v = value("position");
		if (v == null)
			return def;
		if (v.equalsIgnoreCase("absolute") || v.equalsIgnoreCase("fixed"))
			return 1;
		if (v.equalsIgnoreCase("static") || v.equalsIgnoreCase("relative"))
			return 0;
		return def;
	}

	/** Whether a map hides itself while there is no network: 1 ("nonet-display: none"), else 0. */
	public int getNoNetDisplay(int def) {
		String v = value("nonet-display");
		if (v == null)
			return def;
		return v.equalsIgnoreCase("none") ? 1 : 0;
	}

	/** Whether a scrolling block sizes itself to its content and always shows its scroll bar. */
	public boolean getAutoSize(boolean def) {
		String v = value("autosize");
		if (v == null)
			return def;
		if (v.equalsIgnoreCase("true") || v.equals("1"))
			return true;
		if (v.equalsIgnoreCase("false") || v.equals("0"))
			return false;
		return def;
	}

	/**
	 * The pop menu state of a container for its children: 51 shown, 50 hidden ("menu-display"
	 * block or none), -1 not set; the menu's text colour goes into point.value when set.
	 */
	public int resolveDisplay(TouchPoint point, int type) {
		// point.value is both the default and the result, and it is written before menu-display is
		// checked.
		point.value = color("menu-color", point.value, false);
		String v = value("menu-display");
		if (v == null)
			return -1;
		// Any value but "none" shows the menu, not only "block".
		return v.equalsIgnoreCase("none") ? 50 : 51;
	}

	// ---- images and texts (as written; a url(...) is unwrapped)

	public String getBackgroundImage(String def) {
		return image("background-image", def);
	}

	public String getPressedBackgroundImage() {
		return image("background-click-image", "");
	}

	public String getSelectedBackgroundImage() {
		return image("background-current-image", "");
	}

	public String getPreviewImage() {
		return image("previewbackground-image", "");
	}

	/** Menu bar: the images of an item, pressed and current, and of the popup overlay. */
	public String getItemStyle() {
		return image("item-background-image", "");
	}

	public String getPressedItemStyle() {
		return image("item-background-click-image", "");
	}

	public String getSelectedItemStyle() {
		return image("item-background-current-image", "");
	}

	public String getOverlayStyle() {
		return image("overlay-image", "");
	}

	/** Menu bar: what a cell shows ("icon", "text", else both) and the layout ("vertical" or not); null unset. */
	public String getCellType() {
		return value("celltype");
	}

	public String getLayoutType() {
		return value("layout");
	}

	/** Check box images: "normal[,selected[,normal disabled[,selected disabled]]]". */
	public String getCheckboxImages() {
		return image("checkbox-image", "");
	}

	/** The folder a hand signature is saved in. */
	public String getDataPath(String def) {
		return image("datapath", def);
	}

	// ---- static

	/**
	 * Reads a length that may be a percentage of base ("80%" of 1080 is 864), or pixels as
	 * ColorUtils.parseSize reads them on a page that is not zoomed. horizontal says which axis
	 * base measures (width or height); the value does not depend on it.
	 */
	public static int parseDimension(String value, int base, int def, boolean horizontal) {
		return toSize(value, base, def, false);
	}

	// ---- reading

	private String value(String name) {
		String v = properties.get(name);
		if (v == null)
			return null;
		// A blank value counts as unset, so every getter returns its default.
		v = v.trim();
		return v.length() == 0 ? null : v;
	}

	private int color(String name, int def, boolean allowTransparent) {
		return ColorUtils.parseColor(value(name), def, allowTransparent);
	}

	private int size(String v, int base, int def) {
		// With base 0, as the padding, border and other getters pass, a percentage reads 0.
		return toSize(v, base, def, zoomed);
	}

	private static int toSize(String v, int base, int def, boolean zoomed) {
		if (v == null)
			return def;
		v = v.trim();
		if (v.endsWith("%")) {
			try {
				// Positive values round half up: "33%" of 250 is 82.5 + 0.5, giving 83.
				return (int) (Double.parseDouble(v.substring(0, v.length() - 1).trim()) * base / 100 + 0.5);
			} catch (NumberFormatException e) {
				return def;
			}
		}
		return ColorUtils.parseSize(v, def, zoomed);
	}

	// "margin-top", else the shorthand's value for side (0 top, 1 right, 2 bottom, 3 left)
	private String side(String name, int side) {
		// Index order is the CSS order: 0 top, 1 right, 2 bottom, 3 left.
		String[] names = { "-top", "-right", "-bottom", "-left" };
		// A side's own property wins over the shorthand.
		String v = value(name + names[side]);
		if (v != null)
			return v;
		String all = value(name);
		if (all == null)
			return null;
		String[] parts = all.split("\\s+");
		if (parts.length == 1)
			return parts[0];
		// With two values, top and bottom take the first and right and left the second: "4 8"
		// gives top 4, right 8.
		if (parts.length == 2)
			return parts[side % 2];
		if (parts.length == 3)
			return side == 3 ? parts[1] : parts[side];
		// With four or more values, each side takes one in order; words after the fourth are
		// ignored.
		return parts[side];
	}

	private int borderSide(String sideName, int side, int def) {
		// Lookup order is border-top-width, then the border-top shorthand, then this side of
		// border-width, then the border shorthand.
		String v = value("border-" + sideName + "-width");
		if (v == null)
			v = borderPart("border-" + sideName, true);
		if (v == null)
			v = side("border-width", side);
		if (v == null)
			v = borderPart("border", true);
		return size(v, 0, def);
	}

	/**
	 * Padded with spaces so only whole words match: "dash" is not found, "dashed" is.
	 */
	private static final String BORDER_STYLES = " none hidden solid dashed dotted double groove ridge inset outset ";

	// The width (or colour) word of a border shorthand such as "1px solid #ccc": a length is the
	// width ("none" is 0 wide), a word that is neither a length nor a line style the colour.
	private String borderPart(String name, boolean width) {
		String v = value(name);
		if (v == null)
			return null;
		String[] words = v.split("\\s+");
		for (int i = 0; i < words.length; i++) {
			String w = words[i];
			// A word is a length when parseSize does not fall back to the MIN_VALUE default, which
			// serves only as a marker here.
			boolean isWidth = ColorUtils.parseSize(w, Integer.MIN_VALUE, false) != Integer.MIN_VALUE;
			boolean isStyle = BORDER_STYLES.indexOf(" " + w.toLowerCase() + " ") >= 0;
			// "none" is checked before the length test, so "border: none" gives width 0. When
			// reading the colour, "none" is a style word and is skipped.
			if (width && w.equalsIgnoreCase("none"))
				return "0";
			// The first matching word wins: "2px 3px solid red" has width "2px" and colour "red".
			if (width && isWidth || !width && !isWidth && !isStyle)
				return w;
		}
		// With no matching word, the caller goes on to its next source or to def.
		return null;
	}

	private int align(String name, int def) {
		String v = value(name);
		if (v == null)
			return def;
		// Only the words are read; a number such as "25" keeps def.
		if (v.equalsIgnoreCase("left") || v.equalsIgnoreCase("top"))
			return 0;
		if (v.equalsIgnoreCase("center") || v.equalsIgnoreCase("middle"))
			return 50;
		if (v.equalsIgnoreCase("right") || v.equalsIgnoreCase("bottom"))
			return 100;
		return def;
	}

	private int fillMode(String name, int def) {
		String v = value(name);
		if (v == null)
			return def;
		// The digits are matched as text, so "01" keeps def.
		if (v.equals("0") || v.equalsIgnoreCase("center"))
			return 0;
		if (v.equals("1") || v.equalsIgnoreCase("stretch"))
			return 1;
		if (v.equals("2") || v.equalsIgnoreCase("repeat"))
			return 2;
		return def;
	}

	private int integer(String name, int def) {
		String v = value(name);
		if (v == null)
			return def;
		try {
			// Whole integers only: "12px" or "1.5" keep def.
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private double fraction(String name, double def) {
		String v = value(name);
		if (v == null)
			return def;
		try {
			if (v.endsWith("%"))
				return Double.parseDouble(v.substring(0, v.length() - 1).trim()) / 100;
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private String image(String name, String def) {
		String v = value(name);
		if (v == null)
			return def;
		// The opening "url(" is matched in any case. "url()" gives an empty string.
		if (v.toLowerCase().startsWith("url(") && v.endsWith(")")) {
			v = v.substring(4, v.length() - 1).trim();
			// Quotes are removed only when both ends carry the same one: url("a.png") gives a.png,
			// while url("a.png') keeps both.
			if (v.length() > 1 && (v.charAt(0) == '"' || v.charAt(0) == '\'') && v.charAt(v.length() - 1) == v.charAt(0))
				v = v.substring(1, v.length() - 1);
		}
		return v;
	}
}
