package com.welmerex.gaea.client.graphics;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A text font: style bits and a size in pixels, with the height of one line of it.
 * Style bits: 1 underline, 8 normal weight, 16 bold, 32 italic (combined with OR).
 */
public class IndicatorMetrics {

	private static final int UNDERLINE = 1;
	private static final int BOLD = 16;
	private static final int ITALIC = 32;

	public int style;
	public int size;
	/** Height of one line in pixels (ascent plus descent). */
	public int height;

	public IndicatorMetrics(int style, int size) {
		this.style = style;
		this.size = size;
		// A fresh paint used only to measure the font.
		Paint p = new Paint();
		applyTo(p);
		Paint.FontMetricsInt fm = p.getFontMetricsInt();
		// Ascent is negative, so this is the full line height. For example ascent -38 and descent
		// 10 give 48.
		height = fm.descent - fm.ascent;
		// a font with no metrics still takes room
		if (height <= 0)
			height = size;
	}

	/** Sets the size, typeface and underline of p to this font's. */
	public void applyTo(Paint p) {
		p.setTextSize(size);
		// Bit 8 (normal weight) adds nothing; the typeface is normal unless bold or italic is set.
		int typeface = Typeface.NORMAL;
		if ((style & BOLD) != 0)
			typeface |= Typeface.BOLD;
		if ((style & ITALIC) != 0)
			typeface |= Typeface.ITALIC;
		p.setTypeface(Typeface.defaultFromStyle(typeface));
		p.setUnderlineText((style & UNDERLINE) != 0);
	}
}
