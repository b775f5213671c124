package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.html.HtmlPage;

/**
 * Asks the data module (module 1) to send the user's registration (EC code, name, phone number,
 * account, key and credential) to the server (command type 23); the status reply goes to the
 * page's script callbacks or is shown.
 */
public class UserInfoMessage extends Request {

	public String ec;
	public String name;
	public String msisdn;
	public String account;
	// a registration's key; credential is its password
	public String key;
	public String credential;
	public HtmlPage page;
	public boolean hideProgress;
	public Object userData;

	public UserInfoMessage() {
		// Message type 73. It is a different number from command type 23, which goes to the
		// server.
		super(73);
	}
}
