/*
 * Stores the owning map element, a callback object and a key and value string passed at
 * construction; all four fields are final and no methods are declared here.
 */
package com.welmerex.gaea.client.html.view;

import com.amap.api.a.b.b;
import com.amap.api.a.b.c;

class AmapRouteCallback implements b {

	AmapRouteCallback(AmapElement owner , c callback , String key ,String value){
		this.owner = owner;
		this.callback = callback;
		this.key = key;
		this.value = value;
	}
	
	final AmapElement owner;
	final c callback;
	final String key;
	final String value;
}
