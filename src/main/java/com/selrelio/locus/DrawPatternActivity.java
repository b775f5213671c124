/*
 * Shows a full-screen pattern-lock screen: launch posts a LaunchRunnable only when the static
 * sStarted flag is clear, and resetState and onDestroy clear that flag again. onCreate picks a pad
 * or phone layout and fills the tip and logo from LocusPassWordView's static values. It then wires
 * the pattern and forget listeners in bindViews and recolours the screen from the current app's
 * lock style in applyTheme. The static sCurrentPage and sPatternScript are shared with other code.
 * The back key is consumed, so it never closes the screen.
 */
package com.selrelio.locus;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.util.ColorUtils;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.view.DrawableCache;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.ImageAction;
import com.welmerex.gaea.client.html.view.ImageHolder;
import com.welmerex.gaea.client.view.ViewStyleEntry;
import com.welmerex.gaea.client.view.ViewStyles;
import com.welmerex.mobiark.uaa.MobArkAgent;

import org.mozilla.javascript.Function;

public class DrawPatternActivity extends Activity {
	/**
	 * Set before the runnable is posted, so repeated launch calls made before the screen opens
	 * start it only once.
	 */
	public static boolean sStarted = false;

	public static void launch(Context context) {
		if (!sStarted) {
			sStarted = true;

			ViewUtils.mainHandler.post(new LaunchRunnable(context));
		}
	}

	LocusPassWordView patternView;
	TextView tipView;

	private TextView forgetView;

	public static HtmlPage sCurrentPage;
	public static Function sPatternScript;

	void bindViews() {

		// The resource id is looked up by its name string at runtime through ViewUtils.
		patternView = (LocusPassWordView) findViewById(ViewUtils.getResId(DrawPatternActivity.this,
			"R.id.exmobi_mLocusPassWordView"));

		patternView.setOnCompleteListener(new CompleteListener(this));
		// forgetView is assigned in onCreate before bindViews runs; calling bindViews earlier
		// would dereference null.
		this.forgetView.setOnClickListener(new ForgetListener(this));
	}

	void resetState() {
		// Clearing the flag lets a later launch open the screen again.
		sStarted = false;
		if (sCurrentPage != null) {
			// Drops the page's cached bitmap so it is not held after the lock closes.
			sCurrentPage.cacheBitmap = null;
		}
		AppContext.unregisterActivity(this);
		ViewUtils.mainHandler.post(new ResetRunnable(this));
	}

	void applyTheme() {
		CoreWindow w = (CoreWindow) CoreManager.getInstance().getWindow(0);
		PageStack ps = w.getPageStack();
		if (ps != null) {
			HtmlPage curPage = ps.getCurrentPage();
			// Falls back to the page's own root; for an HtmlPage2, position 0, 1 or 2 selects the
			// main, left or right sub-page root if that sub-page exists.
			HtmlElement pe = curPage.rootElement;
			if (curPage instanceof HtmlPage2) {
				switch (curPage.position) {
				case 0:
					if (curPage.mainPage != null)
						pe = curPage.mainPage.rootElement;
					break;
				case 1:
					if (curPage.leftPage != null)
						pe = curPage.leftPage.rootElement;
					break;
				case 2:
					if (curPage.rightPage != null)
						pe = curPage.rightPage.rootElement;
					break;
				}
			}
			ViewStyleEntry vse = ViewStyles.getInstance().getEntry(145, ps.appId, "");
			// an app whose theme has no lock style keeps the layout's own look
			if (vse == null)
				return;
			String bgImgUrl;
			bgImgUrl = vse.style.getBackgroundImage(null);
			if (bgImgUrl != null) {
				ImageHolder holder = new ImageHolder();
				DrawableCache drawableCache = AppContext.drawableCache;
				// loadImage fills holder, and the drawable is then read from the shared cache by
				// holder.url, so the background changes only when the cache returns a drawable.
				ViewUtils.loadImage(bgImgUrl, holder, pe, ImageAction.SYSTEM_COMMON_OVERLAY);
				holder.drawable = drawableCache.getDrawable(holder.url, AppContext.getContext());
				if (holder.drawable != null) {
					RelativeLayout mLayout = (RelativeLayout) findViewById(ViewUtils.getResId(this,
						"R.id.exmobi_pattern_layout"));
					mLayout.setBackgroundDrawable(holder.drawable);
				}
			}
			// A colour of 0 is treated as unset, so the defaults below stay in place; a theme
			// therefore cannot set fully transparent black.
			int defaultcolor = vse.style.getColor(0, false);
			if (defaultcolor != 0) {
				tipView.setTextColor(defaultcolor);
				// Kept in normalColor alongside errorColor.
				this.normalColor = defaultcolor;
			}
			defaultcolor = ColorUtils.parseColor(vse.style.getProperty("tip-error-color"), 0, false);
			if (defaultcolor != 0) {
				this.errorColor = defaultcolor;
			}
			defaultcolor = ColorUtils.parseColor(vse.style.getProperty("forget-color"), 0, false);
			if (defaultcolor != 0) {
				forgetView.setTextColor(defaultcolor);
			}
		}
	}

