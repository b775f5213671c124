package com.welmerex.gaea.client.html.view;

class SyncRunnable implements Runnable 
{
	final PageView owner;
	final TaskHolder task;
	SyncRunnable(PageView fj,TaskHolder ai)
	{
		owner=fj;
		task=ai;
	}
	
	@Override
	public void run()
	{
		// The owner is not used; the task's bound page is shown.
		task.page.activate();
	}
}
