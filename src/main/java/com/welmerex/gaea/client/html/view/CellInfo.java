/*
 * Holds a cell's type and text; copying from null keeps the defaults.
 */
package com.welmerex.gaea.client.html.view;

public class CellInfo{
	
	public int type;
	
	public String text; // text
	
	public CellInfo() {
	}
	
	public CellInfo(CellInfo old) {
		if(old != null) {
			this.type = old.type;
			this.text = old.text;
		}
	}
}
