/*
 * Runnable that, when run, refreshes the view held by its OwnerView host.
 */
package com.welmerex.gaea.client.html.view;

class DelayedRefresh implements Runnable {
	final OwnerView host;

	DelayedRefresh(OwnerView host) {
		this.host = host;
	}

	@Override
	public void run() {
		host.view.refresh();
	}
}
