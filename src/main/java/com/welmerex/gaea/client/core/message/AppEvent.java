package com.welmerex.gaea.client.core.message;

/**
 * The end of an app install or removal, which SrvManager hands to the script side that asked to
 * be told (SrvManager.eventHandler, a JSAppManager): type 100 installed, 101 removed.
 */
public class AppEvent extends Request {

	// 100 or 101; not the message type, which getType() gives
	public int type;
	public boolean success;

	public AppEvent() {
		// Message type 142 is the same for every AppEvent. Only the field type (100 or 101)
		// changes between events.
		super(142);
	}
}
