package com.welmerex.gaea.client.html.view;

import android.util.Log;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.common.Rect2;

/**
 * Moves and resizes the native view to the given bounds, and does nothing if the view is gone.
 */
class MoveNativeRunnable implements Runnable {
    final NativeComponentView owner;
    final Rect2 bounds;

    MoveNativeRunnable(NativeComponentView paramNativeComponentView, Rect2 paramRect2) {
        owner = paramNativeComponentView;
        bounds = paramRect2;
    }

    @Override
    public void run() {
        try {
            if (this.owner.view != null) {
                AbsoluteLayout.LayoutParams localLayoutParams =
                        (AbsoluteLayout.LayoutParams) this.owner.view.getLayoutParams();

                localLayoutParams.x = this.bounds.x;
                localLayoutParams.y = this.bounds.y;
                localLayoutParams.width = this.bounds.width;
                localLayoutParams.height = this.bounds.height;
                this.owner.view.setLayoutParams(localLayoutParams);
                return;
            }
        } catch (Exception localException) {
            Log.e(NativeComponentView.TAG, "move native fail", localException);
            localException.printStackTrace();
        }
    }
}
