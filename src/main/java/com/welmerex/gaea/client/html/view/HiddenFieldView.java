package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;

/**
 * A hidden field (input type="hidden"): nothing is drawn and it takes no room; it sends
 * name=value with its form.
 */
public class HiddenFieldView extends HtmlElement {

	public HiddenFieldView(HtmlNode node) {
		super(node);
		name = getStyle().getString(200, "");
		// the id its form finds it by (collectValues), from the name as other elements take it
		elementId = name;
		value = getStyle().getString(201, "");
	}

	@Override
	public String getSubtitle() {
		return "hidden";
	}

	/** The value the field sends (attribute 201). */
	public String getFieldValue() {
		return value;
	}

	@Override
	public int getIntrinsicSize(int axis, Context context) {
		// Zero on every axis, so layout leaves no gap for the field.
		return 0;
	}

	@Override
	public boolean handleGesture(GestureEvent form) {
		// A field without a name sends nothing but still takes the event.
		if (name.length() > 0) {
			form.put(name, value);
		}
		return true;
	}
}
