/*
 * Holds the key and URL for one image load request.
 */
package com.welmerex.gaea.client.html.view.attribute;

public class LoadRequest {

	public String key;
	public String url;
	
	public LoadRequest(String key){
		this.key = key;
	}
}
