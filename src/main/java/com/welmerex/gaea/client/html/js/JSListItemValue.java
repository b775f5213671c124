package com.welmerex.gaea.client.html.js;

/**
 * The item template of a list (listitem) in scripts.
 */
public class JSListItemValue extends JSElementValue {

	private static final long serialVersionUID = 2207893436684529501L;

	@Override
	public String getClassName() {
		return "JSListItemValue";
	}

	/**
	 * Same kind name as the one-line item.
	 */
	public String jsGet_objName() {
		return "listitem";
	}
}
