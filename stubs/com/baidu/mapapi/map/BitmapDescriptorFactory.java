package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the Baidu map SDK's BitmapDescriptorFactory, which no package registry serves: makes
 * marker images from a resource or an image file.
 */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return resourceId == 0 ? null : new BitmapDescriptor(resourceId);
	}

	/** The image file at path; null when it cannot be read as an image. */
	public static BitmapDescriptor fromPath(String path) {
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		return bitmap == null ? null : new BitmapDescriptor(bitmap);
	}
}
