/*
 * Holds six VPN fields as plain strings for scripts to read and set. Nothing is checked or
 * converted, and the object neither loads nor stores the values itself. Scripts see it under the
 * class name SangforInfo.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The VPN settings as scripts see them (getSangforInfo, saveSangforInfo): server address and
 * port, the name and password of the sign-in, and the certificate file with its password.
 */
public class JSSangforInfo extends ScriptableObject {

	private static final long serialVersionUID = 4121302517683385027L;

	/**
	 * Each field starts as "", but the setters store null as they receive it, so a getter can
	 * return null once a script has set it.
	 */
	private String vpnIp = "";
	private String vpnPort = "";
	private String authName = "";
	private String authPassword = "";
	private String certFile = "";
	private String certPassword = "";

	@Override
	public String getClassName() {
		return "SangforInfo";
	}

	public String jsGet_vpnIp() {
		return vpnIp;
	}

	public void jsSet_vpnIp(String vpnIp) {
		this.vpnIp = vpnIp;
	}

	public String jsGet_vpnPort() {
		return vpnPort;
	}

	/**
	 * The port is kept as text, so a value such as "443" is never checked to be a number.
	 */
	public void jsSet_vpnPort(String vpnPort) {
		this.vpnPort = vpnPort;
	}

	public String jsGet_authName() {
		return authName;
	}

	public void jsSet_authName(String authName) {
		this.authName = authName;
	}

	public String jsGet_authPassword() {
		return authPassword;
	}

	public void jsSet_authPassword(String authPassword) {
		this.authPassword = authPassword;
	}

	public String jsGet_certFile() {
		return certFile;
	}

	public void jsSet_certFile(String certFile) {
		this.certFile = certFile;
	}

	public String jsGet_certPassword() {
		return certPassword;
	}

	public void jsSet_certPassword(String certPassword) {
		this.certPassword = certPassword;
	}
}
