/*
 * Holds two image views and three text views for one download row.
 */
package com.welmerex.gaea.client.common;

import android.widget.ImageView;
import android.widget.TextView;

class DownloadItemHolder {
	ImageView icon;
	ImageView tip;
	TextView title;
	TextView info;
	TextView date;
}
