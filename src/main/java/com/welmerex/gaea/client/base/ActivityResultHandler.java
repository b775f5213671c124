/*
 * Routes the host activity's results, key presses, configuration changes and map-page openings
 * into the Gaea client's window 0, its pages and JS callback holders. onActivityResult2 first
 * offers each result to window 0's handleResult, and only unhandled request codes go through its
 * switch to the media, recording, text, Bluetooth, photo-picking and Weibo handlers. Any other
 * code is treated as an element request code and looked up in the current page's element cache.
 * The handlers that report to a holder call its afterReturn and then null the field, so each
 * holder set via setCameraHolder or setDecodeHolder gets one answer. Most state is shared through
 * static fields of AppConfig, AppContext, BluetoothState, JSUtil and PageStack.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.amap.api.maps2d.MapView;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ImageUtil;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.bluetooth.BluetoothConnection;
import com.welmerex.gaea.client.bluetooth.BluetoothState;
import com.welmerex.gaea.client.bluetooth.DeviceListActivity;
import com.welmerex.gaea.client.core.event.BackKeyEvent;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.KillLevel;
import com.welmerex.gaea.client.core.event.LifecycleEvent;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.core.event.MessageEvent;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.js.JSCameraWindowHolder;
import com.welmerex.gaea.client.html.js.JSDecodeHolder;
import com.welmerex.gaea.client.html.js.JSUtil;
import com.welmerex.gaea.client.html.js.JSWeiboInfo;
import com.welmerex.gaea.client.html.view.CameraView;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.PhotoUploadView2;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.html.view.StyledTextView;
import com.welmerex.gaea.client.html.view.TextInputView;
import com.welmerex.gaea.client.view.ViewDispatcher;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.UUID;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;

public class ActivityResultHandler {

	/**
	 * Host activity context; it is cast to Activity in onCreate, the map-page methods and the 1911
	 * case, so it must be an Activity.
	 */
	private Context context;

	/**
	 * Callback for media and recording results, set by setCameraHolder and nulled after
	 * afterReturn on codes 1905 and 1908.
	 */
	private JSCameraWindowHolder cameraHolder = null;
	/**
	 * Receives the 1909 text result; handleTextResult calls it without a null check, so
	 * setDecodeHolder must run before such a result arrives.
	 */
	private JSDecodeHolder decodeHolder = null;
	
	public ActivityResultHandler(Context context)
	{
		this.context = context;
		
	}
	
	/**
	 * Finds the element whose request code is reqCode in the current page's elementsCache, falling
	 * back to an HtmlPage2's main, right and then left subpage (first cache holding the code
	 * wins), then updates it by type and repaints it; with no element and code 1010 the files of
	 * the returned directory go to a JS function instead.
	 */
	private void handleViewRequest2(int reqCode, Intent data)
	{
		boolean ret = true;
		Object value = null;
		HtmlPage page = (HtmlPage) ((CoreWindow)CoreManager.getInstance().getWindow(
                0)).getPageStack().getCurrentPage();
		HtmlElement e = (HtmlElement) page.elementsCache.get(reqCode);
		if (e==null&&page instanceof HtmlPage2){
			HtmlPage2 page2 = (HtmlPage2) page;
			if(page2.mainPage!= null && page2.mainPage.elementsCache.get(reqCode)!=null){
				e = (HtmlElement) page2.mainPage.elementsCache.get(reqCode);
			}else if(page2.rightPage!=null && page2.rightPage.elementsCache.get(reqCode)!=null){
				e = (HtmlElement) page2.rightPage.elementsCache.get(reqCode);
			}else if(page2.leftPage!=null && page2.leftPage.elementsCache.get(reqCode)!=null){
				e = (HtmlElement) page2.leftPage.elementsCache.get(reqCode);
			}
		}
		if(e!=null)
		{
			if(e instanceof CameraView)
			{
				CameraView cv = (CameraView)e;
				// A cached element whose own request code differs is not updated, only repainted
				// below.
				if(reqCode == cv.getRequestCode())
				{
					// Mode 0 takes the photo from AppConfig.tempPhotoFile; any other mode reads
					// the chosen file's path from the content URI in data.
					if ( cv.mode == 0 ){
						int scaleSize = cv.scaleWidth;
						try{
							if(AppConfig.tempPhotoFile == null)
								return;
							
							String path = AppConfig.tempPhotoFile.getPath();
							if(path == null)
								return;
							
							// Clearing the shared temp file here keeps a later result from
							// processing the same photo again.
							AppConfig.tempPhotoFile = null;
		
							File oldfile = new File(path);
							if(oldfile.exists())
							{
								// A nonzero scaleWidth scales the image in place (source and
								// destination are the same path); on failure a toast shows the
								// file length, but the photo path is still set below.
								if(scaleSize!=0)
								{
									if (!ImageUtil.scaleImage(path,
											scaleSize, path)) {
										Toast.makeText(
												context,
												ResourceUtil
														.getString(
																"exmobi_gaeaprocess_imgscalefail", context)
														+ oldfile
																.length()
														+ ResourceUtil
																.getString(
																		"exmobi_gaeaprocess_settingcamera", context),
												Toast.LENGTH_LONG)
												.show();
									}
								}else{
									File newFile = new File(path);
		                            if( !oldfile.renameTo(newFile) )
		                            {
		                            	ret &= FileUtils.copyFile(oldfile, newFile);
		                            }
								}
								//set image path
								cv.setPhotoPath(path);
								
								//copy file only when "save to album" is checked
								if ( cv.shouldSaveToAlbum() ){
					                ViewUtils.saveToAlbum(path, AppContext.getContext());
								}
							}

						}catch(Exception ex)
						{
							Log.e("GaeaProcessor","handleViewRequest():CameraView "+ex.getMessage());
						}
						
						// ret is only lowered by a failed copy in the unscaled branch.
						if( !ret )
							Log.e("GaeaProcessor","Some file opreation are failed!");
					} else{
						ContentResolver cr = context.getContentResolver();
						if(cr == null){
							Log.e("GaeaProcessor","handleViewRequest(): cr and/or Global.photoUri is NULL!");
							return;
						}
						// The path is read from column index 1 of the first row of the query on
						// the returned URI.
						Cursor cursor = cr.query( data.getData(), null, null, null, null );
						if (cursor == null) {
							Log.e("GaeaProcessor","handleViewRequest(): cursor is NULL!");
							return;
						}
						String selectedImage = null;						
						cursor.moveToFirst();
						selectedImage = cursor.getString(1);							
						cursor.close();
						
						File oldfile = new File(selectedImage);
						if(!oldfile.exists())
						{
							return;
						}
						
			            // The file name comes from CameraView.buildFileName using the element's
			            // photo index and mode.
			            String newFileName = CameraView.buildFileName(cv.photoIndex, cv.mode);
			            String newfilePath = "";
			            
						// A savePath containing a dot is used as the full target file; otherwise
						// it is a directory, created if missing, with the built name appended and
						// "//" collapsed, e.g. "/sdcard/pics/" plus "x.jpg" gives
						// "/sdcard/pics//x.jpg" and then "/sdcard/pics/x.jpg".
						if ( cv.savePath.contains(".")  ){
							newfilePath = cv.savePath;
						} 
						else
						{
							File dstfile = new File( cv.savePath );
				            if( !dstfile.exists() )
				            	dstfile.mkdirs();
				            
				            newfilePath = cv.savePath + "/"+newFileName;
				            newfilePath  = newfilePath.replace("//", "/");
				        }
			            // The file is moved by rename, falling back to a copy when rename fails
			            // (for example across filesystems), and the element then points at the new
			            // path.
			            File newFile = new File(newfilePath);
			            
			            //set image path
			            if( !oldfile.renameTo(newFile) )
			            	FileUtils.copyFile(oldfile, newFile);
			            cv.setPhotoPath(newfilePath);
			            
			            //copy file only when "save to album" is checked
						if ( cv.shouldSaveToAlbum() ){
				            ViewUtils.saveToAlbum(newfilePath, AppContext.getContext());
						}
					}
					
				}
			}
			else if(e instanceof TextInputView)
			{
				// The text comes from the "styled" extra; missing data or a missing extra sets an
				// empty string.
				TextInputView tiv = (TextInputView) e;
				
				String result = "";
		        if(data!=null)
		        	value = data.getCharSequenceExtra("styled");
		        
		        if(value!=null)
		    		result = value.toString();
		        if(tiv!=null)
		        	tiv.setText(result);
			}
			else if(e instanceof StyledTextView)
			{
				// Only the part from the last newline on is kept, newline included, e.g. "a\nb"
				// becomes "\nb"; text without a newline is kept whole.
				StyledTextView stv = (StyledTextView) e;
				
				String result = "";
		        if(data!=null)
		        	value = data.getCharSequenceExtra("styled");
		        
		        if(value!=null)
		        {
		        	result = value.toString();
		        	try
		        	{
		        		if(result.lastIndexOf("\n") != -1)
		        			result = result.substring(result.lastIndexOf("\n"));
		        	}catch(Exception ex)
		        	{
		        		result = "";
		        	}
		        }
		        
				stv.setStyledText(result);
			}
			else if(e instanceof PhotoUploadView2)
			{
				// Photos are reloaded from the "dir" extra and the element's init script is run;
				// data and its extras must be non-null here.
				PhotoUploadView2 puv = (PhotoUploadView2) e;
				
				Bundle extras = data.getExtras();
				String imgDir = extras.getString("dir");
				puv.loadPhotos(false,imgDir);
				puv.runInitScript();
			}
			// The repaint runs for any matched element, whether or not its type was handled above.
			e.requestRepaint();
		}
		else
		{
			// With no matching element, code 1010 passes the absolute paths of the files in the
			// returned "dir" as a JS array to the function stored in the current page's userData.
			if ( reqCode == 1010 ){
				CoreWindow coreWindow = ((CoreWindow)CoreManager.getInstance().getWindow(
		                0));
				if(coreWindow==null)
					return;

				PageStack pageStack = coreWindow.getPageStack();
				if(pageStack==null)
					return;
				
				page = pageStack.getCurrentPage();
				if(page==null || page.userData==null)
					return;
				Bundle extras = data.getExtras();
				String imgDir = extras.getString("dir");
				if(page.scriptEngine==null)
					return;
				File file = new File(imgDir);
				File[] filearrs = null;
				// A missing or unlistable directory gives an empty array; the order of listFiles
				// is not defined, so the array order is not either.
				if(file.exists()&& imgDir!=null)
					filearrs = file.listFiles();
				ArrayList<String> pathList = new ArrayList<String>();
				if(filearrs!=null)
					for(int i=0;i<filearrs.length;i++)
						pathList.add(filearrs[i].getAbsolutePath());
				// The call is made only when userData is a Function; other userData values are
				// ignored.
				if(page.userData instanceof Function)
					page.scriptEngine.callJSFunction((Function)page.userData,
							new Object[]{new NativeArray(pathList.toArray())});
			}
		}
		
	}
	
	/**
	 * Connects to the device chosen in DeviceListActivity through the shared BluetoothState
	 * connection, then either prints the passed content or shows a toast; data and its extras must
	 * be non-null.
	 */
	private void handleBluetoothResult(int requestCode,Intent data){

		// When DeviceListActivity returns with a device to connect
		// Get the device MAC address
		Bundle extras = data
				.getExtras();
		String address = extras
				.getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		boolean isCtrlPrint = extras.getBoolean("isCtrlP");
		String mycontent = extras.getString("mycontent");
		BluetoothDevice device = BluetoothState.adapter.getRemoteDevice(address);
		UUID UUIDm = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
		try {
			device.createRfcommSocketToServiceRecord(UUIDm);
		} catch (IOException e) {
			e.printStackTrace();
		}  
		// The connection is created lazily and reused by later results until case 1911 replaces
		// it.
		if (BluetoothState.connection == null)
			BluetoothState.connection = new BluetoothConnection(context, BluetoothState.handler);
		BluetoothState.connection.connect(device);

		if(isCtrlPrint)
			BluetoothState.printMessage(context, mycontent);
		else
			Toast.makeText(context, ViewUtils.getString(context, "R.string.exmobi_open_bluetooth"), Toast.LENGTH_SHORT).show();
	}
	/**
	 * Passes the returned text, or the string array when "ismultiple" is set, to decodeHolder with
	 * the current local time formatted as "yyyy-MM-dd HH:mm:ss"; missing data gives success with
	 * an empty string.
	 */
	private void handleTextResult(int requestCode,Intent data){
		CharSequence value = null;
		boolean isMultiple = false;
		String[] styledList = null;
		if(data!=null)
		{
			isMultiple = data.getBooleanExtra("ismultiple", false);
			if (isMultiple) {
				styledList = data.getStringArrayExtra("styledlist");
			} else {
				value = data.getCharSequenceExtra("styled");
			}
		}

		String result = "";

		if(value!=null)
			result = value.toString();

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		if (isMultiple) {
			decodeHolder.afterReturn(true, styledList,
					simpleDateFormat.format(calendar.getTime()));
		} else {
			decodeHolder.afterReturn(true, result,
					simpleDateFormat.format(calendar.getTime()));
		}
		// Clearing the holder means each setDecodeHolder call receives one answer.
		decodeHolder = null;
	
	}
	/**
	 * Handles the photo left in AppConfig.tempPhotoFile for codes 1905 and 1906: optionally saves
	 * it to the album, resizes it in place, and on 1905 reports the path to cameraHolder.
	 */
	private void handleMediaResult(int requestCode,Intent data){
		if ( AppConfig.tempPhotoFile == null )
			return;

		String path = AppConfig.tempPhotoFile.getPath();
		// The temp file is cleared before the null check, so each taken photo is handled only
		// once.
		AppConfig.tempPhotoFile = null;
		if (path == null)
			return;

		boolean ret = false;

		File cfile = new File(path);
		if (cfile.exists()) {
			// && binds tighter than ||, so the album copy is made when the holder asks for it or
			// when the app-wide saveToAlbum flag is set, even without a holder.
			if (cameraHolder != null && cameraHolder.savealbum
					|| AppConfig.getInstance().saveToAlbum) {
				ViewUtils.saveToAlbum(path, AppContext.getContext());
			}

			// Resizing happens only for a non-empty file and a positive target width, writing over
			// the same path.
			if (cfile.length() > 0 && cameraHolder != null
					&& cameraHolder.dstWidth > 0)
				ImageUtil
						.resizeImage(path, cameraHolder.dstWidth, path);

			// Success means the file exists; the result of the resize is not consulted.
			ret = true;
		}
		if (cameraHolder != null) {
			// Only code 1905 reports and clears the holder; a 1906 result leaves cameraHolder in
			// place.
			if (requestCode == 1905) {
				cameraHolder.afterReturn(ret, path);
				cameraHolder = null;
			}
		}
	
	}
	
	
	
	/**
	 * Order matters here: the main canvas (type 2) is added and registered first, then the back
	 * canvas, then the activity is registered before the create lifecycle is dispatched; an
	 * undefined orientation leaves the landscape flag as it was, and page 0 is shown last.
	 */
	public void onCreate(){
		AppContext.setContext(context);
		
		//main canvas	
		GaeaCanvas pageCanvas = new GaeaCanvas(context, 2);
		pageCanvas.init();
		ScreenView pageScreenView = ScreenView.create(context, pageCanvas);
		AppContext.getViewManager().addView(pageScreenView);
		
		AppContext.setCanvas(pageCanvas);
		
		//back canvas
		setupCanvas(context);	
		
		AppContext.setActivity((Activity) context);
		
		AppContext.getViewManager().dispatchLifecycle(LifecycleEvent.onCreate);
		int orientation = context.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			AppConfig.getScreenInfo().isLandscape = false;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			AppConfig.getScreenInfo().isLandscape = true;
		}

		AppContext.getViewManager().showPage(0, null);
	}
	
	/**
	 * Window 0 gets the first chance at every result; when its handleResult returns true, nothing
	 * below runs.
	 */
	public void onActivityResult2(int requestCode, int resultCode, Intent data){

		CoreWindow coreWindow = ((CoreWindow)CoreManager.getInstance().getWindow(
                0));
		if(coreWindow!=null && coreWindow.handleResult(requestCode, data))
		{
			return;
		}
		else
		{
			switch (requestCode) {
			case 1905:
			case 1906:
				handleMediaResult(requestCode,data);
				break;
			case 1908:
			{
				// A null or blank recordDir reports failure with an empty path and clears the
				// holder.
				String path = AppConfig.recordDir;
				if(path == null|| path.trim().length()==0)
				{
					cameraHolder.afterReturn(false, "");
					cameraHolder = null;
					break;
				}
				// The target is recordDir + "tmp" + a timestamp + ".3gp"; recordDir is
				// concatenated as is, so it needs its own trailing separator, e.g. "/rec/" gives
				// "/rec/tmp<timestamp>.3gp".
				String date = ViewUtils.formatTimestamp("%d%02d%02d%02d%02d%02d");
				StringBuilder cmpath = new StringBuilder();
				cmpath.append(path);
				cmpath.append("tmp").append(date).append(".3gp");
				
				ContentResolver cr = context.getContentResolver();
				if (cr == null) {
					Log.e("GaeaProcessor","handleViewRequest(): cr and/or Global.photoUri is NULL!");
					return;
				}
				// Returning on a null cursor or a missing source file leaves cameraHolder set
				// without calling afterReturn.
				Cursor cursor = cr.query(data.getData(), null, null, null, null);
				if (cursor == null) {
					Log.e("GaeaProcessor","handleViewRequest(): cursor is NULL!");
					return;
				}
				String selectedImage = null;						
				cursor.moveToFirst();
				selectedImage = cursor.getString(1);
				cursor.close();
				
				File oldfile = new File(selectedImage);
				if(!oldfile.exists())
				{
					return;
				}
		        
	            File newFile = new File(cmpath.toString());
	            if( !oldfile.renameTo(newFile) )
	            	FileUtils.copyFile(oldfile, newFile);

				// The holder receives the moved or copied file's new path.
				cameraHolder.afterReturn(true, cmpath.toString());
				cameraHolder = null;
			}
				break;
			case 1909:
				handleTextResult(requestCode,data);
				break;
			case 1910:				
				handleBluetoothResult(requestCode,data);
				break;
			case 1911:
				// A new connection replaces any existing one; DeviceListActivity is then launched
				// with the printer flag, content and type from BluetoothState, and its answer
				// comes back as 1910 to handleBluetoothResult.
				BluetoothState.connection = new BluetoothConnection(context, BluetoothState.handler);
				Intent intent_re = new Intent(context,DeviceListActivity.class);
				intent_re.putExtra("isCtrlPrinter", BluetoothState.ctrlPrinter);
				intent_re.putExtra("content", BluetoothState.content);
				intent_re.putExtra("type", BluetoothState.type);
				((Activity)context).startActivityForResult(intent_re, 1910);
				break;
			case 1912:
			{
				// Resolves the picked image through the MediaStore DATA column; when JSUtil.pwidth
				// is positive the image is resized into the base dir's "data/tmp/" under its own
				// name, e.g. "/a/b/c.jpg" becomes base + "data/tmp/c.jpg".
				Uri mUri = data.getData();
				String path = "";
				
				String[] proj = { MediaStore.Images.Media.DATA };  
		        Cursor cursor = context.getContentResolver().query(mUri, proj, null, null, null);  
		        if(cursor!=null){
			        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
			  
			        // An empty cursor sets no photo path; any non-null cursor ends the case at the
			        // break, so the URI-path fallback below runs only when the query returns null.
			        if ( cursor.getCount() > 0 && cursor.moveToFirst() ) {  
			            path = cursor.getString(column_index);  
			            if ( path != null && path.length() > 0 ){
			            	
			            	if( JSUtil.pwidth > 0){
			            		String dstPath = AppConfig.getBaseDir()
										+ "data/tmp/"
										+ path.substring(path
												.lastIndexOf('/') + 1);
								path = ImageUtil.resizeImage(path, JSUtil.pwidth, dstPath);
			            	}
			            	
			            }
			            else  
			            	path = "";
			            JSUtil.setPhotoPath(path);
			        }
			        break;
		        }
		        if(mUri!=null&&mUri.getPath().length()>0){
		        	path = mUri.getPath();
		        	if(path.startsWith("file://")){
		        		path = path.substring(7);
		        	}
		        		
		        	if(path!=null && path.length()>0 && JSUtil.pwidth>0){
		        		String dstPath = AppConfig.getBaseDir() + "data/tmp/"
								+ path.substring(path.lastIndexOf('/') + 1);
						path = ImageUtil.resizeImage(path, JSUtil.pwidth, dstPath);
		        	}
		        		
		        	JSUtil.setPhotoPath(path);
		        }
			}
				break;
			case 1919:
			{
				// Same move or copy as 1908, but no holder is told; a blank recordDir or a missing
				// source file skips the move.
				String path = AppConfig.recordDir;
				if(path == null|| path.trim().length()==0)
				{
					break;
				}
				String date = ViewUtils.formatTimestamp("%d%02d%02d%02d%02d%02d");
				StringBuilder cmpath = new StringBuilder();
				cmpath.append(path);
				cmpath.append("tmp").append(date).append(".3gp");
				ContentResolver cr = context.getContentResolver();
				if (cr != null) {
					Cursor cursor = cr.query(data.getData(), null, null, null, null);
					if (cursor == null) {
						
						return;
					}
					
					String selectedImage = null;						
					cursor.moveToFirst();
					selectedImage = cursor.getString(1);
					cursor.close();
					File oldfile = new File(selectedImage);
					if(!oldfile.exists())
					{
						break;
					}
			        
		            File newFile = new File(cmpath.toString());
		            if( !oldfile.renameTo(newFile) )
		            	FileUtils.copyFile(oldfile, newFile);
				}
			}
				break;
			case 1920:
				// Codes 1920 and 1921 hand the result extras to the static JSWeiboInfo instance's
				// callbacks.
				JSWeiboInfo.weiboInfo.WeiboCallBack(data.getExtras());
				break;
			case 1921:
				JSWeiboInfo.weiboInfo.WeiboBindCallBack(data.getExtras());
				break;
			default:	
				// Any other code is taken as an element request code.
				Log.i("GaeaProcessor","onActivityResult(): handleViewRequest is invoked,requestCode = "+requestCode);
				handleViewRequest2(requestCode, data);
				break;
			}
		}
	
	}
	
	

	/**
	 * Builds the transparent back canvas (type 1), adds it below the main view and registers it in
	 * AppContext.
	 */
	public void setupCanvas(Context context){
		GaeaCanvas backCanvas = new GaeaCanvas(context, 1);
		backCanvas.init();
		backCanvas.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		ScreenView backScreenView = ScreenView.create(this.context, backCanvas);
		//main view add bottom
		AppContext.getViewManager().addBackView(backScreenView);
		
		AppContext.setBackCanvas(backCanvas);
		
	}
	
	

	/**
	 * Hides the soft keyboard for the current page, lays out every stacked page again with the
	 * screen size, resizes the canvases and updates the current page; it then dispatches a
	 * kill-level message, records the new orientation and marks every page for a forced refresh.
	 */
	public void onConfigurationChanged(Configuration newConfig){

		CoreWindow coreWindow = ((CoreWindow)CoreManager.getInstance().getWindow(
                0));
		if(coreWindow!=null&&coreWindow.getPageStack()!=null&&coreWindow.getPageStack().getCurrentPage()!=null)
		{
			final HtmlPage curPage = coreWindow.getPageStack().getCurrentPage();
			if (curPage != null && curPage.screenView != null) {
				InputMethodManager imm = (InputMethodManager) AppContext
						.context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(curPage.screenView
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

			PageStack pstk = coreWindow.getPageStack();
			if(pstk != null)
			{
				ArrayList<HtmlPage> pageList = (ArrayList<HtmlPage>) pstk.pages;

				for(HtmlPage page : pageList) {
					// The width is read before setPageCanvas and written back after layout, so
					// ScreenInfo's width ends each pass at the value it had on entry.
					int lastWidth = AppConfig.getScreenInfo().getWidth();

					AppContext.getViewManager().setPageCanvas(lastWidth,page);

					if (page != null) {
						page.setLayoutWidth(AppConfig.getScreenInfo().getWidth());
						page.setLayoutHeight(AppConfig.getScreenInfo().getHeight());
					}

					AppConfig.getScreenInfo().setWidth(lastWidth);

					if (page != null) {
						page.setScreenHeight(AppConfig.getScreenInfo().getHeight());
					}

					if(page.screenView.getCanvas()!=null){
						page.screenView.getCanvas().setCanvasSize(AppConfig.getScreenInfo().getHeight());
					}
					// The back canvas is resized once per stacked page, each time to the same
					// screen height.
					if (AppContext.getBackCanvas() != null) {
						AppContext.getBackCanvas().setCanvasSize(AppConfig.getScreenInfo().getHeight());
					}

				}
			}

			AppContext.getViewManager().updatePage(curPage);
		}

		MessageEvent messageEvent = new MessageEvent(0, KillLevel.KILLTIMELEVEL_KILLALLNORMALTIME);

		ViewDispatcher.getInstance().dispatch(messageEvent);
		
		int orientation = newConfig.orientation;
		// 1 and 2 are the configuration's portrait and landscape; an undefined one leaves the flag
		// unchanged.
		if (orientation == 1) {
			AppConfig.getScreenInfo().isLandscape = false;
		} else if (orientation == 2) {
			AppConfig.getScreenInfo().isLandscape = true;
		}

		AppConfig.getScreenInfo().orientationChanged = true;
		
		coreWindow = ((CoreWindow) CoreManager.getInstance()
                .getWindow(0));
		if(coreWindow != null)
		{
			PageStack stack = coreWindow.getPageStack(); 
			if(stack!= null){
				ArrayList<HtmlPage> pages = (ArrayList<HtmlPage>) stack.pages;
				Iterator<HtmlPage> iterator = pages.iterator();
				while(iterator.hasNext())
				{
					HtmlPage temp = iterator.next();
					// forceRefresh makes every stacked page redraw, not only the current one.
					temp.forceRefresh = true;
				}
			}
		}
	
	}
	
	
	/**
	 * Without a map view the page opens normally; with one, the page is opened with the map
	 * embedded and PageStack.currentActivity toggles: null becomes this activity, otherwise the
	 * previous AppContext activity is released, this one registered and currentActivity cleared.
	 */
	public void openAmapPage(MapView mapView, HtmlPage page){
		AppContext.setContext(context);
		if (mapView == null) {
			AppContext.getViewManager().openPage(context, page);
			
			AppContext.setActivity((Activity)context);
		} else {
			ScreenView gmapView = (ScreenView) AppContext
					.getViewManager()
					.openPageWithView(context, page, mapView);
			
			if (PageStack.currentActivity == null) {
				PageStack.currentActivity = (Activity)context;
				
				AppContext.setActivity((Activity)context);
			} else {
				AppContext.releaseActivity();

				AppContext.setActivity((Activity)context);
				
				PageStack.currentActivity = null;
			}
			gmapView.getCanvas().setDrawPage(page,
					false);
		}
		AppContext.getViewManager().dispatchLifecycle(LifecycleEvent.onCreate);
			
		int orientation = context.getResources().getConfiguration().orientation;
		AppContext.getViewManager().showPage(0, page);
		
	}
	/**
	 * Works like openAmapPage for the other MapView type, except the draw page is set before the
	 * currentActivity toggle.
	 */
	public void openBaiduPage(com.baidu.mapapi.map.MapView mapView, HtmlPage page){
		AppContext.setContext(context);
		
		if (mapView == null) {
			AppContext.getViewManager().openPage(context, page);
			
			AppContext.setActivity((Activity)context);
		} else {
			ScreenView bmapView = (ScreenView) AppContext
					.getViewManager()
					.openPageWithView(context, page, mapView);
			
			bmapView.getCanvas().setDrawPage(page,
					false);
			
			if (PageStack.currentActivity == null) {
				PageStack.currentActivity = (Activity)context;
				
				AppContext.setActivity((Activity)context);
			} else {
				AppContext.releaseActivity();

				AppContext.setActivity((Activity)context);
				
				PageStack.currentActivity = null;
			}
			
		}
		AppContext.getViewManager().dispatchLifecycle(LifecycleEvent.onCreate);
			
		int orientation = context.getResources().getConfiguration().orientation;
		AppContext.getViewManager().showPage(0, page);
	}
	
	
	
	
	/**
	 * Replaces any holder still waiting for a result.
	 */
	public void setCameraHolder(JSCameraWindowHolder holder)
	{
		cameraHolder = holder;
	}
	
	public void setDecodeHolder(JSDecodeHolder holder)
	{
		decodeHolder = holder;
	}

	/**
	 * True for menu, back and the five D-pad keys; the volume keys that handleKeyPress also
	 * consumes are not included.
	 */
	public boolean isSystemKey(int keyCode, KeyEvent event){
		boolean bReturn = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_BACK:
			bReturn = true;
			break;
			
			
		}
		
		return bReturn;
	}
	

	/*
	 * Handled keys go to the current page as a back key event, unless a key
	 * was pressed less than a second ago or an exit is pending; then a menu
	 * event is dispatched in landscape mode.
	 */
	public boolean handleKeyPress(int keyCode, KeyEvent event){
		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_MENU: {
				long lastBackTime = System.currentTimeMillis();
				boolean exitPending = false;
				HtmlPage page = null;
				CoreWindow coreWindow = ((CoreWindow) CoreManager.getInstance()
						.getWindow(0));
				if (coreWindow != null && coreWindow.getPageStack() != null) {
					PageStack pageStack = coreWindow.getPageStack();
					page = pageStack.getCurrentPage();
					if (page != null) {
						exitPending = page.exitPending;
					}
				}

				// Window is 1000 ms since AppContext.lastInputTime, e.g. input at t and this key
				// at t+400 takes the first branch; exitPending is cleared in both branches, so it
				// affects only one press.
				if (lastBackTime - AppContext.lastInputTime < 1000 || exitPending) {
					if (page != null) {
						page.exitPending = false;
					}

					if (AppConfig.getScreenInfo().isLandscape) {
						MenuEvent m = new MenuEvent();
						AppContext.getViewManager().dispatch(m);
					}
				} else {
					if (page != null) {
						page.exitPending = false;
					}
					BackKeyEvent b = new BackKeyEvent();
					b.keyCode = keyCode;
					// The event carries the real keyCode, so D-pad, volume and menu keys also
					// reach window 0 as a BackKeyEvent.
					CoreManager.getInstance().sendEvent(0, b, context);
				}

			}
				// Every listed key is reported as consumed, even when the first branch dispatches
				// nothing in portrait.
				return true;
		default:
			break;
		}
		return false;
	}

}
