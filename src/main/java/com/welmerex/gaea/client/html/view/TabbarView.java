package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.graphics.Theme;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;

/**
 * A tab bar (tag 124): a row of equal tabs, each a child of the markup with text (251), icon
 * (258, pressed 279, current 665), a link (216, target 234) or a bound slide page (714), and a tip
 * badge (680/681). The selected tab is drawn as a trapezium, a rectangle or with a bar under it
 * (attribute type: "trapezia", the default, "rect" or "slide"). Tapping a tab selects it and
 * shows its page or opens its link. tag holds the tabs' markup as scripts read and set it.
 */
public class TabbarView extends HtmlElement {
	// ElementState; name holds the id of the bound page, container the page once bound
	public ArrayList cells = new ArrayList();
	public int selectedIndex = -1;
	int pressedIndex = -1;
	TabBarType type;
	TipState tipState = new TipState();
	IndicatorMetrics font;

	public TabbarView(HtmlNode node) {
		super(node);
		HtmlAttributes attrs = getStyle();
		name = attrs.getString(228, "");
		String t = attrs.getString(204, "");
		// The match ignores case. Any other value, or none, keeps the trapezium.
		if (t.equalsIgnoreCase("rect")) {
			type = TabBarType.TABBARTYPE_RECT;
		} else if (t.equalsIgnoreCase("slide")) {
			type = TabBarType.TABBARTYPE_SLIDE;
		} else {
			type = TabBarType.TABBARTYPE_TRAPEZIA;
		}
		// tag holds the markup from the start, so getInnerHtml returns it before any setInnerHtml.
		tag = ViewUtils.toInnerHtml(node);
		addCells(node, -1);
	}

	/**
	 * Makes a tab of each child of parent and puts them at index (-1: after the others). A tab
	 * marked selected becomes the selected one. Returns the number of tabs added.
	 */
	int addCells(HtmlNode parent, int index) {
		int count = parent.getChildCount();
		// A negative index, or one past the end, appends. With 3 tabs, index 7 puts the new tabs
		// at 3.
		int at = index < 0 || index > cells.size() ? cells.size() : index;
		for (int i = 0; i < count; i++) {
			HtmlAttributes attrs = parent.getChild(i).getAttributes();
			ElementState cell = new ElementState();
			cell.id = attrs.getString(228, "");
			cell.text = attrs.getString(251, "");
			cell.url = attrs.getString(216, "");
			cell.target = attrs.getString(234, "");
			cell.name = attrs.getString(714, "");
			cell.imageNormal = image(attrs.getString(258, ""));
			cell.imagePressed = image(attrs.getString(279, ""));
			cell.imageSelected = image(attrs.getString(665, ""));
			cell.showTip = attrs.getBoolean(680, false);
			cell.style.tipText = attrs.getString(681, "");
			// Tabs go in one after another from at, so children keep their markup order.
			cells.add(at + i, cell);
			// A tab marked selected takes the selection; a later marked tab overrides an earlier
			// one.
			if (attrs.getBoolean(232, false)) {
				selectedIndex = at + i;
			} else if (selectedIndex >= at + i) {
				selectedIndex++;
			}
		}
		return count;
	}

	private ImageHolder image(String path) {
		ImageHolder holder = new ImageHolder();
		ViewUtils.bindImage(path, holder, this, null);
		return holder;
	}

	/** Parses markup of tabs (the children of a tabbar). */
	private HtmlNode parseCells(String html) {
		HtmlParser parser = new HtmlParser(getPage());
		// The wrapper puts the tabs inside one tabbar element for the parser.
		parser.parse("<tabbar>" + html + "</tabbar>");
		return parser.getRoot();
	}

	/** Binds the tabs to their slide pages; a page knows its tab bar and its tab (layerId). */
	private void bindPages() {
		HtmlPage page = getPage();
		for (int i = 0; i < cells.size(); i++) {
			ElementState cell = (ElementState) cells.get(i);
			// Cleared first, so a tab whose page is gone or renamed loses its old binding.
			cell.container = null;
			HtmlElement e = cell.name.length() > 0 && page != null ? page.findElementById(cell.name) : null;
			if (e instanceof SlidePageView) {
				cell.container = (SlidePageView) e;
				cell.container.layerHolder = this;
				// layerId is the tab's index, so inserting tabs needs another bindPages to
				// renumber the pages.
				cell.container.layerId = i;
			}
		}
	}

