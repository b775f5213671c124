package com.welmerex.gaea.client.nativeapp.applist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;

import com.welmerex.gaea.client.common.AppInfo;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * A list of the market's apps, one row each (AppListPage, NativeAppPage), whose icons are fetched
 * as the rows first need them; the list is drawn again when one has come (iconLoader).
 */
abstract class AppRowsAdapter extends BaseAdapter {
	final Context context;
	/**
	 * Not final: NativeAppPage replaces the list in refresh.
	 */
	ArrayList apps;
	final ItemIconLoader iconLoader = new ItemIconLoader(this);
	/**
	 * URLs whose fetch was posted; never emptied here, so each icon is asked for at most once per
	 * adapter, even if the fetch fails.
	 */
	private final ArrayList pendingIcons = new ArrayList();

	AppRowsAdapter(Context context, ArrayList apps) {
		this.context = context;
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The app's icon, else the placeholder; an icon not fetched yet is fetched once, by fetch. */
	Drawable icon(AppInfo app, Runnable fetch) {
		Drawable icon = FileUtils.loadDrawable(app.iconPath, context);
		if (icon == null) {
			icon = context.getResources().getDrawable(
					ViewUtils.getResourceId(context, "R.drawable.exmobi_native_grid_icon"));
			// iconUrl must not be null. A file that exists but doesn't load is not fetched again.
			if (app.iconUrl.length() > 0 && !pendingIcons.contains(app.iconUrl) && !new File(app.iconPath).exists()) {
				pendingIcons.add(app.iconUrl);
				// The fetch starts 300 ms later, on the handler's thread.
				ViewUtils.handler.postDelayed(fetch, 300);
			}
		}
		return icon;
	}
}
