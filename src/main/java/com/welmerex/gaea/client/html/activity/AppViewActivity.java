package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.app.AppStatus;
import com.welmerex.gaea.client.appmanager.SrvManager;
import com.welmerex.gaea.client.base.ClientActivity;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.util.FileUtils;

/**
 * The detail view of one light app of the app registry: icon, name, versions here and on the
 * server, size, status and description, with the action its status allows (install, update,
 * install the server's version again) and removal. When an install or removal started here has
 * ended, the app managers close this view.
 */
public class AppViewActivity extends ClientActivity implements View.OnClickListener {

	private AppInfo info;

	/** Opens the detail view of the app appId. */
	public static void show(Context ctx, String appId) {
		Intent intent = new Intent(ctx, AppViewActivity.class).putExtra("appid", appId);
		// Started from a context that is not an activity, Android needs NEW_TASK.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info = AppRegistry.getInstance().getApp(getIntent().getStringExtra("appid"));
		// An unknown or missing id closes the view before any layout is set.
		if (info == null) {
			finish();
			return;
		}
		setContentView(R.layout.exmobi_widget_info);
		Drawable icon = FileUtils.getDrawable(info.iconPath, this);
		ImageView iconView = (ImageView) findViewById(R.id.exmobi_desktop_widget_info_icon);
		// An app that is not installed always shows the default icon, even when its icon file
		// exists.
		if (icon != null && info.status != AppStatus.NOTSETUP) {
			iconView.setImageDrawable(icon);
		} else {
			iconView.setImageResource(R.drawable.exmobi_applistview_deficon);
		}
		show(R.id.exmobi_app_detail_summary_id, R.string.exmobi_appviewactivity_appname, info.name);
		show(R.id.exmobi_app_detail_summary_serversion, R.string.exmobi_appviewactivity_appversion, info.serverVersion);
		show(R.id.exmobi_app_detail_summary_version, R.string.exmobi_appviewactivity_clientversion, info.version);
		show(R.id.exmobi_app_detail_summary_size, R.string.exmobi_appviewactivity_appsize, info.size);
		show(R.id.exmobi_app_detail_summary_state, R.string.exmobi_appviewactivity_appstate, getString(statusText()));
		((TextView) findViewById(R.id.exmobi_app_detail_summary_info_text)).setText(info.description);

		TextView action = (TextView) findViewById(R.id.exmobi_app_detail_summary_operate1);
		int label = actionText();
		// A status with no action hides the button and leaves it without a listener.
		action.setVisibility(label != 0 ? View.VISIBLE : View.GONE);
		if (label != 0) {
			action.setText(label);
			action.setOnClickListener(this);
		}
		TextView remove = (TextView) findViewById(R.id.exmobi_app_detail_summary_operate2);
		// Removal is offered only for an app that is not NOTSETUP; the listener is set either way.
		remove.setVisibility(info.status != AppStatus.NOTSETUP ? View.VISIBLE : View.GONE);
		remove.setOnClickListener(this);
	}

	/** The action button installs or updates, the other removes the app. */
	public void onClick(View v) {
		if (v.getId() == R.id.exmobi_app_detail_summary_operate2) {
			SrvManager.uninstallApp(info.appId, null, this, null, false);
		} else {
			// The last argument is true only for NEEDUPDATE; install and HIGHVERSION pass false.
			SrvManager.requestUpdate(info.appId, info.serverVersion, info.status == AppStatus.NEEDUPDATE);
		}
	}

	// "label: value"; a line with no value is hidden
	private void show(int viewId, int labelId, String value) {
		TextView view = (TextView) findViewById(viewId);
		// The text is built even for a missing value, and then the line is hidden.
		view.setText(getString(labelId) + value);
		view.setVisibility(value != null && value.length() > 0 ? View.VISIBLE : View.GONE);
	}

	private int statusText() {
		switch (info.status) {
		case SETUPED:
			return R.string.exmobi_res_msg_setuped;
		case NEEDUPDATE:
			return R.string.exmobi_res_inter_needupdate;
		case HIGHVERSION:
			return R.string.exmobi_res_msg_hightversion;
		case LOCALSETUPED:
			return R.string.exmobi_res_msg_localsetup;
		default:
			// NOTSETUP and any status not listed read as not installed.
			return R.string.exmobi_res_msg_notsetup;
		}
	}

	// the label of the action the status allows; 0 when there is none
	private int actionText() {
		switch (info.status) {
		case NOTSETUP:
			return R.string.exmobi_desktopappmanageadapter_setub_install;
		case NEEDUPDATE:
			return R.string.exmobi_nativecategory_update;
		case HIGHVERSION:
			return R.string.exmobi_desktopappmanageadapter_appsync;
		default:
			// SETUPED and LOCALSETUPED offer no action.
			return 0;
		}
	}
}
