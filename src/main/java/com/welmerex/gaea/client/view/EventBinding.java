package com.welmerex.gaea.client.view;

/**
 * A value a page kept for one of its elements under an event name, so that the element can be
 * given it back later (HtmlPage.dispatchElementEvent, updateElementText).
 */
public class EventBinding {

	/**
	 * Every field may be null; the store writes the fields exactly as they are.
	 */
	public String pageName;
	public String name;
	public String elementId;
	public String value;
	public String valueType;
}
