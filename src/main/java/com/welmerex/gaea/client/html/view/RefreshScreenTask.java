/*
 * Runnable that posts a reload PageEvent with no target for the view's page and canvas type, and
 * leaves the page registered in AppContext.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.PageEvent;

class RefreshScreenTask implements Runnable {
	final ScreenView view;

	RefreshScreenTask(ScreenView view) {
		this.view = view;
	}

	public void run() {
		PageEvent pe = new PageEvent();
		pe.target = null;
		pe.reload = true;
		pe.canvasType = view.canvasType;
		pe.page = view.page;
		AppContext.getInstance().postEvent(pe);
	}
}
