package com.welmerex.gaea.client.html.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.ClientActivity;
import com.welmerex.gaea.client.common.AppManageAdapter;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.message.CommandMessage;

/**
 * The app manager: the light apps installed here and those of the server's app list, one row
 * each (AppManageAdapter), with the actions each app's status allows. It asks the server for its
 * app list when it opens; the rows change as the list comes and as apps are installed or removed.
 */
public class DemoAppManagerActivity extends ClientActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exmobi_demo_appmanager);
		ListView list = (ListView) findViewById(R.id.exmobi_pageone_appview_list);
		// The empty view shows while the adapter has no rows, until the server's list comes or an
		// app is installed.
		list.setEmptyView(findViewById(R.id.exmobi_appmark_demo_emptyinfo1));
		list.setAdapter(new AppManageAdapter(this, AppRegistry.TYPE_ALL));
		// the server's app list: the home app's command 5, action 1 (SrvManager.onAppListResponse)
		CommandMessage request = new CommandMessage("home_exmobi@welmerex", 5);
		request.params.put("action", "1");
		// The reply comes later and fills the rows through the registry; nothing here waits for
		// it.
		CoreManager.getInstance().dispatch(3, request, this);
	}

	// in front it is the activity the app managers report to (ClientActivity); the list is read again
	@Override
	protected void onResume() {
		super.onResume();
		// Read on every return, so installs and removals made while another screen was in front
		// show.
		AppRegistry.getInstance().reload();
	}
}
