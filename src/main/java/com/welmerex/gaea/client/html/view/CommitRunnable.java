/*
 * Runnable that makes the stored TabbarView request a repaint when run.
 */
package com.welmerex.gaea.client.html.view;

class CommitRunnable implements Runnable {
	
	final TabbarView view;
	
	CommitRunnable(TabbarView tabbar) {
    	this.view = tabbar;
    }

    @Override
    public void run() {
    	this.view.requestRepaint();
    }
}
