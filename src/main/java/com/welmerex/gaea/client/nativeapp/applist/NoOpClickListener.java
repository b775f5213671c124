/*
 * Click listener that does nothing; setting it makes a view consume taps without any action.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final NativeAppPage owner;

    NoOpClickListener(NativeAppPage nativeAppPage) {
        owner = nativeAppPage;
    }

    public void onClick(View v) {
    }
}
