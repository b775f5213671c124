/*
 * Sets the host callback's context, then passes one string to onMessage. It does nothing when no
 * callback is set and prints exceptions instead of rethrowing them.
 */
package com.welmerex.gaea.client.html.view;

class StringNotifyRunnable implements Runnable
{
	final ExmobiViewHost owner;
	final String value;
	StringNotifyRunnable(ExmobiViewHost fa, String v)
	{
		owner=fa;
		value=v;
	}
	@Override
	public void run()
	{
		if(owner.callback==null)
			return;
		try
		{
			owner.callback.setContext(owner.getHostContext());
			owner.callback.onMessage(value);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
