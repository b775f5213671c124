package com.welmerex.gaea.client.html.view;

import android.graphics.Paint;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.graphics.Theme;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * The look the tip badges of a bar share (text and background colour, font), bound from the
 * bar's style sheet by ViewBinder; owner is the bar. A badge is its text in a pill, or a small
 * dot when it has no text.
 */
public class TipState {
	public HtmlElement owner;
	public int textColor = 0xFFFFFFFF;
	public int backgroundColor = 0xFFFF0000;
	public IndicatorMetrics font = Theme.current.getFont(8, Theme.current.scaleFontSize(10));

	public Size measure(String text) {
		if (text == null || text.length() == 0) {
			return new Size(ViewUtils.dp(8), ViewUtils.dp(8));
		}
		int pad = ViewUtils.dp(4);
		// For example, a font 12 px high with a 4 px pad gives h 16. A text 5 px wide gives w 13,
		// which is raised to 16, so the badge is a 16x16 circle.
		int h = font.height + pad;
		int w = AppContext.getMeasureCanvas().measureText(font, text) + pad * 2;
		// a short text still gets a round badge
		return new Size(w < h ? h : w, h);
	}

	/** Draws the badge of text in r, sized as measure gave it. */
	public void draw(Canvas2 canvas, Rect2 r, String text) {
		// A corner radius of half the height rounds the ends into a pill, or a circle when w
		// equals h.
		canvas.fillRoundRect(r, backgroundColor, r.height / 2, 1.0D, Paint.Style.FILL);
		// With no text only the dot is filled.
		if (text != null && text.length() > 0) {
			canvas.drawText(text, textColor, r, 50, 50, font, -1);
		}
	}
}
