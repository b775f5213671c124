/*
 * Expects the project name to be the folder after "apps", whether the path is absolute under
 * appRoot or relative with backslashes; a page outside any app folder gives "".
 */
package com.welmerex.gaea.client.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PathUtilTest {

	@Test
	public void projectIsTheAppFolderOfThePage() {
		// appRoot is a static field, so this value persists for any test that runs later in the
		// process.
		AppConfig.appRoot = "/root/apps/gaea/";
		assertEquals("demo", PathUtil.getProjectName("/root/apps/gaea/apps/demo/page/index.xhtml"));
		assertEquals("demo", PathUtil.getProjectName("apps\\demo\\index.xhtml"));
		assertEquals("", PathUtil.getProjectName("/root/apps/gaea/data/sys/x.xhtml"));
	}
}
