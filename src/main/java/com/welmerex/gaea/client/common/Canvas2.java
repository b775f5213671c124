package com.welmerex.gaea.client.common;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.core.event.TextLineCache;
import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.graphics.Theme;
import com.welmerex.gaea.client.html.view.ResizeDirection;

/**
 * The surface pages are painted on: an android Canvas plus the clip the elements work with.
 *
 * Clip: getClip() gives a copy of the current clip; setClip and the other clip methods make r
 * the current clip and clip the android canvas to it. Elements save the android canvas before
 * narrowing the clip and, when done, set the clip they saved back and restoreToCount, so the
 * android clip and this one widen again together.
 *
 * Colours are ARGB ints. An opacity between 0 and 1 scales a colour's alpha; 0, -1 and 1 leave it
 * as it is. Radii and widths are in pixels; text alignments are percentages (0 left or top, 50
 * centre, 100 right or bottom). Image fill modes: 0 own size centred, 1 stretched, 2 tiled.
 *
 * Several draw methods take a "target" (callers pass getCanvas(), getPaint() or getClipRect()): a
 * Canvas there is drawn on, anything else means this canvas. Their "owner", the element that
 * draws, is not needed for drawing.
 */
public class Canvas2 {

	/** The corners of the left and the right half of a switch, for fillRect(r, radius, ...). */
	public static final ResizeDirection cornersLeft = ResizeDirection.LEFT;
	public static final ResizeDirection cornersRight = ResizeDirection.RIGHT;

	private static final String ELLIPSIS = "\u2026";

	public Canvas canvas;
	/**
	 * Each method that uses this Paint resets it first, so no setting carries over from an earlier
	 * call; drawFocusRect works on its own Paint.
	 */
	private final Paint paint = new Paint();
	/**
	 * The android clip can only narrow, so this rectangle records the clip the elements mean;
	 * getClip hands out copies of it.
	 */
	private final Rect2 clip;
	private final float density;

