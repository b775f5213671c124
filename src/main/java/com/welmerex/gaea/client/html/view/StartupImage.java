package com.welmerex.gaea.client.html.view;

/**
 * A startup image the server announced: shown on the splash between startTime and endTime.
 * updateTime is when StartupImageStore last stored it; localPath is the downloaded file.
 */
public class StartupImage {
	public String id;
	public String url;
	/**
	 * The times are kept as the strings the server announced; this class parses nothing.
	 */
	public String startTime;
	public String endTime;
	public String updateTime;
	public String message;
	public String localPath;
}
