/*
 * A bitmap paired with its bounds, which start as an empty Rect.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class BitmapRect {
    public Rect bounds;
    public Bitmap bitmap = null;

    public BitmapRect() {
        bounds = new Rect();
    }
}
