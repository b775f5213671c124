/*
 * Click handler for MailListActivity that reads "packageName" from the clicked row's HashMap in
 * items, starts that package's launch intent and then finishes the activity.
 */
package com.welmerex.gaea.client.base;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * Launches the app of the clicked list item and closes the list.
 */
class MailListItemClickListener implements AdapterView.OnItemClickListener {
	final MailListActivity mailActivity;

	MailListItemClickListener(MailListActivity m) {
		this.mailActivity = m;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		String packageName = ((HashMap) mailActivity.items.get(position)).get("packageName").toString();
		Intent intent1 = mailActivity.getPackageManager().getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage returns null for a package without a launcher entry; the list
		// still closes.
		if(intent1!=null)
			mailActivity.startActivity(intent1);
		mailActivity.finish();
	}
}
