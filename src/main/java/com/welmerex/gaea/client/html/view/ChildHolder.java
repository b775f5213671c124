/*
 * Item holder keeping its EFontView owner with that type, plus an integer state.
 */
package com.welmerex.gaea.client.html.view;

class ChildHolder extends ItemHolder{
	public int state = 0;
	final EFontView owner2;
	public ChildHolder(EFontView owner){
		super(owner);
		owner2 = owner;
	}	
}
