/*
 * Five click-mode constants, with NOCLICK among them.
 */
package com.welmerex.gaea.client.html.view;

public enum ClickMode2
{
	LISTCANCELBTNVIEWRECT,
	LISTCELLONCLICK,

	NORMLACELLONCLICK, NORMALHIDMENU,
	NOCLICK
}
