/*
 * Plain holder pairing an index with an untyped entry list for the EFontView it stores.
 */
package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

class ItemHolder {
	final EFontView owner;

	public int index;

	public ArrayList entries;

	public ItemHolder(EFontView view) {
		this.owner = view;
		entries = new ArrayList();
	}

}
