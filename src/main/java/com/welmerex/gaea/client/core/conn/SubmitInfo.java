package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.core.message.FormRequestMessage;

/**
 * A form to submit by a button (SubmitClickListener): the form's request, whose url is run as an
 * action, and the context to run it in.
 */
class SubmitInfo {
	final FormRequestMessage form;
	/**
	 * Kept with the form because the action runs later, when the button is clicked.
	 */
	final Context context;

	SubmitInfo(FormRequestMessage form, Context context) {
		this.form = form;
		this.context = context;
	}
}
