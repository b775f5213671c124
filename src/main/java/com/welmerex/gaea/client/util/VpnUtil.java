package com.welmerex.gaea.client.util;

import com.sangfor.vpn.auth.SangforNbAuth;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.html.js.JSUtil;
import com.welmerex.gaea.client.setting.ClientSettings;

/**
 * The VPN of the settings (vpnIp, vpnPort, authName, authPassword, certFile, certPassword),
 * through the Sangfor SDK. A login that succeeds is reported to the script that asked
 * (JSUtil.onvpnCallback(0)); the callers report the failures.
 */
public class VpnUtil {

	/** Logs in to the VPN; false when no VPN is set or the login fails. */
	public static boolean startVpn() {
		ClientSettings s = AppConfig.getConfig();
		// With no VPN host set nothing is tried. The caller gets false and the script gets no
		// callback.
		if (s == null || s.vpnIp == null || s.vpnIp.length() == 0) {
			return false;
		}
		// A port that does not parse falls back to 443.
		boolean ok = SangforNbAuth.getInstance().vpnLogin(s.vpnIp, ViewUtils.parseIntOr(s.vpnPort, 443),
				s.authName, s.authPassword, s.certFile, s.certPassword);
		if (ok) {
			JSUtil.onvpnCallback(0);
		}
		return ok;
	}

	/** Goes on with a login under way, at step authType (-1: the step it waits at). */
	public static boolean continueVpn(int authType) {
		// Only a resumed login that succeeds is reported. As with startVpn, failures are left to
		// the caller.
		boolean ok = SangforNbAuth.getInstance().vpnResume(authType);
		if (ok) {
			JSUtil.onvpnCallback(0);
		}
		return ok;
	}

	/** Logs out of the VPN; a logout that succeeds is reported to the script that asked. */
	public static boolean stopVpn() {
		// A failed logout sends no stop callback; the caller sees false.
		boolean ok = SangforNbAuth.getInstance().vpnLogout();
		if (ok) {
			JSUtil.onvpnStopCallback(0);
		}
		return ok;
	}
}
