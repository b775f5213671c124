/*
 * Checks that the phone desktop shows its empty notice when no app is installed, and that the pad
 * desktop's grid lists apps installed by writing their folders directly. install writes a
 * config.xml and an empty MANIFEST.data under the apps folder; names collects each row's name
 * view, sorted.
 */
package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;
import com.welmerex.gaea.client.util.FileUtils;

import java.io.File;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeskTopActivityTest {

	private static void install(String appId, String name) {
		// The folder under the client root where the desktops look for installed apps.
		String dir = AppConfig.getRootPath() + "apps/" + appId + "/";
		new File(dir).mkdirs();
		FileUtils.writeFile(dir + "config.xml", "<config><appid>" + appId + "</appid><name>" + name
				+ "</name><version>1.0</version></config>");
		// An empty MANIFEST.data is written next to the config, as an installed app has one.
		FileUtils.writeFile(dir + "MANIFEST.data", "");
	}

	// the names the rows show, in order of the names
	private static String names(AbsListView list, int nameId) {
		// The TreeSet sorts the names, so the result does not depend on the grid's order.
		TreeSet names = new TreeSet();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(nameId)).getText().toString());
		}
		return names.toString();
	}

	@Test
	public void thePhoneDesktopSaysWhenNoAppIsThereAndThePadsGridListsTheInstalledApps() {
		AppConfig.getInstance().loadConfig(RuntimeEnvironment.getApplication());
		DeskTopActivity phone = Robolectric.buildActivity(DeskTopActivity.class).setup().get();
		AbsListView list = (AbsListView) phone.findViewById(R.id.exmobi_pageone_appview_list);
		// Nothing has been installed yet, so the list has no rows.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, phone.findViewById(R.id.exmobi_appmark_emptyinfo1).getVisibility());

		install("mail", "Mail");
		install("notes", "Notes");
		// The pad desktop is built after both installs, so it lists both apps.
		DeskTopPadActivity pad = Robolectric.buildActivity(DeskTopPadActivity.class).setup().get();
		AbsListView grid = (AbsListView) pad.findViewById(R.id.exmobi_pad_desktop_grid);
		// The rows show each config's name, not the app id.
		assertEquals("[Mail, Notes]", names(grid, R.id.exmobi_desktop_grid_item_name));
	}
}
