package com.welmerex.gaea.client.html.js;

/**
 * An autocomplete text input (input type="autocompletetext") in scripts.
 */
public class JSAutocompleteTextValue extends JSElementValue {

	private static final long serialVersionUID = -3331100424863112175L;

	@Override
	public String getClassName() {
		return "JSAutocompleteTextValue";
	}

	/**
	 * The kind of element scripts read from objName; it is also the input's type attribute.
	 */
	public String jsGet_objName() {
		return "autocompletetext";
	}
}
