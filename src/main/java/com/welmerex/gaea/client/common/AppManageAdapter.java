/*
 * Feeds the apps of one type from the shared AppRegistry into list rows that show an icon, the
 * name, a version line and a status badge, and it wires each row's controls to click handlers. The
 * count and the item at each position both come from the registry, filtered by the type given at
 * construction, so the list follows whatever the registry holds. Recycled rows keep their child
 * views in an AppManageHolder stored as the view's tag. Every bind resets the icon, badge, text,
 * operation panel and handlers, so nothing from the row's earlier app stays.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.app.AppStatus;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;

@SuppressWarnings("unused")
public class AppManageAdapter extends BaseAdapter {
	
	/**
	 * Obtained once from the constructor's context. Its context is also used to resolve every
	 * layout, id, drawable and string name.
	 */
	LayoutInflater inflater;
	
	LinearLayout contentLayout;
	ImageView iconView;
	/**
	 * Type code passed to every registry lookup, so the count and the rows only cover apps of this
	 * type.
	 */
	private int appType;
	/**
	 * Package-visible because the click listeners reach the registry through their adapter to sync
	 * or uninstall an app.
	 */
	AppRegistry appManager;
	private AppManageListener listener;

	/**
	 * The type and inflater are set before the listener is registered, so both are in place by the
	 * time the registry can call back through it.
	 */
	public AppManageAdapter(Context context, int type) {
		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		appManager = AppRegistry.getInstance();
		this.listener = new AppManageListener(this);
		appType = type;
		appManager.addListener(listener);
	}

	/**
	 * Shows one main action per status. SETUPED and LOCALSETUPED show the installed label,
	 * NEEDUPDATE shows update, NOTSETUP shows setup and HIGHVERSION shows sync. Uninstall is
	 * visible for every listed status except NOTSETUP, and the disabled uninstall view is hidden
	 * in all five. A status outside these five leaves every view as it was, which on a recycled
	 * row means the previous app's buttons.
	 */
	final void setStatusViews(AppManageHolder holder, AppInfo info){
		if(info.status == AppStatus.SETUPED){
			holder.setupButton.setVisibility(View.GONE);
			holder.setupedButton.setVisibility(View.VISIBLE);
			holder.updateButton.setVisibility(View.GONE);
			holder.syncButton.setVisibility(View.GONE);
			holder.uninstallButton.setVisibility(View.VISIBLE);
			holder.uninstallDisabledButton.setVisibility(View.GONE);
			
		}
		else if(info.status == AppStatus.LOCALSETUPED){
			holder.setupButton.setVisibility(View.GONE);
			holder.setupedButton.setVisibility(View.VISIBLE);
			holder.updateButton.setVisibility(View.GONE);
			holder.syncButton.setVisibility(View.GONE);
			holder.uninstallButton.setVisibility(View.VISIBLE);
			holder.uninstallDisabledButton.setVisibility(View.GONE);
		}
		else if(info.status == AppStatus.NEEDUPDATE){
			holder.setupButton.setVisibility(View.GONE);
			holder.setupedButton.setVisibility(View.GONE);
			holder.updateButton.setVisibility(View.VISIBLE);
			holder.syncButton.setVisibility(View.GONE);
			holder.uninstallButton.setVisibility(View.VISIBLE);
			holder.uninstallDisabledButton.setVisibility(View.GONE);
		}
		else if(info.status == AppStatus.NOTSETUP){
			holder.setupButton.setVisibility(View.VISIBLE);
			holder.uninstallDisabledButton.setVisibility(View.GONE);
			holder.setupedButton.setVisibility(View.GONE);
			holder.updateButton.setVisibility(View.GONE);
			holder.syncButton.setVisibility(View.GONE);
			holder.uninstallButton.setVisibility(View.GONE);
		}
		else if(info.status == AppStatus.HIGHVERSION){
			holder.setupButton.setVisibility(View.GONE);
			holder.setupedButton.setVisibility(View.GONE);
			holder.updateButton.setVisibility(View.GONE);
			holder.syncButton.setVisibility(View.VISIBLE);
			holder.uninstallButton.setVisibility(View.VISIBLE);	
			holder.uninstallDisabledButton.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Asks the registry on each call instead of caching, so a registry change shows at the next
	 * layout pass.
	 */
	public int getCount() {
		return appManager.getCount(appType);
	}

	/**
	 * Returns the same registry AppInfo that getView binds for this position.
	 */
	public Object getItem(int position) {
		return appManager.getApp(position, appType);
	}

	/**
	 * The id is just the position, so it does not follow an app when the registry order changes.
	 */
	public long getItemId(int position) {
		return position;
	}
	

	/**
	 * Binds one row: it reuses or builds the holder, then sets the icon, badge, version line and
	 * handlers from the AppInfo at this position.
	 */
	@SuppressWarnings("deprecation")
	public View getView(int position, View view, ViewGroup parent) {
		final AppInfo info = appManager.getApp(position, appType);

		AppManageHolder holder;
		// Child views are looked up only for a newly inflated row. A recycled row reuses the
		// holder stored in its tag, which is why setTag must come after all the lookups.
		if (view == null) {
			// Layout and ids are resolved by name at run time through ViewUtils.getResId, not
			// through generated constants.
			view = inflater.inflate(ViewUtils.getResId(inflater.getContext(),
					"R.layout.exmobi_desktop_appmanage_item"), null);

			holder = new AppManageHolder();
			holder.appLayout = (RelativeLayout) view.findViewById(ViewUtils.getResId(inflater
					.getContext(), "R.id.exmobi_widget_view_app"));
			holder.operateLayout = (LinearLayout) view.findViewById(ViewUtils.getResId(inflater
					.getContext(), "R.id.exmobi_widget_view_operate"));
			holder.setupButton = (TextView) view.findViewById(ViewUtils.getResId(
					inflater.getContext(),
					"R.id.exmobi_widget_view_operate_setup"));
			holder.setupedButton = (TextView) view.findViewById(ViewUtils.getResId(
					inflater.getContext(),
					"R.id.exmobi_widget_view_operate_setuped"));
			holder.updateButton = (TextView) view.findViewById(ViewUtils.getResId(
					inflater.getContext(),
					"R.id.exmobi_widget_view_operate_update"));
			holder.syncButton = ((TextView) view.findViewById(ViewUtils.getResId(
					inflater.getContext(),
					"R.id.exmobi_widget_view_operate_sync")));
			holder.uninstallButton = (TextView) view.findViewById(ViewUtils.getResId(
					inflater.getContext(),
					"R.id.exmobi_widget_view_operate_uninstall"));
			holder.uninstallDisabledButton = (TextView) view.findViewById(ViewUtils.getResId(
					inflater.getContext(),
					"R.id.exmobi_widget_view_operate_uninstall_disable"));
			holder.detailButton = (TextView) view.findViewById(ViewUtils.getResId(
					inflater.getContext(),
					"R.id.exmobi_widget_view_operate_detail"));
			holder.arrowView = (ImageView) view.findViewById(ViewUtils.getResId(
					inflater.getContext(),
					"R.id.exmobi_widget_arrow"));
			holder.iconView = (ImageView) view.findViewById(ViewUtils.getResId(inflater.getContext(),
					"R.id.exmobi_widget_icon"));
			holder.tipView = (ImageView) view.findViewById(ViewUtils.getResId(inflater.getContext(),
					"R.id.exmobi_widget_icon_tip"));
			holder.nameView = (TextView) view.findViewById(ViewUtils.getResId(inflater.getContext(),
					"R.id.exmobi_widget_name"));
			holder.setupInfoView = (TextView) view.findViewById(ViewUtils.getResId(inflater.getContext(),
					"R.id.exmobi_widget_setup"));
			view.setTag(holder);
		} else {
			holder = (AppManageHolder) view.getTag();
		}

		// Falls back to the default icon when the app is not installed, even if its icon file
		// loads, or when getDrawable returns null.
		Drawable icon = FileUtils.getDrawable(info.iconPath, view.getContext());
		if (info.status == AppStatus.NOTSETUP || icon == null) {
			holder.iconView.setImageResource(ViewUtils.getResId(inflater.getContext(),
					"R.drawable.exmobi_applistview_deficon"));
		} else {
			holder.iconView.setImageDrawable(icon);
		}
		holder.arrowView.setBackgroundResource(ViewUtils.getResId(inflater.getContext(),
				"R.drawable.exmobi_icon_arrow"));
			
		holder.nameView.setText(info.name);
		// The operation panel is hidden on every bind, so a panel shown on this view's earlier
		// bind does not carry over.
		holder.operateLayout.setVisibility(View.GONE);
		// Only NEEDUPDATE and HIGHVERSION show the badge, each with its own drawable. Every other
		// status, including one not listed, hides it.
		if(info.status == AppStatus.SETUPED){
			holder.tipView.setVisibility(View.GONE);
		}else if(info.status == AppStatus.LOCALSETUPED){
			holder.tipView.setVisibility(View.GONE);
		}
		else if(info.status == AppStatus.NEEDUPDATE){
			holder.tipView.setVisibility(View.VISIBLE);
			holder.tipView.setBackgroundResource(ViewUtils.getResId(inflater.getContext(),
			"R.drawable.exmobi_tip_update"));
		}
		else if(info.status == AppStatus.NOTSETUP){
			holder.tipView.setVisibility(View.GONE);
		}
		else if(info.status == AppStatus.HIGHVERSION){
			holder.tipView.setVisibility(View.VISIBLE);
			holder.tipView.setBackgroundResource(ViewUtils.getResId(inflater.getContext(),
					"R.drawable.exmobi_tip_high"));
		}else {
			holder.tipView.setVisibility(View.GONE);
			
		}
		
		
		// The version line is the localized prefix followed by the app's version, or by
		// defaultVersion when version is empty.
		String version=inflater.getContext().getString(ViewUtils.getResId(inflater.getContext(), "R.string.exmobi_nativeshare_version"));
		if(info.version.length()>0){
			version+=info.version;
		}else{
			version+=info.defaultVersion;
		}
		
		// Extra info is added only for apps not yet installed and only when it is longer than one
		// character. For example, version "2.1" with extraInfo "3MB" gives the prefix, then "2.1 |
		// 3MB".
		if(info.extraInfo.length()>1&&info.status==AppStatus.NOTSETUP){
			version+=" | "+info.extraInfo;
		}
		holder.setupInfoView.setText(version);
		
		// New listeners are made on every bind so each one captures this row's current AppInfo.
		// Keeping the ones from a recycled row would act on the previous app. The app-row listener
		// also gets the holder.
		holder.appLayout.setOnClickListener(new AppItemClickListener(this, holder, info));
		holder.arrowView.setOnClickListener(new ArrowClickListener(this, info));
		holder.detailButton.setOnClickListener(new DetailButtonClickListener(this, info));
		holder.setupButton.setOnClickListener(new SetupClickListener(this, info));
		holder.updateButton.setOnClickListener(new UpdateClickListener(this, info));
		holder.syncButton.setOnClickListener(new SyncClickListener(this, info));
		holder.uninstallButton.setOnClickListener(new UninstallClickListener(this, info));
		holder.arrowView.setVisibility(View.GONE);
		
		return view;
	}



}
