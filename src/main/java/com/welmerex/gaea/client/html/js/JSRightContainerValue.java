package com.welmerex.gaea.client.html.js;

/**
 * The right container of a page (rightcontainer) in scripts.
 */
public class JSRightContainerValue extends JSScrollValue {

	/**
	 * This number is shared with JSRadioButtonValue. As a JSScrollValue, this class needs a
	 * ScrollableView.
	 */
	private static final long serialVersionUID = 4531409703019074137L;

	@Override
	public String getClassName() {
		return "JSRightContainerValue";
	}

	public String jsGet_objName() {
		return "rightcontainer";
	}
}
