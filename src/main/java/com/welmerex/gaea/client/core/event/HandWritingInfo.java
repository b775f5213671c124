package com.welmerex.gaea.client.core.event;

/**
 * The record of a saved handwriting: its file fileName in the folder folderName under
 * data/handwriting, its state and when it was last saved ("yyyy-MM-dd HH:mm:ss").
 */
public class HandWritingInfo {
	public String folderName;
	public String fileName;
	public String type;
	/**
	 * With fixed-width "yyyy-MM-dd HH:mm:ss" text, string order is time order: "2000-01-02
	 * 00:00:00" sorts after "2000-01-01 23:59:59".
	 */
	public String updateTime;
}
