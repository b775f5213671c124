/*
 * Shows a NativeComponentView's view on the page's screen layout at the owner's measured bounds,
 * then gives it focus. It acts only when the page is null or active.
 */
package com.welmerex.gaea.client.html.view;

import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.html.HtmlPage;

class ShowNativeRunnable implements Runnable {
    final NativeComponentView owner;
    final HtmlPage page;
    final boolean visible;

    ShowNativeRunnable(NativeComponentView owner, HtmlPage page, boolean visible) {
        this.owner = owner;
        this.page = page;
        this.visible = visible;
    }

    @Override
    public void run() {
        if (this.page == null || this.page.active)
            try {
                if ((this.owner.view == null) || (!this.visible)) {
                    this.owner.view.setVisibility(View.VISIBLE);
                    this.owner.view.requestFocus();
                    return;
                }
                // The view is removed before it is added, because Android throws when a view that
                // already has a parent is added again.
                this.page.screenView.removeView(this.owner.view);
                // The AbsoluteLayout.LayoutParams arguments are width, height, x and y, all taken
                // from the owner's measured bounds.
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                        this.owner.measuredBounds.width, this.owner.measuredBounds.height,
                        this.owner.measuredBounds.x, this.owner.measuredBounds.y);
                this.owner.view.setLayoutParams(params);

                this.owner.view.setVisibility(View.VISIBLE);
                this.page.screenView.addView(this.owner.view);
                this.owner.view.requestFocus();

                return;
            } catch (Exception e) {
                Log.e(NativeComponentView.TAG, "show native fail", e);
                e.printStackTrace();
            }
    }
}
