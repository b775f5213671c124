package com.welmerex.gaea.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap work on photos and backgrounds: shrinking a photo file, rounding corners.
 */
public class ImageUtil {

	/**
	 * Shrinks the image in srcPath to the given width, keeping its proportions, into dstPath
	 * (which may be srcPath). Returns false when the image cannot be read or written; an image
	 * not wider than width needs no work and gives true.
	 */
	public static boolean scaleImage(String srcPath, int width, String dstPath) {
		return shrink(srcPath, width, dstPath) != FAILED;
	}

	/**
	 * Like scaleImage, but returns the path that holds the image to use: dstPath when the image
	 * was shrunk into it, srcPath when it was narrow enough already or could not be shrunk.
	 */
	public static String resizeImage(String srcPath, int width, String dstPath) {
		return shrink(srcPath, width, dstPath) == WRITTEN ? dstPath : srcPath;
	}

	private static final int FAILED = 0;
	private static final int UNCHANGED = 1;
	private static final int WRITTEN = 2;

	// Writes JPEG, or PNG when dstPath ends in ".png".
	private static int shrink(String srcPath, int width, String dstPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This decodes only the size. When the file cannot be opened or read as an image, the
		// sizes are not positive and the check below returns FAILED.
		decode(srcPath, options);
		int srcWidth = options.outWidth;
		int srcHeight = options.outHeight;
		if (srcWidth <= 0 || srcHeight <= 0 || width <= 0) {
			return FAILED;
		}
		// Nothing is written here, even when dstPath differs from srcPath.
		if (srcWidth <= width) {
			return UNCHANGED;
		}
		// Decode at the largest power-of-two reduction that still keeps at least width pixels,
		// so a big camera photo does not have to fit in memory at full size.
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// For example, with a source width of 4000 and a width of 800, this stops at 4 (1000
		// pixels wide); 8 would give only 500.
		while (srcWidth / (options.inSampleSize * 2) >= width) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = decode(srcPath, options);
		if (bitmap == null) {
			return FAILED;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width,
				Math.max(1, (int) (((long) srcHeight * width + srcWidth / 2) / srcWidth)), true);
		boolean png = dstPath.toLowerCase().endsWith(".png");
		new File(dstPath).getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			// The whole image is already in memory, so dstPath may be the source file.
			out = new FileOutputStream(dstPath);
			// PNG ignores the quality value of 90.
			boolean ok = scaled.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			return ok ? WRITTEN : FAILED;
		} catch (IOException e) {
			return FAILED;
		} finally {
			close(out);
		}
	}

	private static Bitmap decode(String path, BitmapFactory.Options options) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/** A copy of bitmap, same size, with its corners cut round by radius pixels. */
	public static Bitmap roundCorners(Bitmap bitmap, int radius) {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded rectangle was drawn, so the
		// corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}

	/** The bitmap of a BitmapDrawable, or the drawable drawn at its intrinsic size. */
	public static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			// The drawable's own bitmap is returned, not a copy.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable without an intrinsic size reports -1, and createBitmap does not take a size
		// below 1.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
