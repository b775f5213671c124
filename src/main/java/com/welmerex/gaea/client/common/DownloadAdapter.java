/*
 * Shows download tasks from the shared DownloadManager as rows with a file-type icon, the saved
 * path, size text, a progress bar and a cancel control. The hosting context must be a
 * DownLoadManagerActivity, because its optional colours restyle the rows and its getFileIcon picks
 * the icons. Each bound row is tagged with its task index, and the last bound row is kept in the
 * static currentView. DownloadProgressListener uses these to find and update a row in place
 * between full rebinds.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.appmanager.DownloadManager;
import com.welmerex.gaea.client.appmanager.TransferProgress;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * 定制下载列表的适配器 
 *
 */
@SuppressWarnings("unused")
public class DownloadAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows and resolve ids, and cast in getView to the hosting download activity.
	 */
	Context context;
	private DownloadManager downloadManager;
	private DownloadProgressListener progressListener;
	/**
	 * Static, so every DownloadAdapter shares it. It holds the most recently bound row, not the
	 * row of any particular task.
	 */
	static View currentView;

	/**
	 * The adapter registers its progress listener with the shared DownloadManager on construction;
	 * release removes it.
	 */
	public DownloadAdapter(Context context) {
		this.context = context;
		progressListener = new DownloadProgressListener(this);
		downloadManager = DownloadManager.getInstance(null);
		downloadManager.prepare();
		downloadManager.isActive = false;
		downloadManager.addListener(progressListener);
	}

	/** Its screen is closed: the shared DownloadManager no longer tells this adapter. */
	public void release() {
		downloadManager.removeListener(progressListener);
	}

	@Override
	public int getCount() {
		// Count and items both read the manager's list selected by 0, so the two must stay in
		// step.
		return downloadManager.getCount(0);
	}

	@Override
	public Object getItem(int index) {
		return downloadManager.getItem(0, index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DownLoadManagerActivity downloadManagerActivity =(DownLoadManagerActivity)context;
		// The divider and background colours are applied only when a row is first inflated, and a
		// colour of 0 keeps the layout's own colour. No holder is kept, so child views are looked
		// up again on every bind.
		if (convertView == null) {
			convertView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(
					ViewUtils.getResId(context, "R.layout.exmobi_downloading_item"), null);
			if (downloadManagerActivity.lineColor!=0) {
				((LinearLayout) convertView.findViewById(ViewUtils.getResId(context, "R.id.exmobi_widget_view_line"))).setBackgroundColor(downloadManagerActivity.lineColor);
			}
			RelativeLayout downloading_item_layout = (RelativeLayout)convertView.findViewById(ViewUtils.getResId(context, "R.id.exmobi_downloading_item_layout"));
			if (downloadManagerActivity.itemBackgroundColor!=0) {
				downloading_item_layout.setBackgroundColor(downloadManagerActivity.itemBackgroundColor);
			}
		}

		final TransferProgress progress = (TransferProgress) getItem(position);
		// The tag is the task index as an Integer, and DownloadProgressListener finds the row by
		// this tag. Setting it on every bind moves it with a recycled view to the view's new task.
		convertView.setTag(Integer.valueOf(progress.index));
		ImageView imageFileType = (ImageView) convertView.findViewById(ViewUtils.getResId(context, "R.id.exmobi_downloading_item_fileicon"));
		
		
		TextView textFileName = (TextView) convertView.findViewById(ViewUtils.getResId(context, "R.id.exmobi_downloading_item_info_filename"));
		ProgressBar progressBar = (ProgressBar) convertView.findViewById(ViewUtils.getResId(context, "R.id.exmobi_downloading_item_info_progress_horizontal"));
		TextView textProgress = (TextView) convertView.findViewById(ViewUtils.getResId(context, "R.id.exmobi_downloading_item_info_progress"));
		TextView textCancel = (TextView) convertView.findViewById(ViewUtils.getResId(context, "R.id.exmobi_downloading_item_cancel"));
		
		// Text colours are applied again on every bind; 0 again keeps the layout default.
		if (downloadManagerActivity.fileNameColor!=0) {
			textFileName.setTextColor(downloadManagerActivity.fileNameColor);
		}
		if (downloadManagerActivity.progressColor!=0) {
			textProgress.setTextColor(downloadManagerActivity.progressColor);
		}
		
		textFileName.setText(progress.savePath);
		// The text after the last dot picks the icon, so "song.mp3" gives "mp3". A path with no
		// dot gives the whole path, since lastIndexOf returns -1.
		String mimeType = progress.savePath.substring(progress.savePath.lastIndexOf('.') + 1);
		imageFileType.setImageDrawable(((DownLoadManagerActivity)context).getFileIcon(context, mimeType));
		textProgress.setText(progress.getSizeText());
		// Percent done, shown as the secondary progress: 300 of 1200 gives 25. A totalSize of 0
		// makes the double division NaN or infinity, which the int cast turns into 0 or
		// Integer.MAX_VALUE.
		int max = (int) (progress.downloadedSize * 100.0 / progress.totalSize);
		progressBar.setSecondaryProgress(max);
		// A new cancel listener captures this task and this view, so a recycled row cancels its
		// current task.
		textCancel.setOnClickListener(new CancelClickListener(this, textCancel, progress));
		// Records this row as the starting point for the progress listener's tag search.
		currentView = convertView;
		return convertView;
	}
}
