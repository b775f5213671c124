package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

/**
 * A styled image of a view: the url the style names, or the built-in system image used when the
 * style names none, and the drawable loaded for it (filled by UIUtils.resolveImage).
 */
public class ImageHolder {
	// the image to show: the style's, or the system one when the style names none
	public String url = "";
	/**
	 * The built-in image, shown when the style names none.
	 */
	public String systemPath;
	// true: the style names no image, so the system one is shown
	public boolean fromSystem;
	// true: the style turns the image off, so neither path nor a default is drawn
	public boolean disabled;
	/**
	 * Null until UIUtils.resolveImage loads it, and null again after release.
	 */
	public Drawable drawable;

	/**
	 * Lets go of the drawable. Its bitmap is not recycled: DrawableCache hands the same drawable to
	 * every view that shows the image.
	 */
	public void release() {
		drawable = null;
	}
}
