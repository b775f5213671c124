package com.welmerex.gaea.client.html.js;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import org.mozilla.javascript.Function;

/**
 * A script's wait for the text of a bar code or QR code: from a scan that comes back to the page
 * host's ActivityResultHandler, or from an image file (decode). afterReturn calls the script's
 * callback with (ok, text or array of texts, time as "yyyy-MM-dd HH:mm:ss").
 */
public class JSDecodeHolder {

	private final Function callback;

	public JSDecodeHolder(Function callback) {
		this.callback = callback;
	}

	/** The code was read (ok), or not; result is its text, or a String[] of several. */
	public void afterReturn(boolean ok, Object result, String time) {
		// A String[] becomes a script array; any other result is passed as it is.
		Object value = result instanceof String[] ? RhinoHelper.newArray(Arrays.asList((String[]) result)) : result;
		RhinoHelper.call(callback, new Object[] { ok, value, time });
	}

	/**
	 * Reads the code in the image at path and answers with its text; a file that is no image, or
	 * an image with no code found, answers not ok with "".
	 */
	public void decode(String path) {
		// The time is taken before decoding, in the default time zone.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String text = decodeImage(path);
		// A failed read answers not ok with "" rather than null.
		afterReturn(text != null, text != null ? text : "", time);
	}

	/** The text of the code in the image at path, or null. */
	static String decodeImage(String path) {
		// decodeFile gives null for a file that cannot be read or is no image.
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One int per pixel: a 4000x3000 image takes 12,000,000 ints, 48 MB.
		int[] pixels = new int[width * height];
		// The stride equals the width, so rows lie back to back.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER is slower but finds more codes; UTF-8 is the hint for the code's text bytes.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			// The ARGB pixels are turned into luminance, then into black and white for the reader.
			BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			return new MultiFormatReader().decode(image, hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
