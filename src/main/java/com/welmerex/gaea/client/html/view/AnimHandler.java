/*
 * Steps a SlidePanelView's expand and collapse animations one frame per message, writing the
 * view's panelRect, contentRect, frameCount and flags directly. Codes 1015 to 1017 grow the panel
 * and 1018 to 1020 shrink it; within each group the codes differ in whether y and the content
 * rectangle move too. For five messages frameCount stays below 5 and one step is applied; the next
 * message resets the counter to 0, clears the expanding or collapsing flag and finishes the
 * animation. The handler posts no follow-up messages itself, so the sender must keep posting the
 * same code until the finishing message arrives.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.AppContext;

class AnimHandler extends Handler {
	final SlidePanelView view;

	AnimHandler(SlidePanelView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1015:
			// Example: with step 20 and height 100, messages one to five give 120 up to 200; the
			// sixth snaps to targetHeight and targetY if they differ, so a step that does not
			// divide the distance evenly still ends exactly on target.
			if (view.frameCount < 5) {
				view.panelRect.height += view.step;
				view.requestRepaint();
				view.frameCount++;
			} else {
				view.frameCount = 0;
				view.expanding = false;
				if (view.panelRect.height != view.targetHeight
						|| view.panelRect.y != view.targetY) {
					view.panelRect.height = view.targetHeight;
					view.panelRect.y = view.targetY;
					view.requestRepaint();
				}
			}
			break;
		case 1016:
			// Height grows while y moves up by the same step, so y plus height, the bottom edge,
			// stays fixed.
			if (view.frameCount < 5) {
				view.panelRect.height += view.step;
				view.panelRect.y -= view.step;
				view.requestRepaint();
				view.frameCount++;
			} else {
				view.expanding = false;
				view.frameCount = 0;
				if (view.panelRect.height != view.targetHeight
						|| view.panelRect.y != view.targetY) {
					view.panelRect.height = view.targetHeight;
					view.panelRect.y = view.targetY;
					view.requestRepaint();
				}
			}
			break;
		case 1017:
			if (view.frameCount < 5) {
				view.panelRect.height += view.step;
				view.panelRect.y -= view.step;
				// contentRect moves with the panel top, and layoutContent must run after that move
				// so the children follow it in the same frame.
				view.contentRect.y -= view.step;
				view.layoutContent();
				view.requestRepaint();
				view.frameCount++;
			} else {
				view.expanding = false;
				view.frameCount = 0;
				if (view.panelRect.height != view.targetHeight
						|| view.panelRect.y != view.targetY) {
					view.panelRect.height = view.targetHeight;
					view.panelRect.y = view.targetY;
					view.layoutContent();
					view.requestRepaint();
				}
			}
			break;
		case 1018:
			if (view.frameCount < 5) {
				view.panelRect.height -= view.step;
				view.repaintCollapse();
				view.frameCount++;
			} else {
				view.frameCount = 0;
				view.collapsing = false;
				// Clearing the page's slidingPanel before updatePage and the final repaint takes
				// the collapsed panel off the page only once the last frame is done.
				view.getPage().slidingPanel = null;
				AppContext.getEngine().updatePage(view.getPage());
				view.repaintCollapse();
			}
			break;
		case 1019:
			if (view.frameCount < 5) {
				view.panelRect.height -= view.step;
				view.panelRect.y += view.step;
				view.repaintCollapse();
				view.frameCount++;
			} else {
				view.frameCount = 0;
				view.collapsing = false;
				view.getPage().slidingPanel = null;
				AppContext.getEngine().updatePage(view.getPage());
				view.repaintCollapse();
			}
			break;
		case 1020:
			if (view.frameCount < 5) {
				view.panelRect.height -= view.step;
				view.panelRect.y += view.step;
				view.contentRect.y += view.step;
				view.layoutContent();
				view.repaintCollapse();
				view.frameCount++;
			} else {
				view.frameCount = 0;
				view.collapsing = false;
				view.getPage().slidingPanel = null;
				AppContext.getEngine().updatePage(view.getPage());
				view.repaintCollapse();
			}
			break;
		}
	}
}
