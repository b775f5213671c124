/*
 * Renders a scrollable list from a single item template: the template child is drawn once per row,
 * after the attribute applier loads that row's data, so one view tree serves every item. attachTo
 * builds the children and picks header, item, footer and pull-to-refresh parts by a role
 * attribute, and getIntrinsicSize sums their heights with the applier's laid-out row heights.
 * onDraw stacks refresh view, header, rows and footer top to bottom, recording each row's bounds.
 * The touch handlers hit-test those regions against scrollY and forward a translated event. Row
 * identity reaches the template as the hash of the row's JSON, stamped into its draw, touch and
 * click keys.
 */
package com.welmerex.gaea.client.html.view.attribute;

import android.content.Context;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.event.BackEvent;
import com.welmerex.gaea.client.core.event.InputKeyEvent;
import com.welmerex.gaea.client.core.event.ScrollEvent;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.PreviewEvent;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.html.ItemFactory;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.view.BaseView;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.SlidePageView;
import com.welmerex.gaea.client.util.Logger;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

import org.json.JSONException;

public class PullListView extends BlockView {
	/**
	 * Width used for header, footer, rows and refresh views: screen width minus twice dip(4) at
	 * first (e.g. 1080 px with dip(4) = 12 px gives 1056), then the width passed to
	 * onLayoutChanged.
	 */
	public int itemWidth;
	public String dragHint;
	public String releaseHint;
	public boolean topRefreshable;
	public boolean bottomRefreshable;
	public boolean refreshing;
	/** Set while the page body draws a release header or footer of this list in the current frame. */
	public boolean releaseShown;
	/**
	 * Delay in milliseconds before the DelayTask from startRefreshTimer runs; 10000 unless
	 * changed.
	 */
	public long timeoutMillis;
	/**
	 * Template row drawn once per item; set in attachTo from the child with role listitem, so it
	 * stays null if no child has that role.
	 */
	private DivView itemView;
	public DivView headerView;
	public DivView footerView;
	public DivView topDragView;
	public DivView topReleaseView;
	public DivView topRefreshView;
	public DivView bottomDragView;
	public DivView bottomReleaseView;
	public DivView bottomRefreshView;
	/**
	 * Header hit area: x from the last onDraw, y fixed at 0, width and height from
	 * onLayoutChanged; the touch handlers add margins.left and scrollY to it.
	 */
	private Rect2 topBounds;
	/**
	 * Footer hit area, filled the same way, with y set in onDraw relative to the unscrolled list
	 * top.
	 */
	private Rect2 bottomBounds;
	private boolean footerEnabled;
	public boolean headerEnabled;
	/**
	 * False when style attribute 610 reads none in any case; the list then reports zero height and
	 * handleEvent2 zeroes location.height.
	 */
	boolean listEnabled;
	/**
	 * Set once a DelayTask is pending; while true, startRefreshTimer schedules nothing more.
	 */
	public boolean scheduled;
	/**
	 * Index of the row last hit by onActivate; -1 until a row is tapped.
	 */
	public int activeIndex;
	/**
	 * Row states shared with the dispatcher, which receives this same instance in the constructor.
	 */
	public ItemList items;
	/**
	 * Applies a row's data to the template and lays out row heights; its layout and root are set
	 * in attachTo.
	 */
	public AttributeApplier dispatcher;

	/**
	 * Gives the template the row's identity (hash of its JSON) before forwarding the row-relative
	 * tap; the result says whether the template consumed it.
	 */
	private boolean dispatchItemTouch(TouchEvent touchEvent, int itemIndex) {
		itemView.setItemKey(items.getJson(itemIndex).hashCode());
		return itemView.onActivate(touchEvent);
	}

	/**
	 * Touch-down counterpart of dispatchItemTouch; the template also receives the row's state
	 * object.
	 */
	private boolean dispatchItemEvent(TouchDownEvent touchDownEvent,
			int itemIndex) {
		itemView.setItemKey(items.getJson(itemIndex).hashCode());
		ListItemState itemState = items.getItem(itemIndex);
		return itemView.onTouchDown(touchDownEvent, itemState);
	}

	/**
	 * Recursively flags a subtree as living in a list; block children recurse, and other BaseView
	 * leaves are also marked for re-measure. A null root does nothing.
	 */
	private void markDirty(BlockView blockView) {
		if (blockView != null) {
			blockView.inList = true;
			Iterator it = blockView.childViews.iterator();
			while (it.hasNext()) {
				HtmlElement htmlElement = (HtmlElement) it.next();
				htmlElement.inList = true;
				if (htmlElement instanceof BlockView) {
					markDirty((BlockView) htmlElement);
				} else if (htmlElement instanceof BaseView) {
					((BaseView) htmlElement).needsMeasure = true;
				}
			}
		}
	}