	/**
	 * width and height are the size pages are laid out at; when the canvas's bitmap is smaller (a
	 * reduced buffer made when memory ran short), drawing is scaled down onto it.
	 */
	public Canvas2(Context ctx, int width, int height, Canvas canvas) {
		this.canvas = canvas;
		clip = new Rect2(0, 0, width, height);
		density = ctx.getResources().getDisplayMetrics().density;
		int cw = canvas.getWidth();
		int ch = canvas.getHeight();
		// Example: pages laid out at 480x800 drawn on a 240x400 bitmap are scaled by 0.5 on both
		// axes. Equal sizes, or any zero size, leave the canvas unscaled, which also avoids a
		// division by zero.
		if (cw > 0 && ch > 0 && width > 0 && height > 0 && (cw != width || ch != height))
			canvas.scale((float) cw / width, (float) ch / height);
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public Paint getPaint() {
		return paint;
	}

	// ---- clip

	public Rect2 getClip() {
		// A copy, so a clip a caller has saved does not change with a later setClip.
		return new Rect2(clip);
	}

	public Rect2 getClipBounds() {
		return getClip();
	}

	public Rect2 getClipRect() {
		return getClip();
	}

	/** Makes r the current clip; page, the page being drawn, does not change how clipping works. */
	public void setClip(Rect2 r, Object page) {
		// canvas.clipRect intersects with the android clip already in force, so a wider r widens
		// drawing only after the caller's restoreToCount. clip records r itself.
		clip.set(r);
		canvas.clipRect(r.x, r.y, r.getRight(), r.getBottom());
	}

	/**
	 * This and the clip methods below all do exactly what setClip does.
	 */
	public void clip(Rect2 r, Object page) {
		setClip(r, page);
	}

	public void clipRect(Rect2 r, Object page) {
		setClip(r, page);
	}

	public void clipTo(Rect2 r, Object page) {
		setClip(r, page);
	}

	public void applyClip(Rect2 r, Object page) {
		setClip(r, page);
	}

	public void restoreClip(Rect2 r, Object page) {
		setClip(r, page);
	}

	public void resetClip(Rect2 r, Object page) {
		setClip(r, page);
	}

	public void restoreClipTo(Rect2 r, Object page) {
		setClip(r, page);
	}

	// ---- rectangles

	/** color with its alpha scaled by opacity when 0 < opacity < 1. */
	static int applyOpacity(int color, double opacity) {
		if (opacity <= 0 || opacity >= 1)
			return color;
		// The shift is unsigned, so an alpha of 0x80 or more reads as 128 to 255, not as a
		// negative number. Example: 0x80FF0000 at 0.5 gives alpha 64, so the result is 0x40FF0000.
		int alpha = (int) Math.round((color >>> 24) * opacity);
		return (alpha << 24) | (color & 0x00ffffff);
	}

	/**
	 * The one rectangle painter. radii null rounds every corner by radius; otherwise it gives the
	 * eight corner radii of a Path.
	 */
	private void paintRect(Rect2 r, int color, int radius, int strokeWidth, double opacity,
			Paint.Style style, float[] radii) {
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(applyOpacity(color, opacity));
		paint.setStyle(style);
		paint.setStrokeWidth(strokeWidth);
		RectF f = new RectF(r.x, r.y, r.getRight(), r.getBottom());
		// radii takes precedence over radius; a radius of 0 or less draws square corners.
		if (radii != null) {
			Path p = new Path();
			p.addRoundRect(f, radii, Path.Direction.CW);
			canvas.drawPath(p, paint);
		} else if (radius > 0) {
			canvas.drawRoundRect(f, radius, radius, paint);
		} else {
			canvas.drawRect(f, paint);
		}
	}

	/** Corner radii for a Path: only the corners on the given side(s) are rounded; null rounds none. */
	private static float[] cornerRadii(int radius, ResizeDirection corners) {
		boolean tl = false, tr = false, br = false, bl = false;
		if (corners != null) {
			switch (corners) {
			case LEFT: tl = true; bl = true; break;
			case RIGHT: tr = true; br = true; break;
			case TOP: tl = true; tr = true; break;
			case BOTTOM: bl = true; br = true; break;
			case LEFT_TOP: tl = true; break;
			case RIGHT_TOP: tr = true; break;
			case LEFT_BOTTOM: bl = true; break;
			case RIGHT_BOTTOM: br = true; break;
			// Any other direction rounds no corner.
			default: break;
			}
		}
		float a = tl ? radius : 0, b = tr ? radius : 0, c = br ? radius : 0, d = bl ? radius : 0;
		// Path order: top-left, top-right, bottom-right, bottom-left, each as an x and y pair.
		// Example: radius 8 with LEFT gives {8,8,0,0,0,0,8,8}.
		return new float[] { a, a, b, b, c, c, d, d };
	}

	/** A filled or stroked rectangle; value is the line width of a stroke and the opacity of a fill. */
	public void drawRect(Rect2 r, int color, int radius, double value, Paint.Style style) {
		// A fill has no line width. A stroke keeps the colour's own alpha, as -1 leaves it
		// unchanged. Example: value 2.0 with STROKE draws a 2-pixel line.
		if (style == Paint.Style.FILL)
			paintRect(r, color, radius, 0, value, style, null);
		else
			paintRect(r, color, radius, (int) value, -1, style, null);
	}

	public void drawRect(Rect2 r, int color, int radius, int strokeWidth, double opacity, Paint.Style style) {
		paintRect(r, color, radius, strokeWidth, opacity, style, null);
	}

	public void fillRect(Rect2 r, int color, int radius, double value, Paint.Style style) {
		drawRect(r, color, radius, value, style);
	}

	public void fillRect(Rect2 r, int color, int radius, int strokeWidth, double opacity, Paint.Style style) {
		paintRect(r, color, radius, strokeWidth, opacity, style, null);
	}

	/** A rectangle rounded only at the given corners (cornersLeft, cornersRight). */
	public void fillRect(Rect2 r, int radius, double opacity, int color, ResizeDirection corners,
			Paint.Style style) {
		paintRect(r, color, radius, 0, opacity, style, cornerRadii(radius, corners));
	}

	public void strokeRect(Rect2 r, int color, int radius, int strokeWidth, Paint.Style style) {
		drawRect(r, color, radius, strokeWidth, style);
	}

	public void drawRoundRect(Rect2 r, int color, int radius, double value, Paint.Style style) {
		drawRect(r, color, radius, value, style);
	}

	public void fillRoundRect(Rect2 r, int color, int radius, double value, Paint.Style style) {
		drawRect(r, color, radius, value, style);
	}

	/** A rectangle rounded at the corners the direction names; a null direction leaves it square. */
	public void fillRoundRect(Rect2 r, int color, int radius, double opacity, Paint.Style style,
			ResizeDirection corners) {
		paintRect(r, color, radius, 0, opacity, style, cornerRadii(radius, corners));
	}

	public void drawTitleBackground(Rect2 r, int color, int radius, int strokeWidth, double opacity,
			Paint.Style style) {
		paintRect(r, color, radius, strokeWidth, opacity, style, null);
	}

	public void drawIndicator(Rect2 r, int color, int radius, int strokeWidth, double opacity,
			Paint.Style style) {
		paintRect(r, color, radius, strokeWidth, opacity, style, null);
	}

	public void drawPatternRect(Rect2 r, int color, int radius, int strokeWidth, double opacity,
			Paint.Style style) {
		paintRect(r, color, radius, strokeWidth, opacity, style, null);
	}

	/** Fills r (unless noFill) with the opacity given, then strokes its border when borderWidth > 0. */
	public void drawBorderedRect(Rect2 r, int fillColor, int borderColor, int radius, int borderWidth,
			boolean noFill, double opacity) {
		// The fill is painted before the border, so the border lies on top; the border ignores
		// opacity.
		if (!noFill)
			paintRect(r, fillColor, radius, 0, opacity, Paint.Style.FILL, null);
		if (borderWidth > 0)
			paintRect(r, borderColor, radius, borderWidth, -1, Paint.Style.STROKE, null);
	}

	public void drawRoundRect(Rect2 r, int fillColor, int borderColor, int radius, int borderWidth,
			boolean noFill, double opacity) {
		drawBorderedRect(r, fillColor, borderColor, radius, borderWidth, noFill, opacity);
	}

	/** The frame of a window page; note the border width comes before the radius here. */
	public void drawFrame(Rect2 r, int fillColor, int borderColor, int borderWidth, int radius,
			boolean noFill, double opacity) {
		drawBorderedRect(r, fillColor, borderColor, radius, borderWidth, noFill, opacity);
	}

	/**
	 * The focus outline of a page: a solid line of the given width inside r, with dashes of
	 * dashColor over it. horizontal draws only the top and bottom edges; a clipWidth of 0 or more
	 * stops the lines that far from the left edge. paint, when given, supplies the line's other
	 * settings.
	 */
	public void drawFocusRect(Rect2 r, Paint paint, int color, int width, int dashColor,
			boolean horizontal, int clipWidth) {
		// A copy, so neither the caller's Paint nor this canvas's shared one is changed.
		Paint p = paint != null ? new Paint(paint) : new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(width);
		// Inset by half the width so the whole line falls inside r. Example: width 2 on r at x 10
		// centres the line at 11, covering 10 to 12.
		float half = width / 2f;
		float left = r.x + half;
		float top = r.y + half;
		float right = r.getRight() - half;
		float bottom = r.getBottom() - half;
		if (clipWidth >= 0)
			right = Math.min(right, r.x + clipWidth);
		Path path = new Path();
		if (horizontal) {
			path.moveTo(left, top);
			path.lineTo(right, top);
			path.moveTo(left, bottom);
			path.lineTo(right, bottom);
		} else {
			path.addRect(left, top, right, bottom, Path.Direction.CW);
		}
		p.setColor(color);
		canvas.drawPath(path, p);
		p.setColor(dashColor);
		// Dashes and gaps are each as long as the line is wide; the solid line drawn first shows
		// through the gaps.
		p.setPathEffect(new DashPathEffect(new float[] { width, width }, 0));
		canvas.drawPath(path, p);
	}

	public void fillTriangle(TouchPoint a, TouchPoint b, TouchPoint c, int color, Paint.Style style) {
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(style);
		Path p = new Path();
		p.moveTo(a.x, a.y);
		p.lineTo(b.x, b.y);
		p.lineTo(c.x, c.y);
		p.close();
		canvas.drawPath(p, paint);
	}

	// ---- images

	private Canvas target(Object target) {
		return target instanceof Canvas ? (Canvas) target : canvas;
	}

	/** Draws d into r: fill mode 0 at its own size centred, 1 stretched to r, 2 tiled from r's corner. */
	public void drawImage(Drawable d, Object target, Rect2 r, int fillMode, Object owner) {
		if (d == null || r.width <= 0 || r.height <= 0)
			return;
		Canvas c = target(target);
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		// A drawable with no size of its own, such as a plain colour, can only be stretched,
		// whatever the mode.
		if (fillMode == 1 || w <= 0 || h <= 0) {
			d.setBounds(r.x, r.y, r.getRight(), r.getBottom());
			d.draw(c);
			return;
		}
		// Clipped to r so that edge tiles, and a centred image larger than r, stop at r's border;
		// restoreToCount undoes only this clip.
		int save = c.save();
		c.clipRect(r.x, r.y, r.getRight(), r.getBottom());
		if (fillMode == 2) {
			// Example: a 32-pixel tile in an r 100 wide is drawn at offsets 0, 32, 64 and 96, and
			// the clip cuts the last one.
			for (int y = r.y; y < r.getBottom(); y += h) {
				for (int x = r.x; x < r.getRight(); x += w) {
					d.setBounds(x, y, x + w, y + h);
					d.draw(c);
				}
			}
		} else {
			// An image larger than r gets a negative offset and is cut equally on both sides.
			int x = r.x + (r.width - w) / 2;
			int y = r.y + (r.height - h) / 2;
			d.setBounds(x, y, x + w, y + h);
			d.draw(c);
		}
		c.restoreToCount(save);
	}

	public void drawImage(Drawable d, Object target, Rect2 r, Object owner) {
		drawImage(d, target, r, 1, owner);
	}

	public void drawDrawable(Drawable d, Object target, Rect2 r, Object owner) {
		drawImage(d, target, r, 1, owner);
	}

	public void drawDrawable(Drawable d, Object target, Rect2 r, int fillMode, Object owner) {
		drawImage(d, target, r, fillMode, owner);
	}

	public void drawBackground(Drawable d, Object target, Rect2 r, int fillMode, Object owner) {
		drawImage(d, target, r, fillMode, owner);
	}

	/** d stretched to r, with the corners rounded by radius. */
	public void drawRoundImage(Drawable d, Object target, Rect2 r, int radius) {
		if (d == null)
			return;
		Canvas c = target(target);
		int save = c.save();
		// A radius of 0 or less draws the image with square corners and no clip.
		if (radius > 0) {
			Path p = new Path();
			p.addRoundRect(new RectF(r.x, r.y, r.getRight(), r.getBottom()), radius, radius,
					Path.Direction.CW);
			c.clipPath(p);
		}
		d.setBounds(r.x, r.y, r.getRight(), r.getBottom());
		d.draw(c);
		c.restoreToCount(save);
	}

	/** The whole bitmap, scaled to r. */
	public void drawBitmap(Bitmap b, Rect2 r) {
		// Drawing a recycled bitmap throws, so it is skipped.
		if (b == null || b.isRecycled())
			return;
		paint.reset();
		paint.setFilterBitmap(true);
		canvas.drawBitmap(b, null, new Rect(r.x, r.y, r.getRight(), r.getBottom()), paint);
	}

	/** The src part of the bitmap (all of it when src is null), scaled to dst. */
	public void drawBitmap(Bitmap b, Rect src, Rect dst) {
		if (b == null || b.isRecycled())
			return;
		paint.reset();
		paint.setFilterBitmap(true);
		canvas.drawBitmap(b, src, dst, paint);
	}

	public void drawImage(Bitmap b, Rect2 r) {
		drawBitmap(b, r);
	}

	/** A page's cached picture, scaled to r. */
	public void drawPage(Bitmap page, Rect2 r) {
		drawBitmap(page, r);
	}

	// ---- image placeholders: a light box, with three dots while loading and a cross on failure

	private void drawImageBox(Rect2 r, int mark) {
		paintRect(r, Theme.disabledBackgroundColor, 0, 0, -1, Paint.Style.FILL, null);
		paintRect(r, Theme.borderGrayColor, 0, 1, -1, Paint.Style.STROKE, null);
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(Theme.borderGrayColor);
		float cx = r.x + r.width / 2f;
		float cy = r.y + r.height / 2f;
		// mark 0 draws the box only, 1 adds three dots, 2 adds a cross from corner to corner.
		if (mark == 1) {
			// Dots of radius 2dp with centres 8dp apart. Example: at density 2, the radius is 4
			// pixels and the centres are at cx-16, cx and cx+16.
			float dot = 2 * density;
			for (int i = -1; i <= 1; i++)
				canvas.drawCircle(cx + i * 4 * dot, cy, dot, paint);
		} else if (mark == 2) {
			paint.setStrokeWidth(2 * density);
			canvas.drawLine(r.x, r.y, r.getRight(), r.getBottom(), paint);
			canvas.drawLine(r.getRight(), r.y, r.x, r.getBottom(), paint);
		}
	}

	public void drawEmpty(Rect2 r) {
		drawImageBox(r, 0);
	}

	public void drawLoading(Rect2 r) {
		drawImageBox(r, 1);
	}

	public void drawLoadingPlaceholder(Rect2 r) {
		drawImageBox(r, 1);
	}

	public void drawPlaceholder(Rect2 r) {
		drawImageBox(r, 1);
	}

	public void drawErrorImage(Rect2 r) {
		drawImageBox(r, 2);
	}

	public void drawErrorPlaceholder(Rect2 r) {
		drawImageBox(r, 2);
	}

	// ---- text

	private Paint textPaint(IndicatorMetrics font, int color) {
		paint.reset();
		paint.setAntiAlias(true);
		font.applyTo(paint);
		paint.setColor(color);
		return paint;
	}

	public int measureText(IndicatorMetrics font, String text) {
		if (text == null)
			return 0;
		// Rounded up, so a box sized to this width never cuts off the last partial pixel.
		return (int) Math.ceil(textPaint(font, 0).measureText(text));
	}

	/**
	 * Breaks text into lines no wider than width (at a space when the line has one, else between
	 * characters; always at a newline). A width of 0 or less only breaks at newlines.
	 */
	static ArrayList<String> breakLines(Paint p, String text, int width) {
		ArrayList<String> lines = new ArrayList<String>();
		if (text == null || text.length() == 0)
			return lines;
		// The -1 keeps trailing empty strings, so a trailing newline and each blank line give an
		// empty line.
		String[] paragraphs = text.split("\n", -1);
		for (int i = 0; i < paragraphs.length; i++) {
			String rest = paragraphs[i];
			do {
				if (width <= 0 || p.measureText(rest) <= width) {
					lines.add(rest);
					break;
				}
				// the longest head that fits, at least one character
				int fit = 1;
				// Grows one character at a time. A single character wider than width still takes a
				// line of its own, so every pass shortens rest.
				while (fit < rest.length() && p.measureText(rest, 0, fit + 1) <= width)
					fit++;
				// A space at index fit, just past the head, still counts, as the break drops it. A
				// space at index 0 is not used, so a leading space falls back to a break between
				// characters.
				int space = rest.lastIndexOf(' ', fit);
				if (space > 0) {
					lines.add(rest.substring(0, space));
					rest = rest.substring(space + 1);
				} else {
					lines.add(rest.substring(0, fit));
					rest = rest.substring(fit);
				}
			} while (rest.length() > 0);
		}
		return lines;
	}

	private static int blockHeight(IndicatorMetrics font, int lines, int lineSpacing) {
		if (lines == 0)
			return 0;
		// Example: 3 lines of height 20 with spacing 4 give 3*20 + 2*4 = 68; a negative spacing
		// counts as 0.
		return lines * font.height + (lines - 1) * Math.max(0, lineSpacing);
	}

	/**
	 * Breaks text to width and returns the height of the lines, lineSpacing pixels apart. The lines
	 * are kept in cache (when given) for drawText.
	 */
	public int layoutText(IndicatorMetrics font, String text, int width, int lineSpacing, TextLineCache cache) {
		// The colour does not affect measuring, so 0 serves.
		ArrayList<String> lines = breakLines(textPaint(font, 0), text, width);
		if (cache != null) {
			cache.lines = lines;
			cache.lineCount = lines.size();
		}
		return blockHeight(font, lines.size(), lineSpacing);
	}

	public int measureTextHeight(IndicatorMetrics font, String text, int width, int lineSpacing,
			TextLineCache cache) {
		return layoutText(font, text, width, lineSpacing, cache);
	}

	/**
	 * One line of text aligned in r. Text wider than maxWidth (r's width when maxWidth is negative)
	 * is cut and ends with an ellipsis.
	 */
	public void drawText(String text, int color, Rect2 r, int hAlign, int vAlign, IndicatorMetrics font,
			int maxWidth) {
		if (text == null || text.length() == 0)
			return;
		Paint p = textPaint(font, color);
		int avail = maxWidth < 0 ? r.width : maxWidth;
		String line = text;
		if (p.measureText(line) > avail) {
			int n = line.length();
			// Drops one character at a time until the head plus the ellipsis fits; when even the
			// ellipsis alone is too wide, only the ellipsis is drawn.
			while (n > 0 && p.measureText(line.substring(0, n) + ELLIPSIS) > avail)
				n--;
			line = line.substring(0, n) + ELLIPSIS;
		}
		// Example: r 40 high, font height 20, vAlign 50 give top = r.y + 10.
		float top = r.y + (r.height - font.height) * align(vAlign) / 100f;
		drawLine(p, line, r, hAlign, top);
	}

	/**
	 * Text broken into lines to r's width (or taken from cache when it already holds lines), the
	 * block aligned in r with lineSpacing pixels between lines.
	 */
	public void drawText(String text, int color, Rect2 r, int hAlign, int vAlign, IndicatorMetrics font,
			int lineSpacing, TextLineCache cache) {
		if (text == null || text.length() == 0)
			return;
		Paint p = textPaint(font, color);
		ArrayList<String> lines;
		// Lines already in the cache are used as they are; the cache must be emptied (lineCount 0)
		// when the text or width changes, or the old lines are drawn.
		if (cache != null && cache.lineCount > 0) {
			lines = cache.lines;
		} else {
			lines = breakLines(p, text, r.width);
			if (cache != null) {
				cache.lines = lines;
				cache.lineCount = lines.size();
			}
		}
		int step = font.height + Math.max(0, lineSpacing);
		float top = r.y + (r.height - blockHeight(font, lines.size(), lineSpacing)) * align(vAlign) / 100f;
		for (int i = 0; i < lines.size(); i++)
			drawLine(p, lines.get(i), r, hAlign, top + i * step);
	}

	public void drawMultilineText(String text, int color, Rect2 r, int hAlign, int vAlign,
			IndicatorMetrics font, int lineSpacing, TextLineCache cache) {
		drawText(text, color, r, hAlign, vAlign, font, lineSpacing, cache);
	}

	private static int align(int percent) {
		// Values outside 0 to 100 are clamped, so 150 aligns like 100 and -20 like 0.
		return Math.max(0, Math.min(100, percent));
	}

	private void drawLine(Paint p, String line, Rect2 r, int hAlign, float top) {
		float x = r.x + (r.width - p.measureText(line)) * align(hAlign) / 100f;
		// drawText takes a baseline, and ascent is negative, so subtracting it puts the top of the
		// glyphs at top.
		canvas.drawText(line, x, top - p.getFontMetrics().ascent, p);
	}
}
