/*
 * Receives download callbacks for a DownloadAdapter. A data change triggers a full rebind, while a
 * progress change edits only the matching visible row. The listener finds that row by searching
 * from the adapter's static currentView for a view tagged with the task index. It then rewrites
 * the row's size text, path and progress bar as getView would. Finished-task callbacks do nothing.
 */
package com.welmerex.gaea.client.common;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.gaea.client.appmanager.TransferProgress;
import com.welmerex.gaea.client.html.activity.ActivityListener;
import com.welmerex.gaea.client.util.ViewUtils;

class DownloadProgressListener implements ActivityListener {
	final DownloadAdapter adapter;

	DownloadProgressListener(DownloadAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onDataChanged() {
		this.adapter.notifyDataSetChanged();		
	}

	@Override
	public void onProgressChanged(TransferProgress task) {
		View none = null;
		View ret = null;
		
		// With no row bound yet, or no visible row tagged with this task's index, nothing changes;
		// the new progress shows at the next full bind.
		if (DownloadAdapter.currentView != null) {
			// Searches the list holding the last bound row, so any visible row can be found.
			View list = DownloadAdapter.currentView.getParent() instanceof View
					? (View) DownloadAdapter.currentView.getParent() : DownloadAdapter.currentView;
			ret = list.findViewWithTag(task.index);
		}else{
			ret = none;
		}
		if(ret != null){
			TextView progress = (TextView) ret.findViewById(ViewUtils.getResId(adapter.context, "R.id.exmobi_downloading_item_info_progress"));
			progress.setText(task.getSizeText());
			TextView title = (TextView) ret.findViewById(ViewUtils.getResId(adapter.context, "R.id.exmobi_downloading_item_info_filename"));
			title.setText(task.savePath);
			ProgressBar progressBar = (ProgressBar) ret.findViewById(ViewUtils.getResId(adapter.context, "R.id.exmobi_downloading_item_info_progress_horizontal"));
			// Same formula as DownloadAdapter.getView, so a direct update and a rebind show the
			// same value: 512 of 2048 gives 25.
			int percent = (int) (task.downloadedSize * 100.0 / task.totalSize);
			progressBar.setSecondaryProgress(percent);
		}
		
	}

	@Override
	public void onTaskFinished(TransferProgress task) {
		
	}

}
