package com.welmerex.gaea.client.util;

/**
 * Kind of a charset name (ViewUtils.charsetOf): the Chinese ANSI code pages, or UTF-8 for any
 * other.
 */
public enum CharsetType {
	/**
	 * There are only two kinds: any name not taken as a Chinese ANSI code page falls to
	 * CHARSET_UTF8.
	 */
	CHARSET_ANSI, CHARSET_UTF8
}
