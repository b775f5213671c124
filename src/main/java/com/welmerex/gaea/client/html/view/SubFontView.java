package com.welmerex.gaea.client.html.view;

/**
 * A named run of the text of an EFontView (a sub element of the efont), whose text a script can
 * replace.
 */
public class SubFontView {

	/**
	 * The name is fixed; only text is replaced later.
	 */
	public final String name;
	public String text;

	SubFontView(String name, String text) {
		this.name = name;
		this.text = text;
	}
}
