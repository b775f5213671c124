/*
 * Script wrapper for an image element that keeps two URLs apart: src reads the resolved picture
 * URL and writes through setSource, while href reads and writes the element's src field, the link.
 * Getters return "" for null.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.ImageElement;

/**
 * An image (img) in scripts: src is the picture, href the link a tap opens, alt its text.
 */
public class JSImgValue extends JSElementValue {

	private static final long serialVersionUID = -3885474537133895177L;

	private ImageElement img_;

	@Override
	public String getClassName() {
		return "JSImgValue";
	}

	public String jsGet_objName() {
		return "img";
	}

	@Override
	public void setView(HtmlElement view) {
		super.setView(view);
		// A view that is not an ImageElement makes this cast throw ClassCastException.
		img_ = (ImageElement) view;
	}

	@Override
	public ImageElement getView() {
		return img_;
	}

	public String jsGet_src() {
		String url = img_.getResolvedUrl();
		return url == null ? "" : url;
	}

	public void jsSet_src(String src) {
		img_.setSource(src, false);
	}

	public String jsGet_href() {
		return img_.src == null ? "" : img_.src;
	}

	public void jsSet_href(String href) {
		img_.setSrc(href);
	}

	public String jsGet_alt() {
		return img_.alt == null ? "" : img_.alt;
	}

	/**
	 * Target can be written here but not read, and alt can be read but not written.
	 */
	public void jsSet_target(String target) {
		img_.setTarget2(target);
	}
}
