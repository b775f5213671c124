package com.welmerex.gaea.client.view.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.event.DragCheckEvent;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.PaintRequest;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.TouchState;
import com.welmerex.gaea.client.html.HtmlPage;

/**
 * The view a page is painted on, inside a ScreenView. Type 2 is the page canvas: it draws its
 * page and hands the touches to it. Type 1 is the transparent back canvas beneath it, which only
 * draws (in paint mode 1: transparent background).
 *
 * While a page animation runs the canvas draws the animating page (setDrawPage) and takes no
 * input. Sizes are in pixels; the canvas size is the height pages are laid out at.
 */
public class GaeaCanvas extends View {

	public int type;

	private HtmlPage page;
	private HtmlPage drawPage;
	// drawPage is closing: it leaves the canvas when its animation ends
	private boolean closing;
	private boolean animating;
	private int canvasWidth = -1;
	private int canvasHeight = -1;
	// the frame the last repaint asked for, while a page animates
	private AnimParams anim;

	public GaeaCanvas(Context ctx, int type) {
		super(ctx);
		this.type = type;
	}

	/** Fills its screen view, on the page background colour (the back canvas is then made transparent). */
	public void init() {
		setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
		setBackgroundColor(AppConfig.getInstance().getBackgroundColor());
	}

	public void setPage(HtmlPage page) {
		this.page = page;
		// a page set to draw that no animation draws (a map page's, when its activity opens it) gives way
		if (!animating)
			drawPage = null;
		postInvalidate();
	}

	public void setCanvasSize(int height) {
		canvasHeight = height;
		postInvalidate();
	}

	public void setCanvasWidth(int width) {
		canvasWidth = width;
		postInvalidate();
	}

	/** The page to draw during the next animation; closing: it leaves when the animation ends. */
	public void setDrawPage(HtmlPage page, boolean closing) {
		drawPage = page;
		this.closing = closing;
		postInvalidate();
	}

	public void onAnimationStart(HtmlPage page) {
		animating = true;
		// A page set earlier by setDrawPage is kept; otherwise the animating page itself is drawn.
		if (drawPage == null)
			drawPage = page;
	}

	public void onAnimationEnd() {
		animating = false;
		// A closing page leaves only if it is still the canvas's page. A page set in the meantime
		// stays.
		if (closing && page == drawPage)
			page = null;
		drawPage = null;
		closing = false;
		postInvalidate();
	}

	/** Draws again: after event.delay ms when set, only event.clip when set. */
	public void repaint(MenuEvent event) {
		if (event != null && event.animParams != null)
			anim = event.animParams.mode == 1 ? null : event.animParams;
		// A delay takes precedence over a clip. The clip is passed as left, top, right, bottom.
		if (event != null && event.delay > 0) {
			postInvalidateDelayed(event.delay);
		} else if (event != null && event.clip != null) {
			Rect2 r = event.clip;
			postInvalidate(r.x, r.y, r.getRight(), r.getBottom());
		} else {
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		HtmlPage p = drawPage != null ? drawPage : page;
		if (p == null)
			return;
		// A size set through setCanvasWidth or setCanvasSize is used only when it is positive; -1
		// means the view's own size.
		int w = canvasWidth > 0 ? canvasWidth : getWidth();
		int h = canvasHeight > 0 ? canvasHeight : getHeight();
		// Canvas2 always gets the real view size, even when the page is laid out at another size.
		Canvas2 g = new Canvas2(getContext(), getWidth(), getHeight(), canvas);
		// The back canvas paints in mode 1, with a transparent background; the page canvas paints
		// in mode 0.
		int mode = type == 1 ? 1 : 0;
		if (p.pageStack != null) {
			// through the page's stack, which also masks the page under a popup
			PaintRequest r = new PaintRequest();
			r.graphics = g;
			r.page = p;
			r.width = w;
			r.height = h;
			r.region = new Rect(0, 0, w, h);
			r.mode = mode;
			// Full opacity and no scaling unless an animation frame gives an offset and a scale.
			r.alpha = 255;
			r.scale = 1f;
			if (anim != null) {
				r.x = anim.offsetX;
				r.y = anim.offsetY;
				r.scale = anim.scale;
			}
			p.pageStack.dispatchEvent(r, getContext());
		} else {
			PaintContext pc = new PaintContext();
			pc.drawMode = mode;
			pc.regionBottom = h;
			pc.alpha = 255;
			pc.scale = 1f;
			p.drawPage(g, new Rect2(0, 0, w, h), getContext(), pc);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false lets the back canvas, and a canvas with no page, pass touches to the
		// views beneath.
		if (type != 2 || page == null)
			return false;
		// an animating page takes no input; the touch is eaten
		if (animating)
			return true;
		TouchEvent e;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// what this touch reaches, shared by its events (a touch ended or cancelled leaves none)
			TouchEvent.state = new TouchState();
			e = fill(new TouchDownEvent(), ev);
			downX = e.x;
			downY = e.y;
			dragChecked = false;
			page.onTouchDown((TouchDownEvent) e);
			break;
		case MotionEvent.ACTION_MOVE:
			e = fill(new TouchMoveEvent(), ev);
			page.onTouchMove((TouchMoveEvent) e);
			// a sideways drag that has just begun: the element under it may take it (slide pages)
			int dx = e.x - downX;
			// This fires once per touch, after the finger moves past the platform touch slop and
			// more sideways than up or down. With a slop of 16, dx 20 and dy 5 fire it; dx 20 and
			// dy 25 do not.
			if (!dragChecked && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& Math.abs(dx) > Math.abs(e.y - downY)) {
				dragChecked = true;
				DragCheckEvent check = new DragCheckEvent();
				check.x = e.x;
				check.y = e.y;
				check.movingRight = dx > 0;
				// A page in a stack lets the stack decide who takes the drag.
				if (page.pageStack != null) {
					page.pageStack.onFormEvent(check);
				} else {
					page.onDragCheck(check);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			e = fill(new TouchEvent(), ev);
			page.onTouch(e);
			// the element that took both the press and the release does its action (elements
			// name it isTouchable: a link opens, a switch toggles, a list cell runs its click)
			if (TouchEvent.state.upView != null && TouchEvent.state.upView == TouchEvent.state.downView) {
				TouchEvent.state.upView.isTouchable();
			}
			// Cleared after the release so the next touch starts with no views. A cancel clears it
			// the same way, with no action.
			TouchEvent.state = new TouchState();
			break;
		case MotionEvent.ACTION_CANCEL:
			TouchEvent.state = new TouchState();
			break;
		default:
			break;
		}
		// Every other action is consumed too, so the page canvas keeps the whole gesture.
		return true;
	}

	// where the touch went down, and whether its sideways drag has been offered to the page
	private int downX;
	private int downY;
	private boolean dragChecked;

	private TouchEvent fill(TouchEvent e, MotionEvent ev) {
		e.x = (int) ev.getX();
		e.y = (int) ev.getY();
		e.screenX = (int) ev.getRawX();
		e.screenY = (int) ev.getRawY();
		// Distances from the root view's right and bottom edges. For example, a root width of 1080
		// and screenX 1000 give 80.
		e.distanceRight = getRootView().getWidth() - e.screenX;
		e.distanceBottom = getRootView().getHeight() - e.screenY;
		e.action = ev.getActionMasked();
		e.pointerCount = ev.getPointerCount();
		// The MotionEvent time, on the uptimeMillis clock.
		e.timestamp = ev.getEventTime();
		return e;
	}
}
