package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.appmanager.TransferProgress;
import com.welmerex.gaea.client.html.activity.ActivityListener;
import com.welmerex.gaea.client.nativeapp.applist.AppListPage;
import com.welmerex.gaea.client.nativeapp.applist.AppMarkAdapter;
import com.welmerex.gaea.client.nativeapp.applist.LocalAppAdapter;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * The market of native apps (a script's openAdminSelectedAppUI), in three tabs: every app of the
 * market, the categories (a tap opens a category's apps) and the apps fetched or installed from it.
 * The catalog is asked of the gateway when the screen opens; the lists follow the manager.
 */
public class NativeAppMarkActivity extends Activity implements View.OnClickListener {

	/**
	 * The three arrays run in step: index i names tab i's button, list and empty text, and must
	 * match the adapter order set in onCreate (all apps, categories, local).
	 */
	private static final String[] TABS = { "exmobi_native_appmark_tuijian", "exmobi_native_appmark_fenlei",
			"exmobi_native_appmark_local" };
	private static final String[] LISTS = { "exmobi_emp_mark_list", "exmobi_native_appmark_list",
			"exmobi_native_appmark_list_local" };
	private static final String[] EMPTY = { "exmobi_native_appmark_emptyinfo", "exmobi_native_appmark_emptyinfo1",
			"exmobi_native_appmark_emptyinfo2" };

	private final View[] tabs = new View[3];
	private final ListView[] lists = new ListView[3];
	private final View[] empty = new View[3];
	private final BaseAdapter[] adapters = new BaseAdapter[3];
	private int tab;

	private final ActivityListener listener = new ActivityListener() {
		@Override
		public void onComplete(TransferProgress progress) {
			// Counts may have gone from zero to some or back, so showTab runs again to swap the
			// list and the empty text.
			for (int i = 0; i < adapters.length; i++) {
				adapters[i].notifyDataSetChanged();
			}
			showTab(tab);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewUtils.getResourceId(this, "R.layout.exmobi_native_applaction_mark"));
		adapters[0] = new AppListPage(this);
		adapters[1] = new AppMarkAdapter(this);
		adapters[2] = new LocalAppAdapter(this);
		for (int i = 0; i < 3; i++) {
			tabs[i] = findViewById(ViewUtils.getResourceId(this, "R.id." + TABS[i]));
			tabs[i].setOnClickListener(this);
			lists[i] = (ListView) findViewById(ViewUtils.getResourceId(this, "R.id." + LISTS[i]));
			lists[i].setAdapter(adapters[i]);
			empty[i] = findViewById(ViewUtils.getResourceId(this, "R.id." + EMPTY[i]));
		}
		// The listener is added before refresh so the catalog's completion can't be missed.
		NativeAppManager.getInstance().addListener(listener);
		showTab(0);
		// Until the catalog comes, the first tab may show its empty text.
		NativeAppManager.getInstance().refresh();
	}

	@Override
	protected void onDestroy() {
		// Without this, the manager keeps calling into the adapters of a destroyed screen.
		NativeAppManager.getInstance().removeListener(listener);
		super.onDestroy();
	}

	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (v == tabs[i]) {
				showTab(i);
			}
		}
	}

	// the tab's list, or its empty text when it has no row
	private void showTab(int index) {
		tab = index;
		for (int i = 0; i < 3; i++) {
			boolean shown = i == index;
			// Read at each call; visibility changes only when showTab runs.
			boolean rows = adapters[i].getCount() > 0;
			tabs[i].setSelected(shown);
			lists[i].setVisibility(shown && rows ? View.VISIBLE : View.GONE);
			empty[i].setVisibility(shown && !rows ? View.VISIBLE : View.GONE);
		}
	}
}
