/*
 * Makes the owning map element refresh its overlays when run.
 */
package com.welmerex.gaea.client.html.view;

class ViewRefreshRunnable implements Runnable {
	final BaiduMapElement owner;
	ViewRefreshRunnable(BaiduMapElement root) 
	{
		owner=root;
	}
    @Override
    public void run() {
    	owner.refreshOverlays();
    }
}
