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
		return owner.getPage().getStorageItem(key);
	}
	
	public String getArray(String key)
	{
		return owner.getPage().getStorageArray(key);
	}
	
	public boolean remove(String key)
	{
		return owner.getPage().removeStorageItem(key);
	}
	
	public boolean removeArray(String key)
	{
		return owner.getPage().removeStorageArray(key);
	}
	
	public boolean set(String key, String item)
	{
		return owner.getPage().setStorageItem(key, item);
	}
	
	public boolean setArray(String key, String[] item)
	{
		return owner.getPage().setStorageArray(key, item);
	}
	
	final HtmlView owner;
}
