package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.ClientActivity;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.common.AppViewAdapter;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;

/**
 * The desktop: the light apps installed on this device, one row each (the installed apps of the
 * app registry, AppViewAdapter; a pad's grid lists them itself), and a tap opens one. While
 * the window shows an app over it the desktop is busy (setBusy) and takes no taps; it is free
 * again when it comes back to the front.
 */
public class DeskTopActivity extends ClientActivity implements AdapterView.OnItemClickListener {

	/**
	 * Raw list filled by refreshApps; a subclass's own adapter (AppAdapter) can show it.
	 */
	protected final ArrayList apps = new ArrayList();
	private BaseAdapter adapter;
	private boolean busy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createViews();
		// createViews must come first: refreshApps notifies the adapter that showApps sets, which
		// is null before.
		refreshApps();
	}

	/** The phone desktop: a list of rows. */
	protected void createViews() {
		setContentView(R.layout.exmobi_appdesktop);
		showApps(R.id.exmobi_pageone_appview_list, R.id.exmobi_appmark_emptyinfo1,
				new AppViewAdapter(this, AppRegistry.TYPE_INSTALLED));
	}

	/**
	 * Subclasses' createViews call this with their own layout; listId must be an AbsListView (a
	 * list or a grid), and this activity takes its taps.
	 */
	protected final void showApps(int listId, int emptyId, BaseAdapter adapter) {
		this.adapter = adapter;
		AbsListView list = (AbsListView) findViewById(listId);
		list.setEmptyView(findViewById(emptyId));
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	// in front it is the activity the app managers report to (their installs and removals refresh it)
	@Override
	protected void onResume() {
		super.onResume();
		// In front again, so no app window covers the desktop.
		setBusy(false);
	}

	/** Lists the installed apps again. */
	public void refreshApps() {
		// Cleared first so a refresh does not list an app twice.
		apps.clear();
		ViewUtils.listAppInfos(apps);
		AppRegistry.getInstance().reload();
		adapter.notifyDataSetChanged();
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Taps while busy do nothing; in this class only onResume sets it free again.
		if (busy)
			return;
		AppContext.prepare(this);
		ViewUtils.launchApp(((AppInfo) parent.getItemAtPosition(position)).appId, this, true);
	}

	/** Shows each app with its icon (the default icon when it has none), its name and version. */
	protected static class AppAdapter extends BaseAdapter {
		private final Context context;
		private final ArrayList apps;
		private final int layout;
		private final int iconId;
		private final int nameId;
		private final int infoId;

		public AppAdapter(Context context, ArrayList apps, int layout, int iconId, int nameId, int infoId) {
			this.context = context;
			this.apps = apps;
			this.layout = layout;
			this.iconId = iconId;
			this.nameId = nameId;
			this.infoId = infoId;
		}

		public int getCount() {
			return apps.size();
		}

		public Object getItem(int position) {
			return apps.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row is reused; the icon, name and version are all set below, so nothing
			// of its earlier app stays.
			if (view == null)
				view = LayoutInflater.from(context).inflate(layout, parent, false);
			AppInfo app = (AppInfo) apps.get(position);
			Drawable icon = FileUtils.getDrawable(app.iconPath, context);
			ImageView iconView = (ImageView) view.findViewById(iconId);
			if (icon != null)
				iconView.setImageDrawable(icon);
			else
				iconView.setImageResource(R.drawable.exmobi_desktopview_defaultmain);
			((TextView) view.findViewById(nameId)).setText(app.name);
			((TextView) view.findViewById(infoId)).setText(app.version);
			return view;
		}
	}
}
