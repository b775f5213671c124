package com.welmerex.gaea.client.html.view;

/**
 * The built-in images elements show when their style names none, as DrawableCache paths.
 */
public class ImageAction {
	/**
	 * Each value is a DrawableCache path to a built-in drawable, not a file or a URL.
	 */
	public static final String SYSTEM_COMMON_OVERLAY = "R.drawable.exmobi_common_overlay";
	public static final String SYSTEM_HANDSIGN_DELETE = "R.drawable.exmobi_handsign_delete";
	public static final String SYSTEM_IMAGE_CANERA_DELETE = "R.drawable.exmobi_camera_delete";
	public static final String SYSTEM_IMAGE_CANERA_PHOTO_NOPICTURE = "R.drawable.exmobi_photo_big_nopicture";
}
