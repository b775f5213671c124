/*
 * Caches the views of one LocalAppAdapter row so findViewById runs only when a row is inflated. It
 * is stored as the row view's tag and is captured by that row's more-button and item listeners.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class LocalAppViewHolder {
    RelativeLayout itemLayout;
    ImageView logo;
    TextView appName;
    TextView appVersion;
    ImageView moreButton;
    LinearLayout operateLayout;
    ImageView installButton;
    ImageView deleteButton;
    ImageView detailButton;
    TextView downloadText;
    TextView removeText;
    final LocalAppAdapter adapter;

    LocalAppViewHolder(LocalAppAdapter adapter) {
        this.adapter = adapter;
    }
}
