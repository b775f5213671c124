package com.welmerex.gaea.client.html.js;

/**
 * A barcode input (input type="decode") in scripts.
 */
public class JSDecodeValue extends JSElementValue {

	private static final long serialVersionUID = 1279182766435697539L;

	@Override
	public String getClassName() {
		return "JSDecodeValue";
	}

	/**
	 * objName is a read-only script property naming this element's kind.
	 */
	public String jsGet_objName() {
		return "decode";
	}
}
