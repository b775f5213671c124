/*
 * Lists one category's apps from the manager and picks each row's state text and menu buttons by
 * checking, in order, installed, then downloaded, else not fetched. Rows are recycled, so the
 * listeners that only open and close the menu are set once per row, while the listeners that act
 * on an app are set again on every bind. A ReloadOnEventListener is added to the manager in the
 * constructor and stays there until release(), which the owner must call.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.common.AppInfo;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.nativeapp.NativeAppManager;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * The apps of a category of the market, one row each: icon, name and state (not fetched,
 * fetched, installed, can be updated), and an action menu that a tap opens: install (fetching
 * the package first when it is not there), update, remove the package or uninstall the app,
 * detail. The rows follow the manager's changes until release().
 */
public class NativeAppPage extends AppRowsAdapter {
	// the action menu that is open
	View expandedLayout;
	/**
	 * Not null when built by NativeCategoryDetailActivity, which passes an empty string in its
	 * place; refresh() asks the manager again with this same value.
	 */
	private final String category;
	private final ReloadOnEventListener reloader = new ReloadOnEventListener(this);

	public NativeAppPage(Context context, String category) {
		super(context, NativeAppManager.getInstance().getApps(category));
		this.category = category;
		NativeAppManager.getInstance().addListener(reloader);
	}

	/** The apps of the category as the manager has them now. */
	void refresh() {
		// A new list is taken from the manager rather than the old one being only redrawn, and
		// notifyDataSetChanged then binds the shown rows again.
		apps = NativeAppManager.getInstance().getApps(category);
		notifyDataSetChanged();
	}

	/** The page no longer follows the manager. */
	public void release() {
		NativeAppManager.getInstance().removeListener(reloader);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppInfo app = (AppInfo) apps.get(position);
		ActionMenuHolder holder;
		// Views are found by resource name once per inflated row and kept in the holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ViewUtils.getResourceId(context, "R.layout.exmobi_native_applist_item"), null);
			holder = new ActionMenuHolder(this);
			holder.itemLayout = (RelativeLayout) find(convertView, "exmobi_emp_category_list_item");
			holder.logo = (ImageView) find(convertView, "exmobi_emp_category_item_logo");
			holder.appName = (TextView) find(convertView, "exmobi_emp_category_app_name");
			holder.appState = (TextView) find(convertView, "exmobi_emp_category_app_version");
			holder.moreButton = (ImageView) find(convertView, "exmobi_native_more_btn");
			holder.operateLayout = find(convertView, "exmobi_widget_view_operate");
			holder.installLine = find(convertView, "exmobi_native_appInstall_line");
			holder.installButton = (ImageView) find(convertView, "exmobi_native_appInstall_img");
			holder.installText = (TextView) find(convertView, "exmobi_native_download_txt");
			holder.deleteLine = find(convertView, "exmobi_native_appDelete_line");
			holder.deleteButton = (ImageView) find(convertView, "exmobi_native_appDelete_img");
			holder.deleteText = (TextView) find(convertView, "exmobi_native_remove_txt");
			holder.detailButton = (ImageView) find(convertView, "exmobi_native_appDetial_img");
			convertView.setTag(holder);
			holder.itemLayout.setOnClickListener(new ToggleItemClickListener(this, holder));
			holder.moreButton.setOnClickListener(new ToggleMenuClickListener(this, holder));
			holder.operateLayout.setOnClickListener(new NoOpClickListener(this));
			// A new row starts with its menu closed; a recycled row keeps whatever menu state it
			// had.
			holder.operateLayout.setVisibility(View.GONE);
		} else {
			holder = (ActionMenuHolder) convertView.getTag();
		}
		holder.logo.setImageDrawable(icon(app, new MarkDownloadRunnable(this, app)));
		holder.appName.setText(app.name);
		bindActions(holder, app);
		return convertView;
	}

	// the state text and the action buttons for the app's state
	private void bindActions(ActionMenuHolder holder, AppInfo app) {
		// Every bind first shows both action lines and makes install clickable, because a recycled
		// row may still carry what an earlier app hid. For example, a row that showed an
		// installed, current app (install line gone, button not clickable) and is reused for an
		// unfetched app gets its install button back.
		holder.detailButton.setOnClickListener(new DetailClickListener(this, app));
		holder.installLine.setVisibility(View.VISIBLE);
		holder.deleteLine.setVisibility(View.VISIBLE);
		holder.installButton.setClickable(true);
		// An installed app offers uninstall, and the install slot becomes update only when
		// NativeAppManager.canUpdate(app) is true.
		if (app.installed) {
			holder.deleteButton.setImageResource(drawable("exmobi_native_workspece_delete"));
			holder.deleteText.setText(text("exmobi_res_msg_unload"));
			holder.deleteButton.setOnClickListener(new UninstallClickListener(this, app));
			if (NativeAppManager.canUpdate(app)) {
				holder.appState.setText(text("exmobi_nativecategory_canupdate"));
				holder.installButton.setImageResource(drawable("exmobi_native_download"));
				holder.installText.setText(text("exmobi_nativecategory_update"));
				holder.installButton.setOnClickListener(new UpdateAppClickListener(this, app));
			} else {
				holder.appState.setText(text("exmobi_setuped"));
				holder.installLine.setVisibility(View.GONE);
				// The old listener is cleared so the hidden button keeps no action from the app
				// this row showed before.
				holder.installButton.setOnClickListener(null);
				holder.installButton.setClickable(false);
			}
		} else if (NativeAppManager.isDownloaded(app)) {
			holder.appState.setText(text("exmobi_downloadmanager_downloaded"));
			holder.installButton.setImageResource(drawable("exmobi_native_install"));
			holder.installText.setText(text("exmobi_desktopappmanageadapter_setub_install"));
			holder.installButton.setOnClickListener(new InstallClickListener(this, app));
			holder.deleteButton.setImageResource(drawable("exmobi_native_workspece_delete"));
			holder.deleteText.setText(text("exmobi_nativecategory_delete"));
			holder.deleteButton.setOnClickListener(new DeleteAppClickListener(this, app));
		} else {
			holder.appState.setText(text("exmobi_nativecategory_nodownload"));
			holder.installButton.setImageResource(drawable("exmobi_native_download"));
			holder.installText.setText(text("exmobi_desktopappmanageadapter_setub_install"));
			holder.installButton.setOnClickListener(new DownloadAppClickListener(this, app));
			holder.deleteLine.setVisibility(View.GONE);
			holder.deleteButton.setOnClickListener(null);
		}
	}

	/**
	 * Resource ids are resolved from their names at run time through ViewUtils, as the rest of
	 * these screens do.
	 */
	private View find(View row, String id) {
		return row.findViewById(ViewUtils.getResourceId(context, "R.id." + id));
	}

	private int drawable(String name) {
		return ViewUtils.getResourceId(context, "R.drawable." + name);
	}

	private String text(String name) {
		return ResourceUtil.getString(name, context);
	}
}
