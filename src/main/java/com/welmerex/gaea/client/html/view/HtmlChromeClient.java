/*
 * WebChromeClient for an HtmlView that replaces the WebView's JavaScript alert with a native
 * dialog and handles file-input requests. The alert's JsResult is shared by three listeners: the
 * OK button confirms it, cancelling cancels it, and the back key confirms it. Each openFileChooser
 * overload stores the page's upload callback in GaeaAndroid.uploadCallback and opens a system
 * chooser, so the picked file comes back through the Activity's onActivityResult under request
 * code 1000009. The context must be an Activity; any other Context makes the cast in
 * openFileChooser throw a ClassCastException.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.ResourceUtil;

class HtmlChromeClient extends WebChromeClient
{

    // ///////////////////////////////////////////////////////////////
    // 构造器

    HtmlChromeClient(HtmlView owner , Context aContext)
    {
        this.owner = owner;
        this.context = aContext;
    }

    // ///////////////////////////////////////////////////////////////
    // 数据成员

    final Context context;
    final HtmlView owner;

    // ///////////////////////////////////////////////////////////////
    // 事件处理
    @Override
    public boolean onJsAlert(WebView view , String url , String message ,
            JsResult result)
    {
        String s = ResourceUtil.getString("exmobi_res_msg_tip" , context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(s);
		builder.setCancelable(true);
		// All three listeners share the same JsResult, so whichever dialog path the user takes
		// settles the page's waiting alert call.
		builder.setPositiveButton(android.R.string.ok, new ChromeClickListener(this, result));
        builder.setOnCancelListener(new ChromeCancelListener(this,result));
        builder.setOnKeyListener(new ChromeKeyListener(this, result));
        builder.create();
        builder.show();
        // Returning true tells the WebView that this client handles the alert, so it shows no
        // dialog of its own and waits for the JsResult.
        return true;
    }
    
    /**
     * Takes one argument only; the other overloads take an accept type and a capture hint as well.
     */
    public void openFileChooser(ValueCallback uploadMsgs) {  
      GaeaAndroid.uploadCallback = uploadMsgs;  
          Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
        i.addCategory(Intent.CATEGORY_OPENABLE);  
        i.setType("*/*");  
        ((Activity) context).startActivityForResult(  
                  Intent.createChooser(i, "完成操作需要使用"),  
                  1000009);  
      }  

      /**
       * Same flow as the one-argument overload: the upload callback is stored and a chooser for
       * any file type is opened.
       */
      public void openFileChooser(ValueCallback uploadMsgs, String acceptType) {  
        GaeaAndroid.uploadCallback = uploadMsgs;
         Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
         i.addCategory(Intent.CATEGORY_OPENABLE);  
          i.setType("*/*");  
          ((Activity) context).startActivityForResult(  
             Intent.createChooser(i, "完成操作需要使用"),  
              1000009);  
      }  
    
    public void openFileChooser(ValueCallback uploadMsgs, String acceptType, String capture) {
        GaeaAndroid.uploadCallback = uploadMsgs;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        ((Activity) context).startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), 1000009);
    }

}
