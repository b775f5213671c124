package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.common.Rect2;

/**
 * Steps the animations of a scroll view that its drawing paces (each drawn frame asks for the
 * next step): 1025 to 1029 move a slide page in (slide right, left, down, zoom, slide up) until
 * its visible rect is back where it was; any other message moves a carousel one step towards
 * its centred item.
 */
class ScrollHandler extends Handler {
	final ScrollableView view;

	ScrollHandler(ScrollableView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		// 1028 has no case of its own below, so it takes the zoom branch.
		if (msg.what >= 1025 && msg.what <= 1029) {
			if (view instanceof SlidePageView) {
				stepSlide((SlidePageView) view, msg.what);
			}
		} else if (view instanceof CarouselView) {
			CarouselView carousel = (CarouselView) view;
			if (carousel.snapPending && !carousel.destroyed) {
				carousel.animateScroll();
			}
		}
	}

	/** Moves the page's visible rect one step towards its resting rect (tmpRect3). */
	private void stepSlide(SlidePageView page, int what) {
		if (!page.animating) {
			return;
		}
		Rect2 r = page.visibleRect;
		Rect2 end = page.tmpRect3;
		boolean done;
		switch (what) {
		case 1025:
			r.x += page.slideStep;
			// A slideStep of 0 or less ends the slide at once, so a bad step cannot repeat
			// forever.
			done = page.slideStep <= 0 || r.x >= end.x;
			break;
		case 1026:
			r.x -= page.slideStep;
			done = page.slideStep <= 0 || r.x <= end.x;
			break;
		case 1027:
			r.y += page.slideStep;
			done = page.slideStep <= 0 || r.y >= end.y;
			break;
		case 1029:
			r.y -= page.slideStep;
			done = page.slideStep <= 0 || r.y <= end.y;
			break;
		// This branch also serves 1028. Each step widens the rect by 2 * zoomDx and heightens it
		// by 2 * zoomDy.
		default:
			// zoom: the rect grows from its centre, zoomSteps times
			r.x -= page.zoomDx;
			r.y -= page.zoomDy;
			r.width += page.zoomDx * 2;
			r.height += page.zoomDy * 2;
			page.zoomSteps--;
			done = page.zoomSteps <= 0;
			break;
		}
		// Not done yet: the repaint draws a frame, and that frame asks for the next step.
		if (!done) {
			page.requestRepaint();
			return;
		}
		// the page is in place: it becomes the active one and the page it replaced stops
		page.finishAnimation();
		SlidePageView previous = page.linkedPage;
		if (previous != null) {
			// The page being replaced gets back its resting rect from tmpRect2 before it stops.
			previous.visibleRect.set(page.tmpRect2);
			previous.setActive2(false);
		}
		page.slideActive = false;
		page.setActive2(true);
		page.requestRepaint();
	}
}
