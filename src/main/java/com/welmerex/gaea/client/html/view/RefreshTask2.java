/*
 * Runnable that, when run, refreshes the owner of the AddrSearchListener it was given.
 */
package com.welmerex.gaea.client.html.view;

class RefreshTask2 implements Runnable {
    final AddrSearchListener host;
    
    
    RefreshTask2(AddrSearchListener listener) {
		host = listener;
	}

	@Override
	public void run() {
		host.owner.refresh();
	}
    
}
