package com.welmerex.gaea.client.nativeapp.applist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.common.AppInfo;
import com.welmerex.gaea.client.nativeapp.NativeAppDetialActivity;
import com.welmerex.gaea.client.nativeapp.NativeAppManager;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Every app of the market, one row each (icon, name, version); a tap on a row opens the app's
 * detail screen. The list is the manager's, kept up to date in place.
 */
public class AppListPage extends BaseAdapter {
	private final Context context;
	private final ArrayList apps;
	ItemIconLoader iconLoader;
	private final ArrayList pendingIcons = new ArrayList();

	public AppListPage(Context context) {
		this.context = context;
		this.apps = NativeAppManager.getInstance().getApps(null);
		this.iconLoader = new ItemIconLoader(this);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppInfo app = (AppInfo) apps.get(position);
		AppMarkViewHolder holder;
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
		ImageView logo = (ImageView) convertView
				.findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_emp_mark_item_logo"));
		TextView version = (TextView) convertView
				.findViewById(ViewUtils.getResourceId(context, "R.id.exmobi_emp_mark_list_item_text_cont"));
		Drawable icon = FileUtils.loadDrawable(app.iconPath, context);
		if (icon == null) {
			icon = context.getResources().getDrawable(
					ViewUtils.getResourceId(context, "R.drawable.exmobi_native_grid_icon"));
			if (app.iconUrl.length() > 0 && !pendingIcons.contains(app.iconUrl) && !new File(app.iconPath).exists()) {
				pendingIcons.add(app.iconUrl);
				ViewUtils.handler.postDelayed(new AppDownloadRunnable(this, app), 300);
			}
		}
		logo.setImageDrawable(icon);
		holder.textView.setText(app.name);
		version.setText(app.version);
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
