/*
 * Gives the host callback its context, then calls onResult with the stored text and code. It does
 * nothing without a callback and prints any exception.
 */
package com.welmerex.gaea.client.html.view;

class ResultNotifyRunnable implements Runnable
{
	final ExmobiViewHost owner;
	final String text;
	final int code;
	ResultNotifyRunnable(ExmobiViewHost fa, String textIn, int codeIn)
	{
		owner=fa;
		text=textIn;
		code=codeIn;
	}
	@Override
	public void run()
	{
		if(owner.callback==null)
			return;
		try
		{
			owner.callback.setContext(owner.getHostContext());
			owner.callback.onResult(text, code);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
