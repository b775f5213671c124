package com.welmerex.gaea.client.core.message;

/**
 * Asks the data module (module 1) for the startup images the server has (command type 25), or,
 * while there is no server or no connection, to ask again later.
 */
public class StartupImageMessage extends Request {

	public StartupImageMessage() {
		// Message type 77. The message carries no data; the type alone is the request.
		super(77);
	}
}
