/*
 * Writes a theme file, cdf.xml, under apps/demo/theme/blue and applies it through ViewStyles.
 * Styles are kept per type number, app id and optional class, and an unclassed style serves as the
 * fallback for a class that has no entry of its own. Applying an empty theme name then drops the
 * styles and clears the window's style.
 */
package com.welmerex.gaea.client.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welmerex.gaea.client.app.WindowConfig;
import com.welmerex.gaea.client.common.AppConfig;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewStylesTest {

	@Test
	public void anAppsThemeFileGivesStylesByTypeAndClass() throws Exception {
		AppConfig.getInstance().loadConfig(RuntimeEnvironment.getApplication());
		File file = new File(AppConfig.getRootPath() + "apps/demo/theme/blue/cdf.xml");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A base style for type 4 and a class box for the same type, then type 709, which the test
		// sees feeding the window's font size. Last comes a non-numeric type, which must be
		// skipped.
		out.write(("<cdf><style type=\"4\">color:#111</style><style type=\"4\" class=\"box\">margin:4</style>"
				+ "<style type=\"709\">font-size:20</style><style type=\"x\">color:red</style></cdf>").getBytes("UTF-8"));
		out.close();

		ViewStyles styles = ViewStyles.getInstance();
		WindowConfig window = styles.getAppWindowConfig();
		styles.applyTheme("demo", "blue", window, 0);
		// The box class entry holds margin 4. A class with no entry of its own falls back to the
		// unclassed color. There is no entry for type 5 or for another app.
		assertEquals("4", styles.getEntry(4, "demo", "box").style.getProperty("margin"));
		assertEquals("#111", styles.getEntry(4, "demo", "other").properties.get("color"));
		assertEquals(20, window.style.style.getFontSize(0, false));
		assertNull(styles.getEntry(5, "demo", null));
		assertNull(styles.getEntry(4, "else", null));

		styles.applyTheme("demo", "", window, 0);
		assertNull(styles.getEntry(4, "demo", null));
		assertNull(window.style);
	}
}
