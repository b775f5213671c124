/*
 * Checks a screen view's state against a screen height and content height fixed when the task is
 * made, then raises the matching events. While the view is editing and the screen is taller than
 * the content, it forces a refresh and sends a resize event carrying the input bounds. When the
 * content is taller, the config is not adaptive and the content height differs from savedHeight,
 * it posts a page reload. In adaptive mode it posts a reload for a page with pendingRefresh set
 * and keyboardShown false.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.html.view.ScreenState;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.PageEvent;
import com.welmerex.gaea.client.core.event.ResizeEvent;

class ScrollCheckTask implements Runnable {
	final ScreenView view;
	final int contentHeight;
	final int flag;
	final int screenHeight;

	ScrollCheckTask(ScreenView view, int screenHeight_,
			int contentHeight_, int flag) {
		this.view = view;
		screenHeight = screenHeight_;
		contentHeight = contentHeight_;
		this.flag = flag;
	}

	public void run() {
		int currentHeight = screenHeight;
		int currentContentHeight = contentHeight;
		// The checks compare the captured values, not the current ones; for example, screen 800
		// and content 600 passes the first check and fails the second.
		if (currentHeight > 0 && currentHeight > currentContentHeight
				&& view.editing) {
			view.forceRefresh = true;
			ResizeEvent we = new ResizeEvent();
			we.x = view.inputBounds.x;
			we.y = view.inputBounds.y;
			we.width = view.inputBounds.width;
			we.height = view.inputBounds.height;
			we.contentHeight = contentHeight;
			we.screenHeight = screenHeight;
			we.elementType = view.elementType;
			we.adjusting = view.adjusting;
			we.flag = flag;
			CoreManager.getInstance().sendEvent((short) 0, we, AppContext.context);
		}

		// A content height equal to savedHeight posts no reload.
		if (currentHeight > 0 && currentHeight < currentContentHeight
				&& !AppConfig.getInstance().adaptive
				&& currentContentHeight != view.savedHeight) {
			PageEvent pe = new PageEvent();
			pe.target = null;
			pe.reload = true;
			pe.canvasType = view.canvasType;
			pe.page = view.page;
			AppContext.getInstance().postEvent(pe);
		}

		if (view.page != null
				&& AppConfig.getInstance().adaptive == true
				&& view.page.keyboardShown != true) {
			if (view.page.pendingRefresh == true) {
				PageEvent pe = new PageEvent();
				pe.target = null;
				pe.reload = true;
				pe.canvasType = view.canvasType;
				pe.page = view.page;
				AppContext.getInstance().postEvent(pe);
			}
		}
	}
}
