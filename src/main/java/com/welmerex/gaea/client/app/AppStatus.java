package com.welmerex.gaea.client.app;

/**
 * Where a light app stands between this client and the server's app list.
 */
public enum AppStatus {
	// listed by the server, not installed
	NOTSETUP,
	// installed, same version as the server's
	SETUPED,
	// the server has a newer version
	NEEDUPDATE,
	// the installed version is newer than the server's
	HIGHVERSION,
	// installed, unknown to the server
	LOCALSETUPED
}
