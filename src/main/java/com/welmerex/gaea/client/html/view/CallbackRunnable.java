/*
 * Runnable that asks the stored ContentView to repaint itself when run.
 */
package com.welmerex.gaea.client.html.view;

class CallbackRunnable implements Runnable {
	
	final ContentView element;
	
    CallbackRunnable(ContentView element) {
    	this.element = element;
    }

    @Override
    public void run() {
    	this.element.requestRepaint();
    }
}
