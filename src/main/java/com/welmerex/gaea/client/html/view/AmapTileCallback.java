/*
 * Stores the owning map element, a callback object and two strings passed at construction; all
 * four fields are final and no methods are declared here.
 */
package com.welmerex.gaea.client.html.view;

import com.amap.api.a.b.b;
import com.amap.api.a.b.c;

class AmapTileCallback implements b {

	AmapTileCallback(AmapElement owner , c callback , String aKey , String aValue){
		this.owner = owner;
		this.callback = callback;
		this.key = aKey;
		this.value = aValue;
	}
	
	final AmapElement owner;
	final c callback;
	final String key;
	final String value;
}
