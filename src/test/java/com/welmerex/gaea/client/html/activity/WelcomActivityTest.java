package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.data.StartupImageStore;
import com.welmerex.gaea.client.html.view.StartupImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomActivityTest {

	private static void image(String root, String id, String start, String end) throws Exception {
		StartupImage image = new StartupImage();
		image.id = id;
		image.startTime = start;
		image.endTime = end;
		StartupImageStore.getInstance().add(image);
		new File(root + "data/welcomeimage/" + id + ".jpg").createNewFile();
	}

	@Test
	public void theSplashShowsOnlyTheStartupImageValidNow() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		AppConfig.getInstance().loadConfig(ctx);
		String root = AppConfig.getRootPath();
		new File(root + "data/welcomeimage/").mkdirs();
		image(root, "over", "2000-01-01", "2000-12-31");
		image(root, "later", "2999-01-01 08:00:00", "2999-12-31");
		// a file the store does not list (any more)
		new File(root + "data/welcomeimage/unlisted.jpg").createNewFile();
		assertNull(WelcomActivity.findStartupImage(root));

		// an end date without a time runs to the end of that day
		image(root, "today", "2000-01-01", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		assertEquals("today.jpg", WelcomActivity.findStartupImage(root).getName());
	}
}
