/*
 * Each message repaints the refresh header, or stops its refresh once its timer is null or its
 * page is missing or not visible.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.html.HtmlPage;

class RefreshHandler2 extends Handler
{
	final RefreshHeader owner;

	RefreshHandler2(RefreshHeader header)
	{
		this.owner = header;
	}

	@Override
	public void handleMessage(Message msg)
	{
		HtmlPage m = owner.getPage();

		if (owner.refreshTimer == null
				|| m == null || m.visible == false)
		{
			owner.stopRefresh();
		} else
		{
			owner.requestRepaint();
		}
	}
}
