/*
 * Holds one transfer entry's identity, sizes, paths and flags, and formats its size for display.
 * Strings start empty, id and index start at -1, and sizes start at 0.
 */
package com.welmerex.gaea.client.appmanager;

import java.math.BigDecimal;

public class TransferProgress {
	//条目id
	public long id;	
	//标题
	public String title;	
	//是否修改
	public long lastModified;
	// 上次下载的大小
	public long resumePosition;	
	//大小
	public long totalSize;
	// 下载大小
	public long downloadedSize;
	//描述	
	public String displayName;
	//状态	
	public int state;
	//地址
	public String url;
	//保存的本地路径
	public String savePath;
	//后缀名
	public String mimeType;
	//序号
	public int index ;
	//暂停
	public boolean paused;
	
	public TransferProgress() {
		id = -1;
		title = "";
		lastModified = -1;
		resumePosition = 0;
		downloadedSize = 0;
		totalSize = 0;
		displayName = "";
		state = 0;
		url = "";
		savePath = "";
		mimeType = "";
		index = -1;
		paused = false;
	}

	public void markFinished() {
		// State 1 marks the entry finished; the constructor starts it at 0.
		this.state = 1;
	}
	
	public String getSizeText() {
		String text = "";
		// For a complete transfer above 1048576 bytes: 2621440 / 1024 = 2560 by long division,
		// then / 1024.0 = 2.5, shown as 2.50M. Exactly 1048576 bytes shows as 1024.00K.
		if (this.downloadedSize == this.totalSize) {
			if (this.totalSize > 1048576) {
				double szByM = this.totalSize / 1024 / 1024.0;
				BigDecimal minteger = new BigDecimal(szByM);
				BigDecimal mreminder = minteger.setScale(2,BigDecimal.ROUND_HALF_UP);
				text = mreminder + "M";
			} else {
				double szByK = this.totalSize / 1024.0;
				BigDecimal minteger = new BigDecimal(szByK);
				BigDecimal mreminder = minteger.setScale(2,BigDecimal.ROUND_HALF_UP);
				text = mreminder + "K";
			}
		} else {
			// A partial transfer shows both sizes in K: 512000 of 1048576 bytes gives 500.00 /
			// 1024.00 K.
			double szDwnByK = this.downloadedSize / 1024.0;
			BigDecimal mintegerDwn = new BigDecimal(szDwnByK);
			BigDecimal mreminderDwn = mintegerDwn.setScale(2,BigDecimal.ROUND_HALF_UP);

			double szTotalByK = this.totalSize / 1024.0;
			BigDecimal mintegerTotal = new BigDecimal(szTotalByK);
			BigDecimal mreminderTotal = mintegerTotal.setScale(2,BigDecimal.ROUND_HALF_UP);
			text = mreminderDwn + " / " + mreminderTotal + " K";
		}

		return text;
	}
}
