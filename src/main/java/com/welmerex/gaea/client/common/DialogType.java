package com.welmerex.gaea.client.common;

/**
 * Kind of alert: a notice with one button, or a question with confirm and cancel.
 */
public enum DialogType {
	ALERT_INFO,
	/**
	 * The row listeners use this kind to ask before syncing or removing an app.
	 */
	ALERT_ASK
}
