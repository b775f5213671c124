package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.TouchPoint;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.Timer;

/**
 * The drag-refresh header (tag 134) of a scroll view: shown above the content (position "top")
 * or below it (any other position) while the view is pulled past its end. The scroll view moves
 * it through the RefreshState stages and draws it: an arrow towards the content while dragged,
 * away from it once far enough to release, and a turning spinner while refreshing. Starting the
 * refresh runs its href; the page's script ends it (setDisplay) when the new content is there.
 * It takes no room in the layout.
 */
public class RefreshHeader extends HtmlElement {
	// tick of the spinner in ms
	static final int TICK = 100;

	public RefreshState state = RefreshState.State_None;
	public String position;
	// the link run when the refresh starts, null for none
	public String targetUrl;
	public int refreshHeight;
	public ScrollableView owner;
	public Timer refreshTimer;
	/**
	 * The handler is created with the header, on the thread that builds it.
	 */
	final Handler handler = new RefreshHandler2(this);

	public RefreshHeader(HtmlNode node) {
		super(node);
		name = getStyle().getString(228, "");
		Object pos = getStyle().get("position");
		// Without a string position the header is a top one. The value is trimmed and lower-cased,
		// so "Top " matches "top".
		position = pos instanceof String ? ((String) pos).trim().toLowerCase() : "top";
		String href = getStyle().getString(216, "");
		// An empty href is kept as null.
		targetUrl = href.length() > 0 ? href : null;
		refreshHeight = ViewUtils.dp(50);
	}

	@Override
	public void onLayoutChanged(int width, int height, int x, int y, Context ctx) {
		// A style height above 0 replaces the 50dp default; 0 or -1 keeps the last value.
		int h = styleSheet.getHeight(0, -1);
		if (h > 0) {
			refreshHeight = h;
		}
	}

	/** Starts the spinner; the owner has set the Refresh stage and runs targetUrl. */
	public void startRefresh() {
		// Cancelling first keeps only one timer, so a second start restarts the ticks.
		stopRefresh();
		refreshTimer = new Timer();
		// The first tick comes after TICK ms, then one every TICK ms, on the Timer's own thread.
		refreshTimer.schedule(new RefreshTimerTask(this), TICK, TICK);
	}

	/** Stops the spinner's ticks. */
	public void stopRefresh() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	/**
	 * The refresh is over: the header goes back to rest and the owner scrolls back over it to its
	 * content.
	 */
	public void setDisplay() {
		stopRefresh();
		state = RefreshState.State_None;
		ScrollableView view = owner;
		if (view == null) {
			return;
		}
		// A view pulled past its top (scrollY > 0) goes back to 0.
		if (view.scrollY > 0) {
			view.scrollY = 0;
		} else if (view.scrollY < 0) {
			// Past the bottom it goes back to the content's end: viewport 800 and content 1000
			// give -200. Content shorter than the viewport gives 0.
			int end = view.viewportSize.height - view.contentSize.height;
			view.scrollY = end < 0 ? end : 0;
		}
		view.requestRepaint();
	}

	@Override
	public void onDraw(Canvas2 canvas, Rect2 r, Context ctx, PaintContext pctx) {
		int bg = styleSheet.getBackgroundColor(0, true);
		// A background colour of 0 draws no fill.
		if (bg != 0) {
			canvas.fillRect(r, bg, 0, 1.0D, Paint.Style.FILL);
		}
		int color = styleSheet.getColor(0xFF888888, false);
		// The icon is at most 24dp and never taller than the header.
		int size = Math.min(ViewUtils.dp(24), r.height);
		int cx = r.x + r.width / 2;
		int cy = r.y + r.height / 2;
		if (state == RefreshState.State_Refresh) {
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(color);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(ViewUtils.dp(2));
			RectF oval = new RectF(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
			// a 270 degree arc turning 30 degrees a tick
			long step = SystemClock.uptimeMillis() / TICK % 12;
			canvas.getCanvas().drawArc(oval, step * 30, 270, false, p);
		} else if (state == RefreshState.State_Drag || state == RefreshState.State_Release) {
			// the arrow points to the content while dragged and away from it when released
			boolean down = "top".equals(position) == (state == RefreshState.State_Drag);
			int base = down ? cy - size / 4 : cy + size / 4;
			int tip = down ? cy + size / 4 : cy - size / 4;
			TouchPoint a = new TouchPoint(cx - size / 2, base);
			TouchPoint b = new TouchPoint(cx + size / 2, base);
			TouchPoint c = new TouchPoint(cx, tip);
			canvas.fillTriangle(a, b, c, color, Paint.Style.FILL);
		}
	}

	@Override
	public void release() {
		// The timer stops first, and the owner link is dropped before the base release runs.
		stopRefresh();
		owner = null;
		super.release();
	}
}
