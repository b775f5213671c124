package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

/**
 * One item of a pop menu (or a script's option): what the item shows and what it opens, with its
 * sub-items. HtmlElement.loadMenuItems fills it from a menu node; appendMenuItem writes it back as
 * a <menuitem>.
 */
public class OptionView {

	public String caption = "";
	public String value = "";
	public String onClick = "";
	/**
	 * Defaults: a GET that opens in a new window (_blank). The other strings start empty, not
	 * null.
	 */
	public String method = "get";
	public String target = "_blank";
	public String id = "";
	public String urlType = "";
	public String fileName = "";
	public String style = "";
	public boolean hidden;
	public boolean disabled;
	public boolean selected;
	public ArrayList children = new ArrayList();

	public OptionView() {
	}
}
