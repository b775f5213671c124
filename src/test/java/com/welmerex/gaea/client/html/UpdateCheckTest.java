package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welmerex.gaea.client.app.AppInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	private static AppInfo offered(String appId, String serverVersion) {
		AppInfo app = new AppInfo();
		app.appId = appId;
		app.serverVersion = serverVersion;
		return app;
	}

	@Test
	public void onlyAHigherServerVersionOfTheSameAppIsOffered() {
		ArrayList apps = new ArrayList();
		apps.add(offered("other@x", "9.0"));
		apps.add(offered("Mail@X", "1.10"));
		assertEquals("1.10", LocalUpdateCheckTask.newerVersion("mail@x", "1.9", apps));
		assertNull(LocalUpdateCheckTask.newerVersion("mail@x", "2.0", apps));
		assertNull(LocalUpdateCheckTask.newerVersion("news@x", "1.0", apps));
	}
}
