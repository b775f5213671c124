/*
 * Shared result slot; it starts as an empty string, so a call that times out returns "" rather
 * than null.
 */
package com.welmerex.gaea.client.html.view;

class ReturnValueHolder {
	public String retValue = "";
}
