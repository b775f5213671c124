package com.welmerex.gaea.client.html.view;

import android.text.Editable;
import android.text.TextWatcher;

import com.welmerex.gaea.client.core.event.TextChangeEvent;

class InputTextWatcher implements TextWatcher {
	final ScreenView view;

	InputTextWatcher(ScreenView view) {
		this.view = view;
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * The callback is notified only when the text actually changed. Type 100 is a text field (an
	 * input bar among them) and type 101 is a search box.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		TextChangeEvent pe = new TextChangeEvent();
		pe.text = s.toString();

		boolean change = true;
		// Compared as strings, since the editor hands over a changing CharSequence.
		if (view.text.equals(pe.text)) {
			change = false;
		}
		// Text is stored even when it is unchanged, so the view always holds the latest value.
		view.text = pe.text;
		if (view.callBack != null) {
			// Each cast follows the type: 100 must be a FormField and 101 a SearchItemView. Any
			// other type only gets the text stored.
			if (view.callBack.getTargetType() == 100 && change) {
				FormField ii = (FormField) view.callBack;
				ii.handleTextChange(pe);
				ii.showPendingText();
			} else if (view.callBack.getTargetType() == 101 && change) {
				SearchItemView si = (SearchItemView) view.callBack;
				si.handleTextChange(pe);
				si.showPendingText();
			}
		}
	}
}
