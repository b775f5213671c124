/*
 * Relays IWXAPI callbacks to the rest of the app through a window that onCreate makes invisible.
 * onCreate reuses the api held by the shared JSWeixinInfo.weiXinInfo when one exists, and
 * otherwise creates one. It then hands the launching intent to that api, which calls back onReq or
 * onResp. onResp stores 0 for errCode 0 and -1 for any other code into the shared object and fires
 * its text callback. Both callbacks then make the main activity visible and finish, so each launch
 * handles one event.
 */
package com.welmerex.gaea.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.html.js.JSWeixinInfo;
import com.welmerex.mobiark.uaa.MobArkAgent;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	
	@Override
	public void onReq(BaseReq req) {
		// Request types other than 3 and 4 do nothing here, but they still reach the visibility
		// and finish steps below.
		switch(req.getType()){
			case 3:
				handleCancel();
				break;
			case 4:
				showMessage((ShowMessageFromWX.Req) req);
				break;
			default:
				break;
		}
		
		if(AppContext.getMainActivity()!=null){
			AppContext.getMainActivity().setVisible(true);
		}
		finish();
	}
	
	private void showMessage(ShowMessageFromWX.Req request) {
	}
	
	private void handleCancel() {
	}

	@Override
	public void onResp(BaseResp resp) {
		int result=-1;
		switch (resp.errCode) {
			case 0:
				result=0;
				break;
			default:
				break;
		}
		
		// With no shared object the result is dropped, and the activity still finishes.
		if(JSWeixinInfo.weiXinInfo!=null){	
			JSWeixinInfo.weiXinInfo.result=result;
			JSWeixinInfo.weiXinInfo.executeOnTextCallback();
		}
		if(AppContext.getMainActivity()!=null){
			AppContext.getMainActivity().setVisible(true);
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MobArkAgent.setHardwareAccelerated(this);
		
        ActivityUtil.configure(this);		
		
        Window window = getWindow(); 
		
		// fully transparent window
		WindowManager.LayoutParams attributes = window.getAttributes(); 
		attributes.alpha = 0; 
  
		window.setAttributes(attributes);
		
		if(JSWeixinInfo.weiXinInfo != null && JSWeixinInfo.weiXinInfo.api != null)
			this.api = JSWeixinInfo.weiXinInfo.api;
		else
			api = WXAPIFactory.createWXAPI(this, JSWeixinInfo.APPID, false);
		
		api.handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent returning the newest intent. api is already set, because
		// onCreate runs first.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
}
