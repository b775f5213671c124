package com.sangfor.vpn.auth;

/**
 * Stand-in for the Sangfor VPN SDK, which no package registry serves. The VPN is never reached:
 * no login succeeds, so its state is always disconnected (0; the SDK's 2 is connecting and 5
 * connected).
 */
public class SangforNbAuth {

	private static final SangforNbAuth INSTANCE = new SangforNbAuth();

	public static SangforNbAuth getInstance() {
		return INSTANCE;
	}

	public int vpnQueryStatus() {
		return 0;
	}

	/** Logs in to the VPN at host:port (util.VpnUtil); no VPN is reached, so it fails. */
	public boolean vpnLogin(String host, int port, String user, String password, String certFile, String certPassword) {
		return false;
	}

	/** Goes on with a login under way at step authType; there is none, so it fails. */
	public boolean vpnResume(int authType) {
		return false;
	}

	/** Logs out; there is no session, so the VPN is disconnected at once. */
	public boolean vpnLogout() {
		return true;
	}
}
