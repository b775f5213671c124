package com.welmerex.gaea.client.nativeapp.applist;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of a row of a category's apps (NativeAppPage): the app, and its action menu
 * (operateLayout), which a tap on the row or on its more button opens and closes.
 */
class ActionMenuHolder {
	RelativeLayout itemLayout;
	ImageView logo;
	TextView appName;
	TextView appState;
	ImageView moreButton;
	View operateLayout;
	View installLine;
	ImageView installButton;
	TextView installText;
	View deleteLine;
	ImageView deleteButton;
	TextView deleteText;
	ImageView detailButton;
	/**
	 * Set once; holders are reused across positions, so getView rebinds the other fields on every
	 * call.
	 */
	final NativeAppPage owner;

	ActionMenuHolder(NativeAppPage owner) {
		this.owner = owner;
	}
}
