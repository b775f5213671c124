/*
 * Lays out, paints and handles touches for one list row that can hold a left icon, a right icon, a
 * checkbox, a title, a detail line and a right-hand value text. attachTo reads the node's
 * attributes and, through applyStyle, the defaults of its view style entry. onLayoutChanged
 * resolves sizes and fonts, runs layoutItem on the measuring canvas and stores the row height.
 * onDraw resolves colours whenever loaded is false, lays out again against the real bounds, then
 * paints. Remote icons go out through loadImage, come back in onData, are written to the image
 * cache and trigger a relayout. A touch is recorded in onChange, classified into clickState by
 * onActivate and acted on by isTouchable.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.conn.ConnectManager2;
import com.welmerex.gaea.client.core.event.BackEvent;
import com.welmerex.gaea.client.core.event.RequestParams;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.core.event.ScrollOffset;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.graphics.Palette;
import com.welmerex.gaea.client.graphics.Theme;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.UIUtils;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewStyleEntry;
import com.welmerex.gaea.client.view.ViewStyles;

import java.io.File;
import java.io.FileOutputStream;

public class LineItemView extends HtmlElement {
	/**
	 * Parsed by ViewUtils.parseTarget in attachTo and passed to createLink by openMainAction;
	 * layoutItem declares its own local iconWidth and never reads this field.
	 */
	public short iconWidth;
	/**
	 * Parsed from a node attribute in attachTo and passed to buildLink by onIconClicked; layout
	 * does not read it.
	 */
	public short iconHeight;
	/**
	 * Parsed from a node attribute in attachTo and passed to buildLink by onRIconClicked.
	 */
	public short rIconHeight;
	public String bgImageUrl;
	public String hoverBgImage;
	public String fontName;
	public String pressedBgImage;
	/**
	 * Resolved from the style sheet on each reload in onDraw; the disabled branch of onDraw
	 * overwrites it, and the value then stays until the next reload resolves it again.
	 */
	public int bgColor;
	/**
	 * Default background from the view style entry, used by onDraw as the style sheet fallback.
	 */
	public int bgColorDefault;
	public int bgColorPressed;
	/**
	 * Fallback for the pressed background; for itemStyle 9 onDraw copies bgColor into it while it
	 * is still zero.
	 */
	public int bgColorSelected;
	/**
	 * Fill painted while isRefreshPending() is true; zero means no fill, and the stroked outline
	 * is drawn instead when the row has a border.
	 */
	public int fillColor;
	public int fillColorDefault;
	public int borderColor;
	public int borderColorDefault;
	/**
	 * Width of the strip painted in borderColor at the row's left edge; layoutItem also moves the
	 * checkbox, the left icon and the text that far to the right.
	 */
	int separatorWidth;
	int separatorWidthDefault;
	/**
	 * Height of the bottom line for styles other than 9. Bottom-aligned icons stop above it, and
	 * onLayoutChanged adds it to the 48dp minimum row height.
	 */
	int strokeWidth;
	int strokeWidthDefault;
	public int dividerColor;
	/**
	 * Extra height added to the text block by onLayoutChanged; layoutItem recomputes it at the end
	 * of every layout.
	 */
	private int textOffset;
	public com.welmerex.gaea.client.graphics.IndicatorMetrics valueFont;
	public boolean checked;
	/** Set once the item is released. */
	boolean detached;
	public int rIconColor;
	public int rIconColorDefault;
	public com.welmerex.gaea.client.graphics.IndicatorMetrics descFont;
	/**
	 * Taken from styleSheet.getAlpha and passed to the fill and bordered-rect calls in onDraw.
	 */
	public float strokeWidthF;
	public float strokeWidthFDefault;
	/**
	 * Set by setDetailValue; for an expandable itemStyle 9 row onDraw uses it as the drawable key
	 * of the left icon.
	 */
	public String itemText;
	/**
	 * Set by setSubTitleText; when an itemStyle 9 row is expandable and this is non-null, it
	 * replaces rIconUrl as the right icon's drawable key.
	 */
	public String rText;
	/**
	 * Set by setHintText and getHintText; when non-empty on an expandable itemStyle 9 row it
	 * replaces rIconLabel as the text drawn over the right icon.
	 */
	public String rTextMore;
	public int dividerColorDefault;
	/**
	 * Vertical placement of the value text, checked against 0, 50 and 100 in layoutItem; the value
	 * comes from the style sheet in attachTo.
	 */
	int textAlign;
	int textAlignDefault;
	/**
	 * Checked by layoutItem as 0 for top, 50 for centre and any other value for bottom; the same
	 * values apply to rIconVAlign.
	 */
	int iconVAlign;
	int iconVAlignDefault;
	int rIconVAlign;
	int rIconVAlignDefault;
	public int textColor;
	public int textColorDefault;
	public int subTextColor;
	public int subTextColorDefault;
	public int valueColor;
	public int valueColorDefault;
	/**
	 * Font sizes from applyStyle; onLayoutChanged passes them through the style sheet to build
	 * titleFont, subFont and valueFont.
	 */
	int titleFontSize;
	int subFontSize;
	int valueFontSize;
	/**
	 * Resolved in onLayoutChanged, then capped in place by layoutItem at half the content width.
	 * The cap stays in the field until onLayoutChanged resolves it again.
	 */
	int iconMaxWidth;
	int iconMaxWidthDefault;
	/**
	 * Used by layoutItem as a fixed icon height, not a width: with it alone the width follows from
	 * the drawable's size, and with iconMaxWidth as well the box is exactly iconMaxWidth by this
	 * value.
	 */
	int iconFixedWidth;
	int iconFixedWidthDefault;
	int rIconMaxWidth;
	int rIconMaxWidthDefault;
	int rIconFixedWidth;
	int rIconFixedWidthDefault;
	public com.welmerex.gaea.client.graphics.IndicatorMetrics titleFont;
	public com.welmerex.gaea.client.graphics.IndicatorMetrics subFont;
	/**
	 * Checkbox fill, border colour, border width and the value read through getCornerRadius, all
	 * taken from the checkbox style entry in applyStyle.
	 */
	private int checkedColor;
	/**
	 * Paths from parseCheckboxImages, turned into the four ImageHolder drawables by applyStyle.
	 */
	private String checkboxNormalPath;
	private String checkboxSelectedPath;
	private String checkboxNormalDisPath;
	private String checkboxSelectedDisPath;
	private int checkboxColor;
	private int checkboxSize;
	private int checkboxMargin;
	/**
	 * attachTo sets 1 for a "twoline" type and 0 otherwise, and getTypeName maps those two back to
	 * names. Layout and drawing also branch on 3, 5 and 9.
	 */
	public int itemStyle;
	/**
	 * layoutItem calls length() on this and on expandedValueText without a null check, so both
	 * must be set before the first layout; attachTo sets them.
	 */
	public String valueText;
	public String expandedValueText;
	public String iconAction;
	public String rIconAction;
	/**
	 * Cleared by onDetachHook and set to null by release; the rest of this class neither reads nor
	 * assigns them.
	 */
	public com.welmerex.gaea.client.common.Size layoutSize;
	public com.welmerex.gaea.client.common.Size contentSize;
	public String iconLocalPath;
	public String rIconLocalPath;
	/**
	 * Read from a boolean node attribute. When true, an icon URL that FileUtils.isCached reports
	 * as cached is pointed straight at the cache file, and downloaded icons are registered with
	 * DrawableCache.
	 */
	public boolean hasCheckboxStyle = false;
	/**
	 * Set by onActivate and consumed by isTouchable to decide which action the touch triggers.
	 */
	ClickState clickState = ClickState.NOCLICK;
	/**
	 * Layout rectangles kept relative to the row's own origin, since onDraw lays out against
	 * bounds at 0,0; drawing shifts copies of them by the content bounds, and touch code tests
	 * them directly.
	 */
	public com.welmerex.gaea.client.common.Rect2 iconRect;
	public com.welmerex.gaea.client.common.Rect2 rIconRect;
	public com.welmerex.gaea.client.common.Rect2 titleRect;
	public com.welmerex.gaea.client.common.Rect2 detailRect;
	public com.welmerex.gaea.client.common.Rect2 textRect;
	public com.welmerex.gaea.client.common.Rect2 checkboxRect;
	public String titleText;
	public String detailText;
	public String description;
	public String tipText;
	public String iconUrl;
	public String rIconUrl;
	public String iconPressedUrl;
	public String rIconPressedUrl;
	public String bgImage;
	public String bgImagePressed;
	public String rIconLabel;
	/**
	 * True when the icon can be looked up directly in DrawableCache, that is when iconUrl has none
	 * of the remote prefixes checked in attachTo. False means onDraw has to download it through
	 * loadImage first; onData sets it true once the file is cached.
	 */
	public boolean iconFromUrl;
	public boolean rIconFromUrl;
	public int spacing;
	public int padding;
	/**
	 * Both this and iconAlphaDefault come from getCornerRadius. Every background, fill and outline
	 * call in onDraw receives this value, but only itemStyle 9 assigns it, so other styles keep
	 * zero.
	 */
	public int iconAlpha;
	public int iconAlphaDefault;
	/**
	 * Raw value from the view style entry; onDraw turns it into iconAlphaDefault through the style
	 * sheet.
	 */
	public int iconAlphaRaw;
	/**
	 * Set by onChange only when a pressed drawable is cached; it makes onDraw paint the pressed
	 * image, and isTouchable clears it.
	 */
	public boolean pressedIcon;
	public boolean pressedRIcon;
	/**
	 * Guards loadImage so each icon is requested at most once, even though onDraw runs the load
	 * block again after every refresh.
	 */
	public boolean rIconLoadRequested;
	public boolean iconLoadRequested;
	/**
	 * Set by onData when a download returns no bytes; onDraw then paints the error placeholder
	 * instead of the loading placeholder.
	 */
	public boolean iconMissing;
	public boolean rIconMissing;
	/**
	 * 6 means no checkbox, 7 a checkbox at the left and 8 one at the right; attachTo and
	 * setCheckboxChecked choose among them.
	 */
	public int checkboxMode;
	/**
	 * 8 gives the detail text one line of subFont height, and 7, set when a node attribute equals
	 * "multiple", measures and draws it as wrapped text.
	 */
	private int textLayout;

	/**
	 * Images for the four checkbox states (normal, selected, disabled normal, disabled selected);
	 * applyStyle fills their drawables, and release frees them and sets the fields to null.
	 */
	private ImageHolder checkboxNormalImage = new ImageHolder();
	private ImageHolder checkboxSelectedImage = new ImageHolder();
	private ImageHolder checkboxNormalDisImage = new ImageHolder();
	private ImageHolder checkboxSelectedDisImage = new ImageHolder();

	public String note;
	public boolean expandable;
	/**
	 * Per-side border widths, painted in dividerColor by onDraw only for itemStyle 9.
	 */
	public int leftBorderWidth;
	public int leftBorderWidthDefault;
	public int rightBorderWidth;
	public int rightBorderWidthDefault;
	public int topBorderWidth;
	public int topBorderWidthDefault;
	public int bottomBorderWidth;
	public int bottomBorderWidthDefault;

	public LineItemView(HtmlNode node) {
		super(node);
		// initState at the end of this constructor reads the hidden, disabled and
		// keepStyleWhenDisabled flags from the node's attributes.
		styleFlags |= 1;

		iconRect = new com.welmerex.gaea.client.common.Rect2();
		rIconRect = new com.welmerex.gaea.client.common.Rect2();
		titleRect = new com.welmerex.gaea.client.common.Rect2();
		detailRect = new com.welmerex.gaea.client.common.Rect2();
		textRect = new com.welmerex.gaea.client.common.Rect2();
		checkboxRect = new com.welmerex.gaea.client.common.Rect2();
		titleText = "";
		detailText = "";
		description = "";
		tipText = "";
		iconUrl = "";
		rIconUrl = "";
		iconPressedUrl = "";
		rIconPressedUrl = "";
		bgImage = "";
		bgImagePressed = "";
		rIconLabel = "";
		iconFromUrl = true;
		rIconFromUrl = true;
		// Although typed ScrollOffset, this holds the row's padding: applyStyle writes the entry's
		// four padding values into it, and layoutItem insets every element by them.
		margins = new ScrollOffset();
		spacing = UIUtils.dip(4);
		padding = UIUtils.dip(8);
		iconAlpha = 0;
		iconAlphaDefault = 0;
		iconAlphaRaw = 0;
		pressedIcon = false;
		pressedRIcon = false;
		rIconLoadRequested = false;
		iconLoadRequested = false;
		iconMissing = false;
		rIconMissing = false;
		// The row starts without a checkbox; attachTo switches to 7 or 8 when the node asks for
		// one.
		checkboxMode = 6;
		textLayout = 8;
		note = "";
		expandable = false;
		leftBorderWidth = 0;
		leftBorderWidthDefault = 0;
		rightBorderWidth = 0;
		rightBorderWidthDefault = 0;
		topBorderWidth = 0;
		topBorderWidthDefault = 0;
		bottomBorderWidth = 0;
		bottomBorderWidthDefault = 0;
		initState();

	}

	/**
	 * Splits a comma-separated list into the normal, selected, disabled-normal and
	 * disabled-selected paths, in that order. "a.png,b.png" sets only the first two and leaves the
	 * others as they were, and a list of more than four assigns nothing. String.split drops
	 * trailing empties, so "a.png," is a one-element list. Because the test is indexOf > 0,
	 * ",b.png" has its comma at index 0 and is taken whole as the normal path.
	 */
	private void parseCheckboxImages(String checkboxImage) {
		if (checkboxImage != null && checkboxImage.length() > 0) {
			if (checkboxImage.indexOf(",") > 0) {
				String[] disStr = checkboxImage.split(",");
				switch (disStr.length) {

				case 1:
					checkboxNormalPath = disStr[0];
					break;
				case 2:
					checkboxNormalPath = disStr[0];
					checkboxSelectedPath = disStr[1];
					break;
				case 3:
					checkboxNormalPath = disStr[0];
					checkboxSelectedPath = disStr[1];
					checkboxNormalDisPath = disStr[2];
					break;
				case 4:
					checkboxNormalPath = disStr[0];
					checkboxSelectedPath = disStr[1];
					checkboxNormalDisPath = disStr[2];
					checkboxSelectedDisPath = disStr[3];
					break;
				default:

					break;
				}
			} else {
				checkboxNormalPath = checkboxImage;
			}
		}
	}

	/**
	 * Computes the checkbox, icon, title, detail and value rectangles for the given bounds.
	 * textRect2 starts as the full width less the horizontal padding and separator, and shrinks as
	 * each element claims space. Example: width 360, padding fields 8, separator 0, no checkbox, a
	 * 40-wide left icon and padding 8 leave 360-16-48 = 296 for text, starting at x = 8+40+8 = 56.
	 * Element x positions are measured from 0 rather than contentBounds.x, so callers pass bounds
	 * at the origin.
	 */
	private void layoutItem(com.welmerex.gaea.client.common.Canvas2 canvas,
			com.welmerex.gaea.client.common.Rect2 contentBounds) {
		// Writes the cap back into the fields, so both icons can take at most half the row even
		// when the style asks for more.
		if (iconMaxWidth > contentBounds.width / 2) {
			iconMaxWidth = contentBounds.width / 2;
		}
		if (rIconMaxWidth > contentBounds.width / 2) {
			rIconMaxWidth = contentBounds.width / 2;
		}
		com.welmerex.gaea.client.common.Rect2 textRect2 = new com.welmerex.gaea.client.common.Rect2(
				contentBounds);
		// 文字区域宽度 = 总宽度 - 左边距 - 右边距 - 分隔线宽度
		textRect2.width = textRect2.width - margins.left - margins.right - separatorWidth;

		if (checkboxMode != 6) {  // 显示勾选框
			// The checkbox takes its own width plus padding from the text. Its size must already
			// be set, which onLayoutChanged and setCheckboxChecked do.
			textRect2.width -= checkboxRect.width + padding;   // 文字区域再减去勾选框区域
			if (checkboxMode == 7) {  // 勾选框在左侧
				checkboxRect.x = margins.left + separatorWidth;
			} else if (checkboxMode == 8) {  // 勾选框在右侧
				checkboxRect.x = contentBounds.width - checkboxRect.width
						- margins.right;
			}
			// Centres the checkbox inside the vertical padding. Example: height 48, checkbox 32,
			// no padding gives y = (48-32)/2 = 8; a checkbox taller than the padded space is
			// clamped to the top padding.
			checkboxRect.y = Math.max((contentBounds.height - checkboxRect.height
					- margins.bottom - margins.top) / 2, 0)
					+ margins.top;   // 垂直居中
		}
		Drawable iconDrawable = null;
		DrawableCache cacheInstance = DrawableCache.getInstance();
		// A local icon is first looked up by iconUrl and then by iconLocalPath; a remote one still
		// pending download goes straight to the local path.
		if (iconFromUrl) {
			iconDrawable = cacheInstance.getDrawable(iconUrl, AppContext.getContext());
		}
		if (iconDrawable == null) {
			iconDrawable = cacheInstance.getDrawable(iconLocalPath,
					AppContext.getContext());
		}

		// Space for the left icon is reserved only when iconUrl is non-empty. Until a drawable is
		// found, a 30dp square stands in for its intrinsic size, so the placeholder keeps the
		// layout stable.
		if (iconUrl != null && iconUrl.length() > 0) {
			int iconWidth = UIUtils.dip(30);
			int iconHeight = UIUtils.dip(30);
			if (iconDrawable != null) {
				iconWidth = iconDrawable.getIntrinsicWidth();
				iconHeight = iconDrawable.getIntrinsicHeight();
			}
			// compute the exact icon rectangle
			if (iconMaxWidth > 0 && iconFixedWidth <= 0) {
				iconRect.width = iconMaxWidth;
				iconRect.height = UIUtils.heightForWidth(iconWidth, iconHeight,
						iconRect.width);
			} else if (iconFixedWidth > 0 && iconMaxWidth <= 0) {
				iconRect.height = iconFixedWidth;
				iconRect.width = UIUtils.widthForHeight(iconWidth,
						iconHeight, iconRect.height);
				if (iconRect.width > contentBounds.width / 2) {
					iconRect.width = contentBounds.width / 2;
					iconRect.height = UIUtils.heightForWidth(iconWidth,
							iconHeight, iconRect.width);
				}
			} else if (iconFixedWidth > 0 && iconMaxWidth > 0) {
				iconRect.width = iconMaxWidth;
				iconRect.height = iconFixedWidth;
			} else {
				iconRect.width = iconWidth;
				iconRect.height = iconHeight;
				if (iconRect.width > contentBounds.width / 2) {
					iconRect.width = contentBounds.width / 2;
					iconRect.height = UIUtils.heightForWidth(iconWidth,
							iconHeight, iconRect.width);
				}
			}

			// A left checkbox pushes the icon to its right edge plus padding.
			iconRect.x = margins.left + separatorWidth;
			if (checkboxMode == 7) {   // 勾选框在左侧时，图标放在勾选框之后
				iconRect.x = checkboxRect.x + checkboxRect.width + padding;
			}
			if (iconVAlign == 0) {  // 顶部对齐
				iconRect.y = margins.top;
			} else if (iconVAlign == 50) { // 中部对齐
				iconRect.y = Math.max((contentBounds.height - iconRect.height - margins.bottom
						- margins.top) / 2, 0)
						+ margins.top;
			} else { // 底部对齐
				// Bottom alignment stops above the bottom line (strokeWidth) and is clamped so
				// that an icon taller than the row stays at the top padding.
				iconRect.y = contentBounds.height - iconRect.height - margins.bottom
						- strokeWidth;
				if (iconRect.y < margins.top) {
					iconRect.y = margins.top;
				}
			}

			textRect2.width -= iconRect.width;
			textRect2.width -= padding;
		}
		Drawable rIconDrawable = null;
		if (rIconFromUrl) {
			rIconDrawable = cacheInstance.getDrawable(rIconUrl, AppContext
					.getContext());
		}
		if (rIconDrawable == null) {
			rIconDrawable = cacheInstance.getDrawable(rIconLocalPath,
					AppContext.getContext());
		}
		// Space for the right icon is reserved when its drawable is found or when a remote
		// download is still pending. A local path that finds no drawable reserves nothing, and
		// neither does an empty rIconUrl.
		if (rIconDrawable != null || !rIconFromUrl) {
			int rIconWidth = UIUtils.dip(30);
			int rIconHeight = UIUtils.dip(30);
			if (rIconDrawable != null) {
				rIconWidth = rIconDrawable.getIntrinsicWidth();
				rIconHeight = rIconDrawable.getIntrinsicHeight();
			}
			// compute the exact icon rectangle
			if (rIconMaxWidth > 0 && rIconFixedWidth <= 0) {
				rIconRect.width = rIconMaxWidth;
				rIconRect.height = UIUtils.heightForWidth(rIconWidth,
						rIconHeight, rIconRect.width);
			} else if (rIconFixedWidth > 0 && rIconMaxWidth <= 0) {
				rIconRect.height = rIconFixedWidth;
				rIconRect.width = UIUtils.widthForHeight(
						rIconWidth, rIconHeight, rIconRect.height);
				if (rIconRect.width > contentBounds.width / 2) {
					rIconRect.width = contentBounds.width / 2;
					rIconRect.height = UIUtils.heightForWidth(rIconWidth,
							rIconHeight, rIconRect.width);
				}
			} else if (rIconFixedWidth > 0 && rIconMaxWidth > 0) {
				rIconRect.width = rIconMaxWidth;
				rIconRect.height = rIconFixedWidth;
			} else {
				rIconRect.width = rIconWidth;
				rIconRect.height = rIconHeight;
				if (rIconRect.width > contentBounds.width / 2) {
					rIconRect.width = contentBounds.width / 2;
					rIconRect.height = UIUtils.heightForWidth(rIconWidth,
							rIconHeight, rIconRect.width);
				}
			}

			if (checkboxMode == 8) {
				// With the checkbox on the right, the right icon sits just to its left with
				// padding between them.
				rIconRect.x = checkboxRect.x - padding - rIconRect.width;
			} else {
				rIconRect.x = contentBounds.width - rIconRect.width - margins.right;
			}
			if (rIconVAlign == 0) {
				rIconRect.y = margins.top;
			} else if (rIconVAlign == 50) {
				rIconRect.y = Math.max((contentBounds.height - rIconRect.height
						- margins.bottom - margins.top) / 2, 0)
						+ margins.top;
			} else {
				rIconRect.y = contentBounds.height - rIconRect.height - margins.bottom
						- strokeWidth;
				if (rIconRect.y < margins.top) {
					rIconRect.y = margins.top;
				}
			}
			textRect2.width -= rIconRect.width;
			textRect2.width -= padding;
		}

		// The text column starts after the left icon if there is one, otherwise after a left
		// checkbox, otherwise at the left padding.
		if (iconUrl != null && iconUrl.length() > 0) {
			textRect2.x = iconRect.x + iconRect.width + padding;
		} else {
			if (checkboxMode == 7) {
				textRect2.x = checkboxRect.x + checkboxRect.width + padding;
			} else {
				textRect2.x = margins.left + separatorWidth;
			}
		}
		// layout the value text section
		if (valueText.length() > 0 || expandedValueText.length() > 0) {
			int textW = canvas.measureText(valueFont, valueText);
			if (expandedValueText.length() > 0) {
				int textW2 = canvas.measureText(valueFont, expandedValueText);
				if (textW2 > textW)
					textW = textW2;
			}
			if (textW >= textRect2.width)
				textW = textRect2.width;
			textRect.x = textRect2.x + textRect2.width - textW;
			textRect2.width -= UIUtils.dip(8) + textW;
			textRect.width = textW;
			textRect.height = UIUtils.fontHeight(valueFont);
		}
		// Vertical padding is taken off only after the horizontal layout, so the horizontal
		// rectangles above are unaffected by it.
		textRect2.height = textRect2.height - margins.top - margins.bottom;
		textRect2.y += margins.top;

		this.titleRect.set(textRect2);

		// The title height is measured as wrapped text in the remaining width. For itemStyle 9
		// without a title the note is measured instead, and with neither the title rectangle
		// collapses to zero.
		if (titleText != null && titleText.length() > 0) {
			this.titleRect.height = canvas.measureTextHeight(this.titleFont,
					this.titleText, textRect2.width, 0,
					null);
		} else if (itemStyle == 9 && note != null
				&& note.length() > 0) {
			this.titleRect.height = canvas.measureTextHeight(this.titleFont, note,
					textRect2.width, 0, null);
		} else {
			this.titleRect.height = 0;
			this.titleRect.width = 0;
		}

		detailRect.set(textRect2);
		// With textLayout 8 the detail gets exactly one subFont line; otherwise its wrapped height
		// is measured, and can be zero when detailText is empty.
		if (textLayout == 8) {
			detailRect.height = UIUtils.fontHeight(subFont);
		} else {
			detailRect.height = canvas.measureTextHeight(this.subFont,
					this.detailText, textRect2.width, 0, null);
		}
		// Centres title, spacing and detail as one block. Example: padded height 48, title 24,
		// detail 20, spacing 4 gives heightC 48, so the block starts at the top; a block taller
		// than the space is clamped to the top.
		int heightC = this.titleRect.height + detailRect.height + this.spacing;
		this.titleRect.y = textRect2.y
				+ Math.max((textRect2.height - heightC) / 2, 0);
		detailRect.y = this.titleRect.y + this.titleRect.height + this.spacing;
		// layout value / row 2 and hint
		if (itemStyle == 0
				|| itemStyle == 5
				|| itemStyle == 9) {

			// Styles 0, 5 and 9 have no detail row: detailRect is replaced by an empty rectangle,
			// and the title is centred alone between the vertical padding.
			this.detailRect = new com.welmerex.gaea.client.common.Rect2(0, 0,
					0, 0);
			this.titleRect.y = contentBounds.y + this.margins.top;
			if (titleText != null && titleText.length() > 0) {
				this.titleRect.y += Math.max((contentBounds.height - margins.top
						- margins.bottom - this.titleRect.height) / 2, 0);
			} else if (itemStyle == 9 && note != null
					&& note.length() > 0) {
				this.titleRect.y += Math.max((contentBounds.height - margins.top
						- margins.bottom - this.titleRect.height) / 2, 0);
			}
		}
		// Places the value text vertically. Without a detail row it lines up with the title's
		// first line (textAlign 0), is centred in the row (50, or any other value once the title
		// has wrapped), or lines up with the title's last line. Example for 0: title y 12, title
		// font 24, value font 20 gives 12+12-10 = 14.
		if (valueText != null && valueText.length() > 0 || expandedValueText.length() > 0) {
			if (this.detailRect.height <= 0) {
				boolean isMorTwoLine = false;
				// The title counts as wrapped when its measured height is more than one line of
				// titleFont.
				if (this.titleRect.height > UIUtils.fontHeight(titleFont)) {
					isMorTwoLine = true;
				}
				if (titleText != null && titleText.length() > 0) {
					if (textAlign == 0) {
						this.textRect.y = this.titleRect.y
								+ UIUtils.fontHeight(titleFont)
								/ 2
								- UIUtils.fontHeight(this.valueFont) / 2;
					} else if (textAlign == 50) {
						if (isMorTwoLine) {
							this.textRect.y = Math
									.max((contentBounds.height
											- this.textRect.height - margins.bottom - margins.top) / 2, 0)
									+ margins.top;
						} else {
							this.textRect.y = this.titleRect.y
									+ UIUtils.fontHeight(titleFont)
									/ 2
									- UIUtils.fontHeight(this.valueFont) / 2;
						}
					} else {
						if (isMorTwoLine) {
							this.textRect.y = this.titleRect.y
									+ this.titleRect.height
									- UIUtils.fontHeight(this.titleFont) / 2
									- UIUtils.fontHeight(this.valueFont) / 2;
						} else {
							this.textRect.y = this.titleRect.y
									+ UIUtils.fontHeight(this.titleFont)
									/ 2
									- UIUtils.fontHeight(this.valueFont) / 2;
						}

					}

				} else {
					this.textRect.y = Math.max(
							(contentBounds.height - this.textRect.height - margins.bottom - margins.top) / 2,
							0) + margins.top;
				}
			} else if (textAlign == 0) {
				this.textRect.y = this.titleRect.y
						+ UIUtils.fontHeight(this.titleFont) / 2
						- UIUtils.fontHeight(this.valueFont) / 2;
			} else if (textAlign == 50) {
				this.textRect.y = Math.max(
						(contentBounds.height - this.textRect.height - this.margins.bottom - this.margins.top) / 2,
						0) + margins.top;
			} else if (textLayout == 7) {
				this.textRect.y = detailRect.y + detailRect.height
						- UIUtils.fontHeight(subFont) / 2
						- UIUtils.fontHeight(this.valueFont) / 2;
			} else {
				this.textRect.y = detailRect.y
						+ UIUtils.fontHeight(subFont) / 2
						- UIUtils.fontHeight(this.valueFont) / 2;
			}
		}
		// When the value font is taller than the line it is aligned to (subFont for 100, titleFont
		// for 0), half the difference is added to the row height. Example: value 24 and sub 18
		// give (24-18)/2 = 3.
		textOffset = 0;
		if (valueText != null && valueText.length() > 0 || expandedValueText.length() > 0) {
			if (textAlign == 100
					&& UIUtils.fontHeight(subFont) < UIUtils
							.fontHeight(valueFont)) {
				textOffset = (UIUtils.fontHeight(valueFont) - UIUtils
						.fontHeight(subFont)) / 2;
			} else if (textAlign == 0
					&& UIUtils
							.fontHeight(this.titleFont) < UIUtils.fontHeight(valueFont)) {
				textOffset = (UIUtils.fontHeight(valueFont) - UIUtils
						.fontHeight(titleFont)) / 2;
			}
		}

	}

	/**
	 * Takes one of three routes. A URL already cached, when hasCheckboxStyle is set, is pointed at
	 * the cache file so the next draw finds it in DrawableCache. A "directurl:" URL loses its
	 * 10-character prefix and goes to ConnectManager2. Anything else becomes a binary, background,
	 * non-cancellable request with no retries, posted to the UI handler. The style string ("icon"
	 * or "rIcon") travels as the tag that onData receives as handle.
	 */
	private void loadImage(String url, boolean bIcon, String style) {
		if (FileUtils.isCached(url, Request.imageCachePath) && hasCheckboxStyle) {
			String fileName = UIUtils.toCacheFileName(FileUtils.getFileName(url));
			if (bIcon) {
				this.iconUrl = Request.imageCachePath + fileName;
				iconFromUrl = true;

			} else {
				this.rIconUrl = Request.imageCachePath + fileName;
				rIconFromUrl = true;
			}
		} else if (url.startsWith("directurl:")) {
			// The view registers with ViewManager before the request goes out, on both network
			// routes.
			ViewManager.getInstance().register(this);
			String filePath = url.substring(10);
			ConnectManager2.instance.loadUrl(filePath, this, style, getPage(),
					107);
		} else {
			HtmlPage page = getPage();
			RequestParams req = new RequestParams(page.appId,
					6);
			req.showProgress = false;
			req.background = true;
			req.cancelable = false;
			req.page = page;
			req.pageId = req.page.pageId;
			req.listener = this;
			req.binary = true;
			req.retryCount = 0;
			req.params.put("url", url);
			req.params.put("appid", req.page.appId);
			if (req.page != null && req.page.pushIdentifier.length() > 0) {
				req.params.put("pushidentifier", req.page.pushIdentifier);
			}
			if (req.page != null && req.page.channelId.length() > 0) {
				req.params.put("channelid", req.page.channelId);
			}

			if (page.charset.length() > 0)
				req.params.put("charset", page.charset);
			req.tag = style;
			ViewManager.getInstance().register(this);
			UIUtils.handler.post(new DispatchTask(this, req));

		}
	}

	/**
	 * Reads the attribute and also caches it in note as a side effect.
	 */
	public String getNote() {
		this.note = getStyle().getString(721, "");
		return this.note;
	}

	public String getDetailText() {
		return getStyle().getString(665, "");
	}

	public String getSubTitleText() {
		return getStyle().getString(723, "");
	}

	/**
	 * Reads the attribute and also caches it in rTextMore, which onDraw uses as the right icon's
	 * label on expanded rows.
	 */
	public String getHintText() {
		this.rTextMore = getStyle().getString(724, "");
		return this.rTextMore;
	}

	/**
	 * Clearing loaded makes the next onDraw resolve the style again and redo the layout.
	 * onDetachHook zeroes the rectangles, and the redraw request asks for both relayout and
	 * repaint.
	 */
	public void refresh() {
		this.loaded = false;
		onDetachHook();
		RedrawRequest r = new RedrawRequest();
		r.relayout = true;
		r.repaint = true;
		handleEvent2(r);
	}

	@Override
	public int getIntrinsicSize(int whichSize, Context canvas) {
		int size = 0;
		switch (whichSize) {
		case 0:
			size = zOrder;
			break;
		case 1:
			size = offset;
			break;
		default:
			break;
		}

		return size;
	}

	public void reset() {
	}

	@Override
	public void onLayoutChanged(int displayWidth, int displayHeight,
			int dpi, int orientation, Context canvas) {
		if (checkboxMode == 6) {
			checkboxRect.width = 0;
			checkboxRect.height = 0;
		} else {
			checkboxRect.width = UIUtils.dip(32);
			checkboxRect.height = checkboxRect.width;
		}
		iconMaxWidth = styleSheet.getIconMaxWidth(iconMaxWidthDefault,
				displayWidth);
		iconFixedWidth = styleSheet.getIconFixedWidth(iconFixedWidthDefault,
				displayWidth);
		rIconMaxWidth = styleSheet.getRIconMaxWidth(rIconMaxWidthDefault,
				displayWidth);
		rIconFixedWidth = styleSheet.getRIconFixedWidth(rIconFixedWidthDefault,
				displayWidth);
		// Only styles 1 and 3 put 4dp between title and detail; all others have no gap.
		if (itemStyle == 1
				|| itemStyle == 3) {
			spacing = UIUtils.dip(4);
		} else {
			spacing = 0;
		}
		boolean blAvailable = isZoomed();
		titleFont = Theme.current.getFont(styleSheet.getFontStyle(0) | styleSheet.getFontWeight(8), styleSheet.getFontSize(
				titleFontSize, blAvailable));
		subFont = Theme.current.getFont(styleSheet.getFontStyle(0) | styleSheet.getFontWeight(8), styleSheet.getSubFontSize(subFontSize,
				blAvailable));
		valueFont = Theme.current.getFont(styleSheet.getFontStyle(0) | styleSheet.getFontWeight(8), styleSheet.getValueFontSize(valueFontSize,
				blAvailable));
		int pixelHintSize = Theme.current.scaleFontSize(16);
		descFont = Theme.current.getFont(styleSheet.getFontStyle(0) | styleSheet.getFontWeight(8), styleSheet.getHintFontSize(pixelHintSize,
				blAvailable));
		loaded = false;
		layoutItem(AppContext.getMeasureCanvas(),
				new com.welmerex.gaea.client.common.Rect2(0, 0, displayWidth,
						UIUtils.dip(48)));
		// Row height is the tallest of the two icons and the text block plus vertical padding, but
		// never less than 48dp plus the bottom line. Example: icons 30, text 44, padding 8+8 gives
		// 60, which beats 48+1.
		int textH = this.titleRect.height + detailRect.height + spacing + textOffset;
		offset = Math.max(Math.max(Math.max(iconRect.height, rIconRect.height), textH)
				+ margins.top + margins.bottom, UIUtils.dip(48)
				+ strokeWidth);
		zOrder = UIUtils.screenWidth();
	}

	/**
	 * Draws nothing, label included, when the drawable is null. Otherwise the label is iconText
	 * when non-empty and iconH otherwise; it is drawn inside the icon rectangle inset by 4dp, in
	 * the disabled colour when the row is hidden.
	 */
	public void drawIcon(com.welmerex.gaea.client.common.Canvas2 canvas, Drawable iconDrawable,
			com.welmerex.gaea.client.common.Rect2 iconRect, String iconText, String iconH) {
		if (iconDrawable != null) {
			canvas.drawImage(iconDrawable, canvas.getPaint(), iconRect,
					this);
			String hintText = null;
			if (iconText != null && iconText.length() > 0) {
				hintText = iconText;
			} else {
				hintText = iconH;
			}
			if (hintText != null && hintText.length() > 0) {
				int padding = UIUtils.dip(4);
				com.welmerex.gaea.client.common.Rect2 rect = new com.welmerex.gaea.client.common.Rect2(
						iconRect);
				rect.inset(padding);
				if (hidden) {
					canvas.drawText(hintText, Theme.disabledTextColor, rect,
							50,
							50, descFont, -1);
				} else {
					canvas.drawText(hintText, rIconColor, rect, 50, 50,
							descFont, -1);
				}
			}
		}
	}

	@Override
	public void onDraw(com.welmerex.gaea.client.common.Canvas2 canvas, com.welmerex.gaea.client.common.Rect2 contentBounds,
			Context paintCanvas, PaintContext paint) {
		// measuredBounds keeps the last drawn bounds; onActivate copies its size into menuBounds
		// for a click on the row.
		measuredBounds.set(contentBounds);
		// Runs after attach, after onLayoutChanged and after every refresh. It starts pending
		// remote icon downloads once, resolves colours, images and border widths from the style
		// sheet with the applyStyle defaults as fallbacks, and lays out at the origin.
		if (!this.loaded) {
			if (!iconLoadRequested && !iconFromUrl) {
				loadImage(iconUrl, true, "icon");
				iconLoadRequested = true;
			}
			if (!rIconLoadRequested && !rIconFromUrl) {
				loadImage(rIconUrl, false, "rIcon");
				rIconLoadRequested = true;
			}
			bgColor = styleSheet.getBackgroundColor(this.bgColorDefault,
					true);
			// An itemStyle 9 row with no selected background uses its normal background for the
			// pressed state as well.
			if (itemStyle == 9
					&& bgColorSelected == 0) {
				bgColorSelected = bgColor;
			}
			bgColorPressed = styleSheet.getSelectedBackgroundColor(
					this.bgColorSelected, true);
			iconAlphaDefault = styleSheet.getCornerRadius(iconAlphaRaw);
			// Style 3 never paints a background colour.
			if (itemStyle == 3) {
				bgColor = 0;
			} else if (itemStyle == 9) {
				iconAlpha = styleSheet.getCornerRadius(iconAlphaDefault);
			}
			strokeWidthF = styleSheet.getAlpha(strokeWidthFDefault);
			fillColor = styleSheet.getPressedColor(
					fillColorDefault, true);
			borderColor = styleSheet.getSeparatorColor(this.borderColorDefault,
					true);
			dividerColor = styleSheet.getBorderColor(dividerColorDefault,
					false);
			textColor = styleSheet.getColor(textColorDefault, false);
			subTextColor = styleSheet.getSubTextColor(subTextColorDefault,
					false);
			valueColor = styleSheet.getValueColor(
					this.valueColorDefault, false);
			rIconColor = styleSheet.getRIconTextColor(rIconColorDefault,
					false);
			this.bgImage = styleSheet.getBackgroundImage(bgImageUrl);
			this.bgImage = resolveLink(this.bgImage);
			bgImagePressed = styleSheet.getPressedBackgroundImage();
			bgImagePressed = resolveLink(bgImagePressed);
			hoverBgImage = styleSheet.getSelectedBackgroundImage();
			hoverBgImage = resolveLink(hoverBgImage);
			// With no selected background image, hover falls back to the normal background image.
			if (hoverBgImage.length() <= 0) {
				hoverBgImage = this.bgImage;
			}

			this.leftBorderWidth = styleSheet.getBorderLeft(leftBorderWidthDefault);
			this.rightBorderWidth = styleSheet.getBorderRight(rightBorderWidthDefault);
			this.topBorderWidth = styleSheet.getBorderTop(topBorderWidthDefault);
			this.bottomBorderWidth = styleSheet.getBorderBottom(bottomBorderWidthDefault);

			// Layout runs at 0,0 so the stored rectangles stay relative; the drawing code below
			// shifts copies of them and the touch code tests them directly.
			com.welmerex.gaea.client.common.Rect2 rect0 = new com.welmerex.gaea.client.common.Rect2(
					contentBounds);
			rect0.x = 0;
			rect0.y = 0;
			layoutItem(canvas, rect0);
			this.loaded = true;
		}

		// Unless keepStyleWhenDisabled is set, a hidden or disabled row paints with the theme's
		// disabled colours.
		if (!keepStyleWhenDisabled) {
			if (hidden || disabled) {
				bgColor = Theme.disabledBackgroundColor;
				textColor = Theme.disabledTextColor;
				valueColor = Theme.disabledTextColor;
				subTextColor = Theme.disabledTextColor;
				rIconColor = Theme.disabledTextColor;
			}
		}

		// paint the item
		DrawableCache cacheInstance = DrawableCache.getInstance();
		// Pressed painting: the fill colour, then the pressed background image from the style
		// sheet, or the one from the view style entry when that is not cached.
		if (isRefreshPending()) {
			if (fillColor != 0) {
				if (itemStyle == 9) {
					canvas.drawRect(contentBounds, fillColor,
							iconAlpha, strokeWidth,
							strokeWidthF,
							Paint.Style.FILL);
				} else {
					canvas.drawRect(contentBounds, fillColor,
							iconAlpha, strokeWidth,
							strokeWidthF,
							Paint.Style.FILL);
				}
			} else if (this.strokeWidth > 0 && itemStyle == 9) {
				canvas.strokeRect(contentBounds, this.dividerColor,
						iconAlpha, this.strokeWidth,
						Paint.Style.STROKE);
			}
			Drawable backgroundPic = cacheInstance.getDrawable(
					bgImagePressed, AppContext
							.getContext());
			if (backgroundPic == null) {
				backgroundPic = cacheInstance.getDrawable(
						pressedBgImage, AppContext
								.getContext());
			}
			if (backgroundPic != null) {
				canvas.drawRoundImage(backgroundPic, canvas.getPaint(),
						contentBounds, iconAlpha);
			}
		} else {
			// Normal painting: an expanded itemStyle 9 row uses the pressed colour and hover
			// image. Otherwise the background colour and image apply, and a row without a
			// background colour gets a stroked outline when it has a border.
			if (itemStyle == 9 && this.expandable
					&& bgColorPressed != 0) {
				canvas.drawBorderedRect(contentBounds, bgColorPressed,
						this.dividerColor, iconAlpha,
						this.strokeWidth, false, this.strokeWidthF);
			} else if (bgColor != 0) {
				if (itemStyle == 9) {
					canvas.drawBorderedRect(contentBounds, bgColor,
							this.dividerColor, iconAlpha,
							this.strokeWidth, false, this.strokeWidthF);
				} else {
					canvas.drawRect(contentBounds, bgColor,
							iconAlpha, strokeWidth,
							strokeWidthF,
							Paint.Style.FILL);
				}
			} else if (this.strokeWidth > 0 && itemStyle == 9) {
				canvas.strokeRect(contentBounds, this.dividerColor,
						iconAlpha, this.strokeWidth,
						Paint.Style.STROKE);
			}

			if (itemStyle == 9 && this.expandable
					&& hoverBgImage != null && hoverBgImage.length() > 0) {
				Drawable backgroundPic = cacheInstance.getDrawable(
						hoverBgImage, AppContext.getContext());
				if (backgroundPic != null) {
					canvas.drawRoundImage(backgroundPic, canvas.getPaint(),
							contentBounds, iconAlpha);
				}
			} else if (this.bgImage != null && this.bgImage.length() > 0) {
				Drawable backgroundPic = cacheInstance.getDrawable(
						this.bgImage, AppContext.getContext());
				if (backgroundPic != null) {
					canvas.drawRoundImage(backgroundPic, canvas.getPaint(),
							contentBounds, iconAlpha);
				}
			}
		}

		// The separator is a full-height strip at the row's left edge.
		if (separatorWidth > 0) {
			com.welmerex.gaea.client.common.Rect2 rect = new com.welmerex.gaea.client.common.Rect2(
					contentBounds);
			rect.width = separatorWidth;
			canvas.fillRect(rect, borderColor, 0, -1.0,
					Paint.Style.FILL);
		}

		// bottom line for every style except 9
		if (itemStyle != 9 && this.strokeWidth > 0) {
			com.welmerex.gaea.client.common.Rect2 rect = new com.welmerex.gaea.client.common.Rect2(
					contentBounds);
			rect.height = this.strokeWidth;
			rect.y = contentBounds.y + contentBounds.height - rect.height;
			canvas.fillRect(rect, this.dividerColor, 0, -1.0,
					Paint.Style.FILL);
		}

		// paint the icon
		com.welmerex.gaea.client.common.Rect2 rcIcon = new com.welmerex.gaea.client.common.Rect2(
				iconRect);
		com.welmerex.gaea.client.common.Rect2 rcRIcon = new com.welmerex.gaea.client.common.Rect2(
				rIconRect);
		com.welmerex.gaea.client.common.Rect2 rcTitle = new com.welmerex.gaea.client.common.Rect2(
				this.titleRect);
		com.welmerex.gaea.client.common.Rect2 rcDetail = new com.welmerex.gaea.client.common.Rect2(
				this.detailRect);
		com.welmerex.gaea.client.common.Rect2 rcTextRect = new com.welmerex.gaea.client.common.Rect2(
				textRect);
		com.welmerex.gaea.client.common.Rect2 rcCheckboxRect = new com.welmerex.gaea.client.common.Rect2(
				checkboxRect);
		// Shifting copies moves the relative rectangles into drawing coordinates without changing
		// the stored ones that touch handling reads.
		rcIcon.x += contentBounds.x;
		rcIcon.y += contentBounds.y;
		rcRIcon.x += contentBounds.x;
		rcRIcon.y += contentBounds.y;
		rcTitle.x += contentBounds.x;
		rcTitle.y += contentBounds.y;
		rcDetail.x += contentBounds.x;
		rcDetail.y += contentBounds.y;
		rcTextRect.x += contentBounds.x;
		rcTextRect.y += contentBounds.y;
		rcCheckboxRect.x += contentBounds.x;
		rcCheckboxRect.y += contentBounds.y;

		// An expanded itemStyle 9 row with a note shows the note as one line in place of the
		// title.
		if (itemStyle == 9 && this.expandable && note != null
				&& note.length() > 0) {
			canvas
					.drawText(note, textColor, rcTitle, 0, 50,
							titleFont, -1);
		} else {
			// text 1 (title)
			if (titleText != null && titleText.length() > 0) {
				canvas.drawMultilineText(titleText, textColor, rcTitle, 0, 50,
						titleFont, -1, null);
			}
		}

		// The detail is drawn as one line or as wrapped text, matching how textLayout measured it.
		if (detailText != null && detailText.length() > 0) {
			if (textLayout == 8) {
				canvas.drawText(detailText, subTextColor, rcDetail, 0, 50,
						subFont, -1);
			} else {
				canvas.drawMultilineText(detailText, subTextColor, rcDetail, 0, 50,
						subFont, -1, null);
			}

		}

		// text 2 (value)
		if (itemStyle == 9 && this.expandable && expandedValueText != null
				&& expandedValueText.length() > 0) {
			// On an expanded itemStyle 9 row the expanded value takes the place of valueText.
			canvas.drawText(expandedValueText, this.valueColor, rcTextRect, 100,
					50, valueFont, -1);
		} else if (valueText != null && valueText.length() > 0) {
			canvas.drawText(valueText, this.valueColor, rcTextRect, 100, 50,
					this.valueFont, -1);
		}

		// While pressed, only the pressed image is drawn; if it is not cached the icon area stays
		// empty.
		if (pressedIcon) {
			Drawable pressedIconDrawable = cacheInstance.getDrawable(
					iconPressedUrl, AppContext
							.getContext());
			if (pressedIconDrawable != null) {
				canvas.drawImage(pressedIconDrawable, canvas
						.getPaint(), rcIcon, this);
			}
		} else {
			if (itemStyle == 9) {
				// An expanded itemStyle 9 row takes its left icon from itemText. itemStyle 9 rows
				// never paint a placeholder.
				if (expandable && itemText != null && itemText.length() > 0) {
					Drawable iconDrawable = cacheInstance.getDrawable(itemText,
							AppContext.getContext());
					drawIcon(canvas, iconDrawable, rcIcon, null,
							null);
				} else {
					Drawable iconDrawable = null;
					if (iconFromUrl) {
						iconDrawable = cacheInstance.getDrawable(
								iconUrl, AppContext
										.getContext());
					}
					if (iconDrawable == null) {
						iconDrawable = cacheInstance.getDrawable(
								iconLocalPath, AppContext
										.getContext());
					}
					if (iconDrawable != null) {
						drawIcon(canvas, iconDrawable, rcIcon, null,
								null);
					}
				}
			} else {
				Drawable iconDrawable = null;
				if (iconFromUrl) {
					iconDrawable = cacheInstance.getDrawable(iconUrl, AppContext
							.getContext());
				}
				if (iconDrawable == null) {
					iconDrawable = cacheInstance.getDrawable(iconLocalPath,
							AppContext.getContext());
				}
				if (iconDrawable != null) {
					drawIcon(canvas, iconDrawable, rcIcon, null,
							null);
				} else {
					// Until the drawable exists, the loading placeholder shows; after a download
					// with no bytes, the error placeholder does.
					if (iconMissing) {
						canvas.drawErrorPlaceholder(rcIcon);
					} else {
						canvas.drawLoadingPlaceholder(rcIcon);
					}
				}
			}
		}

		if (pressedRIcon) {
			Drawable rIconDrawable = cacheInstance.getDrawable(
					rIconPressedUrl, AppContext.getContext());
			if (rIconDrawable != null) {
				canvas.drawImage(rIconDrawable, canvas.getPaint(), rcRIcon,
						this);
			}
			// The pressed label is drawn even when the pressed image is not cached.
			if (this.rIconLabel != null && this.rIconLabel.length() > 0) {
				int padding = UIUtils.dip(4);
				com.welmerex.gaea.client.common.Rect2 rect = new com.welmerex.gaea.client.common.Rect2(
						rcRIcon);
				rect.inset(padding);
				canvas.drawText(this.rIconLabel, rIconColor, rect,
						50, 50, descFont, -1);
			}
		} else {
			if (itemStyle == 9) {
				String uri = this.rIconUrl;
				String label = this.rIconLabel;
				// When expanded, rText replaces the URI whenever it is non-null, even if empty,
				// but rTextMore replaces the label only when non-empty.
				if (expandable) {
					if (rText != null) {
						uri = rText;
					}
					if (rTextMore != null && rTextMore.length() > 0) {
						label = rTextMore;
					}
				}
				Drawable rIconDrawable = null;
				if (rIconFromUrl) {
					rIconDrawable = cacheInstance.getDrawable(uri, AppContext
							.getContext());
				}
				if (rIconDrawable == null) {
					rIconDrawable = cacheInstance.getDrawable(
							rIconLocalPath, AppContext
									.getContext());
				}
				if (rIconDrawable != null) {
					drawIcon(canvas, rIconDrawable, rcRIcon,
							label, "");
				}
			} else {
				Drawable rIconDrawable = null;
				if (rIconFromUrl) {
					rIconDrawable = cacheInstance.getDrawable(
							rIconUrl, AppContext.getContext());
				}
				if (rIconDrawable == null) {
					rIconDrawable = cacheInstance.getDrawable(
							rIconLocalPath, AppContext
									.getContext());
				}
				if (rIconDrawable != null) {
					drawIcon(canvas, rIconDrawable, rcRIcon,
							rIconLabel, "");
				} else {
					if (rIconMissing) {
						canvas.drawErrorPlaceholder(rcRIcon);
					} else {
						canvas.drawLoadingPlaceholder(rcRIcon);
					}
				}
			}
		}

		// The checkbox frame and its image are drawn one of two ways. keepStyleWhenDisabled, or a
		// row that is neither hidden nor disabled, uses the style colours and normal images. A
		// hidden or disabled row uses theme greys and the disabled images. The rectangle is
		// adjusted by UIUtils.strokeInset of the border width before the image goes in. The
		// selected image is used only when checked and loaded; otherwise the normal one is drawn
		// if present.
		if (checkboxMode != 6) {
			if (keepStyleWhenDisabled) {
				canvas
						.drawBorderedRect(rcCheckboxRect,
								checkedColor, checkboxColor,
								checkboxMargin, checkboxSize,
								false, -1.0);

				rcCheckboxRect.inset(-UIUtils.strokeInset(checkboxSize));
				if (checked && checkboxSelectedImage.drawable != null) {
					canvas.drawImage(checkboxSelectedImage.drawable,
							canvas.getPaint(), rcCheckboxRect, this);
				} else {
					if (checkboxNormalImage.drawable != null) {
						canvas.drawImage(checkboxNormalImage.drawable,
								canvas.getPaint(), rcCheckboxRect, this);
					}
				}
			} else {
				if (hidden || disabled) {
					canvas
							.drawBorderedRect(rcCheckboxRect,
									Theme.borderGrayColor,
									Theme.disabledTextColor,
									checkboxMargin, checkboxSize,
									false, -1.0);

					rcCheckboxRect.inset(-UIUtils
							.strokeInset(checkboxSize));
					if (checked && checkboxSelectedDisImage.drawable != null) {
						canvas.drawImage(checkboxSelectedDisImage.drawable,
								canvas.getPaint(), rcCheckboxRect,
								this);
					} else {
						if (checkboxNormalDisImage.drawable != null) {
							canvas.drawImage(checkboxNormalDisImage.drawable,
									canvas.getPaint(), rcCheckboxRect,
									this);
						}
					}
				} else {
					canvas
							.drawBorderedRect(rcCheckboxRect,
									checkedColor, checkboxColor,
									checkboxMargin, checkboxSize,
									false, -1.0);

					rcCheckboxRect.inset(-UIUtils
							.strokeInset(checkboxSize));
					if (checked && checkboxSelectedImage.drawable != null) {
						canvas.drawImage(checkboxSelectedImage.drawable,
								canvas.getPaint(), rcCheckboxRect, this);
					} else {
						if (checkboxNormalImage.drawable != null) {
							canvas.drawImage(checkboxNormalImage.drawable,
									canvas.getPaint(), rcCheckboxRect,
									this);
						}
					}
				}

			}
		}

		// itemStyle 9 replaces the bottom line with separate borders on each side, all in
		// dividerColor.
		if (itemStyle == 9) {
			if (leftBorderWidth > 0) {
				com.welmerex.gaea.client.common.Rect2 rect1 = new com.welmerex.gaea.client.common.Rect2(
						contentBounds);
				rect1.width = leftBorderWidth;
				canvas.fillRect(rect1, dividerColor, 0, 1.0,
						Paint.Style.FILL);
			}
			if (rightBorderWidth > 0) {
				com.welmerex.gaea.client.common.Rect2 rect1 = new com.welmerex.gaea.client.common.Rect2(
						contentBounds);
				rect1.width = rightBorderWidth;
				rect1.x = contentBounds.x + contentBounds.width - rect1.width;
				canvas.fillRect(rect1, dividerColor, 0, 1.0,
						Paint.Style.FILL);
			}
			if (topBorderWidth > 0) {
				com.welmerex.gaea.client.common.Rect2 rect1 = new com.welmerex.gaea.client.common.Rect2(
						contentBounds);
				rect1.height = topBorderWidth;
				canvas.fillRect(rect1, dividerColor, 0, 1.0,
						Paint.Style.FILL);
			}
			if (bottomBorderWidth > 0) {
				com.welmerex.gaea.client.common.Rect2 rect1 = new com.welmerex.gaea.client.common.Rect2(
						contentBounds);
				rect1.height = bottomBorderWidth;
				rect1.y = contentBounds.y + contentBounds.height - bottomBorderWidth;
				canvas.fillRect(rect1, dividerColor, 0, 1.0,
						Paint.Style.FILL);
			}
		}

	}

	@Override
	public void attachTo(HtmlElement parent, Context canvas) {
		// The order matters: the view style entry sets the defaults first, then margins and
		// attributes are applied, then the node's own values are read; later style sheet lookups
		// fall back to those defaults.
		super.attachTo(parent, canvas);
		applyStyle(ViewStyles.getInstance().getEntry(ViewStyles.getInstance().getViewType(this), getPage().appId,
				getStyle().getString(203, "")));
		applyMargins();
		loadAttributes();
		// the layout of the type the cell names, as getTypeName names it back
		itemStyle = "twoline".equalsIgnoreCase(style.getString(204, "")) ? 1 : 0;
		titleText = style.getString(233, "").trim();
		detailText = style.getString(259, "").trim();
		valueText = style.getString(647, "").trim();
		expandedValueText = style.getString(765, "").trim();
		description = style.getString(216, "");
		iconAction = style.getString(272, "");
		rIconAction = style.getString(282, "");
		iconVAlign = styleSheet.getIconVAlign(iconVAlignDefault);
		rIconVAlign = styleSheet.getRIconVAlign(rIconVAlignDefault);
		textAlign = styleSheet.getValueVAlign(textAlignDefault);
		hasCheckboxStyle = "true".equalsIgnoreCase(style.getString(640,
				"false"));
		rIconLabel = style.getString(673, "");
		this.iconUrl = style.getString(258, "").trim();
		this.iconUrl = resolveLink(this.iconUrl);
		// remote icons are downloaded on first draw
		this.iconFromUrl = !(this.iconUrl.startsWith("http")) && !(this.iconUrl.startsWith("https"))
				&& !(this.iconUrl.startsWith("ftp://"))
				&& !(this.iconUrl.startsWith("sftp://"))
				&& !(this.iconUrl.startsWith("cache@"))
				&& !(this.iconUrl.startsWith("directurl:"));

		// A file already downloaded to the image cache, when hasCheckboxStyle is set, is used in
		// place of the remote URL, so no request is made.
		if (FileUtils.isCached(this.iconUrl, Request.imageCachePath) && hasCheckboxStyle) {
			String fileName = UIUtils.toCacheFileName(FileUtils.getFileName(this.iconUrl));
			this.iconUrl = Request.imageCachePath + fileName;
			this.iconFromUrl = true;
		}

		rIconUrl = style.getString(277, "").trim();
		rIconUrl = resolveLink(rIconUrl);
		this.rIconFromUrl = !(rIconUrl.startsWith("http")) && !(rIconUrl.startsWith("https"))
				&& !(rIconUrl.startsWith("ftp://")) && !(rIconUrl.startsWith("sftp://"))
				&& !(rIconUrl.startsWith("cache@"))
				&& !(rIconUrl.startsWith("directurl:"));

		if (FileUtils.isCached(rIconUrl, Request.imageCachePath)
				&& hasCheckboxStyle) {
			String fileName = UIUtils.toCacheFileName(FileUtils
					.getFileName(rIconUrl));
			rIconUrl = Request.imageCachePath
					+ fileName;
			this.rIconFromUrl = true;
		}

		iconLocalPath = style.getString(632, "").trim();
		iconLocalPath = resolveLink(iconLocalPath);
		rIconLocalPath = style.getString(763, "").trim();
		rIconLocalPath = resolveLink(rIconLocalPath);
		// Pressed URLs are read only for an icon that has a normal URL; otherwise they stay empty,
		// and onChange then finds no pressed drawable.
		if (this.iconUrl != null && this.iconUrl.length() > 0) {
			iconPressedUrl = style.getString(279, "").trim();
			iconPressedUrl = resolveLink(iconPressedUrl);
		}
		if (rIconUrl != null && rIconUrl.length() > 0) {
			rIconPressedUrl = style.getString(278, "").trim();
			rIconPressedUrl = resolveLink(rIconPressedUrl);
		}
		iconWidth = ViewUtils.parseTarget(style.getString(234, ""));
		iconHeight = UIUtils.toShort(style.getString(273, ""));
		rIconHeight = UIUtils.toShort(style.getString(283, ""));

		// Any value other than "false" turns on the checkbox: on the left by default, on the right
		// when the position attribute is "right". Its size is set later by onLayoutChanged.
		if (!(style.getString(263, "false")
				.equalsIgnoreCase("false"))) {
			checkboxMode = 7;
			if (style.getString(661, "").equalsIgnoreCase("right")) {
				checkboxMode = 8;
			}
			checked = parseBoolAttr(style, 221,
					false, false);
		}

		// Separator and border widths are resolved here against the defaults applyStyle just set.
		this.separatorWidth = this.styleSheet
				.getSeparatorWidth(separatorWidthDefault);

		this.strokeWidth = this.styleSheet
				.getBorderWidth(strokeWidthDefault);

		if (style.getString(276, "").equalsIgnoreCase("multiple")) {
			textLayout = 7;
		} else {
			textLayout = 8;
		}

		bindMenuAction();
	}

	public void applyStyle(ViewStyleEntry entry) {

		// With a null entry every default keeps its current value (zero on first attach), but the
		// checkbox entry below is still looked up.
		if (entry != null) {
			this.bgColorDefault = entry.style.getBackgroundColor(
					Color.rgb(238, 238, 238), true);
			this.bgColorSelected = entry.style.getSelectedBackgroundColor(Color.rgb(238,
					238, 238), true);
			this.fillColorDefault = entry.style.getPressedColor(
					Palette.highlightColor, true);
			this.borderColorDefault = entry.style.getSeparatorColor(Color.rgb(
					0, 153, 204), true);
			this.separatorWidthDefault = entry.style.getSeparatorWidth(0);
			this.dividerColorDefault = entry.style.getBorderColor(Color.rgb(153, 153,
					153), false);
			this.strokeWidthDefault = entry.style.getBorderWidth(UIUtils.dip(1));

			this.iconVAlignDefault = entry.style.getIconVAlign(50);
			this.rIconVAlignDefault = entry.style.getRIconVAlign(50);
			this.textAlignDefault = entry.style.getValueVAlign(0);

			this.textColorDefault = entry.style.getColor(Theme.defaultTextColor, false);
			this.subTextColorDefault = entry.style.getSubTextColor(Theme.secondaryTextColor, false);
			this.valueColorDefault = entry.style.getValueColor(Theme.secondaryTextColor, false);
			this.rIconColorDefault = entry.style.getRIconTextColor(Theme.disabledTextColor, false);

			boolean blAvailable = isZoomed();
			this.titleFontSize = entry.style.getFontSize(Theme.get().scaleFontSize(20), blAvailable);
			this.subFontSize = entry.style.getSubFontSize(Theme.get().scaleFontSize(16), blAvailable);
			this.valueFontSize = entry.style.getValueFontSize(Theme.get().scaleFontSize(16), blAvailable);

			// getCaretBounds fills a size whose width and height are the references for resolving
			// the icon width and height defaults.
			com.welmerex.gaea.client.common.Size measureSizeOut = new com.welmerex.gaea.client.common.Size();
			getCaretBounds(measureSizeOut, new com.welmerex.gaea.client.common.Size());
			this.iconMaxWidthDefault = entry.style.getIconMaxWidth(0, measureSizeOut.width);
			this.iconFixedWidthDefault = entry.style.getIconFixedWidth(0, measureSizeOut.height);
			this.rIconMaxWidthDefault = entry.style.getRIconMaxWidth(0, measureSizeOut.width);
			this.rIconFixedWidthDefault = entry.style.getRIconFixedWidth(0, measureSizeOut.height);
			this.strokeWidthFDefault = entry.style.getAlpha(1.0F);

			// The entry's padding becomes the row's margins, which layoutItem treats as inner
			// padding.
			this.margins.top = entry.style.getPaddingTop(0);
			this.margins.right = entry.style.getPaddingRight(0);
			this.margins.bottom = entry.style.getPaddingBottom(0);
			this.margins.left = entry.style.getPaddingLeft(0);

			String bgImage = entry.style.getBackgroundImage("");
			this.bgImageUrl = resolveLink(bgImage);

			this.pressedBgImage = resolveLink(entry.style.getPressedBackgroundImage());

			this.fontName = entry.style.getSelectedBackgroundImage();
			this.fontName = resolveLink(this.fontName);
			if (bgImage.length() <= 0) {
				String selectedImage = this.fontName;
			}
			this.iconAlphaRaw = entry.style.getCornerRadius(0);
			this.bottomBorderWidthDefault = entry.style.getBorderBottom(0);
			this.topBorderWidthDefault = entry.style.getBorderTop(0);
			this.leftBorderWidthDefault = entry.style.getBorderLeft(0);
			this.rightBorderWidthDefault = entry.style.getBorderRight(0);
		}
		HtmlPage root = getPage();
		String myCheckboxStyle = getStyle().getString(203, "");
		ViewStyleEntry checkBoxEntry = ViewStyles.getInstance().getEntry(126, root.appId, myCheckboxStyle);

		// The checkbox style entry sets the colours and border, then each of the four images is
		// resolved. A system image loads from its system path, and a non-system image is loaded
		// from its URL unless the holder is marked disabled.
		if (checkBoxEntry != null) {
			this.checkedColor = checkBoxEntry.style.getBackgroundColor(Color.rgb(255, 136, 0), true);
			this.checkboxColor = checkBoxEntry.style.getBorderColor(
					Theme.borderGrayColor, true);
			this.checkboxSize = checkBoxEntry.style.getBorderWidth(UIUtils.dip(1));
			this.checkboxMargin = checkBoxEntry.style.getCornerRadius(UIUtils
					.dip(4));

			parseCheckboxImages(checkBoxEntry.style.getCheckboxImages());

			DrawableCache imageCache = AppContext.drawableCache;
			UIUtils.resolveImage(this.checkboxNormalPath,
					this.checkboxNormalImage, this,
					SpecialStyles.SYSTEM_IMAGE_CHECKBOX_NORMAL);
			if (this.checkboxNormalImage.fromSystem)
				this.checkboxNormalImage.drawable = imageCache.getDrawable(
						this.checkboxNormalImage.systemPath, AppContext
								.getContext());
			else {
				if (!checkboxNormalImage.disabled)
					this.checkboxNormalImage.drawable = imageCache.getDrawable(
							this.checkboxNormalImage.url, AppContext
									.getContext());
			}

			UIUtils.resolveImage(this.checkboxSelectedPath,
					this.checkboxSelectedImage, this,
					SpecialStyles.SYSTEM_IMAGE_CHECKBOX_SELECTED);
			if (this.checkboxSelectedImage.fromSystem)
				this.checkboxSelectedImage.drawable = imageCache.getDrawable(
						this.checkboxSelectedImage.systemPath, AppContext
								.getContext());
			else {
				if (!checkboxSelectedImage.disabled)
					this.checkboxSelectedImage.drawable = imageCache.getDrawable(
							this.checkboxSelectedImage.url, AppContext
									.getContext());
			}

			UIUtils.resolveImage(this.checkboxNormalDisPath,
					this.checkboxNormalDisImage, this,
					SpecialStyles.SYSTEM_IMAGE_CHECKBOX_NORMAL_DIS);
			if (this.checkboxNormalDisImage.fromSystem)
				this.checkboxNormalDisImage.drawable = imageCache.getDrawable(
						this.checkboxNormalDisImage.systemPath, AppContext
								.getContext());
			else {
				if (!checkboxNormalDisImage.disabled)
					this.checkboxNormalDisImage.drawable = imageCache.getDrawable(
							this.checkboxNormalDisImage.url, AppContext.getContext());
			}

			UIUtils.resolveImage(this.checkboxSelectedDisPath,
					this.checkboxSelectedDisImage, this,
					SpecialStyles.SYSTEM_IMAGE_CHECKBOX_SELECTED_DIS);
			if (this.checkboxSelectedDisImage.fromSystem)
				this.checkboxSelectedDisImage.drawable = imageCache.getDrawable(
						this.checkboxSelectedDisImage.systemPath, AppContext
								.getContext());
			else {
				if (!checkboxSelectedDisImage.disabled)
					this.checkboxSelectedDisImage.drawable = imageCache.getDrawable(
							this.checkboxSelectedDisImage.url, AppContext.getContext());
			}
		}

	}

	/**
	 * Stores the raw value in the attribute, resolves it and recomputes iconFromUrl the same way
	 * attachTo does, then refreshes so the next draw lays out with the new icon. A null value is
	 * ignored.
	 */
	public void setIconUrl(String src) {
		if (src != null) {
			getStyle().put(Integer.valueOf(258), src);
			iconUrl = resolveLink(src);
			iconFromUrl = !(iconUrl.startsWith("http"))
					&& !(iconUrl.startsWith("https"))
					&& !(iconUrl.startsWith("ftp://"))
					&& !(iconUrl.startsWith("sftp://"))
					&& !(iconUrl.startsWith("cache@"));

			this.refresh();
		}
	}

	/**
	 * Receives the download that loadImage tagged "icon" or "rIcon". Non-empty bytes are written
	 * to the image cache directory under a name built from the current URL, and the URL is
	 * switched to that file. The flag is set so that drawing looks the file up in the cache, then
	 * a relayout follows, since the real size can replace the 30dp placeholder. Empty or null
	 * bytes mark the icon missing and repaint only.
	 */
	@Override
	public void onData(byte[] bytes, int line, int count, String handle) {
		if (handle.equalsIgnoreCase("icon")) {
			if (bytes != null && bytes.length > 0) {
				this.iconMissing = false;
				String fileName = UIUtils.toCacheFileName(FileUtils.getFileName(this.iconUrl));

				this.iconUrl = Request.imageCachePath + fileName;

				File file = new File(Request.imageCachePath);
				if (!file.exists()) {
					if (!file.mkdirs()) {
						Log.e("LineItemView",
								"Can not create file, filepath = "
										+ Request.imageCachePath);
					}
				}

				// For the left icon the flag is set before the write, so it is true even when the
				// write fails.
				this.iconFromUrl = true;

				if (hasCheckboxStyle) {
					DrawableCache.getInstance().register(fileName,
							iconUrl);
				}
				File pic = new File(iconUrl);
				FileOutputStream out;
				try {
					out = new FileOutputStream(pic);
					out.write(bytes);
					out.close();
				} catch (Exception we) {
					Log.e("LineItemView", "setImageBody(): "
							+ "write byte[] to file error, " + we.getMessage());
					return;
				}
				if (!detached) {
				}
				RedrawRequest r = new RedrawRequest();
				r.relayout = true;
				r.repaint = true;
				handleEvent2(r);
			} else {
				this.iconMissing = true;
				requestRepaint();
			}
		} else if ("rIcon".equalsIgnoreCase(handle)) {
			if (bytes != null && bytes.length > 0) {
				this.rIconMissing = false;
				String fileName = UIUtils.toCacheFileName(FileUtils.getFileName(this.rIconUrl));
				this.rIconUrl = Request.imageCachePath + fileName;

				File file = new File(Request.imageCachePath);
				if (!file.exists()) {
					if (!file.mkdirs()) {
						Log.e("LineItemView",
								"Can not create file, filepath = "
										+ Request.imageCachePath);
					}
				}

				if (hasCheckboxStyle) {
					DrawableCache.getInstance().register(fileName,
							rIconUrl);
				}

				File pic = new File(rIconUrl);
				FileOutputStream out;
				try {
					out = new FileOutputStream(pic);
					out.write(bytes);
					out.close();
				} catch (Exception we) {
					Log.e("LineItemView", "setImageBody(): "
							+ "write byte[] to file error, " + we.getMessage());
					return;
				}
				// For the right icon the flag is set only after a successful write.
				this.rIconFromUrl = true;
				if (!detached) {
				}
				RedrawRequest r = new RedrawRequest();
				r.relayout = true;
				r.repaint = true;
				handleEvent2(r);
			} else {
				this.rIconMissing = true;
				requestRepaint();
			}
		}
	}

	/**
	 * Unless the attribute initState reads as hidden is set, a non-empty action and its parameter
	 * are added to the event, but only while a checkbox is shown and checked. The method returns
	 * true in every case.
	 */
	@Override
	public boolean handleGesture(com.welmerex.gaea.client.common.GestureEvent event) {
		HtmlAttributes style = getStyle();
		if (!style.getBoolean(222, false)) {
			String action = style.getString(200, "");
			String param = style.getString(201, "");
			if (action.length() > 0) {
				if (checkboxMode != 6) {
					if (checked) {
						event.put(action, param);
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean onActivate(TouchEvent event) {

		int x0 = event.x;
		int y0 = event.y;
		event.state.upView = this;
		boolean bDone = true;

		if (this.needsUpdate == false) {
			if (this.iconRect.contains(x0, y0) && iconAction != null
					&& iconAction.length() > 0) {

				menuBounds.x = event.screenX + this.iconRect.x;
				menuBounds.y = event.screenY + this.iconRect.y;
				menuBounds.width = this.iconRect.width;
				menuBounds.height = this.iconRect.height;
				clickState = ClickState.ICONRC;
			} else if (rIconRect.contains(x0, y0) && rIconAction != null
					&& rIconAction.length() > 0) {
				menuBounds.x = event.screenX + this.rIconRect.x;
				menuBounds.y = event.screenY + this.rIconRect.y;
				menuBounds.width = this.rIconRect.width;
				menuBounds.height = this.rIconRect.height;
				clickState = ClickState.RICONRC;
			} else if (checkboxRect.contains(x0, y0)) {
				clickState = ClickState.CHECKBOXRC;
			}

			requestRepaint();
			bDone = false;
		} else {
			if (!isWithinInput()
					&& !this.exceedsBounds(event.x, event.y)) {
				clickState = ClickState.ONCLICK;

				menuBounds.x = event.screenX;
				menuBounds.y = event.screenY;
				menuBounds.width = this.measuredBounds.width;
				menuBounds.height = this.measuredBounds.height;

				requestRepaint();
			} else {
				clickState = ClickState.PENMOVE;
			}
		}

		return bDone;
	}

	@Override
	public boolean onBack(BackEvent event) {
		this.needsUpdate = false;
		requestRepaint();
		return showCaption();
	}

	@Override
	public boolean onChange(TouchDownEvent event) {
		if (disabled || hidden) {
			return true;
		}
		int x = event.x;
		int y = event.y;
		event.state.downView = this;
		if (iconRect.contains(x, y) && iconAction != null
				&& iconAction.length() > 0) {
			if (DrawableCache.getInstance().getDrawable(iconPressedUrl,
					AppContext.getContext()) != null) {
				pressedIcon = true;
				requestRepaint();
			}
		} else if (rIconRect.contains(x, y) && rIconAction != null
				&& rIconAction.length() > 0) {
			if (DrawableCache.getInstance().getDrawable(rIconPressedUrl,
					AppContext.getContext()) != null) {
				pressedRIcon = true;
				requestRepaint();
			}
		} else if (checkboxRect.contains(x, y)) {
			if (checkboxMode != 6) {
				checked = !checked;
			}
		} else {
			needsUpdate = true;
		}
		startTouch();
		return true;
	}

	public void setIconPressedUrl(String text) {
		if (text != null) {
			getStyle().put(Integer.valueOf(279), text);
			iconPressedUrl = resolveLink(text);
		}
	}

	/**
	 * The main action link comes from description after resolveLink. handleClickUrl gets the first
	 * chance to consume it; otherwise a link event is built with the target and pattern attributes
	 * and opened on the page. An empty action does nothing, and true is returned in every case.
	 */
	public boolean openMainAction() {
		if (hidden || disabled) {
			return true;
		}
		String action = resolveLink(description);
		if (action != null && action.length() > 0) {
			if (handleClickUrl(action)) {
				return true;
			}
			String target = style.getString(357, "");
			String regex = style.getString(287, "");
			HtmlEvent evt = createLink(action, regex, target,
					iconWidth);
			evt.fileName = target;
			evt.urlType = regex;
			evt.appId = getPage().appId;

			evt.sourceId = elementId;

			getPage().openLink(evt, this, false,
					AppContext.getCurrentContext());
		}
		return true;
	}

	@Override
	public boolean onKeyCode(int keyCode, Context paintCanvas) {
		openMainAction();
		return true;
	}

	@Override
	public void onTextChange(String text) {
		if (checkboxMode != 6) {
			if (text.equalsIgnoreCase("true")) {
				checked = true;
			} else {
				checked = false;
			}
		}
	}

	@Override
	public String getTypeName() {
		String typeName = "";
		if (itemStyle == 0) {
			typeName = "oneline";
		} else if (itemStyle == 1) {
			typeName = "twoline";
		}
		return typeName;
	}

	/**
	 * Null or empty values are ignored, so this cannot clear the stored value.
	 */
	public void setExtraValue(String value) {
		if (value != null && value.length() > 0) {
			getStyle().put(Integer.valueOf(607), value);
			this.setCaption(value);
		}
	}

	/**
	 * Shows or hides the checkbox, not its checked state. The attribute is stored as "true" or
	 * "false", the rectangle is sized to 32dp, the left or right side is chosen from the position
	 * attribute, and refresh lays the row out again.
	 */
	public void setCheckboxChecked(boolean checked2) {
		getStyle().put(Integer.valueOf(263), "" + checked2);
		if (checked2) {
			checkboxRect.width = UIUtils.dip(32);
			checkboxRect.height = checkboxRect.width;
			checkboxMode = 7;
			if (style.getString(661, "").equalsIgnoreCase("right")) {
				checkboxMode = 8;
			}
		} else {
			checkboxMode = 6;
		}
		this.loaded = false;
		refresh();
	}

	@Override
	public String getUrl() {
		String url = "false";
		if (checkboxMode != 6) {
			if (checked) {
				url = "true";
			}
		}
		return url;
	}

	/**
	 * Null or empty values are ignored, so the main action cannot be cleared through this method.
	 */
	public void setDescription(String value) {
		if (value != null && value.length() > 0) {
			getStyle().put(Integer.valueOf(216), value);
			this.description = value;
		}

	}

	/**
	 * Same steps as setIconUrl for the right icon: store, resolve, recompute rIconFromUrl,
	 * refresh.
	 */
	public void setRIconUrl(String value) {
		if (value != null) {
			getStyle().put(Integer.valueOf(277), value);
			rIconUrl = resolveLink(value);
			rIconFromUrl = !(rIconUrl.startsWith("http"))
					&& !(rIconUrl.startsWith("https"))
					&& !(rIconUrl.startsWith("ftp://"))
					&& !(rIconUrl.startsWith("sftp://"))
					&& !(rIconUrl.startsWith("cache@"));
			this.refresh();
		}
	}

	public void setRIconPressedUrl(String value) {
		if (value != null) {
			getStyle().put(Integer.valueOf(278), value);
			rIconPressedUrl = resolveLink(value);
			this.refresh();
		}
	}

	/**
	 * When the title has already been laid out with a non-zero rectangle, only a repaint is
	 * requested and the new text is drawn inside the existing rectangle. A zero rectangle, after
	 * refresh or for an empty title, triggers a full refresh.
	 */
	public void setTitleText(String value) {
		this.titleText = value;

		if (titleRect.height > 0 && titleRect.width > 0) { // 已经渲染过
			requestRepaint();
		} else {
			refresh();
		}

	}

	/**
	 * No redraw is requested; the new text shows at the next draw, within the layout measured for
	 * the old text until a relayout.
	 */
	public void setDetailText(String value) {
		this.detailText = value;

	}

	public void setValue(String value) {
		// Stored in the same attribute that handleGesture sends as the action's parameter.
		getStyle().put(Integer.valueOf(201), value);
		this.value = value;
	}

	@Override
	public void onDetachHook() {
		if (titleRect != null)
			titleRect.clear();
		if (detailRect != null)
			detailRect.clear();
		if (textRect != null) {
			textRect.clear();
		}
		if (rIconRect != null) {
			rIconRect.clear();
		}
		if (iconRect != null) {
			iconRect.clear();
		}
		if (contentSize != null) {
			contentSize.clear();
		}
		if (layoutSize != null) {
			layoutSize.clear();
		}
	}

	public void setRIconLabel(String value) {
		this.rIconLabel = value;
		this.refresh();
	}

	@Override
	public void release() {
		detached = true;
		if (checkboxSelectedDisImage != null)
			checkboxSelectedDisImage.release();
		if (checkboxNormalDisImage != null)
			checkboxNormalDisImage.release();
		if (checkboxSelectedImage != null)
			checkboxSelectedImage.release();
		if (checkboxNormalImage != null)
			checkboxNormalImage.release();
		checkboxNormalDisImage = null;
		checkboxSelectedDisImage = null;
		checkboxSelectedImage = null;
		checkboxNormalImage = null;
		textRect = null;
		detailRect = null;
		titleRect = null;
		rIconRect = null;
		iconRect = null;
		this.valueFont = null;
		this.subFont = null;
		this.titleFont = null;
		contentSize = null;
		layoutSize = null;
		super.release();
	}

	/**
	 * Stores the note without a redraw; it shows at the next draw.
	 */
	public void setNote(String note2) {
		this.note = note2;
		getStyle().put(Integer.valueOf(721), this.note);
	}

	/**
	 * Reads the hidden, disabled and keepStyleWhenDisabled flags, which onDraw, onChange and the
	 * click handlers check before acting.
	 */
	public void initState() {
		loadAttributes();
		HtmlAttributes style = getStyle();
		hidden = style.getBoolean(222,
				false);
		disabled = style
				.getBoolean(215, false);

		keepStyleWhenDisabled = style.getBoolean(767,
				false);
	}

	/**
	 * The raw value goes into the attribute, but itemText changes only when the resolved value is
	 * non-empty, so an empty value keeps the previous icon key.
	 */
	public void setDetailValue(String detailValue) {
		String resolvedDetailValue = resolveLink(detailValue);

		getStyle().put(Integer.valueOf(665), detailValue);

		if (resolvedDetailValue != null && resolvedDetailValue.length() > 0) {
			itemText = resolvedDetailValue;
		}
	}

	/**
	 * Same pattern as setDetailValue: rText is replaced only by a non-empty resolved value.
	 */
	public void setSubTitleText(String subTitleText2) {
		String resolvedtSubTitleText = resolveLink(subTitleText2);

		getStyle().put(Integer.valueOf(723), subTitleText2);

		if (resolvedtSubTitleText != null && resolvedtSubTitleText.length() > 0) {
			rText = resolvedtSubTitleText;
		}
	}

	public void setHintText(String hintText2) {
		this.rTextMore = hintText2;
		getStyle().put(Integer.valueOf(724), this.rTextMore);
	}

	/**
	 * Sets valueText, not the subtitle attribute, then refreshes so the value column is measured
	 * again.
	 */
	public void setSubTitle(String value) {
		this.valueText = value;
		this.refresh();
	}

	/**
	 * Empty or null values are ignored, so the right icon's action cannot be cleared here.
	 */
	public void setRIconAction(String value) {
		if (value != null && value.length() > 0) {
			this.rIconAction = value;
			getStyle().put(Integer.valueOf(282), this.rIconAction);
		}
	}

	/**
	 * Resolves iconAction and lets handleClickUrl consume it; otherwise a link with empty target
	 * and pattern is opened. Hidden or disabled rows do nothing, and true is returned in every
	 * case.
	 */
	public boolean onIconClicked() {
		if (hidden || disabled) {
			return true;
		}
		String action = resolveLink(iconAction);
		if (action != null && action.length() > 0) {
			if (handleClickUrl(action)) {
				return true;
			}
			String target = "";
			String regex = "";
			HtmlEvent evt = buildLink(action, regex, target,
					iconHeight);
			evt.sourceId = elementId;
			getPage().openLink(evt, this, false,
					AppContext.getCurrentContext());
		}
		return true;
	}

	/**
	 * Empty or null values are ignored, as in setRIconAction.
	 */
	public void setIconAction(String value) {
		if (value != null && value.length() > 0) {
			this.iconAction = value;
			getStyle().put(Integer.valueOf(272), this.iconAction);
		}
	}

	/**
	 * expandedValueText is drawn only on expanded rows, so only those refresh at once; others pick
	 * up the new value at the next layout.
	 */
	public void setValueText(String value) {
		this.expandedValueText = value;
		getStyle().put(Integer.valueOf(765), this.expandedValueText);
		if (expandable) {
			this.refresh();
		}
	}

	@Override
	public boolean isTouchable() {

		boolean bDone = false;

		this.needsUpdate = false;
		requestRepaint();

		if (clickState == ClickState.ICONRC) {
			pressedIcon = false;
			onIconClicked();
		} else if (clickState == ClickState.RICONRC) {
			pressedRIcon = false;
			onRIconClicked();
		} else {
			pressedIcon = false;
			pressedRIcon = false;
			endTouch();

			if (clickState == ClickState.PENMOVE) {
				bDone = true;
			} else if (clickState == ClickState.ONCLICK) {
				openMainAction();
			}
		}

		return bDone;
	}

	/**
	 * Same steps as onIconClicked, using rIconAction and rIconHeight.
	 */
	public boolean onRIconClicked() {
		if (hidden || disabled) {
			return true;
		}
		String action = resolveLink(rIconAction);
		if (action != null && action.length() > 0) {
			if (handleClickUrl(action)) {
				return true;
			}
			String target = "";
			String regex = "";
			HtmlEvent evt = buildLink(action, regex, target,
					rIconHeight);
			evt.sourceId = elementId;
			getPage().openLink(evt, this, false,
					AppContext.getCurrentContext());
		}
		return true;
	}

	public String getRIconLabel() {
		return this.rIconLabel;
	}

}
