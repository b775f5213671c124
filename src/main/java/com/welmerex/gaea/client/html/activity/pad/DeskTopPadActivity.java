package com.welmerex.gaea.client.html.activity.pad;

import android.content.Intent;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;

/**
 * The desktop of a pad: the installed apps as a grid. An app's detail view opens over it, and the
 * app managers close that view through the running desktop (instance) once they are done.
 */
public class DeskTopPadActivity extends DeskTopActivity {

	/** The desktop while it exists. */
	public static DeskTopPadActivity instance;

	@Override
	protected void createViews() {
		setContentView(R.layout.exmobi_appdesktop_pad);
		showApps(R.id.exmobi_pad_desktop_grid, R.id.exmobi_pad_appgrid_empty,
				new AppAdapter(this, apps, R.layout.exmobi_pad_desktop_grid_item,
						R.id.exmobi_desktop_grid_item_icon, R.id.exmobi_desktop_grid_item_name,
						R.id.exmobi_desktop_grid_item_version));
		instance = this;
	}

	@Override
	protected void onDestroy() {
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	/** Closes what is open over the desktop (the app view), so that the desktop is in front again. */
	public void closeApp() {
		startActivity(new Intent(this, DeskTopPadActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}
}
