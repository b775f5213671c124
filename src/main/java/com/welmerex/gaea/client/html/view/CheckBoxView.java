package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.view.attribute.ItemList;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * A check box (input type="checkbox"): a box, ticked while checked, and its caption. A tap
 * toggles it and runs its onclick link; a checked box sends name=value with its form.
 */
public class CheckBoxView extends HtmlElement {

	public boolean checked;
	// the rows of the pull list this check box is the template of; set by the list
	public ItemList itemList;

	private String label;
	private boolean initialChecked;
	private boolean armed;

	public CheckBoxView(HtmlNode node) {
		super(node);
		styleFlags |= 1;
		HtmlAttributes attrs = getStyle();
		name = attrs.getString(200, "");
		// the id its form finds it by (collectValues), from the name as other elements take it
		elementId = name;
		value = attrs.getString(201, "");
		label = attrs.getString(233, "");
		checked = attrs.getBoolean(221, false);
		// Kept so that a form reset (onStop2) can go back to it.
		initialChecked = checked;
		hidden = attrs.getBoolean(222, false);
		disabled = attrs.getBoolean(215, false);
	}

	/** The input type, as page scripts and forms tell the inputs apart. */
	@Override
	public String getSubtitle() {
		return "checkbox";
	}

	/** The value sent when checked (attribute 201). */
	public String getInputValue() {
		return value;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		getStyle().setValue(221, checked ? "true" : "false");
		requestRepaint();
	}

	/** The text beside the box. */
	@Override
	public void setCaption(String caption) {
		label = caption == null ? "" : caption;
		getStyle().setValue(233, label);
		requestRepaint();
	}

	private IndicatorMetrics font() {
		return ResourceUtil.fonts.getFont(styleSheet.getFontStyle(0) | styleSheet.getFontWeight(0),
				styleSheet.getFontSize(ViewUtils.getFontSize(1.0, isZoomed()), isZoomed()));
	}

	// side of the box: one line of the caption's font
	private int boxSize(IndicatorMetrics font) {
		// The box is never smaller than 16 dip, however small the font.
		return Math.max(font.height, ViewUtils.dip(16));
	}

	@Override
	public int getIntrinsicSize(int axis, Context context) {
		IndicatorMetrics font = font();
		int box = boxSize(font);
		if (axis == 0) {
			int width = box;
			if (label.length() > 0) {
				Paint p = new Paint();
				font.applyTo(p);
				// The width is the box, a 6 dip gap and the caption rounded up, e.g. 32 + 12 + 40
				// = 84 at density 2.
				width += ViewUtils.dip(6) + (int) Math.ceil(p.measureText(label));
			}
			return width;
		}
		// The height is one box; any other axis gets 0.
		return axis == 1 ? box : 0;
	}

	@Override
	public void onDraw(Canvas2 canvas, Rect2 rect, Context context, PaintContext paintContext) {
		measuredBounds.set(rect);
		IndicatorMetrics font = font();
		int box = boxSize(font);
		// A hidden box is greyed in the same way as a disabled one.
		boolean off = hidden || disabled;
		int color = off ? ResourceUtil.colorDisabled : styleSheet.getColor(ResourceUtil.colorText, false);
		// The box is centred vertically in rect.
		Rect2 r = new Rect2(rect.x, rect.y + (rect.height - box) / 2, box, box);
		canvas.drawRoundRect(r, ResourceUtil.colorDefault, off ? ResourceUtil.colorDisabled : ResourceUtil.colorBorder,
				ViewUtils.dip(2), ViewUtils.dip(1), false, -1.0);
		if (checked) {
			// the tick: down from the left third to the bottom middle, then up to the top right
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(color);
			p.setStyle(Paint.Style.STROKE);
			// The stroke is an eighth of the box, but at least 2 px.
			p.setStrokeWidth(Math.max(2, box / 8));
			float x0 = r.x + box * 0.2f, y0 = r.y + box * 0.5f;
			float x1 = r.x + box * 0.42f, y1 = r.y + box * 0.72f;
			float x2 = r.x + box * 0.8f, y2 = r.y + box * 0.28f;
			canvas.getCanvas().drawLine(x0, y0, x1, y1, p);
			canvas.getCanvas().drawLine(x1, y1, x2, y2, p);
		}
		if (label.length() > 0) {
			int gap = box + ViewUtils.dip(6);
			// The caption starts after the box and its gap, and its width never goes below 0.
			Rect2 text = new Rect2(rect.x + gap, rect.y, Math.max(0, rect.width - gap), rect.height);
			canvas.drawText(label, color, text, 0, 50, font, -1);
		}
	}

	@Override
	public boolean onChange(TouchDownEvent event) {
		// Only a visible, enabled box arms on finger down; a toggle needs that down and the
		// following up.
		armed = !hidden && !disabled;
		return armed;
	}

	@Override
	public boolean onActivate(TouchEvent event) {
		if (!armed) {
			return false;
		}
		// The box is disarmed whether or not the finger lifts inside, so one down gives at most
		// one toggle.
		armed = false;
		// A lift outside the bounds is still taken but changes nothing.
		if (!exceedsBounds(event.x, event.y)) {
			// The new state is set before the onclick link runs.
			setChecked(!checked);
			String onclick = getStyle().getString(219, "");
			if (onclick.length() > 0) {
				HtmlEvent link = buildLink(onclick, "", "", defaultTarget);
				link.charset = charset;
				getPage().openLink(link, this, false, AppContext.getContext());
			}
		}
		return true;
	}

	/** A checked box with a name adds name=value to its form's data. */
	@Override
	public boolean handleGesture(GestureEvent form) {
		// An unchecked or unnamed box adds nothing but still returns true.
		if (checked && name.length() > 0) {
			form.put(name, value);
		}
		return true;
	}

	/** The form is reset: back to the state the page gave. */
	@Override
	public void onStop2() {
		setChecked(initialChecked);
	}
}
