package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.common.AppConfig;

/**
 * Base of every message, request and event that modules and elements pass to each other
 * (EventTarget.aSend / handleEvent, AppContext.postEvent / dispatchEvent). A subclass passes its
 * message type number to the constructor; receivers switch on getType().
 */
public class Request {

	// folder of cached remote images (files named by ViewUtils.toCacheName), ending in "/";
	// AppConfig.loadConfig sets it again under the client root it finds
	public static String imageCachePath = AppConfig.getRootPath() + "data/imagecache/";

	/**
	 * Final, so a message's type never changes after it is built, and a receiver's switch sees the
	 * type the sender chose.
	 */
	private final int type;

	public Request(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
