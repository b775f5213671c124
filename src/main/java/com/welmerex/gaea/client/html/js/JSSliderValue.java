package com.welmerex.gaea.client.html.js;

/**
 * A row scrolled sideways (slider) in scripts.
 */
public class JSSliderValue extends JSBlockValue {

	/**
	 * Members beyond objName come from JSBlockValue.
	 */
	private static final long serialVersionUID = -7130940544251330567L;

	@Override
	public String getClassName() {
		return "JSSliderValue";
	}

	public String jsGet_objName() {
		return "slider";
	}
}
