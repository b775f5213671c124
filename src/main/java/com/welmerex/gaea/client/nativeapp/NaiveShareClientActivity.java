package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.ResourceUtil;

/**
 * Shares the client with friends (a script's shareClientToFriends): hands a text with the
 * client's share link, the share id the server gave (AppConfig.shareId), to Android's share
 * sheet, where the user picks the app to send it with, and closes.
 */
public class NaiveShareClientActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, ResourceUtil.getString("exmobi_app_name", this));
		send.putExtra(Intent.EXTRA_TEXT, ResourceUtil.getString("exmobi_nativeclientshare_downloadapp", this)
				+ " " + AppConfig.getInstance().shareId);
		// The chooser makes the user pick the app every time, not a default.
		startActivity(Intent.createChooser(send, ResourceUtil.getString("exmobi_nativeclientshare_share", this)));
		// Closed right away; the activity has no screen of its own, and the share sheet stays
		// open.
		finish();
	}
}
