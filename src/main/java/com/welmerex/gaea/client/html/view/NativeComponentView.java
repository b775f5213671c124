/*
 * Hosts an Android View, supplied by a plugin Component, inside the HTML element tree. The
 * constructor reads the node's type, makes this the page's nativeView and builds the component:
 * PluginManager creates it, then the node's attributes and child nodes are copied in, init runs
 * and the view is taken. On each draw the live view is moved over the element's bounds, clipped to
 * a rect taken from the nearest enclosing container. When the page cannot show the view (inactive,
 * in background, updateMenuOpen true, a pop menu open, offscreen, animating, or this is the main
 * element of a group page), the view is hidden and a cached bitmap is painted instead. Every
 * change to the live view is posted to a handler as a runnable. attachTo registers with the
 * window, and release unregisters.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.common.PathUtil;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.plugin.Component;
import com.welmerex.gaea.client.core.plugin.PluginManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlNode;

import java.util.Iterator;

public class NativeComponentView extends HtmlElement {

	static String TAG = "NativeComponentView=======";
	private Component component;
	public View view;
	/**
	 * Snapshot painted in place of the live view when it cannot be shown; drawToCache fills it
	 * through cacheCanvas.
	 */
	protected Bitmap cacheBitmap;
	private Canvas cacheCanvas;
	public String type;// 组件类型
	protected Rect2 baseRect;// 组件基准rect，elment时，为layout的rect
	protected Rect2 drawRect;// 由baserect和measureBound 结合得出的rect，作为组件绘制时的rect。
	protected boolean nativeShown;// native组件被绘制
	public int layerIndex;

	public NativeComponentView(HtmlNode node) {
		super(node);
		if (node.attributes != null) {
			type = (String) node.attributes.get("type");
		}
		baseRect = new Rect2();
		drawRect = new Rect2();
		nativeShown = false;
		layerIndex = -1;
		// Each new instance replaces the page's nativeView, so the page keeps only the last one
		// built.
		getPage().nativeView = this;
		// Runs during construction. If any loading step fails, view stays null, so onDraw draws
		// nothing and getIntrinsicSize returns 0.
		loadComponent();
	}

	@Override
	public void onReset() {
		// Hides the view rather than removing it; a failure is only logged, so drawing carries on.
		try {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG, "hide native view fail", e);
		}
	}

	/** The page was touched outside the native view: it gives up the focus and its keyboard. */
	public void onOutsideTouch() {
		ViewUtils.releaseFocus(view);
	}

	@Override
	public int getIntrinsicSize(int axis, Context canvas) {
		if (view == null) {
			return 0;
		}
		// Axis 1 returns the available height and axis 0 the screen width. They take off the
		// enclosing PullRefreshView's vertical and horizontal margins. Any other axis gives 0.
		switch (axis) {
		case 1:
			offset = getAvailableHeight(false);
			// One SlidePageView level is skipped, so a view inside a slide page still finds the
			// margins of a PullRefreshView around it.
			HtmlElement pp = getParent();
			if (pp instanceof SlidePageView) {
				pp = pp.getParent();
			}
			if (pp != null && pp instanceof PullRefreshView) {
				PullRefreshView prv = (PullRefreshView) pp;
				offset = offset - (prv.margins.top + prv.margins.bottom);
			}

			int paddingTop = PaddingUtil.getTop(0, 0, 0);
			int paddingBottom = PaddingUtil.getBottom(0, 0, 0);

			offset -= paddingTop;
			offset -= paddingBottom;
			return offset;
		case 0:
			zOrder = ViewUtils.getScreenWidth();
			pp = getParent();
			if (pp instanceof SlidePageView) {
				pp = pp.getParent();
			}
			if (pp != null && pp instanceof PullRefreshView) {
				PullRefreshView prv = (PullRefreshView) pp;
				zOrder = zOrder - (prv.margins.left + prv.margins.right);
			}
			return zOrder;
		}
		return 0;
	}

	public String getAttribute(String key) {
		// Gives an empty string when no component loaded, as callMethod does.
		return component != null ? component.get(key) : "";
	}

	public String callMethod(String[] mtdMsg) {
		return component != null ? component.call(mtdMsg) : "";
	}

	public void setLayerIndex(int index) {
		layerIndex = index;
	}

	@Override
	public void onLayoutChanged(int left, int top, int right, int bottom,
			Context context) {
		super.onLayoutChanged(left, top, right, bottom, context);
	}

	public void onComponentResult(int requestCode, Intent data) {
		// Forwards an activity result to the component; ignored when none loaded.
		if (component != null) {
			component.onActivityResult(requestCode, data);
		}
	}

	@Override
	public void onDraw(Canvas2 canvas, Rect2 bounds, Context directCanvas,
			PaintContext context) {

		if (view == null) {
			return;
		}

		// First draw only: fixes the bounds, schedules the view to show and allocates a cache
		// bitmap at the element's size.
		if (!loaded) {
			view.setDrawingCacheEnabled(true);
			measuredBounds.set(bounds);
			loaded = true;
			setVisibleDelayed(true);

			try {
				cacheBitmap = Bitmap.createBitmap(bounds.width, bounds.height,
						Bitmap.Config.ARGB_8888);
				cacheCanvas = new Canvas(cacheBitmap);
			} catch (OutOfMemoryError e) {
				// 如果内存不足则再尝试获取小添加位图
				try {
					// Example: 800x600 bounds fall back to a 200x150 bitmap. If that also fails,
					// cacheBitmap stays null, and drawing keeps to the live view.
					cacheBitmap = Bitmap.createBitmap(bounds.width / 4,
							bounds.height / 4, Bitmap.Config.ARGB_8888);
					cacheCanvas = new Canvas(cacheBitmap);
				} catch (OutOfMemoryError e1) {
				}

				e.printStackTrace();
			}
		}

		HtmlPage page = getPage();

		// Manager 0 is the window; the current page of its current app decides whether this
		// element is drawn from the cache.
		CoreWindow w = (CoreWindow) CoreManager.getInstance().getManager(0);

		if (w.getCurrentApp().getCurrentPage() instanceof HtmlPage2) {
			if (isMainElement((HtmlPage2) w.getCurrentApp().getCurrentPage())) {
				nativeShown = true;
				onReset();
				// cacheBitmap is non-null here because isMainElement requires it.
				canvas.drawBitmap(cacheBitmap, bounds);
				return;
			}
		}

		// Bounds are refreshed on every draw, so the clip and the posted moves use the current
		// layout.
		measuredBounds.set(bounds);
		updateLayoutRect();
		// The live path needs an active, foreground, non-animating page with no open menus and no
		// offscreen drawing. A null cacheBitmap also forces it, so the cached branch never draws a
		// null bitmap.
		if ((page.active && !page.inBackground && !updateMenuOpen()
				&& page.activePopMenu == null && !context.offscreen && !page.animating)
				|| cacheBitmap == null) {
			if (view.getVisibility() == View.GONE) {
				setVisibleDelayed(false);
			}

			if (nativeShown && page.activePopMenu == null) {
				setVisibleDelayed(false);
			}

			if (page.screenView != null && view != null) {

				// The local copy shadows the field for the clipping below.
				Rect2 baseRect = new Rect2(this.baseRect);

				// Top clip: bounds y=40, height 200, under a baseRect at y=100 give a drawRect at
				// y=100 with height 140, keeping the bottom at 240.
				if (bounds.y < baseRect.y) {
					drawRect.set(bounds);
					drawRect.height = bounds.height + bounds.y - baseRect.y;
					drawRect.y = baseRect.y;
				} else if (bounds.y + bounds.height > baseRect.y + baseRect.height) {
					drawRect.set(bounds);
					drawRect.height = baseRect.y + baseRect.height - bounds.y;
				} else {
					drawRect.set(bounds);
				}
				AbsoluteLayout.LayoutParams p = null;
				if (view.getLayoutParams() != null) {
					p = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
				}
				// A move is posted when the view's layout y differs from drawRect or when clipping
				// changed the rect; otherwise only the position check below can move it.
				if (p != null && p.y != drawRect.y) {
					updateRect(drawRect);
				} else if (!drawRect.equalsRect(bounds)) {
					updateRect(drawRect);
				}
				// position 1 is the left part of a group page, 2 the right one
				if (page.position == 2 || page.position == 1) {
					updateRect(drawRect);
				}
			} else {
				// With no screen view yet, DrawCacheRunnable is posted after 500 ms instead of
				// moving the view.
				ViewUtils.handler.postDelayed(new DrawCacheRunnable(this), 500L);
			}
		} else {
			// Cached path: the live view is hidden, and its last snapshot is drawn in the same
			// bounds.
			nativeShown = true;
			onReset();
			canvas.drawBitmap(cacheBitmap, bounds);
		}
	}

	/**
	 * 修改组件的大小和位置<br>
	 * 
	 * @param rect
	 * @see MoveNativeRunnable
	 */
	protected void updateRect(final Rect2 rect) {
		// Moves run through ViewUtils.handler, not inside the draw call.
		ViewUtils.handler.post(new MoveNativeRunnable(this, rect));
	}

	@Override
	public void attachTo(HtmlElement parent, Context canvas) {
		super.attachTo(parent, canvas);
		// Pairs with removeNativeView in release. It also marks the page registered and turns off
		// slide animation on a SlidePageView parent.
		CoreWindow w = (CoreWindow) CoreManager.getInstance().getManager(0);
		HtmlPage page = getPage();
		HtmlElement p = getParent();
		if (p instanceof SlidePageView) {
			SlidePageView spv = (SlidePageView) p;
			spv.noAnimation = true;
		}
		page.registered = true;
		w.addNativeView(this);
	}

	public void setAttribute(String key, String value) {
		if (component != null) {
			component.set(key, value);
		}
	}

	@Override
	public boolean handleGesture(GestureEvent ev) {
		HtmlAttributes sty = getStyle();
		// loadComponent reads style key 222 as hidden. Unless the element is hidden, the element
		// id (200) and content text (201) are added to the event. The gesture is consumed in every
		// case by returning true.
		if (sty.getBoolean(222, false) == false) {
			String name = sty.getString(200, "");
			String data = sty.getString(201, "");
			if (name.length() > 0 && data.length() > 0) {
				ev.put(name, data);
			}
		}

		return true;
	}

	/**
	 * 判断该native组件是否是主容器<br>
	 * 
	 * @param page
	 * @return 是主容器时为true
	 */
	protected boolean isMainElement(HtmlPage2 page) {
		// Example: a page with 2 subpages at position 0 counts as main, but one at position 1 does
		// not unless alwaysShow is set. Without a cache bitmap it is never main.
		return cacheBitmap != null && ((page.getSubPageCount() != 0
				&& page.position == 0) || page.alwaysShow);
	}

	public void setContentText(String text) {
		// A null value stays null: the text is not stored, and style key 201 is left unchanged.
		if (value != null) {
			value = text;
			getStyle().put(Integer.valueOf(201), value);
		}
	}

	/**
	 * 显示或隐藏该组件<br>
	 * 
	 * @param show
	 *            boolean
	 */
	protected void setVisibleDelayed(final boolean show) {
		HtmlPage page = getPage();
		ViewUtils.handler.post(new ShowNativeRunnable(this, page, show));
	}

	@Override
	public void release() {
		CoreWindow w = (CoreWindow) CoreManager.getInstance().getManager(0);
		// Errors from releasing the component are logged, and the reference is still cleared.
		w.removeNativeView(this);
		if (component != null) {
			try {
				component.release();
			} catch (Exception e) {
				Log.e(TAG, "release native component fail ", e);
			}
			component = null;
		}

		// The view itself is released on the main handler, after the component.
		ViewUtils.getMainHandler().post(new ReleaseViewRunnable(this));
	}

	public void loadComponent() {
		loadAttributes();
		HtmlAttributes s = getStyle();
		// Style keys: 228 name, 200 element id, 222 hidden, 215 disabled.
		name = s.getString(228, "");
		elementId = s.getString(200, "");
		hidden = s.getBoolean(222, false);
		disabled = s.getBoolean(215, false);
		if (type != null) {
			PluginManager p = (PluginManager) CoreManager.getInstance().getManager(4);
			// Manager 4 is the plugin manager; the app's native components are loaded before a
			// component of this type is created.
			p.loadNativeComponents(getPage().appId, type);
			component = p.createComponentByType(type, this, getPage().getContext());
			if (component != null) {

				component.setProjectName(PathUtil
						.getProjectName(getPage().pagePath));

				HtmlNode node = getSource();
				// Every node attribute is passed to the component. The first one that throws stops
				// loading, so init never runs and view stays null.
				Iterator<String> it = node.attributes.keySet().iterator();
				while (it.hasNext()) {
					String n = it.next();
					String v = (String) node.attributes.get(n);
					try {
						component.set(n, v);
					} catch (Exception e) {
						Log.e(TAG, "Set nativecomponent attribute " + n + ":"
								+ v + " fail!", e);
						return;
					}
				}

				// Child nodes are handed over by tag and attributes, under the same
				// stop-on-first-failure rule.
				int len = node.getChildCount();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						HtmlNode n = node.getChild(i);
						try {
							component.addChildElement(n.tagName, n.attributes);
						} catch (Exception e) {
							Log.e(TAG, "nativecomponent addChildElement " + i
									+ ":" + n.tagName + " fail!", e);
							return;
						}
					}
				}

				try {

					component.init();
				} catch (Exception e) {
					Log.e(TAG, "nativecomponent init ", e);
					return;
				}

				try {
					// Taken last, so a non-null view means that attributes, children and init all
					// succeeded.
					view = component.getView();
				} catch (Exception e) {
					Log.e(TAG, "nativecomponent getView ", e);
					return;
				}

			} else {
				Log.e(TAG, "Can not load native component " + type);
			}
		}
	}

	public void startComponent() {
		if (component != null) {
			component.onStart();
		}
	}

	public void stopComponent() {
		if (component != null) {
			component.onStop();
		}
	}

	public String getContentText() {
		return value;
	}

	public void drawToCache() {
		// Skipped while the page is in background, or when the view or cache canvas is missing, as
		// after both bitmap allocations failed.
		if (getPage().inBackground == false && view != null && cacheCanvas != null)
			view.draw(cacheCanvas);
	}

	/**
	 * 更新BaseRect
	 */
	protected void updateLayoutRect() {
		// Walks up to the first ancestor of type 3, 14, 15, 22, 23 or 32 and copies one of its
		// rects: a PullRefreshView's drag rect for type 3, otherwise a ScrollableView's
		// visibleRect or a BlockView's paintRect. With no such ancestor, baseRect keeps its
		// previous value.
		HtmlElement el = getParent();
		while (el != null) {
			int type = el.getType();
			if (type == 3
					|| type == 14
					|| type == 15
					|| type == 22
					|| type == 23
					|| type == 32) {
				if (type == 3) {
					PullRefreshView pr = (PullRefreshView) el;
					baseRect.set(pr.getDragRect());
				} else {
					if (el instanceof ScrollableView) {
						ScrollableView sv = (ScrollableView) el;
						baseRect.set(sv.visibleRect);
					} else {
						BlockView p = (BlockView) el;
						baseRect.set(p.paintRect);
					}

				}
				break;
			} else {
				el = el.getParent();
			}
		}
	}
}
