package com.welmerex.gaea.export;

/**
 * A push message the host app received and hands to ExMobiEngine.pushNotify: its id, its type
 * ("Notify", "App", "appinstall" or "bomb") and its content.
 */
public class ExMobiPushInfo {

	/**
	 * Fields default to "", so one the host leaves unset is never null.
	 */
	public String id = "";
	public String type = "";
	public String message = "";
}
