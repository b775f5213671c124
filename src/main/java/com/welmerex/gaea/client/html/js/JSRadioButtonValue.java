package com.welmerex.gaea.client.html.js;

/**
 * A radio button (input type="radio") in scripts.
 */
public class JSRadioButtonValue extends JSElementValue {

	/**
	 * This number is shared with JSRightContainerValue. Serialization also keys on the class name.
	 */
	private static final long serialVersionUID = 4531409703019074137L;

	@Override
	public String getClassName() {
		return "JSRadioButtonValue";
	}

	public String jsGet_objName() {
		return "radio";
	}
}
