/*
 * Enumerates the two menu bar layout constants, MENUBARLAYOUT_H and MENUBARLAYOUT_V.
 */
package com.welmerex.gaea.client.html.view;

enum MenuBarLayout {
	MENUBARLAYOUT_H, MENUBARLAYOUT_V;
}
