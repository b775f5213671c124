/*
 * Item holder that passes its EFontView to ItemHolder and also keeps it in owner3.
 */
package com.welmerex.gaea.client.html.view;

class OwnedView extends ItemHolder {


	public OwnedView(EFontView efontView) {
		super(efontView);
		owner3 = efontView;
	}
	
    final EFontView owner3;

}
