/*
 * Shows one market app and acts on it, always reading its state from NativeAppManager. The static
 * currentApp must be set before the screen opens. onCreate hooks the buttons and registers a
 * manager listener. Each manager change calls refreshState through that listener, so the screen
 * stays current. The buttons start installs, uninstalls or package removals, and the resulting
 * broadcasts or manager calls feed back into that same refresh.
 */
package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.appmanager.TransferProgress;
import com.welmerex.gaea.client.common.AppInfo;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.html.activity.ActivityListener;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * The detail of one app of the market (currentApp): icon, name, version and state, and what can
 * be done with it: install it (fetching the package first) or update it, uninstall it or remove
 * its fetched package. The screen follows the manager's changes.
 */
public class NativeAppDetialActivity extends Activity implements View.OnClickListener {

	// the app to show, set by the screen that opens this one
	public static AppInfo currentApp;

	private View installButton;
	private View deleteButton;

	/**
	 * The manager calls onComplete after every change: a fetch ending, a catalog load, a refresh
	 * or a deleteApp. Progress itself is not shown here.
	 */
	private final ActivityListener listener = new ActivityListener() {
		@Override
		public void onComplete(TransferProgress progress) {
			refreshState();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewUtils.getResourceId(this, "R.layout.exmobi_native_appdetial"));
		text("exmobi_emp_taskbar_text").setText(ResourceUtil.getString("exmobi_nativeappdetial_appdetail", this));
		find("exmobi_emp_appmanager_taskbar_workspace").setOnClickListener(this);
		installButton = find("exmobi_native_install_btn");
		deleteButton = find("exmobi_native_delete_btn");
		installButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		NativeAppManager.getInstance().addListener(listener);
		refreshState();
	}

	@Override
	protected void onDestroy() {
		// Without this, the manager would keep the finished screen and still call refreshState on
		// it.
		NativeAppManager.getInstance().removeListener(listener);
		super.onDestroy();
	}

	/** Shows the app as the market has it now (it may have been fetched, installed or removed). */
	public void refreshState() {
		if (currentApp == null) {
			finish();
			return;
		}
		// apply rebuilds the AppInfo objects when the catalog reloads, so the held one may be
		// stale. A null version matches any version. An app gone from the catalog keeps its old
		// entry.
		AppInfo app = NativeAppManager.getInstance().findApp(currentApp.appId, null);
		if (app != null) {
			currentApp = app;
		}
		app = currentApp;
		Drawable icon = FileUtils.loadDrawable(app.iconPath, this);
		ImageView logo = (ImageView) find("exmobi_widget_icon_bg");
		if (icon != null) {
			logo.setImageDrawable(icon);
		} else {
			logo.setImageResource(ViewUtils.getResourceId(this, "R.drawable.exmobi_native_grid_icon"));
		}
		text("exmobi_appdetial_name").setText(app.name);
		text("exmobi_appdetial_version").setText(ResourceUtil.getString("exmobi_nativeappdetial_version", this) + app.version);
		boolean downloaded = NativeAppManager.isDownloaded(app);
		boolean update = app.installed && NativeAppManager.canUpdate(app);
		// Order of the label is update, then installed, then fetched, then not fetched. Example:
		// installed 1.0 with 1.2 offered gives update, even though installed is true too.
		String state = update ? "exmobi_nativecategory_canupdate" : app.installed ? "exmobi_setuped"
				: downloaded ? "exmobi_downloadmanager_downloaded" : "exmobi_nativecategory_nodownload";
		text("exmobi_appdetial_size").setText(ResourceUtil.getString(state, this));
		// The install button hides only when the app is installed and no newer version is offered.
		installButton.setVisibility(app.installed && !update ? View.GONE : View.VISIBLE);
		((TextView) installButton).setText(ResourceUtil.getString(
				update ? "exmobi_nativecategory_update" : "exmobi_desktopappmanageadapter_setub_install", this));
		deleteButton.setVisibility(app.installed || downloaded ? View.VISIBLE : View.GONE);
		((TextView) deleteButton).setText(ResourceUtil.getString(
				app.installed ? "exmobi_res_msg_unload" : "exmobi_nativecategory_delete", this));
	}

	public void onClick(View v) {
		AppInfo app = currentApp;
		if (v == installButton) {
			// It registers on the application context so it outlives this screen. It ignores other
			// packages and unregisters after the target's install. Its refresh reaches
			// refreshState through the listener.
			AppInstallBroadCastReceiver receiver = new AppInstallBroadCastReceiver();
			receiver.targetPackage = app.packageName;
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			filter.addDataScheme("package");
			getApplicationContext().registerReceiver(receiver, filter);
			// Opens the package if already fetched, else starts one fetch; taps during a fetch are
			// ignored.
			NativeAppManager.installApp(app.appId);
		} else if (v == deleteButton && app.installed) {
			AppUninstallBroadCastReceiver receiver = new AppUninstallBroadCastReceiver();
			receiver.packageName = app.packageName;
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");
			getApplicationContext().registerReceiver(receiver, filter);
			// The system's uninstall dialog confirms; the removal broadcast then reaches the
			// receiver.
			startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.packageName)));
		} else if (v == deleteButton) {
			// The delete button shows here only when the package is fetched; deleteApp removes
			// that file and notifies listeners.
			NativeAppManager.getInstance().deleteApp(app.appId, app.version, this);
		} else {
			// The only other view with this listener is the taskbar workspace, which closes the
			// screen.
			finish();
		}
	}

	private View find(String id) {
		return findViewById(ViewUtils.getResourceId(this, "R.id." + id));
	}

	private TextView text(String id) {
		return (TextView) find(id);
	}
}
