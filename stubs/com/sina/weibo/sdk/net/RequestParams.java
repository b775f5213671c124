package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;

/**
 * Stand-in for the Weibo SDK's request parameters, which no package registry serves: the named
 * values of a request, in the order they were put; a name put again replaces its value.
 */
public class RequestParams {

	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		values.put(key, value);
	}
}
