package com.welmerex.gaea.client.core.conn;

import java.util.ArrayList;

/**
 * The gateway's reply to the latest-client query: the client version on offer, the push and
 * service addresses (in general and per APN), the licence the server reports and its messages.
 */
public class ServerConfig {
	// -1 when the reply does not say
	public int force = -1;
	public String msg;
	public String message;
	public String url;
	public String latestVersion;
	public String clientDownloadUrl;
	public String serverAlertMsg;
	public boolean isNewServer;
	public String bcsUrl;
	public String bcsSslUrl;
	public String pnsUrl;
	public String pnsSslUrl;
	public String pnsTcpUrl;
	public String licenseType;
	public String licenseServerAddress;
	// one entry per APN, at the same index in each list
	public ArrayList apnNames = new ArrayList();
	/**
	 * Add to all four lists together; an entry missing from one list shifts the addresses of every
	 * later APN.
	 */
	public ArrayList apnPnsUrls = new ArrayList();
	public ArrayList apnPnsSslUrls = new ArrayList();
	public ArrayList apnTcpPushUrls = new ArrayList();
}
