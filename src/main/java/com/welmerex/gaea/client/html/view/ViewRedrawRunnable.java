/*
 * Asks the owning web view to repaint when run.
 */
package com.welmerex.gaea.client.html.view;

class ViewRedrawRunnable implements Runnable 
{
	final ExmobiWebView owner;
	ViewRedrawRunnable(ExmobiWebView web)
	{
		owner=web;
	}
	
	@Override
	public void run() 
	{
		owner.requestRepaint();
	}
}
