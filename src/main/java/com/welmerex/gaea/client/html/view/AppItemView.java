package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.appmanager.SrvManager;
import com.welmerex.gaea.client.graphics.Theme;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.util.FileUtils;

/**
 * A row of the app list page (SrvManager.buildAppListHtml writes <appitem appid=".." href=".."/>):
 * a list cell with the icon and the name of the app of that id, as the list holds it
 * (SrvManager.appList); a tap runs its href.
 */
public class AppItemView extends LineItemView {

	public AppItemView(HtmlNode node) {
		super(node);
		// the cell's text colour and size when no theme style is applied to it (applyStyle)
		textColorDefault = Theme.defaultTextColor;
		titleFontSize = Theme.get().scaleFontSize(20);
		Object appId = getStyle().get("appid");
		// A null list leaves the cell with no name or icon; a later matching entry overwrites an
		// earlier one.
		for (int i = 0; SrvManager.appList != null && i < SrvManager.appList.size(); i++) {
			AppInfo info = (AppInfo) SrvManager.appList.get(i);
			// The id is matched ignoring case, and a missing appid compares as the text "null".
			if (info != null && info.appId.equalsIgnoreCase(String.valueOf(appId))) {
				getStyle().put(233, info.name);
				// "sys:" images as a path under the client root, where the cell reads its icon
				getStyle().put(258, FileUtils.getFullPath(info.iconPath));
			}
		}
	}
}
