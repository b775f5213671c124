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
		// The owner is not used; only the task's target is refreshed.
		task.target.refresh();
	}
}