	public String getInnerHtml() {
		return tag != null ? tag : "";
	}

	public void setInnerHtml(String html) {
		tag = html;
		cells.clear();
		// The old selection is dropped with the old tabs; only a tab marked selected in html sets
		// a new one.
		selectedIndex = -1;
		addCells(parseCells(html), -1);
		bindPages();
		ViewUtils.uiHandler.post(new CommitRunnable(this));
	}

	/**
	 * Adds the tabs of html at position (-1: at the end, 0: at the start); the caller keeps tag up
	 * to date. False when html has no tab.
	 */
	public boolean appendHtml(String html, int position) {
		// tag is left as it was here; the caller updates it.
		if (addCells(parseCells(html), position) == 0) {
			return false;
		}
		bindPages();
		ViewUtils.uiHandler.post(new CommitRunnable(this));
		return true;
	}

	/** Selects tab index and shows its page, or opens its link. */
	public void selectIndex(int index) {
		// An index out of range changes neither the selection nor the page.
		if (index < 0 || index >= cells.size()) {
			return;
		}
		selectedIndex = index;
		ElementState cell = (ElementState) cells.get(index);
		// A bound page wins over the tab's link.
		if (cell.container != null) {
			cell.container.activate();
		} else if (cell.url.length() > 0) {
			String href = resolveLink(cell.url);
			// handleClickUrl gets the first say; the link opens only when it returns false.
			if (!handleClickUrl(href)) {
				HtmlEvent evt = createLink(href, "", "", ViewUtils.parseTarget(cell.target));
				evt.charset = charset;
				getPage().openLink(evt, this, false, AppContext.getContext());
			}
		}
		ViewUtils.uiHandler.post(new CommitRunnable(this));
	}

	/**
	 * The page of tab layerId became the shown one by itself (not through a tap): the tab is
	 * marked selected without showing the page again.
	 */
	public void removeLayer(int layerId) {
		if (layerId >= 0 && layerId < cells.size()) {
			selectedIndex = layerId;
			requestRepaint();
		}
	}

	@Override
	public void onLayoutChanged(int width, int height, int x, int y, Context ctx) {
		bindPages();
		// zOrder keeps the laid-out width and offset the bar height; getIntrinsicSize returns
		// these two. The height defaults to 44dp.
		zOrder = width;
		offset = styleSheet.getHeight(0, ViewUtils.dp(44));
		font = Theme.current.getFont(8, styleSheet.getFontSize(Theme.current.scaleFontSize(14), isZoomed()));
		ViewBinder.bind(styleSheet, tipState, this);
	}

	@Override
	public int getIntrinsicSize(int dimension, Context ctx) {
		return dimension == 0 ? zOrder : offset;
	}

	@Override
	public void onDraw(Canvas2 canvas, Rect2 bounds, Context ctx, PaintContext pctx) {
		measuredBounds.set(bounds);
		// font is null until onLayoutChanged has run; drawing runs it with the drawn bounds so the
		// font and tip bindings exist.
		if (font == null) {
			onLayoutChanged(bounds.width, bounds.height, bounds.x, bounds.y, ctx);
		}
		int barColor = styleSheet.getBackgroundColor(0xFFF2F2F2, true);
		int tabColor = styleSheet.getSelectedBackgroundColor(0xFFFFFFFF, true);
		int textColor = styleSheet.getColor(0xFF333333, false);
		int currentColor = styleSheet.getColor(0xFF1E88E5, false, "current-color");
		// The background is filled before the empty check, so a bar with no tabs still shows.
		canvas.fillRect(bounds, barColor, 0, 1.0D, Paint.Style.FILL);
		int n = cells.size();
		if (n == 0) {
			return;
		}
		// Width 320 over 3 tabs gives w 106; the last tab gets 320 - 212 = 108.
		int w = bounds.width / n;
		for (int i = 0; i < n; i++) {
			ElementState cell = (ElementState) cells.get(i);
			Rect2 r = cell.rect;
			r.x = bounds.x + i * w;
			r.y = bounds.y;
			// the last tab takes what the division leaves
			r.width = i == n - 1 ? bounds.width - i * w : w;
			r.height = bounds.height;
			boolean current = i == selectedIndex;
			if (current) {
				drawCurrent(canvas, r, tabColor, currentColor);
			}
			// A pressed tab and the current one both use currentColor for their text.
			drawCell(canvas, cell, r, i == pressedIndex, current, current || i == pressedIndex ? currentColor : textColor);
		}
	}