	/**
	 * Sets defaults and creates the item list and an applier bound to it, then reads the style in
	 * initialize.
	 */
	public PullListView(HtmlNode node) {
		super(node);
		footerEnabled = true;
		headerEnabled = true;
		listEnabled = true;
		itemWidth = AppConfig.getInstance().screenWidth - ViewUtils.dip(4) * 2;
		topRefreshable = false;
		bottomRefreshable = false;
		refreshing = false;
		timeoutMillis = 10000L;
		scheduled = false;
		activeIndex = -1;
		items = new ItemList();
		dispatcher = new AttributeApplier(getPage().context, items);
		topBounds = new Rect2();
		bottomBounds = new Rect2();
		initialize();
	}

	/**
	 * Stops a SlidePageView parent from scrolling, then schedules a single DelayTask after
	 * timeoutMillis on a new java.util.Timer; repeated calls while scheduled is true only repeat
	 * the scroll freeze.
	 */
	public void startRefreshTimer() {
		HtmlElement htmlElement = getParent();
		if (htmlElement != null && htmlElement instanceof SlidePageView) {
			((SlidePageView) htmlElement).scrollable = false;
		}

		if (!this.scheduled) {
			this.scheduled = true;
			(new Timer()).schedule(new DelayTask(this),
					this.timeoutMillis);
		}

	}

	/**
	 * Reads the drag and release hint texts and the visibility value from the style; a visible
	 * list registers itself as the page's active list view before loadAttributes runs.
	 */
	private void initialize() {
		HtmlAttributes htmlAttributes = this.getStyle();
		String visibility = htmlAttributes.get(610, "");
		this.dragHint = htmlAttributes.get(655, "");
		this.releaseHint = htmlAttributes.get(650, "");
		if (visibility.equalsIgnoreCase("none")) {
			listEnabled = false;
		} else {
			getPage().activeListView = this;
		}

		loadAttributes();
	}

	/**
	 * Direction 0 gives itemWidth, direction 1 the list height, anything else -1. A disabled list
	 * returns 0 for height without touching location.height.
	 */
	@Override
	public int getIntrinsicSize(int direction, Context context) {
		switch (direction) {
		case 0:
			location.width = itemWidth;
			return location.width;
		case 1:
			if (listEnabled) {
				// before the first measure the list takes the screen height
				if (location.height <= 0) {
					location.height = AppConfig.getInstance().screenHeight
							- AppConfig.getInstance().statusBarHeight;
					// With a header, this assignment replaces the screen-height estimate, so the
					// first measure becomes header plus footer before the minimum below applies.
					if (headerView != null && headerEnabled) {
						location.height = headerView.getIntrinsicSize(
								direction, context);
					}

					if (footerView != null && footerEnabled) {
						location.height += footerView.getIntrinsicSize(
								direction, context);
					}
				} else {
					// Once a height exists it is rebuilt from zero: header, the applier's laid-out
					// row heights, footer, and each refresh view whose refreshable flag is set.
					location.height = 0;
					if (headerView != null && headerEnabled) {
						location.height += headerView.getIntrinsicSize(
								direction, context);
					}
					// layoutItems runs before getTotalHeight so the total reflects the current
					// rows.
					dispatcher.layoutItems();
					location.height += dispatcher.getTotalHeight();
					if (footerView != null && footerEnabled) {
						location.height += footerView.getIntrinsicSize(
								direction, context);
					}

					if (topRefreshView != null && topRefreshable) {
						location.height += topRefreshView.getIntrinsicSize(
								direction, context);
					}
					if (bottomRefreshView != null && bottomRefreshable) {
						location.height += bottomRefreshView.getIntrinsicSize(
								direction, context);
					}
				}

				// The height never drops below page screen height plus one: e.g. screen height 800
				// with parts summing to 300 gives 801, while 1500 stays 1500.
				int minHeight = getPage().screenSize.height;
				location.height = Math.max(location.height, minHeight + 1);
				return location.height;
			} else {
				return 0;
			}
		default:
			return -1;
		}
	}

	/**
	 * Left empty: child sizes come from getIntrinsicSize and onLayoutChanged rather than the
	 * block's own measuring.
	 */
	@Override
	public void measureChildren(int direction, Context context) {
	}

