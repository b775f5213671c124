/*
 * Runnable that unregisters the view's page from AppContext, then posts a reload PageEvent with no
 * target, carrying that page and its canvas type.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.PageEvent;

class ReleaseScreenTask implements Runnable {
	final ScreenView view;

	ReleaseScreenTask(ScreenView view) {
		this.view = view;
	}

	public void run() {
		AppContext.getInstance().removePage(view.page);
		PageEvent pe = new PageEvent();
		pe.target = null;
		pe.reload = true;
		pe.canvasType = view.canvasType;
		pe.page = view.page;
		AppContext.getInstance().postEvent(pe);
	}
}
