/*
 * A touch becomes a click in two steps: onChange marks the button pressed on touch down, and
 * onActivate clears that and clicks only when exceedsBounds rejects the release point. Type,
 * label, hidden and disabled are read from the style once, at construction.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * A button (input type="button", "submit" or "reset"): its value as a label on a rounded box. A
 * tap submits or resets the form the button is in, or opens its onclick (or href) link.
 */
public class InputButtonView extends HtmlElement {

	private final String type;
	private boolean pressed;

	public InputButtonView(HtmlNode node) {
		super(node);
		styleFlags |= 1;
		// Trimmed and lowercased so " Submit " matches in click; with no type, "button" is used,
		// which never submits or resets.
		type = getStyle().getString(204, "button").trim().toLowerCase();
		value = getStyle().getString(201, "");
		hidden = getStyle().getBoolean(222, false);
		disabled = getStyle().getBoolean(215, false);
	}

	@Override
	public String getSubtitle() {
		return type;
	}

	/** The label of the button. */
	public void setValue(String value) {
		// A null label is stored as empty, so measuring and drawing never get null; the style's
		// attribute 201 is kept in step.
		this.value = value == null ? "" : value;
		getStyle().setValue(201, this.value);
		requestRepaint();
	}

	private IndicatorMetrics font() {
		return ResourceUtil.fonts.getFont(styleSheet.getFontStyle(0) | styleSheet.getFontWeight(0),
				styleSheet.getFontSize(ViewUtils.getFontSize(1.0, isZoomed()), isZoomed()));
	}

	@Override
	public int getIntrinsicSize(int axis, Context context) {
		IndicatorMetrics font = font();
		if (axis == 0) {
			Paint p = new Paint();
			font.applyTo(p);
			// Width is the measured label rounded up plus dip(24); a label measuring 57.3 px gives
			// 58 + dip(24).
			return (int) Math.ceil(p.measureText(value)) + ViewUtils.dip(24);
		}
		// Height is font height plus dip(12); any axis other than 0 or 1 gives 0.
		return axis == 1 ? font.height + ViewUtils.dip(12) : 0;
	}

	@Override
	public void onDraw(Canvas2 canvas, Rect2 rect, Context context, PaintContext paintContext) {
		measuredBounds.set(rect);
		// Hidden or disabled only greys the label; the box keeps its normal fill.
		boolean off = hidden || disabled;
		// While pressed, the fill switches to the disabled colour as feedback.
		int fill = pressed ? ResourceUtil.colorDisabled
				: styleSheet.getBackgroundColor(ResourceUtil.colorDefault, false);
		canvas.drawRoundRect(rect, fill, ResourceUtil.colorBorder, styleSheet.getCornerRadius(ViewUtils.dip(4)),
				ViewUtils.dip(1), false, -1.0);
		int color = off ? ResourceUtil.colorDisabled : styleSheet.getColor(ResourceUtil.colorText, false);
		canvas.drawText(value, color, rect, 50, 50, font(), -1);
	}

	@Override
	public boolean onChange(TouchDownEvent event) {
		// A hidden or disabled button refuses the touch, so onActivate later sees pressed false
		// and ignores the release.
		pressed = !hidden && !disabled;
		if (pressed) {
			requestRepaint();
		}
		return pressed;
	}

	@Override
	public boolean onActivate(TouchEvent event) {
		if (!pressed) {
			return false;
		}
		pressed = false;
		requestRepaint();
		// The press is cleared and repainted even for a release outside; only the click is
		// skipped, and the touch still counts as handled.
		if (!exceedsBounds(event.x, event.y)) {
			click();
		}
		return true;
	}

	private void click() {
		if (type.equals("submit") || type.equals("reset")) {
			HtmlElement form = getParent();
			// Walks up to the nearest FormView; a submit or reset with no enclosing form falls
			// through to the link below.
			while (form != null && !(form instanceof FormView)) {
				form = form.getParent();
			}
			if (form != null) {
				if (type.equals("submit")) {
					((FormView) form).submit();
				} else {
					((FormView) form).resetChildren();
				}
				return;
			}
		}
		String link = getStyle().getString(219, "");
		// onclick (219) wins over href (216); with neither, the click does nothing.
		if (link.length() == 0) {
			link = getStyle().getString(216, "");
		}
		if (link.length() > 0) {
			HtmlEvent event = buildLink(link, "", "", defaultTarget);
			event.charset = charset;
			getPage().openLink(event, this, false, AppContext.getContext());
		}
	}
}
