/*
 * Binds the apps of one type from the shared AppRegistry into simple rows of icon, arrow, name and
 * a version-plus-summary line. The count and the items are read from the registry on every call,
 * and a listener registered at construction lets the registry reach this adapter. Rows are
 * recycled through an AppViewHolder kept in each view's tag.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;

public class AppViewAdapter extends BaseAdapter {
	Context context;
	/**
	 * Type code passed to each registry lookup, limiting the rows to apps of this type.
	 */
	private int appType;
	private AppRegistry appManager = AppRegistry.getInstance();
	private AppViewListener listener;

	public AppViewAdapter(Context context, int type) {
		this.context = context;
		appType = type;
		this.listener = new AppViewListener(this);
		appManager.addListener(listener);
	}

	public int getCount() {
		return appManager.getCount(appType);
	}

	public Object getItem(int position) {
		return appManager.getApp(position, appType);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		AppInfo info = appManager.getApp(position, appType);

		AppViewHolder holder;
		// Views are looked up only when a row is first inflated; a recycled row takes them from
		// its tag.
		if (view == null) {
			view = ((LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(ViewUtils.getResId(context,
					"R.layout.exmobi_desktop_appview_list_item"), null);

			holder = new AppViewHolder();
			holder.icon = (ImageView) view.findViewById(ViewUtils.getResId(context,
							"R.id.exmobi_desktop_appview_list_item_icon"));
			holder.tip = (ImageView) view.findViewById(ViewUtils.getResId(context,
							"R.id.exmobi_desktop_appview_list_item_tip"));
			holder.title = (TextView) view.findViewById(ViewUtils.getResId(context,
					"R.id.exmobi_desktop_appview_list_item_text"));
			holder.comment = (TextView) view.findViewById(ViewUtils.getResId(context,
					"R.id.exmobi_desktop_appview_list_item_conment"));
			
			view.setTag(holder);
		} else {
			holder = (AppViewHolder) view.getTag();
		}
		// Both branches set both the image and the background, because a recycled row may hold the
		// other state. A loaded icon clears the default background, and a missing one clears the
		// image and shows the default as the background.
		Drawable icon = FileUtils.getDrawable(info.iconPath, context);
		if (icon != null){
			holder.icon.setBackgroundDrawable(null);
			holder.icon.setImageDrawable(icon);
		} else {
			holder.icon.setImageDrawable(null);
			holder.icon.setBackgroundResource(ViewUtils.getResId(context,
					"R.drawable.exmobi_desktopview_defaultmain"));
		}
		
		holder.tip.setBackgroundResource(ViewUtils.getResId(context,
				"R.drawable.exmobi_icon_arrow"));
		holder.title.setText(info.name);
		// Version and summary are joined by two spaces, so "1.0" and "Mail" give "1.0  Mail".
		holder.comment.setText(info.version + "  " + info.summary);
		
		return view;
	}



}
