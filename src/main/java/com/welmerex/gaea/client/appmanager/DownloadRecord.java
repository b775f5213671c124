package com.welmerex.gaea.client.appmanager;

/**
 * What is known of a download that ended before its file was complete, so that it can go on
 * later: its key (the URL, or client and app name with the version) and kind
 * (DownloadManager.type*), its file and the sizes in bytes.
 */
public class DownloadRecord {
	/**
	 * The request id that failTask and startTask use to find the record.
	 */
	public int id;
	public String key;
	public String type;
	public String filePath;
	public long downloadedSize;
	public long totalSize;
	public int priority;
}
