/*
 * Stores records of saved handwriting images in the HandWritingInfoTab table and keeps them in
 * step with folders under data/handwriting. createTable builds the table and then prunes records
 * older than three days or whose image file is gone. The other methods build SQL strings with
 * single quotes doubled and hand them to the DatabaseHelper given to the first getInstance call.
 */
package com.welmerex.gaea.client.appmanager;

import com.welmerex.gaea.client.config.db.DatabaseHelper;
import com.welmerex.gaea.client.core.event.HandWritingInfo;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;

public class HandWritingManager {
	public static HandWritingManager instance = null;
	public DatabaseHelper database;

	/**
	 * A null database leaves the field null, and every method that runs SQL depends on it being
	 * set.
	 */
	private HandWritingManager(DatabaseHelper database) {
		if (database != null) {
			this.database = database;
		}
	}

	/**
	 * Only the first call uses its argument; later calls return the existing instance even when
	 * given another helper.
	 */
	public static HandWritingManager getInstance(DatabaseHelper database) {
		if (instance == null) {
			instance = new HandWritingManager(database);
		}

		return instance;
	}
	
	/**
	 * Returns the result of the create statement only, not of the cleanup that follows it.
	 */
	public boolean createTable() {
		StringBuffer sb = new StringBuffer();
		sb.append("create table ");
		sb.append("HandWritingInfoTab");
		sb.append("(");
		// 主键
		sb.append("uid INTEGER primary key autoincrement").append(',');		
		// 拍照文件夹名
		sb.append("foldername nvarchar(256)").append(',');			
		// 拍照文件名称
		sb.append("filename nvarchar(100)").append(',');			
		// 状态
		sb.append("type nvarchar(4)").append(',');	
		// 更新时间
		sb.append("updatetime nvarchar(30)");
		sb.append(")");			
		String sql = sb.toString();
		boolean res = this.database.execSql(sql);
		
		// 清除存在三天以上的记录
		// 如果照片不存在，则删除记录
		int nowtimes = ViewUtils.getCurrentSeconds(); 
		String selectSql = "select * from HandWritingInfoTab;";
		
		ArrayList<String[]> rows = this.database.query(selectSql);			
		
		// Starts at 1, so row 0 is not treated as a record, matching exists2, which needs more
		// than one row for a match. Columns are read by position: 1 is the folder, 2 the file and
		// 4 the update time.
		for(int i=1;i< rows.size();i++){
			String [] row = rows.get(i);
			
			HandWritingInfo record = new HandWritingInfo();
			record.folderName = row[1];
			record.fileName = row[2];
			record.updateTime = row[4];
			
			long savetimes = ViewUtils.parseDate(record.updateTime).getTime() / 1000 ;//转化成为秒;
			long tm1 = nowtimes - savetimes;
			// 259200 seconds is three days (3 × 24 × 3600), so a record saved 260000 seconds ago
			// is deleted.
			if(tm1 > 259200){
				// 超过三天删除记录
				deleteRecord(record);			
			}
			
			// 判断掌迹保存图片是否存在
			String path = ViewUtils.getFullPath("data/handwriting");			

			// The image is expected at the ViewUtils full path of data/handwriting, then the
			// folder, then the file name.
			StringBuffer sbfilename = new StringBuffer();
			sbfilename.append(path).append('/').append(record.folderName).append('/').append(record.fileName);
			path = sbfilename.toString();	
			// 图片不存在，则删除数据库对应记录
			File f = new File(path);
		    if ( !f.exists()) {
		    	// 不存在
		    	deleteRecord(record);
		    }
		}
		return res;
	}
		
	
	/**
	 * 删除记录对应的文件夹和数据库记录
	 * @param record
	 * @return
	 */
	public boolean deleteRecord(HandWritingInfo record) {
		// build sql
		String sql = buildDeleteSql(record.folderName, record.fileName);
		// The file is removed first because File.delete only removes an empty directory, so the
		// folder survives if other files remain in it. The row is deleted whether or not the
		// folder existed.
		String path = ViewUtils.getFullPath("data/handwriting");
		
		StringBuffer sbfilename = new StringBuffer();
		sbfilename.append(path).append('/').append(record.folderName);
		path = sbfilename.toString();	
		
		// 如果文件夹存在，则删除
		File f = new File(path);
	    if (f.exists()) {
	    	// 删除文件
	    	new File(f, record.fileName).delete();
	    	f.delete();
	    }
		
		// exec sql
		return this.database.execSql(sql);
	}
	
