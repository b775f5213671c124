package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.PhotoUploadView2;

import java.util.ArrayList;

/**
 * A photo upload strip (photoupload) in scripts: the paths of its photos, the folder they are kept
 * in and the folder uploads go to.
 */
public class JSPhotoUploadValue extends JSSlidingContainerValue {

	/**
	 * This is the same number as in other classes here. Serialization tells the classes apart by
	 * name as well.
	 */
	private static final long serialVersionUID = 8784332384918030384L;

	private PhotoUploadView2 upload_;

	@Override
	public String getClassName() {
		return "JSPhotoUploadValue";
	}

	public String jsGet_objName() {
		return "photoupload";
	}

	@Override
	public void setView(HtmlElement view) {
		super.setView(view);
		// super.setView runs first and casts the view to CarouselView and ScrollableView. The view
		// must therefore be all three types.
		upload_ = (PhotoUploadView2) view;
	}

	@Override
	public PhotoUploadView2 getView() {
		return upload_;
	}

	/** The paths of the photos, in item order. */
	public Object jsGet_photos() {
		// The item list is copied first, so the script array is built from its own list, not from
		// the view's list.
		return RhinoHelper.newArray(new ArrayList(upload_.getItemList()));
	}

	public String jsGet_folder() {
		return upload_.getStoredFolderName();
	}

	/** Keeps the photos in the named folder and shows those it holds. */
	public void jsSet_folder(String folder) {
		// A null folder is passed on as "".
		upload_.applyFolder(folder == null ? "" : folder);
	}

	public String jsGet_uploadDir() {
		return upload_.getUploadDir();
	}
}
