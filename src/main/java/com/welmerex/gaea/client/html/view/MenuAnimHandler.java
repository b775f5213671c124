/*
 * Animates a PageView drop menu in steps driven by messages: 1021 and 1022 grow dropRect, and 1023
 * and 1024 shrink it. Each message moves the rect by animStep once and counts animOffset up to 5.
 * The handler never posts a message itself, so each step needs its own message. The message after
 * the fifth step resets the counter, clears animPending and sets the rect to its final size;
 * closing also empties the menu state and carries out target.action. With popupHidden only the
 * height changes; otherwise y moves as well, so the menu grows or shrinks upward.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.common.Rect2;

class MenuAnimHandler extends Handler {
	final PageView target;

	MenuAnimHandler(PageView target2) {
		this.target = target2;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1022:
		case 1021:
			if (this.target.popupHidden) {
				if (this.target.animOffset < 5) {
					this.target.dropRect.height += this.target.animStep;
					MenuEvent pe = new MenuEvent();
					pe.target = null;
					pe.page = target.getPage();
					AppContext.getInstance().postEvent(pe);
					this.target.animOffset++;
					break;
				}
			} else if (this.target.animOffset < 5) {
				PageView pageView = this.target;
				pageView.dropRect.height = pageView.dropRect.height
						+ this.target.animStep;
				PageView pageView2 = this.target;
				pageView2.dropRect.y = pageView2.dropRect.y
						- this.target.animStep;
				MenuEvent pe2 = new MenuEvent();
				pe2.target = null;
				pe2.page = target.getPage();
				AppContext.getInstance().postEvent(pe2);
				this.target.animOffset++;
				break;
			}
			// Example: with animStep 10, five open steps add 50 to the height. The next message
			// sets height and y to startHeight and startY if they differ, and posts one more
			// MenuEvent.
			this.target.animOffset = 0;
			this.target.animPending = false;
			if (this.target.dropRect.height != this.target.startHeight
					|| this.target.dropRect.y != this.target.startY) {
				PageView pageView3 = this.target;
				pageView3.dropRect.height = pageView3.startHeight;
				PageView pageView4 = this.target;
				pageView4.dropRect.y = pageView4.startY;
				MenuEvent pe3 = new MenuEvent();
				pe3.target = null;
				pe3.page = target.getPage();
				AppContext.getInstance().postEvent(pe3);
				return;
			}
			return;
		case 1024:
		case 1023:
			if (this.target.popupHidden) {
				if (this.target.animOffset < 5) {
					this.target.dropRect.height -= this.target.animStep;
					this.target.requestRepaint();
					this.target.animOffset++;
					break;
				}
			} else if (this.target.animOffset < 5) {
				this.target.dropRect.height -= this.target.animStep;
				this.target.dropRect.y += this.target.animStep;
				this.target.requestRepaint();
				this.target.animOffset++;
				break;
			}
			this.target.animOffset = 0;
			this.target.closing = false;
			this.target.animPending = false;
			// After a close, the height is forced to 0 before dropRect is replaced with an empty
			// rect.
			if (this.target.dropRect.height != 0
					|| this.target.dropRect.y != this.target.startY) {
				this.target.dropRect.height = 0;
				this.target.requestRepaint();
			}
			this.target.dropRect = new Rect2(0, 0, 0, 0);
			this.target.popupOpen = false;
			this.target.openedIndex = -1;
			// Every submenu holder's bounds, text rect and icon rect are reset to zero, so none
			// keeps its old position.
			for (int i = 0; i < this.target.items.size(); i++) {
				TaskHolder taskHolder = (TaskHolder) this.target.items.get(i);
				for (int j = 0; j < taskHolder.children.size(); j++) {
					TaskHolder child = (TaskHolder) taskHolder.children.get(j);
					child.bounds = new Rect2(0, 0, 0, 0);
					child.textRect = new Rect2(0, 0, 0, 0);
					child.iconRect = new Rect2(0, 0, 0, 0);
				}
			}
			// HIDECURRENTMENU then navigates to pendingItem and EXECACTIONMENU navigates to
			// pendingSubItem; all three actions clear the page's activeMenu.
			if (this.target.action == ClickAction.HIDEPOPMENU) {
				this.target.getPage().activeMenu = null;
			}
			if (this.target.action == ClickAction.HIDECURRENTMENU) {
				this.target.getPage().activeMenu = null;
				this.target.requestRepaint();
				this.target.navigateItem(this.target.pendingItem);
			}
			if (this.target.action == ClickAction.EXECACTIONMENU) {
				this.target.getPage().activeMenu = null;
				this.target.navigateItem(this.target.pendingSubItem);
				return;
			}
			return;
		default:
			break;
		}
	}
}