	/**
	 * Adopts the given width and lays every present part out at it with height -1; header and
	 * footer heights are cached into topBounds and bottomBounds for hit-testing. The item template
	 * is not laid out here.
	 */
	@Override
	public void onLayoutChanged(int width, int height, int requiredWidth,
			int requiredHeight, Context context) {
		itemWidth = width;
		if (headerView != null) {
			headerView.onLayoutChanged(itemWidth, -1, requiredWidth,
					requiredHeight, context);
			topBounds.height = headerView.getIntrinsicSize(1, context);
			topBounds.width = itemWidth;
		}
		if (footerView != null) {
			footerView.onLayoutChanged(itemWidth, -1, requiredWidth,
					requiredHeight, context);
			bottomBounds.height = footerView.getIntrinsicSize(1, context);
			bottomBounds.width = itemWidth;
		}
		if (topDragView != null) {
			topDragView.onLayoutChanged(itemWidth, -1, requiredWidth,
					requiredHeight, context);
		}
		if (topReleaseView != null) {
			topReleaseView.onLayoutChanged(itemWidth, -1, requiredWidth,
					requiredHeight, context);
		}
		if (topRefreshView != null) {
			topRefreshView.onLayoutChanged(itemWidth, -1, requiredWidth,
					requiredHeight, context);
		}
		if (bottomDragView != null) {
			bottomDragView.onLayoutChanged(itemWidth, -1, requiredWidth,
					requiredHeight, context);
		}
		if (bottomReleaseView != null) {
			bottomReleaseView.onLayoutChanged(itemWidth, -1, requiredWidth,
					requiredHeight, context);
		}
		if (bottomRefreshView != null) {
			bottomRefreshView.onLayoutChanged(itemWidth, -1, requiredWidth,
					requiredHeight, context);
		}
	}

	/**
	 * Ignores height adjustments from the container; the height comes only from getIntrinsicSize.
	 */
	@Override
	public void fitHeight(int delta) {
	}

	/**
	 * Writes key into drawKey of the block and every descendant, recursing into block children;
	 * onDraw uses it to give the template tree the current row's JSON hash.
	 */
	public void setTreeDrawKey(int key, BlockView blockView) {
		if (blockView != null) {
			blockView.drawKey = key;
			Iterator it = blockView.childViews.iterator();
			while (it.hasNext()) {
				HtmlElement htmlElement = (HtmlElement) it.next();
				htmlElement.drawKey = key;
				if (htmlElement instanceof BlockView) {
					setTreeDrawKey(key, (BlockView) htmlElement);
				}
			}
		}
	}

	/**
	 * Same walk for touchKey: onActivate resets it to -1 and onChange sets the touched row's hash.
	 */
	public void setTreeTouchKey(int key, BlockView blockView) {
		if (blockView != null) {
			blockView.touchKey = key;
			Iterator it = blockView.childViews.iterator();
			while (it.hasNext()) {
				HtmlElement htmlElement = (HtmlElement) it.next();
				htmlElement.touchKey = key;
				if (htmlElement instanceof BlockView) {
					setTreeTouchKey(key, (BlockView) htmlElement);
				}
			}
		}
	}

	/**
	 * Same walk for clickKey, which onActivate sets to the tapped row's hash.
	 */
	public void setTreeClickKey(int key, BlockView blockView) {
		if (blockView != null) {
			blockView.clickKey = key;
			Iterator it = blockView.childViews.iterator();
			while (it.hasNext()) {
				HtmlElement htmlElement = (HtmlElement) it.next();
				htmlElement.clickKey = key;
				if (htmlElement instanceof BlockView) {
					setTreeClickKey(key, (BlockView) htmlElement);
				}
			}
		}
	}

	/**
	 * Same walk for needsUpdate; onChange clears it across the template on each touch-down that
	 * reaches the rows.
	 */
	public void setTreeNeedsUpdate(boolean needsUpdate, BlockView blockView) {
		if (blockView != null) {
			blockView.needsUpdate = needsUpdate;
			Iterator it = blockView.childViews.iterator();
			while (it.hasNext()) {
				HtmlElement htmlElement = (HtmlElement) it.next();
				htmlElement.needsUpdate = needsUpdate;
				if (htmlElement instanceof BlockView) {
					setTreeNeedsUpdate(needsUpdate, (BlockView) htmlElement);
				}
			}
		}
	}

