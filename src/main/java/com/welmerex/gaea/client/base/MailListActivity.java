package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welmerex.gaea.client.common.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The mail apps of the device (those that take a mailto: address), by name, for a script's
 * startEmail: a tap opens the app (MailListItemClickListener). With none, the screen asks the
 * user to set up a mail account.
 */
public class MailListActivity extends Activity {

	/** One map a mail app: "packageName" and "appName". */
	ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PackageManager pm = getPackageManager();
		// A SENDTO of a bare mailto: address matches only apps that compose mail, not every app
		// that shares text.
		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		for (ResolveInfo info : pm.queryIntentActivities(mail, 0)) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("packageName", info.activityInfo.packageName);
			// loadLabel gives a CharSequence; the adapter's map holds plain text.
			item.put("appName", String.valueOf(info.loadLabel(pm)));
			items.add(item);
		}
		// An empty adapter would show a blank screen, so the account hint takes the list's place.
		if (items.isEmpty()) {
			TextView empty = new TextView(this);
			empty.setText(ResourceUtil.getString("exmobi_mailistactivity_setaccount", this));
			setContentView(empty);
			return;
		}
		ListView list = new ListView(this);
		list.setAdapter(new SimpleAdapter(this, items, android.R.layout.simple_list_item_1,
				new String[] { "appName" }, new int[] { android.R.id.text1 }));
		list.setOnItemClickListener(new MailListItemClickListener(this));
		setContentView(list);
	}
}
