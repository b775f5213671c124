package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.html.view.HtmlElement;

import org.mozilla.javascript.Function;

/**
 * A hand signature field (handsign) in scripts: the path of the saved signature, the pen colour,
 * open() that opens the editor, clear() that deletes the signature, and callback, called with the
 * path when a signature is saved.
 */
public class JSHandSignValue extends JSElementValue {

	private static final long serialVersionUID = -2173523867229340167L;

	private HandSignView sign_;

	@Override
	public String getClassName() {
		return "JSHandSignValue";
	}

	public String jsGet_objName() {
		return "handsign";
	}

	@Override
	public void setView(HtmlElement view) {
		super.setView(view);
		sign_ = (HandSignView) view;
	}

	@Override
	public HandSignView getView() {
		return sign_;
	}

	public String jsGet_imagePath() {
		// Reads as empty when no path is set.
		return sign_.imagePath == null ? "" : sign_.imagePath;
	}

	public void jsSet_imagePath(String path) {
		sign_.setImagePath(path);
	}

	public String jsGet_penColor() {
		return sign_.getPenColorHex();
	}

	public void jsSet_penColor(String color) {
		// Read back as hex through getPenColorHex, whatever form was set.
		sign_.setPenColor(color);
	}

	public Function jsGet_callback() {
		return sign_.callback;
	}

	public void jsSet_callback(Function callback) {
		// Stored on the view, which calls it with the path once a signature is saved.
		sign_.callback = callback;
	}

	public void jsFunction_open() {
		sign_.openEditor();
	}

	public void jsFunction_clear() {
		// Deletes the saved signature image through the view.
		sign_.deleteImage();
	}
}
