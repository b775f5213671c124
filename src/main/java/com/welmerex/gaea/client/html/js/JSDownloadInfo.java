/*
 * Wraps a TransferProgress record as the script type DownloadInfo and exposes its fields as
 * read-only properties. Sizes come back as decimal strings and type is the raw state number.
 * Reading updateTime may also write into the record. The constructor that takes a window and
 * arguments ignores both, so data reaches these properties only through the public downloadInfo_
 * field.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.appmanager.TransferProgress;

import java.io.File;
import java.text.SimpleDateFormat;

import org.mozilla.javascript.ScriptableObject;

public class JSDownloadInfo extends ScriptableObject{

	private static final long serialVersionUID = 2799019930254180487L;

	public TransferProgress downloadInfo_ = new TransferProgress();
	
	public JSDownloadInfo() {
		
	}
	public JSDownloadInfo(JSWindowValue win, Object args[]) {
		
	}
	
	/**
	 * 返回js对象类型名称
	 * @see org.mozilla.javascript.ScriptableObject#getClassName()
	 */
	@Override
	public String getClassName() {
		return "DownloadInfo";
	}
	
	public String jsGet_downloadedSize() {
		return String.valueOf(downloadInfo_.downloadedSize);
	}
	public String jsGet_fileName() {
		return downloadInfo_.savePath;
	}
	public String jsGet_filePath() {
		return downloadInfo_.url;
	}
	public String jsGet_objName() {
		return "downloadinfo";
	}
	public String jsGet_totalSize() {
		return String.valueOf(downloadInfo_.totalSize);
	}
	public int jsGet_type() {
		return downloadInfo_.state;
	}
	public String jsGet_updateTime() {
		// When a file exists at the path held in url, its last-modified time is formatted as
		// yyyy-MM-dd HH:mm:ss and stored in displayName. Otherwise the previous displayName is
		// returned unchanged, possibly null.
		File f = new File(downloadInfo_.url);
		if( f.exists() ){
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    long l =  f.lastModified();
		    downloadInfo_.displayName = sdf.format(Long.valueOf(l));
		}
		return downloadInfo_.displayName;
	}
	public String jsGet_url() {
		return downloadInfo_.mimeType;
	}
	
}
