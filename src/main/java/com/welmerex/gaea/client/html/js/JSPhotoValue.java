/*
 * Reads an ImageTextItem for scripts: id maps to tag, text to name, src to filePath and icon to
 * iconPath. Each getter gives "" while no item is set.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.ImageTextItem;

/**
 * A photo of an album (album.getPhoto/getPhotos) in scripts: its id, caption, picture and
 * thumbnail.
 */
public class JSPhotoValue extends JSCtrlValue {

	private static final long serialVersionUID = -5154839519519434868L;

	/**
	 * Public, so it can also be set directly without going through setOption.
	 */
	public ImageTextItem photo;

	@Override
	public String getClassName() {
		return "JSPhotoValue";
	}

	public void setOption(ImageTextItem item) {
		photo = item;
	}

	public String jsGet_objName() {
		return "photo";
	}

	public String jsGet_id() {
		return photo == null ? "" : photo.tag;
	}

	public String jsGet_text() {
		return photo == null ? "" : photo.name;
	}

	public String jsGet_src() {
		return photo == null ? "" : photo.filePath;
	}

	public String jsGet_icon() {
		return photo == null ? "" : photo.iconPath;
	}
}
