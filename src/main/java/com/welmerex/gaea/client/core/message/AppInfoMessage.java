package com.welmerex.gaea.client.core.message;

/**
 * Asks the data module (module 1) to report an app's id and version, with the device info, to the
 * server (command type 10); handler is told of the reply.
 */
public class AppInfoMessage extends Request {

	public String appId;
	public String appVersion;
	public Object deviceInfo;
	public EventTarget handler;

	public AppInfoMessage() {
		// Message type 32, which the data module switches on. It is a different number from the
		// server command type 10.
		super(32);
	}
}
