/*
 * Caches one list row's views together with the owning AppListPage, which the field named adapter
 * holds.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AppMarkViewHolder {
    RelativeLayout itemLayout;
    ImageView tipView;
    TextView textView;
    final AppListPage adapter;

    AppMarkViewHolder(AppListPage page) {
        adapter = page;
    }
}
