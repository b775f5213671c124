/*
 * Gives JavaScript key-based storage on the owner's current page: single string values through
 * get, set and remove, and string arrays through the Array variants. Each call looks up the page
 * again through getPage, so it acts on whatever page the owner holds at that moment.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;
class JsStorageBridge {

	JsStorageBridge(HtmlView owner){
		this.owner = owner;
	}
	@JavascriptInterface
	public String get(String key)
	{
		return owner.getPage().getPageVariable(key);
	}
	
	@JavascriptInterface
	public String getArray(String key)
	{
		return owner.getPage().buildCallbackArgs(key);
	}
	
	@JavascriptInterface
	public boolean remove(String key)
	{
		return owner.getPage().removePageVariable(key);
	}
	
	@JavascriptInterface
	public boolean removeArray(String key)
	{
		return owner.getPage().removeCallbackArgs(key);
	}
	
	@JavascriptInterface
	public boolean set(String key, String item)
	{
		return owner.getPage().setPageVariable2(key, item);
	}
	
	@JavascriptInterface
	public boolean setArray(String key, String[] item)
	{
		return owner.getPage().setCallbackArgs(key, item);
	}
	
	final HtmlView owner;
}
