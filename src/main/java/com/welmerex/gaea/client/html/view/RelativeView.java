/*
 * Lays out children at fixed spots on a root area from their left, right, top and bottom styles,
 * then draws them and routes touches to them. measureChildren builds two lists, one size and one
 * position per child, and positionChild adds each position. onDraw and the three touch handlers
 * read the same lists, offset by footerOffset. onChange may focus a focusable child, and the
 * childFocused flag then makes onActivate and onSelect report touches as handled.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.util.NumberUtils;
import com.welmerex.gaea.client.html.dom.HtmlNode;

import java.util.ArrayList;

public class RelativeView extends BlockView {

	/**
	 * Set by onChange when it focuses a child and cleared on the next touch down; while true,
	 * onActivate and onSelect consume every touch without forwarding it.
	 */
	public boolean childFocused = false;

	/**
	 * Used only when a child has no positive width. A positive left is subtracted from maxWidth,
	 * or else a positive right; for example left 30 on 480 gives 450. Focusable children keep
	 * maxWidth.
	 */
	private int subtractFloatWidth(HtmlElement child, int maxWidth) {

		if ((child instanceof FocusableView)) {
			return maxWidth;
		}

		int use_maxwidth = maxWidth;

		String value = child.styleSheet.getProperty("left");
		int left = NumberUtils.parseDimension(value, maxWidth, -1, true);
		if (left > 0) {
			use_maxwidth -= left;
		} else {
			value = child.styleSheet.getProperty("right");
			int right = NumberUtils.parseDimension(value, maxWidth, -1, true);
			if (right > 0) use_maxwidth -= right;
		}

		return use_maxwidth;
	}

	public RelativeView(HtmlNode node) {
		super(node);
		HtmlPage page = this.getPage();
		page.borderTop = true;
	}

	@Override
	public void onLayoutChanged(int viewWidth, int viewHeight, int specialW,
			int specialH, Context context) {

		// Line groups are cleared before the lists are rebuilt; viewHeight and the special sizes
		// are not used here.
		lineGroups.clear();
		measureChildren(viewWidth, context);

	}

	@Override
	public void onDraw(Canvas2 canvas, Rect2 clip, Context context, PaintContext pc) {
		// The paint area is the root area at the origin, not the clip passed in, and children are
		// shifted down by footerOffset.
		Rect2 paintRect = new Rect2(0, 0, AppConfig.getInstance().pageUrl,
				AppConfig.getInstance().onStartFunction);
		this.paintRect.set(paintRect);
		int x = paintRect.x;
		int y = paintRect.y + footerOffset;

		Rect2 oldBounds = canvas.getClipBounds();
		paintRect = new Rect2(paintRect);
		int s = 0;
		boolean clipped = false;

		// outerRect becomes the overlap of the canvas clip and the paint area. Only a non-empty
		// overlap saves the canvas and narrows the clip, and the count in s is restored at the
		// end.
		Rect2.clip(oldBounds, paintRect, outerRect);
		if (outerRect.width > 0 && outerRect.height > 0) {
			clipped = true;
			s = canvas.getCanvas().save();
			canvas.applyClip(this.outerRect, this.getPage());
			paintRect.set(outerRect);
		}

		Rect2 childRect = new Rect2(paintRect);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			Size size;
			// A child with no stored size or position gets zero values, so its empty rect fails
			// the overlap test and it takes the hidden branch below.
			if (getChildSizeCount() > i)
				size = getSize(i);
			else
				size = new Size();
			Point2 position;
			if (getChildPositionCount() > i)
				position = getPosition(i);
			else
				position = new Point2();
			childRect.x = position.x + x;
			childRect.y = position.y + y;
			childRect.width = size.width;
			childRect.height = size.height;

			HtmlElement child = getChild(i);
			if (null == child) {
				continue;
			}
			// A child overlapping the paint area is drawn if visible, otherwise it gets onStart; a
			// child wholly outside also has repainting turned off, both by setter and by field.
			Rect2.clip(childRect, paintRect, tmpRect);
			if (tmpRect.width > 0 && tmpRect.height > 0) {
				if (child.isVisible())
					child.onDraw(canvas, childRect, context, pc);
				else
					child.onStart();
			} else {
				child.setRepaintEnabled(false);
				child.repaintEnabled = false;
				child.onStart();
			}
		}

		canvas.restoreClipTo(oldBounds, this.getPage());
		if (clipped) {
			canvas.getCanvas().restoreToCount(s);
		}

	}

	@Override
	public void attachTo(HtmlElement parent, Context context) {
		super.attachTo(parent, context);
	}

	/**
	 * A child with no left and no right is centred horizontally, and one with no top and no bottom
	 * vertically; for example rw 480 and width 100 gives x 190. Centring adds to x or y, keeping
	 * the viewport offset added before.
	 */
	protected void positionChild(HtmlElement child, int width, int height) {

		// Focusable children are laid out as a square of their fixed size
		if ((child instanceof FocusableView)) {
			FocusableView view = (FocusableView) child;
			height = view.fixedSize;
			width = height;

		}

		int x = 0;
		int y = 0;

		// Popup pages use pageRect for the area and add its origin, so positions are in page
		// coordinates.
		int rw = AppConfig.getInstance().pageUrl;
		int rh = AppConfig.getInstance().onStartFunction;

		HtmlPage page = getPage();
		if (page.isPopup) {
			rw = page.pageRect.width;
			rh = page.pageRect.height;
			x += page.pageRect.x;
			y += page.pageRect.y;
		}

		String value = child.styleSheet.getProperty("left");
		int left = NumberUtils.parseDimension(value, rw, -1, true);
		// Left wins over right; with rw 480, no left, right 10 and width 100, x becomes 370.
		if (left >= 0) {
			x += left;
		} else {
			value = child.styleSheet.getProperty("right");
			int right = NumberUtils.parseDimension(value, rw, -1, true);
			if (right >= 0) {
				x += (rw - (right + width));
			} else {
				x += (rw - width) / 2;
			}
		}

		value = child.styleSheet.getProperty("top");
		int top = NumberUtils.parseDimension(value, rh, -1, false);
		// Top wins over bottom in the same way; with rh 800, bottom 20 and height 100, y becomes
		// 680.
		if (top >= 0) {
			y += top;
		} else {
			value = child.styleSheet.getProperty("bottom");
			int bottom = NumberUtils.parseDimension(value, rh, -1, false);
			if (bottom >= 0) {
				y += (rh - (bottom + height));
			} else {
				y += (rh - height) / 2;
			}
		}

		// addPosition appends, so this call must follow the addSize for the same child to keep
		// both lists aligned by index.
		if ((child instanceof FocusableView)) {
			FocusableView view = (FocusableView) child;
			Point2 p = view.alignPosition(x, y);
			addPosition(p);
		} else {
			addPosition(new Point2(x, y));
		}

	}

	@Override
	public boolean onActivate(TouchEvent e) {

		if (childFocused)
			return true;

		int count = getChildCount();
		if (count == 0)
			return false;

		// Child rects are rebuilt from the stored lists, shifted by the left margin, scrollY and
		// footerOffset, minus the popup origin, to match the touch coordinates.
		int x = margins.left;
		int y = this.scrollY + footerOffset;
		Rect2 childRect = new Rect2();

		for (int i = 0; i < count; i++) {
			Size s = getSize(i);
			Point2 p = getPosition(i);
			childRect.x = p.x + x;
			childRect.y = p.y + y;
			childRect.width = s.width;
			childRect.height = s.height;

			HtmlPage page = getPage();
			if (page.isPopup) {
				childRect.x -= page.pageRect.x;
				childRect.y -= page.pageRect.y;
			}

			HtmlElement child = getChild(i);
			// Only non-floating children receive the touch, shifted into child coordinates. The
			// first child in index order that takes it wins, and an ImageBlock under the touch
			// consumes it even when its own handler returns false.
			if (child.isNotFloating() && childRect.contains(e.x, e.y)) {
				TouchEvent newEvent = new TouchEvent();
				newEvent.x = e.x - childRect.x;
				newEvent.y = e.y - childRect.y;
				newEvent.pointerCount = e.pointerCount;
				if (child.onActivate(newEvent)) {
					return true;
				}
				if(child instanceof ImageBlock){
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onSelect(TouchMoveEvent e) {
		if (childFocused)
			return true;

		int count = getChildCount();
		if (count == 0)
			return false;

		int x = margins.left;
		int y = this.scrollY + footerOffset;
		Rect2 childRect = new Rect2();

		// Where onActivate reads the lists directly, this appends any missing size or position
		// entry, so the lists grow as children are checked.
		for (int i = 0; i < count; i++) {
			Size size;
			if (getChildSizeCount() > i)
				size = getSize(i);
			else {
				size = new Size();
				addSize(size);
			}
			Point2 position;
			if (getChildPositionCount() > i)
				position = getPosition(i);
			else {
				position = new Point2();
				addPosition(position);
			}
			childRect.x = position.x + x;
			childRect.y = position.y + y;
			childRect.width = size.width;
			childRect.height = size.height;

			HtmlPage page = getPage();
			if (page.isPopup) {
				childRect.x -= page.pageRect.x;
				childRect.y -= page.pageRect.y;
			}

			HtmlElement child = getChild(i);
			if (child.isNotFloating() && childRect.contains(e.x, e.y)) {
				TouchMoveEvent newEvent = new TouchMoveEvent();
				newEvent.x = e.x - childRect.x;
				newEvent.y = e.y - childRect.y;
				if (child.onSelect(newEvent)) {
					return true;
				}
				if(child instanceof ImageBlock){
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onChange(TouchDownEvent e) {

		// Each touch down clears the focus flag before hit testing.
		childFocused = false;

		int count = getChildCount();
		if (count == 0)
			return false;

		int x = margins.left;
		int y = this.scrollY + footerOffset;
		Rect2 childRect = new Rect2();

		FocusableView lastFocus = null;

		for (int i = 0; i < count; i++) {
			Size size;
			if (getChildSizeCount() > i)
				size = getSize(i);
			else
				size = new Size(0, 0);
			Point2 position;
			if (getChildPositionCount() > i)
				position = getPosition(i);
			else
				position = new Point2();
			childRect.x = position.x + x;
			childRect.y = position.y + y;
			childRect.width = size.width;
			childRect.height = size.height;

			HtmlPage page = getPage();
			if (page.isPopup) {
				childRect.x -= page.pageRect.x;
				childRect.y -= page.pageRect.y;
			}

			HtmlElement child = getChild(i);
			// Remembers the last focusable child in index order, whether or not the touch lands on
			// it.
			if ((child instanceof FocusableView)
					&& ((FocusableView) child).focusable) {
				lastFocus = (FocusableView) child;
			}
			if (childRect.contains(e.x, e.y)) {
				// An invisible child under the touch consumes it without being called.
				if (child.isVisible()) {
					TouchDownEvent newEvent = new TouchDownEvent();
					newEvent.x = e.x - childRect.x;
					newEvent.y = e.y - childRect.y;
					newEvent.pointerCount = e.pointerCount;
					if (child.onChange(newEvent)) {
						return true;
					}
					if(child instanceof ImageBlock){
						return true;
					}
				} else {
					return true;
				}
			}
		}

		// When no child took the touch, focus goes to the last focusable child and later activate
		// and select touches are consumed here.
		if (lastFocus != null) {
			lastFocus.requestFocus();
			childFocused = true;
			return true;
		}

		return false;
	}

	@Override
	public void measureChildren(int w, Context context) {

		// Both lists are rebuilt so that entry i belongs to child i; every path in the loop adds
		// one size and one position, and a null child ends the loop, leaving later children
		// without entries.
		if (childPositions != null) {
			childPositions.clear();
		}
		if (childSizes != null) {
			childSizes.clear();
		}
		int count = getChildCount();
		childPositions = new ArrayList<Point2>(count);
		childSizes = new ArrayList<Size>(count);

		int rootWidth = AppConfig.getInstance().pageUrl;
		int rootHeight = AppConfig.getInstance().onStartFunction;
		HtmlPage page = getPage();
		if (page.isPopup) {
			rootWidth = page.pageRect.width;
			rootHeight = page.pageRect.height;
		}

		for (int i = 0; i < count; i++) {
			HtmlElement view = getChild(i);
			if (view == null) {
				break;
			}

			if (!view.isNotFloating()) {
				view.zOrder = 0;
				addPosition(new Point2(0, 0));
				addSize(new Size(0, 0));
				continue;
			}

			int maxWidth = view.styleSheet.getWidth(rootWidth, -1);
			// ImageItemView children take their width from getMaxDialogWidth instead of the style.
			if ((view instanceof ImageItemView)) {
				maxWidth = view.getMaxDialogWidth();
			}
			int maxHeight = view.styleSheet.getHeight(rootHeight, -1);

			// A zero width or height hides the child
			if (maxWidth > rootWidth) {
				maxWidth = rootWidth;
			}
			// Widths above the root are clamped, so 600 on a root of 480 gives 480. A positive
			// width is used as w, and a negative one falls back to the root width.
			if (maxWidth > 0) {
				w = maxWidth;
			} else {
				if (maxWidth == 0) {
					addPosition(new Point2(0, 0));
					addSize(new Size(0, 0));
					continue;
				} else {
					w = rootWidth;
				}
			}

			// h stays -1 when the style height is negative.
			int h = -1;
			if (maxHeight > 0) {
				h = maxHeight;
			} else if (maxHeight == 0) {
				addPosition(new Point2(0, 0));
				addSize(new Size(0, 0));
				continue;
			}

			// Without a positive width, the child is laid out with the root width less its left or
			// right offset.
			if (maxWidth > 0) {
				view.onLayoutChanged(w, h, maxWidth, maxHeight, context);
			} else {
				view.onLayoutChanged(subtractFloatWidth(view, rootWidth), h, maxWidth, maxHeight, context);
			}

			// -1 means the size is taken from the child's content
			if (maxWidth == -1) {
				// Only an exact -1 asks the child for its content size, 0 for width and 1 for
				// height; other negative values keep w as the root width and h as -1.
				w = view.getIntrinsicSize(0, context);
			}
			if (maxHeight == -1) {
				h = view.getIntrinsicSize(1, context);
			}

			addSize(new Size(w, h));

			// positionChild gets the final w and h and appends the matching position.
			positionChild(view, w, h);

		}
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
