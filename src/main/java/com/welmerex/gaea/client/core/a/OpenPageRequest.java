package com.welmerex.gaea.client.core.a;

import com.welmerex.gaea.client.core.message.Request;

import java.util.HashMap;

/**
 * Opens a local page file of an app, with the query parameters of its link.
 */
public class OpenPageRequest extends Request {

	public String appId;
	public String path;
	public String pageName;
	/**
	 * The link's query parameters, as a raw map whose entries have no declared type.
	 */
	public HashMap params;
	public int openMode;
	public boolean mainPage;
	public String pushIdentifier;
	public String channelId;

	public OpenPageRequest() {
		super(121);
	}
}
