package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.common.DownloadAdapter;

import java.util.Locale;

/**
 * The download manager: the client's downloads (DownloadManager's list), one row each with its
 * file type's icon, name, size and progress, and a button that cancels it (DownloadAdapter).
 */
public class DownLoadManagerActivity extends Activity {

	// colours of the rows' divider, background, file name and progress text; 0 keeps the layout's
	public int lineColor;
	public int itemBackgroundColor;
	public int fileNameColor;
	public int progressColor;
	private DownloadAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exmobi_download_layout);
		adapter = new DownloadAdapter(this);
		((ListView) findViewById(R.id.exmobi_downloading_list)).setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		adapter.release();
		super.onDestroy();
	}

	/** The icon of a file by its extension (without the dot). */
	public Drawable getFileIcon(Context ctx, String ext) {
		String e = ext.toLowerCase(Locale.US);
		int id = R.drawable.exmobi_common_unkown;
		if (e.matches("docx?|wps|rtf")) {
			id = R.drawable.exmobi_common_doc;
		} else if (e.matches("xlsx?|csv")) {
			id = R.drawable.exmobi_common_excel;
		} else if (e.matches("pptx?")) {
			id = R.drawable.exmobi_common_ppt;
		} else if (e.equals("pdf")) {
			id = R.drawable.exmobi_common_pdf;
		} else if (e.matches("txt|log|xml|html?")) {
			id = R.drawable.exmobi_common_txt;
		} else if (e.matches("jpe?g|png|gif|bmp|webp")) {
			id = R.drawable.exmobi_common_pic;
		} else if (e.matches("mp3|wav|amr|aac|ogg|m4a")) {
			id = R.drawable.exmobi_common_audio;
		} else if (e.matches("mp4|3gp|avi|mkv|mov|wmv")) {
			id = R.drawable.exmobi_common_video;
		} else if (e.matches("zip|rar|7z|gz|tar")) {
			id = R.drawable.exmobi_common_zip;
		}
		return ctx.getResources().getDrawable(id);
	}
}
