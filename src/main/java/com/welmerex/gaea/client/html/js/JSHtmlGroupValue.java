package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;

import org.mozilla.javascript.ScriptableObject;

/**
 * A page group (HtmlPage2: a main page with a left and a right page beside it) as scripts see it
 * (JSUtil.getHtmlGroupById): which part shows (position: 0 main, 1 left, 2 right) and sliding to
 * another. For a page that is no group the functions do nothing.
 */
public class JSHtmlGroupValue extends ScriptableObject {

	private static final long serialVersionUID = -2484166395047321805L;

	// 4: the slide JSUtil.goHtmlPageById also uses
	private static final int SLIDE = 4;

	private final HtmlPage page;

	public JSHtmlGroupValue(HtmlPage page) {
		this.page = page;
	}

	@Override
	public String getClassName() {
		return "JSHtmlGroupValue";
	}

	public int jsGet_position() {
		// A page that is no group reports 0, the main position.
		return page instanceof HtmlPage2 ? ((HtmlPage2) page).getPosition() : 0;
	}

	public void jsFunction_showLeftPage() {
		if (page instanceof HtmlPage2) {
			((HtmlPage2) page).showLeftSubPage(SLIDE);
		}
	}

	public void jsFunction_showRightPage() {
		if (page instanceof HtmlPage2) {
			((HtmlPage2) page).showRightSubPage(SLIDE);
		}
	}

	public void jsFunction_showMainPage() {
		// The main page is reached through finishSlide, so SLIDE is not passed here.
		if (page instanceof HtmlPage2) {
			((HtmlPage2) page).finishSlide();
		}
	}
}
