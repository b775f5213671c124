package com.welmerex.gaea.client.html.view;

import android.graphics.Paint;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceColors;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.graphics.Palette;
import com.welmerex.gaea.client.graphics.Theme;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;

/**
 * A pop menu (tag 76) and its items (OptionView, from its child nodes). A link
 * "script:popmenu('name')" opens it (HtmlElement.openPopMenu): a menu of type "normal" opens as a
 * popup page built from the items; type "menu" drops down from the element tapped (measuredBounds
 * holds that element's rect), above it when there is no room below; any other type shows in the
 * middle of the screen. The last two are drawn over the page as its overlay: tapping an item opens
 * the item's onclick link and closes the menu. selectedIndex is the item marked selected, or -1.
 */
public class PopMenuView extends OverlayView {

	public String menuType;
	public String title;
	public String menuStyle;
	public ArrayList items;
	public int selectedIndex = -1;
	private int pressedIndex = -1;

	public PopMenuView(HtmlNode node) {
		super(node);
		HtmlAttributes attrs = getStyle();
		menuType = attrs.getString(204, "normal");
		title = attrs.getString(233, "");
		menuStyle = attrs.getString(238, "");
		OptionView root = new OptionView();
		loadMenuItems(root, node);
		items = root.children;
		int index = 0;
		// index counts the children that are not tag 45. items.get(index) relies on these lining
		// up one for one with items.
		for (int i = 0; i < node.getChildCount(); i++) {
			HtmlNode child = node.getChild(i);
			if (child.getTagType() == 45) {
				continue;
			}
			// Only the first child marked selected (attribute 232) counts; later ones stay
			// unselected.
			if (selectedIndex < 0 && child.getAttributes().getBoolean(232, false)) {
				selectedIndex = index;
				((OptionView) items.get(index)).selected = true;
			}
			index++;
		}
	}

	public void show() {
		// A press left over from the last time the menu was open is cleared.
		pressedIndex = -1;
		open();
	}

	public void hide() {
		close();
	}

	@Override
	protected void onClosed() {
		HtmlPage page = getPage();
		// The page's active menu is cleared only if it is still this one, so closing an older menu
		// leaves a newer one in place.
		if (page.activePopMenu == this) {
			page.activePopMenu = null;
		}
	}

	/** Sizes the menu to its widest shown item, one row per shown item, within the screen. */
	public void measureMenu() {
		Paint paint = new Paint();
		font().applyTo(paint);
		// At least 120dp. Each caption adds 16dp on each side: at density 1, a 100px caption needs
		// 132px and wins over 120.
		int width = ViewUtils.dip(120);
		int rows = 0;
		for (int i = 0; i < items.size(); i++) {
			OptionView item = (OptionView) items.get(i);
			if (!item.hidden) {
				width = Math.max(width, (int) paint.measureText(item.caption) + 2 * ViewUtils.dip(16));
				rows++;
			}
		}
		// Clamped to the screen, so a long menu's rect can be shorter than its rows.
		overlayRect.width = Math.min(width, AppConfig.getInstance().getScreenWidth());
		overlayRect.height = Math.min(rows * rowHeight(), AppConfig.getInstance().getScreenHeight());
	}

	/** Places the measured menu under measuredBounds, or above it when it does not fit below. */
	public void positionMenu() {
		int screenWidth = AppConfig.getInstance().getScreenWidth();
		int screenHeight = AppConfig.getInstance().getScreenHeight();
		Rect2 anchor = measuredBounds;
		// Kept on screen: with a 480 screen, a 200 wide menu and the anchor at 400, x is 280.
		overlayRect.x = Math.max(0, Math.min(anchor.x, screenWidth - overlayRect.width));
		overlayRect.y = anchor.y + anchor.height;
		if (overlayRect.y + overlayRect.height > screenHeight) {
			// If it fits neither below nor above, y is clamped to 0 and the menu overlaps the
			// anchor.
			overlayRect.y = Math.max(0, anchor.y - overlayRect.height);
		}
	}

	/** Measures the menu and centres it on the screen. */
	public void layoutPopup() {
		measureMenu();
		// Integer halves: an odd leftover pixel goes to the right or the bottom.
		overlayRect.x = (AppConfig.getInstance().getScreenWidth() - overlayRect.width) / 2;
		overlayRect.y = (AppConfig.getInstance().getScreenHeight() - overlayRect.height) / 2;
	}

	@Override
	protected void drawOverlay(Canvas2 canvas) {
		canvas.drawRoundRect(overlayRect, ResourceColors.BACKGROUND, Theme.borderGrayColor, 0, 1, false, -1.0);
		Rect2 row = new Rect2(overlayRect.x, overlayRect.y, overlayRect.width, rowHeight());
		int shown = 0;
		for (int i = 0; i < items.size(); i++) {
			OptionView item = (OptionView) items.get(i);
			if (item.hidden) {
				continue;
			}
			// pressedIndex counts shown rows while selectedIndex indexes items, hence shown
			// against i.
			if (shown == pressedIndex || i == selectedIndex) {
				canvas.fillRect(row, Palette.highlightColor, 0, -1.0, Paint.Style.FILL);
			}
			Rect2 text = new Rect2(row.x + ViewUtils.dip(16), row.y, row.width - 2 * ViewUtils.dip(16), row.height);
			canvas.drawText(item.caption, item.disabled ? Theme.disabledTextColor : Theme.defaultTextColor,
					text, 0, 50, font(), -1);
			row.y += row.height;
			shown++;
		}
	}

	@Override
	protected void pressAt(int x, int y) {
		// The row is counted among shown items, with y taken from the menu's top.
		pressedIndex = y / rowHeight();
		requestRepaint();
	}

	@Override
	protected void releaseAt(int x, int y) {
		// A release past the last row or on a disabled item only clears the press.
		int index = itemAt(y / rowHeight());
		pressedIndex = -1;
		if (index < 0) {
			requestRepaint();
			return;
		}
		OptionView item = (OptionView) items.get(index);
		if (item.disabled) {
			requestRepaint();
			return;
		}
		selectedIndex = index;
		// The menu closes before the item's link opens.
		close();
		openItem(item);
	}

	// the index in items of the row-th shown item; -1 past the last
	private int itemAt(int row) {
		int shown = 0;
		for (int i = 0; i < items.size(); i++) {
			// shown is compared before it is incremented, so row 0 is the first shown item. Hidden
			// items are never counted.
			if (!((OptionView) items.get(i)).hidden && shown++ == row) {
				return i;
			}
		}
		return -1;
	}

	private void openItem(OptionView item) {
		// An item without onclick only closes the menu.
		if (item.onClick.length() == 0) {
			return;
		}
		String url = resolveLink(item.onClick);
		// A URL taken by handleClickUrl is not opened as a link.
		if (handleClickUrl(url)) {
			return;
		}
		HtmlEvent link = createLink(url, "", item.urlType, ViewUtils.parseTarget(item.target));
		link.urlType = item.urlType;
		link.fileName = item.fileName;
		getPage().openLink(link, this, false, AppContext.getContext());
	}

	private int rowHeight() {
		return ViewUtils.dip(44);
	}

	private IndicatorMetrics font() {
		return ResourceUtil.fonts.getFont(8, ResourceUtil.defaultFontSize);
	}
}