	/**
	 * Clears content size and line groups on the block and its direct block children only;
	 * grandchildren keep theirs.
	 */
	public void resetLayout(BlockView blockView) {
		if (blockView != null) {
			blockView.contentSize.width = 0;
			blockView.contentSize.height = 0;
			blockView.lineGroups.clear();
			Iterator it = blockView.childViews.iterator();
			while (it.hasNext()) {
				HtmlElement htmlElement = (HtmlElement) it.next();
				if (htmlElement instanceof BlockView) {
					((BlockView) htmlElement).contentSize.width = 0;
					((BlockView) htmlElement).contentSize.height = 0;
					((BlockView) htmlElement).lineGroups.clear();
				}
			}
		}
	}

	/**
	 * Draws top refresh view, header, rows, footer and bottom refresh view in that order,
	 * advancing y by each part's height from rect.y plus scrollY. A part is drawn only if its
	 * rectangle overlaps the clipped area; parts off screen or not active get onStart instead.
	 */
	@Override
	public void onDraw(Canvas2 canvas, Rect2 rect, Context context,
			PaintContext paintContext) {
		getPage().activeListView = this;
		paintRect.set(rect);
		int x = rect.x + margins.left;
		// Example: rect.y 100 with scrollY -250 puts the first part at y -150, above the visible
		// area.
		int y = rect.y + scrollY;
		boolean clipped = false;
		int saveCount = 0;
		Rect2 parentClip = canvas.getClip();
		Rect2 clippedRect = new Rect2(rect);
		// outerRect receives the overlap of the parent clip and rect; only a non-empty overlap
		// saves the canvas and clips, otherwise clippedRect stays the full rect.
		Rect2.intersect(parentClip, clippedRect, outerRect);
		// clip drawing to the part of the list inside the parent's clip
		if (outerRect.width > 0 && outerRect.height > 0) {
			clipped = true;
			saveCount = canvas.getCanvas().save();
			canvas.clip(outerRect, getPage());
			clippedRect.set(outerRect);
		}
		// One rectangle is reused for every part; each block overwrites all four fields before
		// use.
		Rect2 drawRect = new Rect2(clippedRect);
		if (topRefreshView != null && topRefreshable) {
			drawRect.x = x;
			drawRect.y = y;
			drawRect.width = itemWidth;
			drawRect.height = topRefreshView.getIntrinsicSize(1, context);
			y += drawRect.height;
			Rect2.intersect(drawRect, clippedRect, tmpRect);
			if (tmpRect.width > 0 && tmpRect.height > 0) {
				topRefreshView.onDraw(canvas, drawRect, context, paintContext);
			}
		}

		else if (topRefreshView != null) {
			topRefreshView.onStart();
		}

		if (headerView != null && headerEnabled) {
			drawRect.x = x;
			drawRect.y = y;
			drawRect.width = itemWidth;
			drawRect.height = headerView.getIntrinsicSize(1, context);
			// topBounds.y stays 0, independent of any refresh view height already added to y.
			topBounds.x = x;
			topBounds.y = 0;
			y += drawRect.height;
			Rect2.intersect(drawRect, clippedRect, tmpRect);
			if (tmpRect.width > 0 && tmpRect.height > 0) {
				headerView.onDraw(canvas, drawRect, context, paintContext);
			}
		}

		// Rows take width and height from their own bounds and get x and y rewritten every frame,
		// so bounds follow the latest scroll position.
		int count = dispatcher.getItemCount();
		for (int i = 0; i < count; i++) {
			drawRect.x = x;
			drawRect.y = y;
			ListItemState item = items.getItem(i);
			drawRect.width = item.bounds.width;
			drawRect.height = item.bounds.height;
			item.bounds.x = x;
			item.bounds.y = y;
			y += drawRect.height;
			Rect2.intersect(drawRect, clippedRect, tmpRect);
			if (tmpRect.width > 0 && tmpRect.height > 0) {
				if (itemView.isVisible()) {
					// busy is set and row i's data is applied to the shared template before
					// drawing; a JSONException is only logged, and the template then draws with
					// the attributes it already had.
					try {
						dispatcher.busy = true;
						dispatcher.applyItemAttrs(i);
					} catch (JSONException e) {
						Logger
								.log("json exception " + e.getMessage());
					}
					// The row's JSON hash becomes the template's item key and every node's draw
					// key, and expanded rows switch on needsUpdate and hasBgImage for this draw.
					itemView.setItemKey(items.getJson(i).hashCode());
					if (item.expanded) {
						itemView.needsUpdate = true;
						itemView.hasBgImage = true;
					} else {
						itemView.needsUpdate = false;
						itemView.hasBgImage = false;
					}
					setTreeDrawKey(items.getJson(i).hashCode(), itemView);
					itemView.onDraw(canvas, drawRect, context, paintContext);
				} else {
					itemView.onStart();
				}
			} else {
				// Rows outside the clip turn off template repainting and reset it with onStart;
				// the same template serves the next row.
				itemView.setRepaintEnabled(false);
				itemView.repaintEnabled = false;
				itemView.onStart();
			}
		}

		if (footerView != null && footerEnabled) {
			drawRect.x = x;
			drawRect.y = y;
			drawRect.width = itemWidth;
			drawRect.height = footerView.getIntrinsicSize(1, context);
			bottomBounds.x = x;
			// The footer's hit area is stored relative to the unscrolled list top, matching how
			// onActivate adds scrollY back.
			bottomBounds.y = y - rect.y - scrollY;
			y += drawRect.height;
			Rect2.intersect(drawRect, clippedRect, tmpRect);
			if (tmpRect.width > 0 && tmpRect.height > 0) {
				footerView.onDraw(canvas, drawRect, context, paintContext);
			}
		}

		// Drawn after the footer; y is not advanced afterwards because nothing follows.
		if (bottomRefreshView != null && bottomRefreshable) {
			drawRect.x = x;
			drawRect.y = y;
			drawRect.width = itemWidth;
			drawRect.height = bottomRefreshView.getIntrinsicSize(1, context);
			Rect2.intersect(drawRect, clippedRect, tmpRect);
			if (tmpRect.width > 0 && tmpRect.height > 0) {
				bottomRefreshView.onDraw(canvas, drawRect, context, paintContext);
			}
		}

		else if (bottomRefreshView != null) {
			bottomRefreshView.onStart();
		}

		// The parent clip is restored first, then the canvas save stack only if a save was made
		// above.
		canvas.restoreClip(parentClip, getPage());
		if (clipped) {
			canvas.getCanvas().restoreToCount(saveCount);
		}

		// clipRect keeps the full unclipped rect passed in.
		clipRect.setBounds(rect.x, rect.y, rect.width, rect.height);
	}

