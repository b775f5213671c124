package com.welmerex.xpush.manager;

/**
 * State of the push service that the client shares between its parts: what the push server told
 * of itself, kept by the background connection (BackgroundConnectManager) and, between runs, in
 * the client's preferences ("pushServerVersion", "pushPNSUrl", "pushSubscribed").
 */
public class PushManager {

	// interface version of the push server ("4.0.0"); "" when not known yet
	public static String serverVersion;
	// address of the push notification server
	public static String pnsUrl;
	// the client is subscribed to push at all
	public static boolean subscribed;
}
