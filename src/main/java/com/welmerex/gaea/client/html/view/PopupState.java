package com.welmerex.gaea.client.html.view;

/** Whether a pop menu that a script opened is showing; scripts clear it before opening one. */
public class PopupState {

	/**
	 * Static, so this one flag is shared by all pages and menus.
	 */
	public static boolean popupShown;
}
