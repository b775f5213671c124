/*
 * Declares an empty package-private holder class with no members.
 */
package com.welmerex.gaea.client.common;

@SuppressWarnings("unused")
class BlankHolder {
	
}
