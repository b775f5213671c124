package com.welmerex.gaea.client.core.event;

/**
 * Step a waiting screen shows while the client talks to the server.
 */
public enum ConnectState {
	/**
	 * The waiting screen shows one of these three steps.
	 */
	ConnectServer, RevcData, SetupApp
}
