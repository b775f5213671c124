package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * A list whose entries are found by name; NamedComparator orders a name against its entries.
 */
public class IndexedListView extends BlockView {

	/**
	 * Nothing beyond BlockView is set up here.
	 */
	public IndexedListView(HtmlNode node) {
		super(node);
	}
}
