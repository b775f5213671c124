package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

/**
 * The message handler of a scroll view: message 1030 runs one step of its fling.
 */
class OwnerView extends Handler {
	final ScrollableView view;

	OwnerView(ScrollableView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any other message is dropped.
		if (msg.what == 1030) {
			ScrollableView.onFlingStep(view);
		}
	}
}
