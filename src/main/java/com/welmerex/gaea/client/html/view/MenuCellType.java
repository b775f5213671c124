package com.welmerex.gaea.client.html.view;

/**
 * What a menu bar cell shows: its text, its icon, or both.
 */
public enum MenuCellType {
	MENUCELLTYPE_TEXT, MENUCELLTYPE_IMAGE, MENUCELLTYPE_MIX;
}
