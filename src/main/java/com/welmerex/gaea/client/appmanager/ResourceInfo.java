/*
 * Holds a resource's name, address and icon path, each starting as an empty string.
 */
package com.welmerex.gaea.client.appmanager;

public class ResourceInfo {
	
	//资源名称
	public String name;	
	//资源地址	
	public String url;
	//资源图标地址
	public String iconPath;
	
	public ResourceInfo(){
		name = "";
		url = "";
		iconPath = "";
	}

}
