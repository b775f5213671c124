package com.welmerex.gaea.client.html.js;

/**
 * A camera input (input type="camera") in scripts.
 */
public class JSCameraValue extends JSElementValue {

	private static final long serialVersionUID = -7476638668926089669L;

	@Override
	public String getClassName() {
		return "JSCameraValue";
	}

	/**
	 * The kind of element scripts read from objName.
	 */
	public String jsGet_objName() {
		return "camera";
	}
}
