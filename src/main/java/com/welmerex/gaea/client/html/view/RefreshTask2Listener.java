package com.welmerex.gaea.client.html.view;

/**
 * Posted runnable that refreshes the map element of a MapPoiSearchListener after its places were
 * added.
 */
class RefreshTask2Listener implements Runnable {

	final MapPoiSearchListener host;

	RefreshTask2Listener(MapPoiSearchListener listener) {
		host = listener;
	}

	@Override
	public void run() {
		// owner is read when the task runs, not when it is made.
		host.owner.refresh();
	}
}
