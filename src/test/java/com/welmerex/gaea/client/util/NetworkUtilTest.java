/*
 * Checks the connectivity helpers against Robolectric's shadow ConnectivityManager. The active
 * network is first set to a connected Wi-Fi one and then removed, and the helpers must follow that
 * change.
 */
package com.welmerex.gaea.client.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

	@Test
	public void connectedOnlyThroughAConnectedActiveNetworkOfTheAskedType() {
		Context ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is Wi-Fi and connected. isConnected with TYPE_WIFI must be true and
		// with TYPE_MOBILE must be false, because only the active network's type is compared.
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		assertTrue(NetworkUtil.isNetworkAvailable(ctx));
		assertTrue(NetworkUtil.isConnected(ctx, true, ConnectivityManager.TYPE_WIFI));
		assertFalse(NetworkUtil.isConnected(ctx, true, ConnectivityManager.TYPE_MOBILE));

		// With no active network at all, isNetworkAvailable must return false rather than fail on
		// the null.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NetworkUtil.isNetworkAvailable(ctx));
	}
}
