package com.welmerex.gaea.client.core.callback;

import android.content.DialogInterface;

import com.welmerex.gaea.client.base.AppContext;

/**
 * Dismiss listener of an alert page: the stack's current page is shown again, which is the page
 * beneath when the alert replaced the page it came for.
 */
class AlertDismissListener implements DialogInterface.OnDismissListener {
	final PageStack stack;

	AlertDismissListener(PageStack stack) {
		this.stack = stack;
	}

	public void onDismiss(DialogInterface dialog) {
		// The current page is read when the dialog is dismissed. With no page left in the stack,
		// nothing is shown.
		if (this.stack.getCurrentPage() != null) {
			AppContext.getViewManager().showPage(0, this.stack.getCurrentPage());
		}
	}
}
