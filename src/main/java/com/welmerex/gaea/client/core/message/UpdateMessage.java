package com.welmerex.gaea.client.core.message;

/**
 * Asks the action module (module 2) to update an app from the version it has; showUi false
 * when the update runs without showing its progress.
 */
public class UpdateMessage extends Request {

	public String appId;
	public String version;
	/**
	 * Progress is shown unless a caller sets this to false before sending.
	 */
	public boolean showUi = true;

	public UpdateMessage(String appId, String version) {
		super(140);
		this.appId = appId;
		this.version = version;
	}
}
