/*
 * Handles the keyboard action of a search field: Done ends input on the page, and any action
 * starts a search when the screen's callback target has type 101.
 */
package com.welmerex.gaea.client.html.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.util.ViewUtils;

class ImeSearchListener implements TextView.OnEditorActionListener {
	final ScreenView view;

	ImeSearchListener(ScreenView view) {
		this.view = view;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		EventTarget child = view.callBack;
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			ViewUtils.onInputDone(view.page,
					view.page.keyboardShown);
		}
		// Type 101 is what makes the cast to SearchItemView hold; this check sits outside the Done
		// test, so every action id searches.
		if (child != null && child.getTargetType() == 101) {
			SearchItemView si = (SearchItemView) child;
			si.doSearch();
		}
		return false;
	}
}
