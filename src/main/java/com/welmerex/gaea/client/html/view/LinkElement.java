/*
 * Draws the text held in url as a link inside the HTML view and opens the link's href when the
 * link is activated. The constructor loads theme defaults in initResource and then element
 * attributes in initAttrs. attachTo then lets the element's own style override the font size, text
 * color, focus color and alignment. Layout measures url with the font from buildStyle, caps the
 * result at the parent width and stores it in zOrder; it stores the wrapped result from
 * computeWidth in offset. A press marks the link pending through needsUpdate only when an href
 * exists. isTouchable or onKeyCode then calls openFile to navigate.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.DialogType;
import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceColors;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.core.event.BackEvent;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.TextLineCache;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.view.select.SelectionManager;
import com.welmerex.gaea.client.util.ColorUtils;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.view.ViewStyleEntry;
import com.welmerex.gaea.client.view.ViewStyles;

import java.util.HashMap;

public class LinkElement extends HtmlElement
{
	// url
	public String url;
	/**
	 * Fallback text color, used when neither this element nor any ancestor sets a nonzero color;
	 * initResource may replace it with the theme color.
	 */
	private int defaultColor = ResourceUtil.defaultColor;
	/**
	 * -1 means unset, and buildStyle then inherits the size from ancestors.
	 */
	private int fontSize = -1;
	/**
	 * Used instead of the resolved text color while a type-44 link is focused and a refresh is
	 * pending.
	 */
	private int focusColor;
	/**
	 * When true, release removes this element from the selection manager if it is the selected
	 * one.
	 */
	public boolean pinned;
	/**
	 * Style bits ORed into the font request; initAttrs starts them at 8, and onDraw sets or clears
	 * the 1 bit from the underline value.
	 */
	private short flags;
	private int textAlign;
	/**
	 * 0 means unset, and resolveBaseSize then walks the ancestors.
	 */
	private int textColor;
	private int defaultFontSize;
	private int defaultFontStyle;

	public int itemIndex;
	/**
	 * Passed to layoutText and drawText; computeWidth sets it on first use, and once it is
	 * positive the shown code leaves it alone.
	 */
	private int extraWidth;
	/**
	 * Wrapped lines of url, filled by computeWidth and drawn by onDraw; setUrl empties it so stale
	 * lines are not drawn.
	 */
	public TextLineCache contentCache;

	/**
	 * initResource must run before initAttrs so the theme defaults exist before the attributes are
	 * read; onDraw overwrites measuredBounds on every draw.
	 */
	public LinkElement(HtmlNode source)
	{
		super(source);
		super.location = new Size(-1, -1);
		this.extraWidth = 0;
		contentCache = new TextLineCache();
		initResource();
		initAttrs(0, -1);
		measuredBounds = new Rect2();
	}

	private int resolveBaseSize()
	{
		// A textColor of 0 means none was set, so the color is taken from the nearest ancestor
		// with a nonzero color, or else from defaultColor.
		if (textColor == 0)
		{
			HtmlElement parent = getParent();
			int size = 0;
			while (parent != null)
			{
				if ((size = parent.styleSheet.getColor(0, false)) != 0)
					break;
				parent = parent.getParent();
			}
			if (size == 0)
				size = defaultColor;
			// The inherited or default color is only the fallback, so a color set in this
			// element's own style still wins.
			size = styleSheet.getColor(size, false);
			return size;
		} else
			return textColor;
	}

	private IndicatorMetrics buildStyle()
	{
		// The font style bits combine flags, the style's font style (falling back to the theme
		// style) and the font weight.
		int d = flags | styleSheet.getFontStyle(defaultFontStyle) | styleSheet.getFontWeight(0);
		// A fontSize of -1 means no font size was set, so the size is taken from the nearest
		// ancestor that has one, or else from defaultFontSize.
		if (fontSize == -1)
		{
			HtmlElement parent = getParent();
			int width = -1;
			while (parent != null)
			{
				// Each ancestor gets -1 as its default, so the first ancestor that returns any
				// other value ends the walk.
				if ((width = parent.styleSheet.getFontSize(width, isZoomed())) != -1)
					break;
				parent = parent.getParent();
			}
			if (width == -1)
				width = defaultFontSize;
			// This element's own font size, if set, overrides the inherited one.
			width = styleSheet.getFontSize(width, isZoomed());
			return ResourceUtil.fonts.getFont(d, width);
		} else
			return ResourceUtil.fonts.getFont(d, fontSize);
	}

	private void initResource()
	{
		HtmlPage m = getPage();
		int resId = ViewStyles.getInstance().getViewType(this);
		// Only these view types read a theme entry; all other types keep the built-in defaults.
		if (resId == 37 || resId == 45 || resId == 44 || resId == 119)
		{
			String profile = getStyle().getString(203,
					"");
			ViewStyleEntry s = ViewStyles.getInstance().getEntry(resId,
					m.appId, profile);
			// Type 119 takes the theme entry of type 45 in place of its own.
			if (resId == 119)
			{
				s = ViewStyles.getInstance().getEntry(45, m.appId, profile);
			}
			if (s != null)
			{
				focusColor = s.style.getFocusColor(ResourceColors.focusColor, false);
				textAlign = s.style.getTextAlign(0);
				defaultColor = s.style.getColor(ResourceUtil.defaultColor, false); 
				// When the theme gives no font size, the default is the scaled size for factor
				// 1.0, with zoom taken into account.
				defaultFontSize = s.style.getFontSize(ViewUtils.getScaledSize(1.0, isZoomed()), isZoomed());
				defaultFontStyle = s.style.getFontStyle(8);
			}
		}
		// without a theme entry the text takes the default size, as a theme without a font size gives
		if (defaultFontSize == 0)
			defaultFontSize = ViewUtils.getScaledSize(1.0, isZoomed());
	}

	/**
	 * Walks up the ancestors until it reaches one of type 3, 14, 15 or 1. It returns 1 if any
	 * type-44 ancestor passed on the way has a nonzero underline value, and -1 otherwise. For
	 * example, a link under a type-44 parent with underline 1, which sits inside a type-3 element,
	 * gets 1.
	 */
	private int resolveFloatMode()
	{
		HtmlElement parent = getParent();
		int v = -1;
		while (parent != null)
		{
			int t = parent.getType();
			if (t == 3 || t == 14 || t == 15 || t == 1)
				break;
			if (t == 44 && parent.styleSheet.getUnderline(flags) != 0)
			{
				v = 1;
			}
			parent = parent.getParent();
		}
		return v;
	}

	private void openFile()
	{
		HtmlPage m = getPage();
		HtmlAttributes st = getStyle();
		String href = st
				.getString(216, "");
		href = resolveLink(href);
		// handleClickUrl gets the first chance at the resolved href; if it returns true, this
		// method returns without building an event or repainting.
		if (handleClickUrl(href))
			return;

		String type = st
				.getString(357, "");
		String refreshArea = st
				.getString(287, "");
		short contentForm = ViewUtils.normalizeContentForm(st
				.getString(234, ""));

		HtmlEvent ev;
		ev = createLink(href, type, refreshArea, contentForm);
		ev.charset = charset;

		// An event with a null or empty url leads to an alert built from the tip and link-missing
		// resource strings.
		if (ev != null && ev.url != null && ev.url.length() > 0)
		{
			m.openLink(ev, this, false,
					AppContext.getActivity());
		} else
		{
			ViewUtils.showDialog(
					DialogType.ALERT_INFO,
					ResourceUtil.getString(
							"EXMOBI_RES_MSG_TIP",
							AppContext
									.getActivity()),
					ResourceUtil.getString(
							"EXMOBI_RES_MSG_LINKFILENOTEXIST",
							AppContext.getActivity()),

					"", null, 0, AppContext.getActivity());
		}

		this.requestRepaint();

	}

	@Override
	public int getStyleValue(int layout, int constrains)
	{
		return super.getStyleValue(layout, constrains);
	}
	
	/**
	 * Returns offset for cmd 1 and zOrder for any other cmd; both values come from the last
	 * onLayoutChanged call.
	 */
	@Override
	public int getIntrinsicSize(int cmd, Context cContext)
	{
		if (cmd == 1)
			return offset;
		else
			return zOrder;
	}

	@Override
	public void onLayoutChanged(int cParentContextWidth, int cParentContextHeight,int absY, int cell, Context cContext)
	{
		Canvas2 om = AppContext.getMeasureCanvas();
		IndicatorMetrics st = buildStyle();

		// zOrder holds the width of url measured in the resolved font.
		zOrder = om.measureText(st, url);
		if ((st.style & 0x20) != 0) // 加单独下划线
		{
			// Bit 0x20 adds one unit per character, so a 10-character url measured at 80 becomes
			// 90.
			zOrder += url.length() * 1;
		}

		// 显示长度就是文字的长度，不超过父容器给出的宽度
		if (cParentContextWidth < zOrder)
		{
			zOrder = cParentContextWidth;
		}

		// The capped width and the cell value are handed to computeWidth as its width and height
		// arguments.
		offset = computeWidth(zOrder, cell);

	}

	@Override
	public void onDraw(Canvas2 om, Rect2 clipRect, Context cContext, PaintContext pctx)
	{
		// The clip rect is kept so that onActivate can size menuBounds from the last drawn area.
		measuredBounds.set(clipRect);
		// Underline -1 leaves the choice to the ancestors through resolveFloatMode, 0 clears the 1
		// bit and 1 sets it; any other value leaves flags as they are.
		switch (styleSheet.getUnderline(flags))
		{
		case -1:
			itemIndex = 0;
			int v = resolveFloatMode();
			if (v != -1)
			{
				flags |= v;
			}
			break;
		case 0:
			flags &= ~1;
			itemIndex = 0;

			break;
		case 1:
			flags |= 1;
			break;
		}
		IndicatorMetrics s = buildStyle();
		int size = resolveBaseSize();
		// A type-44 link is drawn in focusColor while it is focused and a refresh is pending.
		if (getType() == 44 && isRefreshPending() && focused)
		{
			size = focusColor;
		}
		if (focused && isRefreshPending()
				&& (styleFlags & 1) != 0)
		{
			om.drawText(url, size, clipRect, textAlign,
					50, s, extraWidth,
					contentCache);
		} else
		{
			om.drawText(url, size, clipRect, textAlign,
					50, s, extraWidth,
					contentCache);
		}
	}


	@Override
	public void attachTo(HtmlElement layout, Context cContext)
	{
		super.attachTo(layout,cContext);
		// The element's own style may override the theme focus color, which serves as the default.
		focusColor = styleSheet.getFocusColor(focusColor, false);

		HtmlAttributes st = getStyle();
		int value = ColorUtils.parseSize(st
				.getString(205, ""), -1, isZoomed());
		// A fontSize of -1 keeps the inherited font size.
		if(value == -1) fontSize = -1;
		else fontSize = value;

		// A parsed color of 0 leaves textColor unset, so resolveBaseSize inherits the color
		// instead.
		value = ColorUtils
				.parseColor(st.getString(206, ""), 0, true);
		if(value != 0) textColor = value;
		else textColor = 0;
		// The style's alignment overrides the theme alignment, which serves as the default.
		textAlign = styleSheet.getTextAlign(textAlign);
	}

	/**
	 * Replacing the text empties the cached lines so the next layout wraps them again; extraWidth
	 * keeps its value.
	 */
	public void setUrl(String url)
	{
		this.url = url;

		if (this.contentCache != null)
		{
			contentCache.lines.clear();
			contentCache.lineCount = 0;
		}

	}

	/**
	 * Inside the bounds and not within an input, a pending press records the touch screen point
	 * and the last drawn size in menuBounds, makes this the up view, repaints and consumes the
	 * event. Outside the bounds, or within an input, the pending press is cancelled.
	 */
	@Override
	public boolean onActivate(TouchEvent t)
	{
		if (!isWithinInput()
				&& !exceedsBounds(t.x, t.y))
		{
			if (this.needsUpdate)
			{
				menuBounds.x = t.screenX;
				menuBounds.y = t.screenY;
				menuBounds.width = measuredBounds.width;
				menuBounds.height = measuredBounds.height;
				(t.state).upView = this;
				this.requestRepaint();
				return true;
			}
			return false;
		}
		this.needsUpdate = false;
		return false;
	}

	/**
	 * Back cancels any pending press before the default handling runs.
	 */
	@Override
	public boolean onBack(BackEvent t)
	{
		this.needsUpdate = false;
		return super.onBack(t);
	}

	/**
	 * A press on a link with a non-empty href marks it pending, activates it, starts the touch and
	 * claims the down view; without an href the event is not consumed.
	 */
	@Override
	public boolean onChange(TouchDownEvent t)
	{
		HtmlAttributes st = getStyle();
		String href = st
				.getString(216, "");

		if (href != null && href.length() > 0)
		{
			this.needsUpdate = true;
			setActive(true);
			startTouch();
			t.state.downView = this;
			return true;
		}
		return false;

	}

	public void initAttrs(int count, int fatchedTextType)
	{
		fontSize = -1;
		this.flags = 8;
		this.itemIndex = 0;
		// Type 44 starts with the 1 bit set, so it is underlined unless its style clears it.
		if (getType() == 44)
		{
			this.flags |= 0x0001;
		}
		HtmlAttributes st = getStyle();
		value = st
				.getString(201, "");
		elementId = st
				.getString(200, "");
		this.charset = st
				.getString(803, "");
		// An empty charset falls back to the page charset, and then to gb2312.
		if (this.charset.length() <= 0)
		{
			if (getPage().charset.length() > 0)
				this.charset = getPage().charset;
			else
				this.charset = "gb2312";
		}
		
		String href = st.getString(216, "");
		if (href != null && href.length() > 0)
		{
			// Style flag 1 records that an href exists; the focused branch in onDraw tests it.
			this.styleFlags |= 1;
		}
		// The drawn text starts as the value attribute.
		this.url = this.value;

		this.hidden= st.getBoolean(222,
				false);
		this.disabled = st.getBoolean(215,
				false);

		// 绑定cell菜单事件
		this.bindMenuAction();
	}

	/**
	 * Any key opens the link and consumes the event.
	 */
	@Override
	public boolean onKeyCode(int keyCode, Context cContext)
	{
		openFile();
		return true;
	}

	@Override
	public void onStateChange(int flag)
	{
	}

	/**
	 * Lays out url into contentCache and returns the width reported by layoutText.
	 */
	public int computeWidth(int width, int height)
	{
		// 加载样式
		IndicatorMetrics st = buildStyle();

		if (this.extraWidth <= 0)
		{
			int dwidth= this.styleSheet.
			getFontSize(this.defaultFontSize, this.isZoomed());
			// For example, a height of 40 with a style font size of 24 gives an extraWidth of 16;
			// a height at or below the font size leaves it at 0.
			if (height > dwidth)
			{
				this.extraWidth = height- dwidth;
			}
		}

		if (this.extraWidth <= 0)
		{
			int val = this.styleSheet
					.getMaxWidth(AppConfig.getInstance().getScreenWidth(), -1);
			// For example, a width of 500 with a max width of 320 becomes 320; a max width of 0 or
			// less leaves the width unchanged.
			if (width >= val && val > 0)
				width = val;
			if (val <= 0)
			{
				int i = AppConfig.getInstance().getScreenWidth();
			}
			// 得到的宽度
			width = AppContext
					.getMeasureCanvas().layoutText(
							st,
							this.url,
							width,
							this.extraWidth,
							this.contentCache);
		} else
			// 得到的宽度
			width = AppContext
					.getMeasureCanvas().layoutText(
							st,
							this.url,
							width,
							this.extraWidth, this.contentCache);

		return width;
	}
	
	/**
	 * Unless the config skips style sync, a type-45 child of a type-44 parent copies its width and
	 * align properties into the parent's property map whenever they differ, ignoring case. A
	 * missing value counts as empty, so a parent width of 100 with no child width becomes empty.
	 */
	@Override
	public void onDetachHook()
	{
		if (AppConfig.getInstance().skipStyleSync)
			return;
		int tp = parent.getType();
		if(getType() == 45 && tp == 44){
			HashMap<String, String> curElments = styleSheet.getProperties();
			HashMap<String, String> parentElments = parent.styleSheet.getProperties();
			if (parentElments == null || curElments == null)
				return;
			String width1 = parentElments.get("width");
			String width2 = curElments.get("width");
			String align1 = parentElments.get("align");
			String align2 = curElments.get("align");

			if (width1 == null) {
				width1 = "";
			}
			if (width2 == null) {
				width2 = "";
			}
			if (align1 == null) {
				align1 = "";
			}
			if (align2 == null) {
				align2 = "";
			}

			if (width1.length() <= 0 && width2.length() > 0) {
				parentElments.put("width",
						width2);
			} else if (!width1.equalsIgnoreCase(width2)) {
				parentElments.put("width",
						width2);
			}
			if (!align1.equalsIgnoreCase(align2)) {
				parentElments.put("align",
						align2);
			}
		}
	}
	
	/**
	 * Only a pinned element clears itself from the selection manager.
	 */
	@Override
	public void  release()
	{
		if(pinned)
		{
			if(SelectionManager.getInstance().selected == this)
				SelectionManager.getInstance().selected = null;
		}
	}
	
	@Override
	public void refresh()
	{
		styleSheet.getUnderline(flags);
	}
	
	public String getUrl2()
	{
		return url;
	}
	
	/**
	 * Clears the pending press, ends the touch and opens the link, then reports false.
	 */
	@Override
	public boolean isTouchable(){
		this.needsUpdate = false;
		endTouch();
		openFile();
		return false;
	}
	
		
	/**
	 * Opens the href with no source element or refresh area, using the page's context as the
	 * activity. A hidden link does nothing, and a null resolved href stops early.
	 */
	public void openLink(){

		if(!hidden){
			HtmlPage m = getPage();
			HtmlAttributes st = getStyle();
			String href = st.getString(216, "");
			href = resolveLink(href);
			if (href == null)
				return;
			short content_form = ViewUtils.normalizeContentForm(st.getString(234, ""));
		    HtmlEvent ev;
		    ev = createLink(href,"","",content_form);
		    if(ev != null)
		    {
		    	ev.charset = charset;
		    	m.openLink(ev, (HtmlElement)null, false,(Activity)m.context);
		    }
		}//end 	if(!hidden)
	
	}// End openLink()

}
