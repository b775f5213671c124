/*
 * Holds the owning map element, key and secret given at construction; declares no methods of its
 * own.
 */
package com.welmerex.gaea.client.html.view;

class AmapPoiCallback implements com.amap.api.a.a.a_2 {

	AmapPoiCallback(AmapElement owner ,String key,String secret){
		this.owner=owner;
		this.apiKey = key;
		this.apiSecret = secret;
	}
 
	final String apiKey;
	final String apiSecret;
	final AmapElement owner ;
}
