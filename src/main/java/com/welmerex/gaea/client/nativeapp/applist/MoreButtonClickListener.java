package com.welmerex.gaea.client.nativeapp.applist;

/**
 * The more button of a local app's row: does what a tap on the row does (ItemClickListener).
 */
class MoreButtonClickListener extends ItemClickListener {

	/**
	 * No override: the more button toggles the menu just as a row tap does.
	 */
	MoreButtonClickListener(LocalAppAdapter adapter, LocalAppViewHolder holder) {
		super(adapter, holder);
	}
}
