package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.util.ViewUtils;

import java.io.File;

/**
 * A photo field (input type="camera"): a tap takes a photo with the system camera (mode 0) or,
 * with mode="album", picks one from the album; ActivityResultHandler brings the answer back by
 * the field's request code and sets the photo's path, which the field shows and sends as
 * name=path with its form. The markup's savepath is the folder (or, with a dot in it, the file)
 * photos go to, scalewidth the width photos are scaled to (0: as taken), and
 * savealbum="true" copies each photo to the album.
 */
public class CameraView extends FormField {

	/** 0: the camera takes the photo; else it is picked from the album. */
	public int mode;
	public int scaleWidth;
	/** The photos the field got so far. */
	public int photoIndex;
	public String savePath;
	private boolean saveToAlbum;

	public CameraView(HtmlNode node) {
		super(node);
		HtmlAttributes attrs = getStyle();
		// Any mode other than "album", in any case, means the camera.
		mode = "album".equalsIgnoreCase(named(attrs, "mode")) ? 1 : 0;
		try {
			// A missing, negative or unparsable width becomes 0, so photos stay as taken.
			scaleWidth = Math.max(0, Integer.parseInt(named(attrs, "scalewidth").trim()));
		} catch (NumberFormatException e) {
			scaleWidth = 0;
		}
		savePath = attrs.getString(267, "");
		if (savePath.length() == 0) {
			// Without a savepath, photos go to the app's tmp folder.
			savePath = ViewUtils.getAppDir("tmp");
		}
		saveToAlbum = "true".equalsIgnoreCase(named(attrs, "savealbum").trim());
		// The field is registered under its request code, so the camera or album answer finds it.
		setChildById(getRequestCode(), this);
	}

	private static String named(HtmlAttributes attrs, String name) {
		Object v = attrs.get(name);
		return v instanceof String ? (String) v : "";
	}

	/** The code the field's camera or album answer comes back with: the field's node id. */
	public int getRequestCode() {
		// Only the low 16 bits are used, e.g. id 0x12345 gives 0x2345.
		return source.id & 0xffff;
	}

	/** The name of the file photo number index of a mode goes to, e.g. "album_3.jpg". */
	public static String buildFileName(int index, int mode) {
		return (mode == 0 ? "camera_" : "album_") + index + ".jpg";
	}

	/** A photo came: its path is the field's value. */
	public void setPhotoPath(String path) {
		photoIndex++;
		// A null path clears the value.
		value = path == null ? "" : path;
		getStyle().setValue(201, value);
	}

	public boolean shouldSaveToAlbum() {
		return saveToAlbum;
	}

	/** A tap: the camera takes a photo, or the album gives one. */
	@Override
	void startEditing() {
		if (mode == 0) {
			// A savepath with a dot names a file, so the camera gets that file's folder.
			String dir = savePath.contains(".") ? new File(savePath).getParent() : savePath;
			ViewUtils.openCamera(AppContext.getContext(), getRequestCode(), this, dir, 1, 0, false, false);
		} else {
			ViewUtils.openAlbum(AppContext.getContext(), getRequestCode(), 1, getStyle().getString(228, ""),
					savePath, null, 0);
		}
	}
}
