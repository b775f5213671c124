package com.welmerex.gaea.export;

/**
 * The user's registration (EC code, user name, phone number) a host app passes to
 * ExMobiEngine.init and reads back with getRegisterInfo.
 */
public class ExMobiRegisterInfo {

	/**
	 * Fields default to "", never null, when the host leaves them unset.
	 */
	public String ec = "";
	public String name = "";
	public String phone = "";
}
