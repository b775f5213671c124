package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.text.InputType;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.core.engine.PageState;
import com.welmerex.gaea.client.core.event.PageUpdate;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.TextChangeEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * A text field edited in the screen's native editor, on one line or, for a textarea (tag 57), on
 * several (the screen's text area): drawn as a box with its text (or its placeholder), a tap puts
 * the editor over it, and the editor sends the text back while it is typed (handleTextChange) and
 * when it closes (sendUpdate, commitText, setEditing(false)). The field sends name=text with its
 * form.
 */
public abstract class FormField extends HtmlElement {

	protected boolean editing;
	private String initialValue;
	private boolean armed;

	public FormField(HtmlNode node) {
		super(node);
		// As in FocusableView, bit 0 lets the field take the focus.
		styleFlags |= 1;
		HtmlAttributes attrs = getStyle();
		name = attrs.getString(200, "");
		value = attrs.getString(201, "");
		// The page's text, kept for onStop2 when the form is reset.
		initialValue = value;
		hintText = attrs.getString(198, "");
		hidden = attrs.getBoolean(222, false);
		disabled = attrs.getBoolean(215, false);
	}

	/** Type 100: the screen's editor ends the field's editing when it closes (hideInput). */
	@Override
	public int getTargetType() {
		return 100;
	}

	/** The editor is over the field (true) or closed (false). */
	public void setEditing(boolean editing) {
		this.editing = editing;
		requestRepaint();
	}

	/**
	 * Text typed in the editor: it becomes the field's text, and the field's onchange script
	 * waits in pendingText for showPendingText to run it.
	 */
	public void handleTextChange(TextChangeEvent event) {
		setText(event.text);
		Object onchange = getStyle().get("onchange");
		// An onchange that is not text leaves pendingText empty.
		pendingText = onchange instanceof String ? (String) onchange : "";
	}

	private void setText(String text) {
		value = text == null ? "" : text;
		// Attribute 201 follows the text, so what reads the style sees what was typed.
		getStyle().setValue(201, value);
	}

	@Override
	public void sendUpdate(PageUpdate update) {
		setText(update.text);
	}

	@Override
	public void commitText(String text, String composing, int cursor) {
		setText(text);
		// the editor has closed on it: a search box (type 101) gets no setEditing(false)
		setEditing(false);
	}

	/** The ime action key of the editor: "default", "go", "search", "next" or "send". */
	protected String getImeAction() {
		return "default";
	}

	// the lines the field shows: a textarea three, any other field one
	int lines() {
		return getType() == 57 ? 3 : 1;
	}

	IndicatorMetrics font() {
		return ResourceUtil.fonts.getFont(styleSheet.getFontStyle(0) | styleSheet.getFontWeight(0),
				styleSheet.getFontSize(ViewUtils.getFontSize(1.0, isZoomed()), isZoomed()));
	}

	// what a tap does: puts the screen's editor over the field with its text and look (a field of
	// another kind, CameraView, does its own)
	void startEditing() {
		PageState state = new PageState();
		state.bounds.set(measuredBounds);
		// The editor opens with the field's current text.
		state.text = value;
		state.fontStyle = font();
		state.textColor = styleSheet.getColor(ResourceUtil.colorText, false);
		state.singleLine = lines() == 1;
		state.lineCount = lines();
		state.password = "password".equalsIgnoreCase(getStyle().getString(204, ""));
		// Plain text, with the password variation only for type "password".
		state.inputType = InputType.TYPE_CLASS_TEXT
				| (state.password ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0);
		state.maxLength = maxLength();
		state.imeAction = getImeAction();
		editing = true;
		AppContext.getInstance().addPage(this, state, getPage());
	}

	// the markup's maxlength; 0 for no limit
	private int maxLength() {
		Object max = getStyle().get("maxlength");
		try {
			// Example: " 12 " gives 12, "-3" gives 0 and "abc" gives 0, no limit.
			return max instanceof String ? Math.max(0, Integer.parseInt(((String) max).trim())) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public int getIntrinsicSize(int axis, Context context) {
		if (axis == 0) {
			return ViewUtils.dip(160);
		}
		// Example: a textarea with a font 20 high is 3 * 20 plus 16 dip tall.
		return axis == 1 ? lines() * font().height + ViewUtils.dip(16) : 0;
	}

	@Override
	public void onDraw(Canvas2 canvas, Rect2 rect, Context context, PaintContext paintContext) {
		measuredBounds.set(rect);
		boolean off = hidden || disabled;
		canvas.drawRoundRect(rect, styleSheet.getBackgroundColor(ResourceUtil.colorDefault, false),
				styleSheet.getBorderColor(ResourceUtil.colorBorder, false), styleSheet.getCornerRadius(ViewUtils.dip(4)),
				styleSheet.getBorderWidth(ViewUtils.dip(1)), false, -1.0);
		// while the editor is over the field it shows the text itself
		if (editing) {
			return;
		}
		int pad = ViewUtils.dip(8);
		// The text sits 8 dip in from each side; its width never goes below 0.
		Rect2 text = new Rect2(rect.x + pad, rect.y, Math.max(0, rect.width - 2 * pad), rect.height);
		if (value.length() > 0) {
			String shown = value;
			if ("password".equalsIgnoreCase(getStyle().getString(204, ""))) {
				// One star per character: "abc" is drawn as "***".
				shown = new String(new char[value.length()]).replace('\0', '*');
			}
			int color = off ? ResourceUtil.colorDisabled : styleSheet.getColor(ResourceUtil.colorText, false);
			if (lines() > 1) {
				// from the top, broken into lines
				Rect2 area = new Rect2(text.x, rect.y + pad, text.width, text.height - 2 * pad);
				canvas.drawText(shown, color, area, 0, 0, font(), 0, null);
			} else {
				canvas.drawText(shown, color, text, 0, 50, font(), -1);
			}
		} else if (hintText.length() > 0) {
			canvas.drawText(hintText, ResourceUtil.colorDisabled, text, 0, 50, font(), -1);
		}
	}

	@Override
	public boolean onChange(TouchDownEvent event) {
		// Armed on touch down only while the field can be used; onActivate needs it.
		armed = !hidden && !disabled;
		return armed;
	}

	@Override
	public boolean onActivate(TouchEvent event) {
		if (!armed) {
			return false;
		}
		armed = false;
		// Editing starts only when the touch ends inside the box; the event is taken either way.
		if (!exceedsBounds(event.x, event.y)) {
			startEditing();
		}
		return true;
	}

	@Override
	public boolean handleGesture(GestureEvent form) {
		// A field without a name sends nothing with its form.
		if (name.length() > 0) {
			form.put(name, value);
		}
		return true;
	}

	/** The form is reset: back to the text the page gave. */
	@Override
	public void onStop2() {
		// Attribute 201 is set back as well, through setText.
		setText(initialValue);
		requestRepaint();
	}
}