	@Override
	public boolean dispatchKeyEvent(ScrollEvent keyEvent) {
		return false;
	}

	/**
	 * Re-measures the list and pushes the height into its parent: a SlidePageView parent just
	 * relayouts; any other parent gets a new content height and slot height, a clamped scroll and
	 * a PostLayoutTask posted to the handler.
	 */
	@Override
	public void handleEvent2(RedrawRequest screenEvent) {
		if (items != null && getParent() != null) {
			BlockView parent = (BlockView) getParent();
			if (parent instanceof SlidePageView) {
				SlidePageView slidePageView = (SlidePageView) parent;
				slidePageView.relayout();
			} else {
				int count;
				int i;
				if (listEnabled) {
					// A positive height makes getIntrinsicSize take the summing branch instead of
					// the first-measure estimate.
					location.height = 1;
				}
				// A FormView parent's content height is the list height alone; other parents add
				// their top and bottom margins.
				if (parent instanceof FormView) {
					parent.contentSize.height = getIntrinsicSize(1,
							AppContext.context);
				} else {
					parent.contentSize.height = getIntrinsicSize(1,
							AppContext.context)
							+ parent.margins.top + parent.margins.bottom;
				}

				count = parent.getChildren().size();
				// Finds this view's slot by comparing hashCode values.
				for (i = 0; i < count; i++) {
					if (parent.getChild(i).hashCode() == this
							.hashCode()) {
						break;
					}
				}

				// this view is not among the parent's children
				if (i == count) {
					return;
				}

				// getIntrinsicSize returned 0 for a disabled list without changing
				// location.height, so it is zeroed here before being copied into the slot.
				if (!listEnabled) {
					location.height = 0;
				}

				parent.getSize(i).height = location.height;
				// For a FormView the form's own parent is resized too, with the list height in its
				// first slot; that parent must be a BlockView for the cast.
				if (parent instanceof FormView) {
					parent = (BlockView) parent.getParent();
					parent.contentSize.height = location.height
							+ parent.margins.top + parent.margins.bottom;
					parent.getSize(0).height = location.height;
				}

				// Scroll is reset to 0 when it is positive or when the whole content fits in the
				// viewport.
				if (parent.getScrollY() > 0
						|| parent.getViewportSize().height >= parent
								.getContentSize().height) {
					parent.setScrollY(0);
				}

				// Otherwise the scroll may not pass the content end: viewport 800 and content 2000
				// allow scrollY down to -1200, so -1500 becomes -1200.
				if (parent.getViewportSize().height < parent.getContentSize().height
						&& parent.getScrollY() < (parent.getViewportSize().height
								- parent.getContentSize().height)) {
					parent.setScrollY(parent.getViewportSize().height
							- parent.getContentSize().height);
				}

				// The follow-up layout work runs later on the handler's thread, after this method
				// returns.
				ViewUtils.getHandler().post(new PostLayoutTask(this));
			}
		}
	}

