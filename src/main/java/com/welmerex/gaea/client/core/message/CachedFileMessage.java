package com.welmerex.gaea.client.core.message;

import java.util.HashMap;

/**
 * Asks the data module (module 1) to show the page kept in the file at path: it reads the file
 * and sends it to the window module as a page (an HtmlMessage), or as a notification when it
 * comes in the background for an app that is not active. A local page of an app
 * (OpenPageRequest) comes the same way, with its open mode and link parameters.
 */
public class CachedFileMessage extends Request {

	public String path;
	public String appId;
	public int target;
	public boolean background;
	public String requestPath;
	public String extra;
	/**
	 * These start empty rather than null, so a sender that never sets them still passes a string
	 * whose length can be read.
	 */
	public String pushIdentifier = "";
	public String channelId = "";
	public int openMode;
	public HashMap<String, String> params;
	public boolean mainPage;

	public CachedFileMessage() {
		super(12);
	}
}
