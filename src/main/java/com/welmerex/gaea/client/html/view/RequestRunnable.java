/*
 * Runnable that dispatches the stored request parameters through CoreManager with the current
 * context when run; ImageElement.fetchImage posts one to ViewUtils.handler.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.RequestParams;

class RequestRunnable implements Runnable {
	
	final ImageElement element;
	
	final RequestParams params;

    RequestRunnable(ImageElement element, RequestParams params) {
    	this.element = element;
    	this.params = params;
    }

    @Override
    public void run() {
		CoreManager.getInstance().dispatch(1, params, AppContext.getCurrentContext());
    }
}
