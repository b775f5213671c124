/*
 * Click listener tied to a PageStack; its onClick takes no action at all.
 */
package com.welmerex.gaea.client.core.callback;

import android.view.View;

class BlankClickListener implements View.OnClickListener {
    final PageStack stack;

    BlankClickListener(PageStack stack) {
        this.stack = stack;
    }

    public void onClick(View view) {
    }
}
