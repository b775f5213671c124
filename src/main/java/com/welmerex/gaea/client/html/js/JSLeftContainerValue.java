package com.welmerex.gaea.client.html.js;

/**
 * The left container of a page (leftcontainer) in scripts.
 */
public class JSLeftContainerValue extends JSScrollValue {

	private static final long serialVersionUID = -136805169105849016L;

	@Override
	public String getClassName() {
		return "JSLeftContainerValue";
	}

	/**
	 * The kind name leftcontainer; members come from JSScrollValue.
	 */
	public String jsGet_objName() {
		return "leftcontainer";
	}
}
