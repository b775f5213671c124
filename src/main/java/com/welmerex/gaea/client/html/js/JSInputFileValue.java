package com.welmerex.gaea.client.html.js;

/**
 * A file input (input type="file") in scripts.
 */
public class JSInputFileValue extends JSElementValue {

	private static final long serialVersionUID = 8784332384918030384L;

	@Override
	public String getClassName() {
		return "JSInputFileValue";
	}

	/**
	 * The kind name is file, not input.
	 */
	public String jsGet_objName() {
		return "file";
	}
}
