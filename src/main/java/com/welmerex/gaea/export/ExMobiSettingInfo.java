package com.welmerex.gaea.export;

/**
 * The gateway settings a host app passes to ExMobiEngine.init and reads back with
 * getSettingInfo. An empty value passed to init leaves the client's setting as it is.
 */
public class ExMobiSettingInfo {

	/**
	 * Each string starts as "", so init keeps the client's setting for any one left unset.
	 */
	public String ip = "";
	public String port = "";
	public String sslPort = "";
	public boolean isSsl;
	public String cacheTime = "";
	// class name of the host app's root activity
	public String rootActivityName = "";
}
