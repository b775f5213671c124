/*
 * Builds the rows of the market's whole app list from the manager's list, asked for with a null
 * category where NativeAppPage passes a name. Each row shows the app's icon or a placeholder, its
 * name and its version. A tap on the row or on its tip icon puts the row's app in
 * NativeAppDetialActivity's static currentApp and then starts that screen.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.common.AppInfo;
import com.welmerex.gaea.client.nativeapp.NativeAppDetialActivity;
import com.welmerex.gaea.client.nativeapp.NativeAppManager;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * Every app of the market, one row each (icon, name, version); a tap on a row opens the app's
 * detail screen. The list is the manager's, kept up to date in place.
 */
public class AppListPage extends AppRowsAdapter {

	public AppListPage(Context context) {
		super(context, NativeAppManager.getInstance().getApps(null));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppInfo app = (AppInfo) apps.get(position);
		AppMarkViewHolder holder;
		// A new row finds its layout, tip and name views once and keeps them in the holder; a
		// recycled row takes them back from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ViewUtils.getResourceId(context, "R.layout.exmobi_native_appmark_list_item"), null);
			holder = new AppMarkViewHolder(this);
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_emp_mark_list_item"));
			holder.tipView = (ImageView) convertView
					.findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_emp_mark_list_tip"));
			holder.textView = (TextView) convertView
					.findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_emp_mark_list_item_text_nane"));
			convertView.setTag(holder);
		} else {
			holder = (AppMarkViewHolder) convertView.getTag();
		}
		// The logo and version views are looked up again on every bind, because the holder does
		// not keep them.
		ImageView logo = (ImageView) convertView
				.findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_emp_mark_item_logo"));
		TextView version = (TextView) convertView
				.findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_emp_mark_list_item_text_cont"));
		// While the icon file is missing, this shows the placeholder and posts an
		// AppDownloadRunnable only once for each icon URL.
		logo.setImageDrawable(icon(app, new AppDownloadRunnable(this, app)));
		holder.textView.setText(app.name);
		version.setText(app.version);
		// The listener is made again on each bind, so a recycled row opens the app it shows now
		// and not the one it showed before.
		View.OnClickListener open = new View.OnClickListener() {
			public void onClick(View v) {
				NativeAppDetialActivity.currentApp = app;
				context.startActivity(new Intent(context, NativeAppDetialActivity.class));
			}
		};
		holder.itemLayout.setOnClickListener(open);
		holder.tipView.setOnClickListener(open);
		return convertView;
	}
}
