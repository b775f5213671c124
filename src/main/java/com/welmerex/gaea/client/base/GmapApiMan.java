package com.welmerex.gaea.client.base;

/**
 * The map API key of the client. A page's map element that names a key sets it for every map.
 */
public class GmapApiMan {

	/**
	 * Holds no key until a page's map element sets one; all maps share it.
	 */
	public static String apiKey = "";
}