	/**
	 * Default tip colours, replaced by applyTheme when the theme supplies non-zero values.
	 */
	int normalColor = Color.parseColor("#484848");
	int errorColor = Color.parseColor("#e21e25");
	int attemptCount = 0;

	/**
	 * When true, onDestroy clears the session for the app of sCurrentPage, or of window 0's
	 * current page if sCurrentPage is null.
	 */
	boolean needsCleanup = false;

	@Override
	public void onCreate(Bundle p) {
		super.onCreate(p);
		MobArkAgent.setHardwareAccelerated(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppContext.registerActivity(this);
		// Pads are forced to sensor landscape and use their own layout and background.
		if (AppConfig.isPad) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			setContentView(ViewUtils.getResId(DrawPatternActivity.this, "R.layout.exmobi_drawpattern_activity_pad"));
			RelativeLayout mLayout = (RelativeLayout) findViewById(ViewUtils.getResId(this,
				"R.id.exmobi_pattern_layout"));
			mLayout.setBackgroundResource(ViewUtils.getResId(DrawPatternActivity.this, "R.drawable.exmobi_pattern_bg_pad"));
		} else {
			setContentView(ViewUtils.getResId(DrawPatternActivity.this, "R.layout.exmobi_drawpattern_activity"));
		}

		tipView = (TextView) findViewById(ViewUtils.getResId(this, "R.id.exmobi_tip"));
		this.forgetView = (TextView) findViewById(ViewUtils.getResId(this, "R.id.exmobi_tip_forget"));

		LocusPassWordView.tipText = LocusPassWordView.loadTip();
		// An empty tip hides the view rather than showing blank text.
		if (LocusPassWordView.tipText.length() > 0) {
			tipView.setText(LocusPassWordView.tipText);
		} else {
			tipView.setVisibility(View.GONE);
		}

		ImageView logoView = (ImageView) findViewById(ViewUtils.getResId(this, "R.id.exmobi_pattern_logo"));
		LocusPassWordView.logoPath = LocusPassWordView.loadLogoPath();
		if (LocusPassWordView.logoPath != null && LocusPassWordView.logoPath.length() > 0) {
			// Resolving the logo path needs sCurrentPage to be set whenever a logo path is
			// configured.
			String imgpath = ViewUtils.resolveImagePath(sCurrentPage.pageUrl, LocusPassWordView.logoPath, sCurrentPage.appId,
				sCurrentPage.context);
			Drawable d = FileUtils.loadDrawable(imgpath, DrawPatternActivity.this);
			if (d != null) {
				logoView.setImageDrawable(d);
				logoView.setVisibility(View.VISIBLE);
			}
		}
		bindViews();
		AppContext.initActivity(this);
		applyTheme();

		// Passing 0 for both animations opens the screen without a transition.
		this.overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		// Cleared here as well, so launch works again even if the activity is destroyed without
		// resetState.
		sStarted = false;
		sPatternScript = null;
		super.onDestroy();
		if (this.needsCleanup) {
			if (sCurrentPage == null) {
				CoreWindow w = (CoreWindow) CoreManager.getInstance().getWindow(0);
				PageStack ps = w.getPageStack();
				HtmlPage curPage = ps.getCurrentPage();
				ViewUtils.cleanupSession(curPage.appId);
			} else {
				ViewUtils.cleanupSession(sCurrentPage.appId);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the back press, so the lock screen cannot be dismissed with
			// it.
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ret = true;
			break;
		default:
			ret = super.onKeyUp(keyCode, event);
			break;
		}
		return ret;
	}
}
