package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.appmanager.SrvManager;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.DateTime;
import com.welmerex.gaea.client.core.data.StartupImageStore;
import com.welmerex.gaea.client.core.message.ActionRequest;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;
import com.welmerex.gaea.client.html.view.StartupImage;
import com.welmerex.gaea.client.setting.ClientSettings;
import com.welmerex.gaea.client.util.ViewUtils;

import java.io.File;

/**
 * The launcher: the splash, with the startup image of the moment when there is one, while the
 * client sets itself up; then the app the client is set up to run, else the desktop of installed
 * apps, the home app's list of the server's apps asked for first when the settings say so. It is
 * not kept once the next screen is up (noHistory).
 */
public class WelcomActivity extends Activity {

	private static final int SPLASH_MILLIS = 1500;

	private final Handler handler = new Handler();
	private final Runnable startTask = new Runnable() {
		public void run() {
			start();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.setContext(this);
		AppContext.setActivity(this);
		GaeaAndroid.initialize();
		setContentView(AppConfig.isPad ? R.layout.exmobi_pad_splashlayout : R.layout.exmobi_splashlayout);
		File image = findStartupImage(AppConfig.getRootPath());
		Bitmap bitmap = image == null ? null : BitmapFactory.decodeFile(image.getPath());
		if (bitmap != null)
			findViewById(R.id.exmobi_splashlayout).setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		handler.postDelayed(startTask, SPLASH_MILLIS);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(startTask);
		AppContext.unregisterActivity(this);
		super.onDestroy();
	}

	void start() {
		String appId = startAppId();
		ClientSettings settings = AppConfig.getSettings();
		if (settings.independentMode || settings.appName.length() > 0 && settings.appVersion > 0) {
			// the home app's list of the server's apps, which the app lists show
			SrvManager.showHomeApp(new ActionRequest(), this);
		}
		if (appId.length() > 0) {
			ViewUtils.launchApp(appId, this, true);
			return;
		}
		startActivity(new Intent(this, AppConfig.isPad ? DeskTopPadActivity.class : DeskTopActivity.class));
	}

	/** The app the client runs by itself: an external app, else the custom app, else the main app; "" for none. */
	static String startAppId() {
		String id = AppConfig.getInstance().extAppId;
		if (id == null || id.length() == 0)
			id = AppConfig.getSettings().customAppId;
		if (id == null || id.length() == 0)
			id = AppConfig.mainAppId;
		return id == null ? "" : id.trim();
	}

	/**
	 * The image in root data/welcomeimage/ (id.jpg) whose time window, as the startup image store
	 * has it, holds now; null when there is none. An image the store no longer lists is not shown.
	 */
	static File findStartupImage(String root) {
		File[] files = new File(root + "data/welcomeimage/").listFiles();
		if (files == null)
			return null;
		int now = new DateTime().getTimeValue();
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName();
			if (!name.endsWith(".jpg"))
				continue;
			StartupImage image = StartupImageStore.getInstance().find(name.substring(0, name.length() - 4));
			if (image != null && DateTime.parse(image.startTime).getTimeValue() <= now
					&& now <= DateTime.parseEnd(image.endTime).getTimeValue())
				return files[i];
		}
		return null;
	}
}
