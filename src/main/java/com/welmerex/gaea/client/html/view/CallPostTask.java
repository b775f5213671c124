/*
 * Runnable whose run only calls runDeferred on the given DeferredView.
 */
package com.welmerex.gaea.client.html.view;

class CallPostTask implements Runnable {
	final DeferredView target;

	CallPostTask(DeferredView target) {
		this.target = target;
	}

	public void run() {
		target.runDeferred();
	}
}
