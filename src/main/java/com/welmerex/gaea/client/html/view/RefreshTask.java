/*
 * Runnable that calls refresh on the view held by the given HostView when it runs.
 */
package com.welmerex.gaea.client.html.view;

class RefreshTask implements Runnable {
	final HostView host;

	RefreshTask(HostView hostView) {
		this.host = hostView;
	}

	public void run() {
		host.view.refresh();
	}
}
