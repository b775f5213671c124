/*
 * Three plain constants for UI touch handling, with no fields or methods.
 */
package com.welmerex.gaea.client.html.view;

/** UI触摸模式*/
public enum TouchMode {

	PENMOVE,
	ONCLICK,
	NOCLICK;
}
