package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.graphics.Theme;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * A marquee (tag 63): its text scrolls from the right edge to the left, over and over, one step
 * every FRAME_MS. It runs once drawn; the page and its containers stop it when it leaves the screen
 * or the page stops (stop, running), and it runs again when next drawn.
 */
public class ChildRefresher extends HtmlElement {

	static final long FRAME_MS = 50L;

	public boolean running;
	private String text = "";
	// how far the text has moved left from the right edge, and the room it moves in
	private int shift;
	private int width;
	private int textWidth;

	/**
	 * The step posts itself again every FRAME_MS while running; stop removes the pending post.
	 */
	private final Runnable step = new Runnable() {
		public void run() {
			if (running) {
				shift = nextShift(shift, ViewUtils.dip(2), width, textWidth);
				requestRepaint();
				ViewUtils.handler.postDelayed(this, FRAME_MS);
			}
		}
	};

	public ChildRefresher(HtmlNode node) {
		super(node);
		for (int i = 0; i < node.getChildCount(); i++) {
			// The text is the attribute 201 of each child, joined in order.
			text += node.getChild(i).getAttributes().getString(201, "");
		}
		text = text.trim();
		Paint paint = new Paint();
		font().applyTo(paint);
		textWidth = (int) paint.measureText(text);
	}

	/** The shift after one step: once the text has left on the left, it comes in again on the right. */
	static int nextShift(int shift, int step, int width, int textWidth) {
		shift += step;
		// The text wraps once the shift passes width plus textWidth, e.g. with 300 + 120, a shift
		// of 422 becomes 0.
		return shift > width + textWidth ? 0 : shift;
	}

	public void stop() {
		running = false;
		ViewUtils.handler.removeCallbacks(step);
	}

	@Override
	public int getIntrinsicSize(int axis, Context context) {
		if (axis == 0) {
			// The marquee is always as wide as the screen, whatever its container.
			return AppConfig.getInstance().getScreenWidth();
		}
		return font().height + ViewUtils.dip(8);
	}

	@Override
	public void onDraw(Canvas2 canvas, Rect2 bounds, Context context, PaintContext pc) {
		measuredBounds.set(bounds);
		width = bounds.width;
		// The clip keeps the moving text inside the bounds; it is restored after the text is
		// drawn.
		int save = canvas.getCanvas().save();
		canvas.getCanvas().clipRect(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height);
		// The left edge sits at width - shift from x, e.g. 300 wide with a shift of 100 starts at
		// x + 200.
		Rect2 line = new Rect2(bounds.x + bounds.width - shift, bounds.y, textWidth + 1, bounds.height);
		canvas.drawText(text, styleSheet.getColor(Theme.defaultTextColor, false), line, 0, 50, font(),
				Integer.MAX_VALUE);
		canvas.getCanvas().restoreToCount(save);
		// Scrolling starts at the first draw and again after a stop; an empty text never runs.
		if (!running && text.length() > 0) {
			running = true;
			ViewUtils.handler.postDelayed(step, FRAME_MS);
		}
	}

	@Override
	public void onDetachHook() {
		// The pending step is stopped, so it does not keep repainting a detached element.
		stop();
		super.onDetachHook();
	}

	@Override
	public void release() {
		stop();
		super.release();
	}

	private IndicatorMetrics font() {
		return ResourceUtil.fonts.getFont(8, ResourceUtil.defaultFontSize);
	}
}
