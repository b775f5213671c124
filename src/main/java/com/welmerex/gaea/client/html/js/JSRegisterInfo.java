package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.setting.ClientSettings;

import org.mozilla.javascript.ScriptableObject;

/**
 * The registration of the client (account, key, password) for a script to change and hand to
 * JSUtil.setRegister; it starts as the settings have it. oaSet holds the values.
 */
public class JSRegisterInfo extends ScriptableObject {

	private static final long serialVersionUID = -4471795338210913375L;

	/**
	 * This is a separate ClientSettings, so script changes stay here until they are handed to
	 * JSUtil.setRegister.
	 */
	public ClientSettings oaSet = new ClientSettings();

	public JSRegisterInfo() {
		ClientSettings config = AppConfig.getConfig();
		// With no config, the three fields keep what a new ClientSettings holds. Only these three
		// are ever copied in.
		if (config != null) {
			oaSet.registerAccount = config.registerAccount;
			oaSet.registerKey = config.registerKey;
			oaSet.registerPassword = config.registerPassword;
		}
	}

	@Override
	public String getClassName() {
		return "JSRegisterInfo";
	}

	public String jsGet_account() {
		return oaSet.registerAccount;
	}

	public void jsSet_account(String account) {
		// Values are stored as given, null included, with no check.
		oaSet.registerAccount = account;
	}

	public String jsGet_key() {
		return oaSet.registerKey;
	}

	public void jsSet_key(String key) {
		oaSet.registerKey = key;
	}

	public String jsGet_password() {
		return oaSet.registerPassword;
	}

	public void jsSet_password(String password) {
		oaSet.registerPassword = password;
	}
}
