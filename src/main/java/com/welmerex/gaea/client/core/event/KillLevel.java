package com.welmerex.gaea.client.core.event;

/**
 * Which timers a MessageEvent stops.
 */
public enum KillLevel {
	/**
	 * The only level: every normal timer is stopped.
	 */
	KILLTIMELEVEL_KILLALLNORMALTIME
}
