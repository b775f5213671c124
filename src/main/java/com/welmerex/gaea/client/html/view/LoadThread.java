/*
 * Thread that sets the image view's flinging flag, then calls its postScrollRedraw.
 */
package com.welmerex.gaea.client.html.view;

class LoadThread extends Thread {
	final ImageItemView owner;

	LoadThread(ImageItemView view) {
		owner = view;
	}

	public void run() {
		owner.flinging = true;
		owner.postScrollRedraw();
	}
}
