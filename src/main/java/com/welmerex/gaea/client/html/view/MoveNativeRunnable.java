/*
 * Moves a native view owned by a NativeComponentView to new bounds by rewriting its absolute
 * layout parameters. It does nothing when the owner has no view.
 */
package com.welmerex.gaea.client.html.view;

import android.util.Log;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.common.Rect2;

class MoveNativeRunnable implements Runnable {
    final NativeComponentView owner;
    final Rect2 bounds;

    MoveNativeRunnable(NativeComponentView owner, Rect2 bounds) {
        this.owner = owner;
        this.bounds = bounds;
    }

    @Override
    public void run() {
        try {
            // The existing params object is reused and must be an AbsoluteLayout.LayoutParams. A
            // failed cast is caught below.
            if (this.owner.view != null) {
                AbsoluteLayout.LayoutParams params =
                        (AbsoluteLayout.LayoutParams) this.owner.view.getLayoutParams();

                params.x = this.bounds.x;
                params.y = this.bounds.y;
                params.width = this.bounds.width;
                params.height = this.bounds.height;
                // Setting the params again is what makes the view take the new position and size.
                this.owner.view.setLayoutParams(params);
                return;
            }
        } catch (Exception e) {
            Log.e(NativeComponentView.TAG, "move native fail", e);
            e.printStackTrace();
        }
    }
}
