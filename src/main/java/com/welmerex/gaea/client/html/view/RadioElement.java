package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceColors;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.graphics.Palette;
import com.welmerex.gaea.client.graphics.Theme;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.dom.HtmlTagUtil;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.List;

/**
 * A toggle (tag 127): a button that is on or off. Toggles of one group (the same name, in any
 * case) act as radio buttons: choosing one turns the others off. A disabled toggle is locked: the
 * user cannot change it and choosing another of its group leaves it as it is. The page settles the
 * groups once it is built (HtmlPage.refreshElementGroups). A checked toggle sends name=value with
 * its form.
 */
public class RadioElement extends HtmlElement {

	public String groupName;
	public boolean checked;
	public boolean locked;
	private String text;

	public RadioElement(HtmlNode node) {
		super(node);
		// bit 1: the element takes focus and touches
		styleFlags |= 1;
		HtmlAttributes attrs = getStyle();
		groupName = attrs.getString(200, "");
		value = attrs.getString(201, "");
		checked = attrs.getBoolean(221, false);
		locked = attrs.getBoolean(215, false);
		// disabled is set from locked once, here. Later changes to locked do not carry over to it.
		disabled = locked;
		hidden = attrs.getBoolean(222, false);
		text = attrs.getString(233, "");
		// With no caption (attribute 233), the value is shown instead.
		if (text.length() == 0) {
			text = value;
		}
	}

	/** Writes the checked state back to the node (scripts and forms read it) and repaints. */
	public void refreshState() {
		if (checked) {
			// Stored as the string "true"; unchecking removes the attribute rather than writing
			// false.
			getStyle().setAttribute(221, "true");
		} else {
			getStyle().removeAttribute(221);
		}
		requestRepaint();
	}

	/**
	 * The user chose chosen among toggles: with no group it flips; in a group it turns on and the
	 * other unlocked toggles of the group turn off.
	 */
	static void choose(RadioElement chosen, List toggles) {
		// With no group name the toggle is a plain on/off switch and ignores the others.
		if (chosen.groupName.length() == 0) {
			chosen.checked = !chosen.checked;
			chosen.refreshState();
			return;
		}
		// A null list only turns chosen on.
		for (int i = 0; toggles != null && i < toggles.size(); i++) {
			Object item = toggles.get(i);
			if (item != chosen && item instanceof RadioElement) {
				RadioElement other = (RadioElement) item;
				// Locked toggles keep their state, so a group can end with more than one toggle
				// on.
				if (other.checked && !other.locked && chosen.groupName.equalsIgnoreCase(other.groupName)) {
					other.checked = false;
					other.refreshState();
				}
			}
		}
		// Choosing a grouped toggle that is already on leaves it on. Only an ungrouped toggle can
		// be turned off by the user.
		chosen.checked = true;
		chosen.refreshState();
	}

	@Override
	public int getIntrinsicSize(int axis, Context context) {
		if (axis == 0) {
			Paint paint = new Paint();
			font().applyTo(paint);
			// The width is the text plus 8dp on each side, at least 64dp, and is also kept in
			// zOrder.
			zOrder = Math.max(ViewUtils.dip(64), (int) paint.measureText(text) + ViewUtils.dip(16));
			return zOrder;
		}
		// The height is a fixed 32dp whatever the font, and is also kept in offset.
		offset = ViewUtils.dip(32);
		return offset;
	}

	@Override
	public void onDraw(Canvas2 canvas, Rect2 bounds, Context context, PaintContext pc) {
		measuredBounds.set(bounds);
		int fill = checked ? Palette.highlightColor : ResourceColors.BACKGROUND;
		canvas.drawRoundRect(bounds, fill, Theme.borderGrayColor, ViewUtils.dip(4), 1, false, -1.0);
		int color = locked ? Theme.disabledTextColor : Theme.defaultTextColor;
		canvas.drawText(text, color, bounds, 50, 50, font(), -1);
	}

	private IndicatorMetrics font() {
		return ResourceUtil.fonts.getFont(8, ResourceUtil.defaultFontSize);
	}

	@Override
	public boolean onChange(TouchDownEvent event) {
		if (!hidden && !locked) {
			// The touch is taken (true) either way, but only a shown, unlocked toggle becomes the
			// down view.
			event.state.downView = this;
		}
		return true;
	}

	@Override
	public boolean onActivate(TouchEvent event) {
		event.state.upView = this;
		return true;
	}

	/** A click on the toggle chooses it. */
	@Override
	public boolean isTouchable() {
		HtmlPage page = getPage();
		if (!hidden && !locked && page != null) {
			// Every tag-127 element of the page is passed in; choose narrows them to this toggle's
			// group.
			choose(this, page.getElementsByTag(HtmlTagUtil.getTagName(127)));
		}
		return false;
	}

	@Override
	public boolean handleGesture(GestureEvent form) {
		// Only a checked, shown toggle with a group name adds name=value to the form. An ungrouped
		// toggle sends nothing.
		if (checked && !hidden && groupName.length() > 0) {
			form.put(groupName, value);
		}
		return true;
	}
}
