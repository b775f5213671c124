package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;

/**
 * A script's wait for a photo or video from the camera: when the page host's
 * ActivityResultHandler has it, afterReturn calls the script's callback with (ok, path). savealbum
 * copies a photo to the album as well; dstWidth above 0 is the width a photo is scaled to.
 */
public class JSCameraWindowHolder {

	public boolean savealbum;
	public int dstWidth;
	/**
	 * Called once for each afterReturn.
	 */
	private final Function callback;

	public JSCameraWindowHolder(Function callback) {
		this.callback = callback;
	}

	/** The camera is done: ok and the path of the photo or video ("" when there is none). */
	public void afterReturn(boolean ok, String path) {
		// ok reaches the script as a Boolean, path as a string.
		RhinoHelper.call(callback, new Object[] { ok, path });
	}
}
