package com.welmerex.gaea.client.core.message;

/**
 * A data synchronisation event, of type 112, 113 or 114, that the data module passes on to the
 * action module (module 2).
 */
public class SyncEvent extends Request {

	public SyncEvent(int type) {
		// There is no default type, so the caller must pick 112, 113 or 114.
		super(type);
	}
}
