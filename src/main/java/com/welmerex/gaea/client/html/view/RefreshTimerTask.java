/*
 * Timer callback that posts a RefreshRunnable to the shared ViewUtils handler, so the work runs on
 * that handler's thread.
 */
package com.welmerex.gaea.client.html.view;

import java.util.TimerTask;

import com.welmerex.gaea.client.util.ViewUtils;

class RefreshTimerTask extends TimerTask
{
	final RefreshHeader owner;

	RefreshTimerTask(RefreshHeader refresHeader)
	{
		this.owner = refresHeader;
	}

	@Override
	public void run()
	{
		ViewUtils.handler.post(new RefreshRunnable(this));
	}
}
