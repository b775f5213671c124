package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * A list of cells; each cell keeps its texts, icons and state in an ElementStyle owned by the
 * list.
 */
public class CellListView extends BlockView {

	public CellListView(HtmlNode node) {
		super(node);
	}
}
