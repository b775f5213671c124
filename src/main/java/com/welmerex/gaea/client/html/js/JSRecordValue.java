package com.welmerex.gaea.client.html.js;

/**
 * A sound recording input (input type="record") in scripts.
 */
public class JSRecordValue extends JSElementValue {

	/**
	 * This number is shared with JSPageView and JSSlidingContainerValue. Serialization also keys
	 * on the class name.
	 */
	private static final long serialVersionUID = -4520241682985948759L;

	@Override
	public String getClassName() {
		return "JSRecordValue";
	}

	public String jsGet_objName() {
		return "record";
	}
}