	private void drawCurrent(Canvas2 canvas, Rect2 r, int tabColor, int lineColor) {
		switch (type) {
		case TABBARTYPE_RECT:
			canvas.fillRect(r, tabColor, 0, 1.0D, Paint.Style.FILL);
			break;
		case TABBARTYPE_SLIDE:
			Rect2 line = new Rect2(r.x, r.y + r.height - ViewUtils.dp(3), r.width, ViewUtils.dp(3));
			canvas.fillRect(line, lineColor, 0, 1.0D, Paint.Style.FILL);
			break;
		default:
			// the top edge is a sixth of the width narrower on each side
			int inset = r.width / 6;
			Path path = new Path();
			path.moveTo(r.x, r.y + r.height);
			path.lineTo(r.x + inset, r.y + ViewUtils.dp(4));
			path.lineTo(r.x + r.width - inset, r.y + ViewUtils.dp(4));
			path.lineTo(r.x + r.width, r.y + r.height);
			path.close();
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(tabColor);
			canvas.getCanvas().drawPath(path, p);
			break;
		}
	}

	/** Icon above the text (the text alone when there is no icon), and the tip badge. */
	private void drawCell(Canvas2 canvas, ElementState cell, Rect2 r, boolean pressed, boolean current, int color) {
		// The pressed image is used when it is not disabled, then the selected image for the
		// current tab, then the normal image.
		ImageHolder icon = pressed && !cell.imagePressed.disabled ? cell.imagePressed
				: current && !cell.imageSelected.disabled ? cell.imageSelected : cell.imageNormal;
		Drawable d = icon.url.length() > 0 ? AppContext.drawableCache.getDrawable(icon.url, AppContext.getContext()) : null;
		Rect2 text = new Rect2(r);
		int size = ViewUtils.dp(24);
		Rect2 iconRect = new Rect2(r.x + (r.width - size) / 2, r.y + ViewUtils.dp(4), size, size);
		if (d != null) {
			canvas.drawDrawable(d, canvas.canvas, iconRect, 1, this);
			// With an icon, the text fills the space below it. Without one, the text is centred in
			// the whole tab.
			text.y = iconRect.y + size;
			text.height = r.y + r.height - text.y;
		}
		canvas.drawText(cell.text, color, text, 50, 50, font, -1);
		if (cell.showTip) {
			Size s = tipState.measure(cell.style.tipText);
			// The badge's right edge is half its width past the icon's right edge, or 2dp in from
			// the tab's right edge. It never goes past the tab's right edge.
			int right = d != null ? iconRect.x + iconRect.width + s.width / 2 : r.x + r.width - ViewUtils.dp(2);
			Rect2 badge = new Rect2(Math.min(right, r.x + r.width) - s.width, r.y + ViewUtils.dp(2), s.width, s.height);
			tipState.draw(canvas, badge, cell.style.tipText);
		}
	}

	private int hit(int x, int y) {
		for (int i = 0; i < cells.size(); i++) {
			Rect2 r = ((ElementState) cells.get(i)).rect;
			// Touch points are relative to the bar, while the tab rects hold absolute positions
			// from the last draw, so the drawn origin is added.
			if (r.contains(measuredBounds.x + x, measuredBounds.y + y)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onChange(TouchDownEvent e) {
		// needsUpdate marks a press that started on this bar. onActivate counts a tap only when
		// the release lands on that same tab.
		needsUpdate = true;
		pressedIndex = hit(e.x, e.y);
		requestRepaint();
		return pressedIndex >= 0;
	}

	@Override
	public boolean onActivate(TouchEvent e) {
		int index = hit(e.x, e.y);
		boolean tapped = needsUpdate && index >= 0 && index == pressedIndex;
		needsUpdate = false;
		pressedIndex = -1;
		if (tapped) {
			selectIndex(index);
		} else {
			requestRepaint();
		}
		return tapped;
	}

	@Override
	public void release() {
		// Each tab frees its own state before the list is emptied.
		for (int i = 0; i < cells.size(); i++) {
			((ElementState) cells.get(i)).release();
		}
		cells.clear();
		super.release();
	}
}
