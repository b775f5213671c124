package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Baidu map SDK's BitmapDescriptor, which no package registry serves: the image of
 * a marker. One made from a resource is loaded the first time a map view draws it; after recycle()
 * it draws nothing.
 */
public final class BitmapDescriptor {

	private Bitmap bitmap;
	private final int resourceId;
	private boolean recycled;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.resourceId = 0;
	}

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** The image, loaded with context when it comes from a resource; null when there is none. */
	Bitmap getBitmap(Context context) {
		if (recycled) {
			return null;
		}
		if (bitmap == null && resourceId != 0 && context != null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
			if (bitmap == null) {
				// a drawable that is no bitmap (a shape): drawn at its own size, or 32dp square
				Drawable drawable = context.getResources().getDrawable(resourceId, null);
				int fallback = Math.round(32 * context.getResources().getDisplayMetrics().density);
				int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
				int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				drawable.setBounds(0, 0, w, h);
				drawable.draw(new Canvas(bitmap));
			}
		}
		return bitmap;
	}

	public void recycle() {
		recycled = true;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}
}
