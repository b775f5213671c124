package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * An element shown over its page while it is open (a pop menu). The open overlay is the page's
 * overlayView: the page draws it after everything else and gives it every touch first; a touch
 * outside it, or the back key, closes it. It takes no room in the page's layout. Touches come in
 * the page's screen coordinates, the ones overlayRect is in.
 *
 * contextMenuEnabled is cleared while the touch that opened a context menu is still down
 * (HtmlPage.openLink), so that touch's release does not act on the menu; each touch down sets it
 * again.
 */
public abstract class OverlayView extends HtmlElement {

	/**
	 * Static, so it is shared by every overlay on every page, not kept per instance.
	 */
	public static boolean contextMenuEnabled = true;

	/** Where the open overlay is, in screen coordinates. */
	public final Rect2 overlayRect = new Rect2();

	protected OverlayView(HtmlNode node) {
		super(node);
	}

	public boolean isOpen() {
		HtmlPage page = getPage();
		// Open means being the page's overlayView, so an element with no page is never open.
		return page != null && page.overlayView == this;
	}

	protected void open() {
		HtmlPage page = getPage();
		if (page != null) {
			// Replaces any other open overlay without calling its onClosed.
			page.overlayView = this;
			requestRepaint();
		}
	}

	public void close() {
		if (isOpen()) {
			// Cleared before onClosed, so isOpen is already false inside it and a close from there
			// does nothing.
			getPage().overlayView = null;
			onClosed();
			requestRepaint();
		}
	}

	/** Draws the overlay over the page, when it is open. */
	public void paint(Canvas2 canvas, Rect2 rect, Context context, PaintContext pc) {
		if (isOpen()) {
			drawOverlay(canvas);
		}
	}

	/** A touch went down: inside the open overlay it presses there; the overlay takes it either way. */
	@Override
	public boolean onChange(TouchDownEvent event) {
		if (!isOpen()) {
			return false;
		}
		if (overlayRect.contains(event.x, event.y)) {
			// Coordinates are made relative to the overlay: a touch at (120, 300) with overlayRect
			// at (100, 250) presses at (20, 50).
			pressAt(event.x - overlayRect.x, event.y - overlayRect.y);
		}
		// Taken even outside the overlay, so the page beneath gets no press while it is open.
		return true;
	}

	@Override
	public boolean onSelect(TouchMoveEvent event) {
		// Moves are swallowed while it is open, so the page does not scroll underneath.
		return isOpen();
	}

	/** A touch was released: inside the open overlay it acts there; outside, the overlay closes. */
	@Override
	public boolean onActivate(TouchEvent event) {
		if (!isOpen()) {
			return false;
		}
		// The release of the touch that opened the menu neither acts nor closes.
		if (!contextMenuEnabled) {
			return true;
		}
		if (overlayRect.contains(event.x, event.y)) {
			releaseAt(event.x - overlayRect.x, event.y - overlayRect.y);
		} else {
			close();
		}
		return true;
	}

	@Override
	public int getIntrinsicSize(int axis, Context context) {
		return 0;
	}

	@Override
	public void onDraw(Canvas2 canvas, Rect2 clip, Context context, PaintContext pc) {
		// drawn over the page by paint, not in the flow
	}

	/** Draws the open overlay at overlayRect. */
	protected abstract void drawOverlay(Canvas2 canvas);

	/** A touch went down at (x, y) inside the overlay. */
	protected abstract void pressAt(int x, int y);

	/** A touch was released at (x, y) inside the overlay. */
	protected abstract void releaseAt(int x, int y);

	/** The overlay was closed. */
	protected void onClosed() {
	}
}
