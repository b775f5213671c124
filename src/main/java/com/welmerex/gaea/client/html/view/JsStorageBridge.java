package com.welmerex.gaea.client.html.view;

/**
 * Gives script access to the owning page's key/value and array storage. Every call is passed to
 * the current page.
 */
class JsStorageBridge {

	JsStorageBridge(HtmlView owner){
		this.owner = owner;
	}
	public String get(String key)
	{
		return owner.getPage().getPageVariable(key);
	}
	
	public String getArray(String key)
	{
		return owner.getPage().buildCallbackArgs(key);
	}
	
	public boolean remove(String key)
	{
		return owner.getPage().removePageVariable(key);
	}
	
	public boolean removeArray(String key)
	{
		return owner.getPage().removeCallbackArgs(key);
	}
	
	public boolean set(String key, String item)
	{
		return owner.getPage().setPageVariable2(key, item);
	}
	
	public boolean setArray(String key, String[] item)
	{
		return owner.getPage().setCallbackArgs(key, item);
	}
	
	final HtmlView owner;
}
