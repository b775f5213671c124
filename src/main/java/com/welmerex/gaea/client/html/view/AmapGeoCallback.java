/*
 * Holds the map element, key and secret given at construction for later use; declares no methods
 * of its own.
 */
package com.welmerex.gaea.client.html.view;

class AmapGeoCallback implements com.amap.api.a.a.a_2 {
     
	AmapGeoCallback(AmapElement aOwner , String key , String apiSecret){
		owner = aOwner;
		apiKey = key;
		this.apiSecret = apiSecret;
	}

	final String apiKey;
	final String  apiSecret;
	final AmapElement owner;
}
