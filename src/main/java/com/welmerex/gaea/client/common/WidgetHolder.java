/*
 * Holds an icon, a tip image and a title view for one widget row.
 */
package com.welmerex.gaea.client.common;

import android.widget.ImageView;
import android.widget.TextView;

class WidgetHolder
{
  ImageView icon;
  ImageView tip;
  TextView title;
}
