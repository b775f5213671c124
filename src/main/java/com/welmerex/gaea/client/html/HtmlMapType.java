package com.welmerex.gaea.client.html;

/**
 * Which map SDK the last page with a map element uses (HtmlPage.mapType).
 */
public enum HtmlMapType {
	/**
	 * Only two map SDKs are known.
	 */
	BaiduMap, GaodeMap
}