	/**
	 * Creates child views from the source node, passing on this view's state when it is not -1,
	 * then assigns list parts by the role in attribute 651; for a repeated role the last child
	 * wins.
	 */
	@Override
	public void attachTo(HtmlElement parentElement, Context context) {
		dispatcher.layout = this;
		this.parent = parentElement;
		int count = source.getChildCount();
		if (count >= 0) {
			childSizes = new ArrayList<>(count);
			childPositions = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				HtmlNode childNode = source.getChild(i);
				if (childNode.getType() == 62) {
					childNode.setType(4);
				}
				HtmlElement child = ItemFactory.create(childNode);
				if (child != null) {
					if (state != -1) {
						child.setState(state);
					}
					child.attachTo(this, context);
					addChild(-1, child);
				}
			}
		}
		// pick the list parts by their role attribute
		for (int i = 0; i < getChildCount(); i++) {
			String role = getChild(i).source.getAttributes().get(651, "")
					.trim().toLowerCase();
			// Roles are trimmed and lowercased, so " ListHeader " matches; the cast throws
			// ClassCastException if a child with a list role is not a DivView.
			if (role != null && role.equalsIgnoreCase("listheader")) {
				headerView = (DivView) childViews.get(i);
			} else if (role != null && role.equalsIgnoreCase("listitem")) {
				itemView = (DivView) childViews.get(i);
			} else if (role != null && role.equalsIgnoreCase("listfooter")) {
				footerView = (DivView) childViews.get(i);
			} else if (role != null && role.equalsIgnoreCase("listtopdrag")) {
				topDragView = (DivView) childViews.get(i);
			} else if (role != null
					&& role.equalsIgnoreCase("listtoprelease")) {
				topReleaseView = (DivView) childViews.get(i);
			} else if (role != null
					&& role.equalsIgnoreCase("listtoprefresh")) {
				topRefreshView = (DivView) childViews.get(i);
			} else if (role != null
					&& role.equalsIgnoreCase("listbottomdrag")) {
				bottomDragView = (DivView) childViews.get(i);
			} else if (role != null
					&& role.equalsIgnoreCase("listbottomrelease")) {
				bottomReleaseView = (DivView) childViews.get(i);
			} else if (role != null
					&& role.equalsIgnoreCase("listbottomrefresh")) {
				bottomRefreshView = (DivView) childViews.get(i);
			}
		}
		// The template becomes the applier's root, and its whole tree is flagged as part of a
		// list.
		dispatcher.root = itemView;
		markDirty(itemView);
	}

	/**
	 * Adds the key and value of every row with a non-empty key and exportable set to the gesture
	 * data, then lets the base class handle it.
	 */
	@Override
	public boolean handleGesture(GestureEvent formData) {
		for (ListItemState itemState : (ArrayList<ListItemState>) items.getItems()) {
			if (itemState.key.length() > 0 && itemState.exportable) {
				formData.put(itemState.key, itemState.value);
			}
		}
		return super.handleGesture(formData);
	}

	// 不支持所有的key
	@Override
	public boolean onKey(InputKeyEvent keyEvent) {
		return false;
	}

	@Override
	public boolean onPreview(PreviewEvent selectEvent) {
		return false;
	}

	@Override
	public boolean onSelect(TouchMoveEvent selectEvent) {
		return false;
	}

	@Override
	public boolean onBack(BackEvent backEvent) {
		return false;
	}

	/**
	 * Hit-tests a tap against header, footer, then rows, at their stored positions shifted by
	 * margins.left and scrollY. Returns false when nothing was hit or the list is empty.
	 */
	@Override
	public boolean onActivate(TouchEvent touchEvent) {
		boolean index = false;
		int x = margins.left;
		int y = scrollY;
		Rect2 rect = new Rect2();
		if (headerView != null && headerEnabled) {
			rect.x = topBounds.x + x;
			rect.y = topBounds.y + y;
			rect.width = topBounds.width;
			rect.height = topBounds.height;
			if (rect.contains(touchEvent.x, touchEvent.y)) {
				// The header receives the event unchanged, while the footer and rows get
				// coordinates relative to their own rectangle.
				return headerView.onActivate(touchEvent);
			}
		}

		if (footerView != null && footerEnabled) {
			rect.x = bottomBounds.x + x;
			rect.y = bottomBounds.y + y;
			rect.width = bottomBounds.width;
			rect.height = bottomBounds.height;
			if (rect.contains(touchEvent.x, touchEvent.y)) {
				TouchEvent touchEvent1 = new TouchEvent();
				touchEvent1.x = touchEvent.x - rect.x;
				touchEvent1.y = touchEvent.y - rect.y;
				touchEvent1.action = touchEvent.action;
				return footerView.onActivate(touchEvent1);
			}
		}

		int index2 = items.size();
		int i;
		if (index2 == 0) {
			return index;
		} else {
			// All rows lose clicked and expanded and the template's touch keys go to -1 before the
			// search, so only the hit row ends up clicked.
			for (i = 0; i < index2; i++) {
				ListItemState itemState = items.getItem(i);
				itemState.clicked = false;
				itemState.expanded = false;
			}

			setTreeTouchKey(-1, itemView);
			for (i = 0; i < index2; i++) {
				ListItemState item = items.getItem(i);
				Rect2 rect2 = item.bounds;
				rect.x = rect2.x + x;
				// Rows are tested at offsetY from the applier layout plus scrollY, not at the
				// bounds.y written by onDraw, which already includes rect.y.
				rect.y = (item.offsetY + y);
				rect.width = rect2.width;
				rect.height = rect2.height;
				if (rect.contains(touchEvent.x, touchEvent.y)) {
					activeIndex = i;
					TouchEvent touchEvent2 = new TouchEvent();
					// Example: a tap at (50, 340) on a row whose rectangle starts at (8, 300)
					// reaches the template as (42, 40).
					touchEvent2.x = touchEvent.x - rect.x;
					touchEvent2.y = touchEvent.y - rect.y;
					setTreeClickKey(items.getJson(i).hashCode(), itemView);
					itemView.needsUpdate = true;
					touchEvent2.action = touchEvent.action;
					// If the template does not consume the tap, a non-empty label is opened as a
					// link; inside an input the method returns true before the row is marked
					// clicked.
					if (dispatchItemTouch(touchEvent2, i)) {
						return true;
					}

					if (item.label != null && item.label.length() != 0) {
						if (isWithinInput()) {
							return true;
						}

						// url holds the label only for openLink and is cleared after it, so the
						// shared template keeps no link.
						itemView.url = item.label;
						itemView.openLink();
						itemView.url = null;
					}

					item.clicked = true;
					requestRepaint();
					return true;
				}
			}

			return index;
		}
	}

	/**
	 * Touch-down counterpart of onActivate with the same hit order; for the rows it also records
	 * the down point as both touchDownPoint and touchLastPoint.
	 */
	@Override
	public boolean onChange(TouchDownEvent touchDownEvent) {
		boolean indexOf = false;
		int x = margins.left;
		int y = scrollY;
		Rect2 rect = new Rect2();
		if (headerView != null && headerEnabled) {
			rect.x = topBounds.x + x;
			rect.y = topBounds.y + y;
			rect.width = topBounds.width;
			rect.height = topBounds.height;
			if (rect.contains(touchDownEvent.x, touchDownEvent.y)) {
				return headerView.onChange(touchDownEvent);
			}
		}

		if (footerView != null && footerEnabled) {
			rect.x = bottomBounds.x + x;
			rect.y = bottomBounds.y + y;
			rect.width = bottomBounds.width;
			rect.height = bottomBounds.height;
			if (rect.contains(touchDownEvent.x, touchDownEvent.y)) {
				TouchDownEvent touchDownEvent1 = new TouchDownEvent();
				touchDownEvent1.x = touchDownEvent.x - rect.x;
				touchDownEvent1.y = touchDownEvent.y - rect.y;
				touchDownEvent1.action = touchDownEvent.action;
				return footerView.onChange(touchDownEvent1);
			}
		}

		int index2 = items.size();
		int i;
		if (index2 == 0) {
			return indexOf;
		} else {
			for (i = 0; i < index2; i++) {
				ListItemState itemState = items.getItem(i);
				itemState.expanded = false;
				itemState.clicked = false;
			}

			// Row flags are cleared and needsUpdate is cleared across the template tree before the
			// row search.
			setTreeNeedsUpdate(false, itemView);
			touchDownPoint.x = touchDownEvent.x;
			touchDownPoint.y = touchDownEvent.y;
			touchLastPoint.x = touchDownEvent.x;
			touchLastPoint.y = touchDownEvent.y;
			for (i = 0; i < index2; i++) {
				ListItemState itemState2 = items.getItem(i);
				Rect2 rect2 = itemState2.bounds;
				rect.x = rect2.x + x;
				rect.y = (itemState2.offsetY + y);
				rect.width = rect2.width;
				rect.height = rect2.height;
				if (rect.contains(touchDownEvent.x, touchDownEvent.y)) {
					TouchDownEvent touchDownEvent2 = new TouchDownEvent();
					touchDownEvent2.x = touchDownEvent.x - rect.x;
					touchDownEvent2.y = touchDownEvent.y - rect.y;
					setTreeTouchKey(items.getJson(i).hashCode(), itemView);
					touchDownEvent2.action = touchDownEvent.action;
					// A hit row always returns true; if the template did not consume the event,
					// only a repaint is requested.
					if (dispatchItemEvent(touchDownEvent2, i)) {
						return true;
					}
					requestRepaint();
					return true;
				}
			}
			return indexOf;
		}
	}

	/**
	 * Tallest of the three bottom pull views, e.g. 60, 80 and 70 give 80; all three must exist or
	 * a NullPointerException is thrown.
	 */
	public int getBottomHeight() {
		int drag = bottomDragView.getIntrinsicSize(1,
				AppContext.context);
		int release = bottomReleaseView.getIntrinsicSize(1,
				AppContext.context);
		int refresh = bottomRefreshView.getIntrinsicSize(1,
				AppContext.context);
		return Math.max(Math.max(drag, release), refresh);
	}

	/**
	 * Same for the three top pull views.
	 */
	public int getTopHeight() {
		int drag = topDragView
				.getIntrinsicSize(1, AppContext.context);
		int release = topReleaseView.getIntrinsicSize(1,
				AppContext.context);
		int refresh = topRefreshView.getIntrinsicSize(1,
				AppContext.context);
		return Math.max(Math.max(drag, release), refresh);
	}

	/**
	 * Only an actual change triggers handleEvent2 with a relayout-and-repaint request; setting the
	 * current value does nothing.
	 */
	public void setFooterEnabled(boolean b) {
		if (this.footerEnabled != b) {
			this.footerEnabled = b;
			RedrawRequest e = new RedrawRequest();
			e.relayout = true;
			e.repaint = true;
			this.handleEvent2(e);
		}
	}

	public void setHeaderEnabled(boolean b) {
		if (this.headerEnabled != b) {
			this.headerEnabled = b;
			RedrawRequest e = new RedrawRequest();
			e.relayout = true;
			e.repaint = true;
			this.handleEvent2(e);
		}
	}

	/**
	 * Besides the relayout, a change makes this list the page's active list view again.
	 */
	public void setListEnabled(boolean b) {
		if (this.listEnabled != b) {
			this.listEnabled = b;
			RedrawRequest e = new RedrawRequest();
			e.relayout = true;
			e.repaint = true;
			this.handleEvent2(e);
			getPage().activeListView = this;
		}
	}

	/**
	 * Releases base state, then destroys items and the dispatcher and nulls both, so handleEvent2
	 * does nothing afterwards; part views are released but their references kept.
	 */
	@Override
	public void release() {
		super.release();
		if (items != null) {
			items.destroy();
			items = null;
		}

		if (dispatcher != null) {
			dispatcher.release();
			dispatcher = null;
		}

		if (itemView != null) {
			itemView.release();
		}

		if (headerView != null) {
			headerView.release();
		}

		if (footerView != null) {
			footerView.release();
		}

		if (topDragView != null) {
			topDragView.release();
		}

		if (topReleaseView != null) {
			topReleaseView.release();
		}

		if (topRefreshView != null) {
			topRefreshView.release();
		}

		if (bottomDragView != null) {
			bottomDragView.release();
		}

		if (bottomReleaseView != null) {
			bottomReleaseView.release();
		}

		if (bottomRefreshView != null) {
			bottomRefreshView.release();
		}

	}

	@Override
	public boolean fireSwipeScript(int direction) {
		return false;
	}
}
