package com.welmerex.gaea.client.common;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a row of the app list (AppViewAdapter): icon, arrow, name, version and summary.
 */
class AppViewHolder {
	ImageView icon;
	ImageView tip;
	TextView title;
	TextView comment;
}
