package com.welmerex.gaea.handwriting;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * The clicks of a HandColorSelector: a swatch is chosen and framed in the highlight colour, OK
 * (id 0x10) hands the chosen colour to the callback, Cancel (id 0x20) goes back to the colour
 * last handed over.
 */
class ColorClickListener implements View.OnClickListener {
	private final HandColorSelector selector;
	private int chosen;
	/**
	 * The colour last handed to the callback; Cancel puts chosen back to it.
	 */
	private int confirmed;

	ColorClickListener(HandColorSelector selector) {
		this.selector = selector;
		// Both start at the selector's default, so Cancel before any OK returns to the default.
		this.chosen = selector.defaultColor;
		this.confirmed = chosen;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == 0x10) {
			confirmed = chosen;
			if (selector.callback != null) {
				selector.callback.onColorSelected(chosen);
			}
		} else if (v.getId() == 0x20) {
			chosen = confirmed;
			frame(selector);
		} else if (v.getTag() instanceof Integer) {
			// Choosing a swatch only reframes; the callback hears nothing until OK.
			chosen = (Integer) v.getTag();
			frame(selector);
		}
	}

	// frames the swatch of the chosen colour, the others plain
	private void frame(ViewGroup panel) {
		// Only children whose tag is an Integer are treated as swatches; any other child keeps its
		// background.
		for (int i = 0; i < panel.getChildCount(); i++) {
			View swatch = panel.getChildAt(i);
			if (swatch.getTag() instanceof Integer) {
				GradientDrawable d = new GradientDrawable();
				d.setColor((Integer) swatch.getTag());
				// The tag is compared with chosen boxed to Integer, so the match is by colour
				// value; the chosen one gets a 4 px frame.
				d.setStroke(swatch.getTag().equals(chosen) ? 4 : 0, selector.highlightColor);
				swatch.setBackground(d);
			}
		}
	}
}
