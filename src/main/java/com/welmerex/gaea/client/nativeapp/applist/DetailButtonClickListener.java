/*
 * Hands its app to the detail screen by setting NativeAppDetialActivity's static currentApp, then
 * starts that screen from the adapter's context.
 */
package com.welmerex.gaea.client.nativeapp.applist;

import android.content.Intent;
import android.view.View;

import com.welmerex.gaea.client.common.AppInfo;
import com.welmerex.gaea.client.nativeapp.NativeAppDetialActivity;

/** The detail button of a local app: opens the app's detail screen. */
class DetailButtonClickListener implements View.OnClickListener {
	final LocalAppAdapter adapter;
	final AppInfo app;

	DetailButtonClickListener(LocalAppAdapter adapter, AppInfo app) {
		this.adapter = adapter;
		this.app = app;
	}

	public void onClick(View v) {
		// Set before startActivity, so the field already holds this app when the screen starts.
		NativeAppDetialActivity.currentApp = app;
		adapter.context.startActivity(new Intent(adapter.context, NativeAppDetialActivity.class));
	}
}
