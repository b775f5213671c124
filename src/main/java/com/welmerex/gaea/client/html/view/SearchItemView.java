package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * The search box (tag 101): a text field whose editor has a search key; the key runs the box's
 * onclick (or href) link, which reads the typed text from the box.
 */
public class SearchItemView extends FormField {

	public SearchItemView(HtmlNode node) {
		super(node);
	}

	@Override
	public int getTargetType() {
		return 101;
	}

	@Override
	protected String getImeAction() {
		return "search";
	}

	public void doSearch() {
		// Style 219 comes first and 216 is the fallback; when both are empty nothing opens.
		String link = getStyle().getString(219, "");
		if (link.length() == 0) {
			link = getStyle().getString(216, "");
		}
		// A hidden or disabled box ignores the search key.
		if (link.length() > 0 && !hidden && !disabled) {
			HtmlEvent event = buildLink(link, "", "", defaultTarget);
			// The link carries the box's charset.
			event.charset = charset;
			getPage().openLink(event, this, false, AppContext.getContext());
		}
	}
}
