/*
 * Caches the icon, tip, title and date views of one push message row.
 */
package com.welmerex.gaea.client.common;

import android.widget.ImageView;
import android.widget.TextView;

class PushItemHolder {
	ImageView icon;
	ImageView tip;
	TextView title;
	TextView date;
}
