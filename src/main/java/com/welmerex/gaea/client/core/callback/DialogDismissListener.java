package com.welmerex.gaea.client.core.callback;

import android.content.DialogInterface;

/**
 * Dismiss listener of an alert shown over a page: the stack's current page paints again.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
	final PageStack stack;

	DialogDismissListener(PageStack stack) {
		this.stack = stack;
	}

	public void onDismiss(DialogInterface dialog) {
		// With no current page there is nothing to resume, so the dismiss does nothing.
		if (this.stack.getCurrentPage() != null) {
			this.stack.resumeCurrentPage();
		}
	}
}
