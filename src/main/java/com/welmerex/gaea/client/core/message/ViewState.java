package com.welmerex.gaea.client.core.message;

/**
 * What the window shows over its pages: the connection view, app setup or removal, the download
 * manager.
 */
public enum ViewState {
	/**
	 * The constant names keep their mixed case, and renaming one changes the string its name()
	 * returns.
	 */
	ShowNcView, BGappSetup, showSetupApp, showRemoveApp, ShowDownLoadManager
}
