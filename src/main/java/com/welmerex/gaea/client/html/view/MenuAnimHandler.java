package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.common.Rect2;

/**
 * Drives a menu open or close animation in five steps, each message growing or shrinking the
 * bounds by stepSize.
 */
class MenuAnimHandler extends Handler {
	final PageView target;

	MenuAnimHandler(PageView target2) {
		this.target = target2;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Open messages: inverted menus grow downward by height only, others also move y up so the
		// bottom edge stays put.
		case 1022:
		case 1021:
			if (this.target.inverted) {
				if (this.target.step < 5) {
					this.target.bounds.height += this.target.stepSize;
					MenuEvent pe = new MenuEvent();
					pe.target = null;
					pe.page = target.getPage();
					AppContext.getInstance().postEvent(pe);
					this.target.step++;
					// Each step posts a MenuEvent; break rather than return so the next message
					// continues the animation.
					break;
				}
			} else if (this.target.step < 5) {
				PageView pageView = this.target;
				pageView.bounds.height = pageView.bounds.height
						+ this.target.stepSize;
				PageView pageView2 = this.target;
				pageView2.bounds.y = pageView2.bounds.y
						- this.target.stepSize;
				MenuEvent pe2 = new MenuEvent();
				pe2.target = null;
				pe2.page = target.getPage();
				AppContext.getInstance().postEvent(pe2);
				this.target.step++;
				break;
			}
			// After five steps, snap to the saved height and y so rounding from stepSize cannot
			// leave the menu off by a few pixels.
			this.target.step = 0;
			this.target.busy = false;
			if (this.target.bounds.height != this.target.savedHeight
					|| this.target.bounds.y != this.target.savedY) {
				PageView pageView3 = this.target;
				pageView3.bounds.height = pageView3.savedHeight;
				PageView pageView4 = this.target;
				pageView4.bounds.y = pageView4.savedY;
				MenuEvent pe3 = new MenuEvent();
				pe3.target = null;
				pe3.page = target.getPage();
				AppContext.getInstance().postEvent(pe3);
				return;
			}
			return;
		// Close messages mirror the open ones, shrinking the height and moving y back down.
		case 1024:
		case 1023:
			if (this.target.inverted) {
				if (this.target.step < 5) {
					this.target.bounds.height -= this.target.stepSize;
					this.target.requestRepaint();
					this.target.step++;
					break;
				}
			} else if (this.target.step < 5) {
				this.target.bounds.height -= this.target.stepSize;
				this.target.bounds.y += this.target.stepSize;
				this.target.requestRepaint();
				this.target.step++;
				break;
			}
			this.target.step = 0;
			this.target.pendingReset = false;
			this.target.busy = false;
			// Force height to zero in case stepSize times five did not reach it exactly.
			if (this.target.bounds.height != 0
					|| this.target.bounds.y != this.target.savedY) {
				this.target.bounds.height = 0;
				this.target.requestRepaint();
			}
			// Clear the bounds and per-child hit rects so a closed menu no longer takes touches.
			this.target.bounds = new Rect2(0, 0, 0, 0);
			this.target.updating = false;
			this.target.activeIndex = -1;
			for (int i = 0; i < this.target.items.size(); i++) {
				TaskHolder taskHolder = (TaskHolder) this.target.items.get(i);
				for (int j = 0; j < taskHolder.children.size(); j++) {
					TaskHolder child = (TaskHolder) taskHolder.children.get(j);
					child.dragBounds = new Rect2(0, 0, 0, 0);
					child.releaseBounds = new Rect2(0, 0, 0, 0);
					child.refreshBounds = new Rect2(0, 0, 0, 0);
				}
			}
			// The pending menuAction decides what follows the close; only EXECACTIONMENU returns
			// straight after running its action.
			if (this.target.menuAction == MenuAction.HIDEPOPMENU) {
				this.target.getPage().popupMenu = null;
			}
			if (this.target.menuAction == MenuAction.HIDECURRENTMENU) {
				this.target.getPage().popupMenu = null;
				this.target.requestRepaint();
				this.target.performMenuAction(this.target.hideMenu);
			}
			if (this.target.menuAction == MenuAction.EXECACTIONMENU) {
				this.target.getPage().popupMenu = null;
				this.target.performMenuAction(this.target.execMenu);
				return;
			}
			return;
		default:
			break;
		}
	}
}
