package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.html.HtmlMapType;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * A page's AMap (Gaode) map element (tag gaodemap). Its page is shown in GaodeMapActivity, whose
 * map view the page's screen places over the element's area while the page shows still; while it
 * scrolls or animates, or the keyboard is up, the map view is hidden. The element fills the
 * screen's width and the height left on the page unless its style sizes it.
 */
public class AmapElement extends HtmlElement implements MapElement {

	public AmapElement(HtmlNode node) {
		super(node);
	}

	/** Registers the element with the window and its page, and has the page shown with a map. */
	@Override
	public void attachTo(HtmlElement parentView, Context ctx) {
		super.attachTo(parentView, ctx);
		HtmlPage page = getPage();
		// The page opens in GaodeMapActivity, which hosts the map view.
		page.activityClass = GaodeMapActivity.class;
		// mapType is static on HtmlPage, so this sets it for every page, not only this one.
		HtmlPage.mapType = HtmlMapType.GaodeMap;
		CoreWindow window = (CoreWindow) CoreManager.getInstance().getWindow(0);
		// Without a window, the element still joins the page's list below.
		if (window != null) {
			window.addMapElement(this);
		}
		page.getMapElements().add(this);
		page.hasMap = true;
	}

	@Override
	public int getIntrinsicSize(int whichSize, Context ctx) {
		if (whichSize == 0) {
			// Percentages are of the screen width. An unset, zero or negative width fills the
			// screen.
			int w = styleSheet.getWidth(AppConfig.getInstance().screenWidth, -1);
			return w > 0 ? w : AppConfig.getInstance().screenWidth;
		}
		if (whichSize == 1) {
			// The base is 0, so a percentage reads 0 and, like an unset height, falls back to the
			// height left on the page.
			int h = styleSheet.getHeight(0, -1);
			return h > 0 ? h : getAvailableHeight(false);
		}
		return 0;
	}

	@Override
	public void onDraw(Canvas2 cvs, Rect2 bounds, Context ctx, PaintContext pctx) {
		// Stored first, because reload places the map view from measuredBounds.
		measuredBounds.set(bounds);
		HtmlPage page = getPage();
		// This is checked on every draw: scrolling, animation, a hidden page or the keyboard hides
		// the map view, and the next still draw shows it again.
		if (page != null && page.visible && !page.keyboardShown && !page.animating && !pctx.isScrolling) {
			reload();
		} else {
			onReset();
		}
	}

	/** Places the map view over the element's area again. */
	public void reload() {
		HtmlPage page = getPage();
		if (page == null || page.screenView == null) {
			return;
		}
		page.screenView.setGmapViewHide(false);
		page.screenView.showGmapView(new AbsoluteLayout.LayoutParams(measuredBounds.width,
				measuredBounds.height, measuredBounds.x, measuredBounds.y));
	}

	/** Hides the map view. */
	@Override
	public void onReset() {
		AppContext.getInstance().setMapViewShown(false, getPage());
	}

	@Override
	public void setRepaintEnabled(boolean enabled) {
		this.repaintEnabled = enabled;
		// With repaints off no draw will come to hide the view, so it is hidden now.
		if (!enabled) {
			onReset();
		}
	}

	/** The page is released: the element leaves the window and the map view is hidden. */
	@Override
	public void destroy() {
		CoreWindow window = (CoreWindow) CoreManager.getInstance().getWindow(0);
		if (window != null) {
			window.removeMapElement(this);
		}
		onReset();
	}

	/** The AMap element opens no pop-up over the map: nothing to close. */
	@Override
	public void onOutsideTouch() {
	}
}
