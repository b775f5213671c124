package com.welmerex.gaea.client.common;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of a row of the app management list (AppManageAdapter): the app's part (icon, status
 * tip, name, version) and its panel of actions, which a tap on the row opens.
 */
class AppManageHolder {
	RelativeLayout appLayout;
	/**
	 * The visibility of operateLayout is the panel's open state; AppItemClickListener switches it
	 * between VISIBLE and GONE.
	 */
	LinearLayout operateLayout;
	TextView setupButton;
	TextView setupedButton;
	TextView updateButton;
	TextView syncButton;
	TextView uninstallButton;
	TextView uninstallDisabledButton;
	TextView detailButton;
	ImageView arrowView;
	ImageView iconView;
	ImageView tipView;
	TextView nameView;
	TextView setupInfoView;
}
