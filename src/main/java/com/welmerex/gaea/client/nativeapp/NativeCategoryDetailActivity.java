package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.nativeapp.applist.NativeAppPage;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * The apps of one category of the market (the extra "category", the category's name), with the
 * actions each allows (NativeAppPage).
 */
public class NativeCategoryDetailActivity extends Activity {

	public static final String EXTRA_CATEGORY = "category";

	private NativeAppPage page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewUtils.getResourceId(this, "R.layout.exmobi_native_category_layout"));
		// Null when the extra is missing; the title then gets null.
		String category = getIntent().getStringExtra(EXTRA_CATEGORY);
		((TextView) findViewById(ViewUtils.getResourceId(this, "R.id.exmobi_native_taskbar_text")))
				.setText(category);
		findViewById(ViewUtils.getResourceId(this, "R.id.exmobi_emp_category_taskbar_goback"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		// A missing category becomes the empty name, so the page never holds null.
		page = new NativeAppPage(this, category != null ? category : "");
		((ListView) findViewById(ViewUtils.getResourceId(this, "R.id.exmobi_emp_category_detail_list")))
				.setAdapter(page);
	}

	/** The rows show the apps' states as they are now. */
	public void refreshState() {
		page.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// Stops the page following the manager; without it, the manager keeps this screen's page.
		page.release();
		super.onDestroy();
	}
}
