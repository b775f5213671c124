package com.welmerex.gaea.client.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PathUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void deviceDirPathNamesTheFileInTheAppFolder() throws Exception {
		AppConfig.appRoot = tmp.getRoot().getPath() + "/";
		File icon = new File(AppConfig.appRoot + "apps/demo/icon.png");
		icon.getParentFile().mkdirs();
		icon.createNewFile();
		// built the way ExMobiEngine.getUrlPath builds it
		String path = AppConfig.getRootPath() + "/" + PathUtil.getDeviceDir(RuntimeEnvironment.getApplication())
				+ "/" + "apps/demo/icon.png";
		assertTrue(new File(path).exists());
	}

	@Test
	public void projectIsTheAppFolderOfThePage() {
		AppConfig.appRoot = "/root/apps/gaea/";
		assertEquals("demo", PathUtil.getProjectName("/root/apps/gaea/apps/demo/page/index.xhtml"));
		assertEquals("demo", PathUtil.getProjectName("apps\\demo\\index.xhtml"));
		assertEquals("", PathUtil.getProjectName("/root/apps/gaea/data/sys/x.xhtml"));
	}
}
