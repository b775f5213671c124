/*
 * Shows children as panels centred on the screen, paints them over a dimmed page, sends touches to
 * the topmost eligible panel and shifts the panel so a focused field stays clear of the on-screen
 * keyboard. Layout measures children at the maximum dialog width, and positionChild centres each
 * measured child in the configured screen size. Drawing and hit testing both read those stored
 * positions and sizes, offset by the left margin and by scrollY. The keyboard handler keeps
 * keyboardTop and savedScrollY between events, so the first keyboard event is handled differently
 * from later ones. The constructor sets the page's flingDisabled flag.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.core.event.KeyboardShowEvent;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlNode;

import java.util.ArrayList;

public class FloatingPanelView extends RelativeView {
	public FloatingPanelView(HtmlNode node) {
		super(node);
		getPage().flingDisabled = true;
	}

	@Override
	public void onLayoutChanged(int l, int t, int r, int b, Context context) {
		// The old line grouping is dropped before remeasuring, so it does not carry into the new
		// layout.
		lineGroups.clear();
		int width = ResourceUtil.defaultWidth;
		measureChildren(getMaxDialogWidth(), context);
	}

	@Override
	public void onDraw(Canvas2 canvas, Rect2 rect, Context context,
			PaintContext paints) {
		int size = childViews.size();
		// With no children nothing is painted, not even the dim overlay.
		if (size <= 0) {
			return;
		}

		int newWidth = ViewUtils.getScreenWidth();
		int newHight = ViewUtils.getScreenHeight();
		// paintRect covers the whole screen during this draw and is set back to the given rect at
		// the end, so children are tested against the screen rather than the panel's own bounds.
		paintRect = new Rect2(0, 0, newWidth, newHight);

		int paddingLeft = margins.left;
		// scrollY is the vertical offset, and onCommand lowers it to lift the panels above the
		// keyboard.
		int paddingTop = scrollY;

		Rect2 clip = canvas.getClip();
		Rect2 paintClip = new Rect2(paintRect);
		Rect2 visibleClip = Rect2.intersect(clip, paintRect);

		boolean saved = false;
		int saveCount = 0;
		// The canvas state is saved and the clip narrowed only when the current clip overlaps the
		// screen; otherwise children are tested against the full screen rect.
		if (visibleClip.width > 0 && visibleClip.height > 0) {
			saveCount = canvas.getCanvas().save();
			canvas.setClip(visibleClip, getPage());
			paintClip = new Rect2(visibleClip);
			saved = true;
		}

		final Rect2 r2 = new Rect2();
		boolean dimmed = false;

		final ArrayList<Point2> positions = childPositions;
		final ArrayList<Size> list = 
				childSizes;
		for (int i = 0; i < size; i++) {
			final Size sz = list.get(i);

			// Skip any child that will not be visible
			final Point2 p = positions.get(i);
			r2.x = paddingLeft + p.x;
			r2.y = paddingTop + p.y;
			r2.width = sz.width;
			r2.height = sz.height;
			Rect2 visible = Rect2.intersect(r2, paintClip);
			if (visible.width > 0 && visible.height > 0) {
				HtmlElement hv = (HtmlElement) childViews.get(i);
				boolean isv = hv.isVisible();
				// Only visible children whose style property 1 is zero are painted, which is the
				// same test that hit testing applies.
				if (isv
						&& hv.style
								.getIntProperty(1) == 0) {
					if (!hv.repaintEnabled) {
						hv.setRepaintEnabled(true);
					}

					// Dim the page behind the panel
					if (!dimmed) {
						int overay = Color.argb(178, 64, 64, 64);
						canvas.getCanvas().drawColor(overay);
						dimmed = true;
					}

					// Image children are drawn at the full dialog width instead of their measured
					// width.
					if (hv instanceof ImageElement) {
						r2.width = getMaxDialogWidth();
					}
					hv.onDraw(canvas, r2, context, paints);
				}
			}
		}

		// The original clip is put back whether or not the canvas state was saved.
		canvas.resetClip(clip, getPage());

		if (saved) {
			canvas.getCanvas().restoreToCount(saveCount);
		}

		paintRect = new Rect2(rect);
	}

	@Override
	protected void positionChild(HtmlElement child, int w, int h) {
		int appwidth = AppConfig.getInstance().screenWidth;
		int appheight = AppConfig.getInstance().screenHeight;

		// Example: a 720x1280 screen and a 600x400 child give left 60 and top 440. Positions are
		// appended, so children must be positioned in the same order as their sizes.
		int left = (appwidth - w) / 2;
		int top = (appheight - h) / 2;
		addPosition(new Point2(left, top));
	}

	@Override
	public void attachTo(HtmlElement parentView, Context context) {
		super.attachTo(parentView, context);
	}

	@Override
	public boolean onCommand(KeyboardShowEvent ce) {
		boolean consumed = false;

		// The scroll position from before the keyboard appeared is kept only on the first event,
		// when keyboardTop is not yet positive.
		if (keyboardTop <= 0) {
			if (ce.initial) {
				savedScrollY = scrollY;
			}
		}

		// bottomDist1 is the gap from the field's bottom to the bottom of the visible area, and
		// bottomDist2 is the gap from the keyboard's top to it. The field is covered when the
		// first is smaller.
		int bottomDist1 = AppConfig.getInstance().getVisibleHeight()
				- (ce.y + ce.height);

		int bottomDist2 = AppConfig.getInstance().getVisibleHeight()
				- ce.keyboardTop;

		Rect2 tpStartBox = new Rect2();
		HtmlPage htmlPage = getPage();

		// After the first query, tpStartBox's bottom edge is kept in width (it is an edge, not a
		// width), and the second query supplies a height.
		htmlPage.getRootBlock().handleTouch(14,
				tpStartBox);
		int width = tpStartBox.getBottom();

		htmlPage.getRootBlock().handleTouch(35,
				tpStartBox);
		int height = tpStartBox.height;

		ScrollableView node = findPullRefreshView();

		if (bottomDist1 < bottomDist2) {
			int deltaY = 0;

			// Example: visible height 1000, a field ending at 800 (bottomDist1 200) and a keyboard
			// top at 600 (bottomDist2 400) give a shift of 200 plus 5 dp.
			deltaY = bottomDist2 - bottomDist1 + ViewUtils.dipToPx(5);

			// If the queried height plus the field height exceeds the visible height, the field
			// height is cut so that both fit with 5 dp to spare.
			if (height + ce.height > AppConfig.getInstance().getVisibleHeight()) {
				ce.height -= height + ce.height
						- AppConfig.getInstance().getVisibleHeight() + ViewUtils.dipToPx(5);
			}

			// On later events keyboardTop holds the previous bottomDist2, so the shift becomes the
			// change in keyboard height plus 5 dp.
			if (keyboardTop > 0) {
				deltaY = bottomDist2 - keyboardTop + ViewUtils.dipToPx(5);
			}

			int posX = ce.y;
			int temp = posX - deltaY;
			// The shift is reduced so the field's top is not moved above the edge found earlier.
			// Example: ce.y 500, deltaY 300 and edge 250 give temp 200, so deltaY becomes 250.
			if (temp < width) {
				deltaY = deltaY - (width - temp);
			}

			deltaY += margins.bottom;
			// span is the room left below the shifted field, minus the toolbar. If it is smaller
			// than keyboardMargin, the shift grows by keyboardMargin.
			int span = AppConfig.getInstance().screenHeight
					- (ce.y + ce.height - deltaY)
					- getPage().viewAddon.toolbarHeight;
			if (span < keyboardMargin) {
				deltaY = deltaY + keyboardMargin;
			}

			scrollY = scrollY - deltaY;

			// The event's y moves with the panel, but never above the top of the pull-refresh
			// view's visible rect.
			if (ce.y - deltaY > node.getVisibleRect().y) {
				ce.y -= deltaY;
			} else {
				ce.y = node.getVisibleRect().y;
			}
			consumed = true;
		} else {
			// The field is already clear: only on the first event, and only with a keyboardMargin
			// set, shift by that margin if less than the margin remains below the field.
			if (keyboardMargin > 0 && ce.initial) {
				int tempDist = 0;

				tempDist = viewportSize.height
						- (ce.y + ce.height - tempDist);

				if (tempDist < keyboardMargin) {
					scrollY = scrollY - keyboardMargin;

					if (ce.y - 0 > node.getVisibleRect().y) {
						ce.y -= keyboardMargin;
					} else {
						ce.y = node.getVisibleRect().y;
					}
				}
				consumed = true;
			}
		}
		// Stored so that the next event is not treated as the first and can work out the change.
		keyboardTop = bottomDist2;
		if (htmlPage.viewAddon != null) {
			getPage().viewAddon.setFocusRect(
					new Rect2(ce.x, ce.y, ce.width, ce.height));
		}
		requestRepaint();
		return consumed;
	}

	@Override
	public boolean onActivate(TouchEvent e) {
		HtmlPage htmlPage = getPage();
		int vx = e.x;
		int vy = e.y;

		// Touch points are moved into page coordinates by the scroll offset before hit testing.
		if (htmlPage.hasOffset) {
			vx = vx + htmlPage.scrollOffset.x;
			vy = vy + htmlPage.scrollOffset.y;
		}

		final int size = childViews.size();
		if (size == 0) {
			return false;
		}
		int paddingLeft = margins.left;
		int paddingTop = scrollY;

		final Rect2 rect = new Rect2();

		final ArrayList<Point2> positions = childPositions;
		final ArrayList<Size> sizes = 
				childSizes;
		// Children are scanned from last to first, and the first eligible child ends the scan. A
		// touch inside it is passed on in the child's own coordinates, and a touch outside it is
		// still consumed.
		for (int count = size - 1; count >= 0; --count) {
			final Size size2 = sizes.get(count);
			final Point2 point = positions.get(count);
			rect.x = paddingLeft + point.x;
			rect.y = paddingTop + point.y;
			rect.width = size2.width;
			rect.height = size2.height;

			HtmlElement control = (HtmlElement) childViews.get(count);
			// Children that are not floating-free and children with style property 1 set are
			// passed over.
			if (!control.isNotFloating()) {
				continue;
			}

			if (control.style
					.getIntProperty(1) != 0) {
				continue;
			}

			if (rect.contains(vx, vy)) {
				TouchEvent te = new TouchEvent();
				te.x = vx - rect.x;
				te.y = vy - rect.y;
				te.action = e.action;
				control.onActivate(te);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onChange(TouchDownEvent e) {
		HtmlPage htmlpage = getPage();
		int vx = e.x;
		int vy = e.y;

		if (htmlpage.hasOffset) {
			vx = vx + htmlpage.scrollOffset.x;
			vy = vy + htmlpage.scrollOffset.y;
		}

		final int size = childViews.size();
		if (size == 0) {
			return false;
		}
		int paddingLeft = margins.left;
		int paddingTop = scrollY;
		final Rect2 rect = new Rect2();
		final ArrayList<Point2> positions = childPositions;
		final ArrayList<Size> sizes = 
				childSizes;
		for (int count = size - 1; count >= 0; --count) {
			Size size2 = new Size();
			Point2 point = new Point2();
			// If an index has no stored entry, a zero-size rect at the origin stands in for it.
			if (childSizes.size() > count) {
				size2 = sizes.get(count);
			} else {
				size2.width = 0;
				size2.height = 0;
			}

			if (childSizes.size() > count) {
				point = positions.get(count);
			} else {
				point.x = 0;
				point.y = 0;
			}
			rect.x = paddingLeft + point.x;
			rect.y = paddingTop + point.y;
			rect.width = size2.width;
			rect.height = size2.height;

			HtmlElement control = (HtmlElement) childViews.get(count);

			if (control.style
					.getIntProperty(1) != 0) {
				continue;
			}
			if (rect.contains(vx, vy)) {
				boolean isvisible = control.isVisible();
				// A hit on an invisible child is consumed without being forwarded.
				if (!isvisible) {
					return true;

				}
				TouchDownEvent te = new TouchDownEvent();
				te.x = vx - rect.x;
				te.y = vy - rect.y;
				te.action = e.action;
				control.onChange(te);
			}
			return true;

		}
		return false;
	}

	@Override
	public void measureChildren(int width, Context context) {
		super.measureChildren(width, context);
	}

	@Override
	public void onDetachHook() {
		super.onDetachHook();
	}

	@Override
	public void release() {
		super.release();
	}
}