	/**
	 * True when the select for this folder and file yields more than one row, that is, at least
	 * one row after row 0.
	 */
	public boolean exists2(String foldername, String filename) {
		String sql = buildSelectSql(foldername, filename);
		ArrayList<String[]> rows = this.database.query(sql);
		
		if (rows != null && rows.size() > 1 ) {
			return true;
		}
		
		return false;
	}
	
	public boolean insertRecord(HandWritingInfo record) {
		// build sql
		StringBuffer sb = new StringBuffer();
		sb.append("insert into ");
		sb.append("HandWritingInfoTab");
		sb.append("(");
		sb.append("foldername,filename,type,updatetime");
		sb.append(") values(");		
		sb.append('\'').append(escapeSql(record.folderName)).append('\'');
		sb.append(",").append('\'').append(escapeSql(record.fileName)).append('\'');
		sb.append(",").append('\'').append(escapeSql(record.type)).append('\'');
		// updatetime is taken from the current time, so the record's own updateTime is not used on
		// insert.
		sb.append(",").append('\'').append(ViewUtils.getCurrentTimeString()).append('\'');	
		sb.append(");");		
		String sql = sb.toString();
		
		// exec sql
		return this.database.execSql(sql);		
	}
	
	public boolean updateRecord(HandWritingInfo record) {
		// build sql
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		sb.append("HandWritingInfoTab");
		sb.append(" ");	
		sb.append("SET updatetime='").append(ViewUtils.getCurrentTimeString()).append("' ");
		sb.append(" ,type='").append(escapeSql(record.type)).append("' ");
		sb.append("where ");
		
		// Each condition is added only for a non-empty value, and the file condition is joined
		// with and.
		if (record.folderName != null && record.folderName.length() > 0) {
			sb.append("foldername = '").append(escapeSql(record.folderName)).append("' ");
		}
		if (record.fileName != null && record.fileName.length() > 0) {
			sb.append("and filename = '").append(escapeSql(record.fileName)).append("' ");
		}		
		sb.append(";");
		String sql = sb.toString();
		
		// exec sql
		return this.database.execSql(sql);			
	}
	
	/**
	 * The directory is removed and recreated empty before all rows are deleted, so files and rows
	 * are cleared together.
	 */
	public boolean clearAll() {
		// 删除所有手写记录
		String path = ViewUtils.getFullPath("data/handwriting");
		File file = new File(path);
		
		// 删除下面的文件
		FileUtils.deleteDirectory(file);
		
		// 重新创建目录
		file.mkdirs();		
		
		// build sql
		StringBuffer sb = new StringBuffer();
		sb.append("delete from ");						
		sb.append("HandWritingInfoTab");		
		sb.append(";");
			
		String sql = sb.toString();
		
		// exec sql
		return this.database.execSql(sql);	
	}
		
	/**
	 * 构造删除sql
	 * 
	 * @param foldername
	 * @param filename
	 * @return sql对象
	 */
	public String buildDeleteSql(String foldername, String filename) {
		// With folder a and file b.png this yields: delete from HandWritingInfoTab where
		// foldername = 'a' and filename = 'b.png' ;
		StringBuffer sb = new StringBuffer();
		sb.append("delete from ");
		sb.append("HandWritingInfoTab");
		sb.append(" where ");

		if (foldername != null && foldername.length() > 0) {
			sb.append("foldername = '").append(escapeSql(foldername)).append("' ");
		}

		if (filename != null && filename.length() > 0) {
			sb.append("and filename = '").append(escapeSql(filename)).append("' ");
		}
		sb.append(";");

		return sb.toString();
	}

	/**
	 * 构造查询sql
	 * 
	 * @param foldername
	 * @param filename
	 * @return sql对象
	 */
	public String buildSelectSql(String foldername, String filename) {

		// Builds the same where clause as buildDeleteSql, but as a select of all columns.
		StringBuffer sb = new StringBuffer();

		sb.append("select * from ");
		sb.append("HandWritingInfoTab");
		sb.append(" where ");

		if (foldername != null && foldername.length() > 0) {
			sb.append("foldername = '").append(escapeSql(foldername)).append("' ");
		}

		if (filename != null && filename.length() > 0) {
			sb.append("and filename = '").append(escapeSql(filename)).append("' ");
		}
		sb.append(';');

		return sb.toString();
	}

	// 转义单引号，避免拼接sql时出错
	private static String escapeSql(String value) {
		// Doubling a quote keeps it inside the string literal, so it's becomes it''s. A null value
		// stays null, which StringBuffer.append writes as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
}
