/*
 * Enum of five named click modes; its constants carry no data or behaviour.
 */
package com.welmerex.gaea.client.html.view;

public enum ClickMode {
	LISTCANCELBTNVIEWRECT,
	LISTCELLONCLICK,
	NORMLACELLONCLICK,
	NORMALHIDMENU,
	NOCLICK
}
