package com.welmerex.gaea.client.nativeapp.applist;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** The views of a row of the category list (AppMarkAdapter). */
class MarkItemHolder {
	RelativeLayout itemLayout;
	ImageView logo;
	ImageView tipView;
	TextView nameText;
	TextView contentText;
	/**
	 * Set once; the adapter that builds the row fills the view fields.
	 */
	final AppMarkAdapter adapter;

	MarkItemHolder(AppMarkAdapter adapter) {
		this.adapter = adapter;
	}
}
