package com.welmerex.gaea.client.common;

/**
 * A rectangle in pixels: the top-left corner (x, y) and a size. The right and bottom edges are
 * exclusive, so a rectangle with a width or height of 0 or less is empty.
 */
public class Rect2 {

	public int x;
	public int y;
	public int width;
	public int height;

	public Rect2() {
	}

	public Rect2(Rect2 r) {
		set(r);
	}

	public Rect2(int x, int y, int width, int height) {
		set(x, y, width, height);
	}

	public void set(Rect2 r) {
		set(r.x, r.y, r.width, r.height);
	}

	public void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setBounds(int x, int y, int width, int height) {
		set(x, y, width, height);
	}

	public void copyFrom(Rect2 r) {
		set(r);
	}

	public void clear() {
		set(0, 0, 0, 0);
	}

	public void reset() {
		clear();
	}

	public int getRight() {
		return x + width;
	}

	public int right() {
		return getRight();
	}

	public int getBottom() {
		return y + height;
	}

	public int bottom() {
		return getBottom();
	}

	/**
	 * Moves every edge inwards by d; a negative d grows the rectangle, e.g. inset(-2) on (10, 10,
	 * 20, 20) gives (8, 8, 24, 24).
	 */
	public void inset(int d) {
		x += d;
		y += d;
		width -= 2 * d;
		height -= 2 * d;
	}

	public boolean contains(int px, int py) {
		// For example, (10, 10, 20, 20) contains (29, 29) but not (30, 30).
		return px >= x && py >= y && px < x + width && py < y + height;
	}

	public boolean containsPoint(int px, int py) {
		return contains(px, py);
	}

	/** True when r lies wholly inside this rectangle. */
	public boolean contains(Rect2 r) {
		// The edges compare inclusively, so an empty r passes when its corner lies inside, even on
		// the right or bottom edge.
		return r.x >= x && r.y >= y && r.getRight() <= getRight() && r.getBottom() <= getBottom();
	}

	/** True when this rectangle and r overlap in a non-empty area. */
	public boolean intersects(Rect2 r) {
		// The comparisons are strict, so rectangles that only share an edge do not intersect.
		return Math.max(x, r.x) < Math.min(getRight(), r.getRight())
				&& Math.max(y, r.y) < Math.min(getBottom(), r.getBottom());
	}

	public boolean equalsRect(Rect2 r) {
		return r != null && r.x == x && r.y == y && r.width == width && r.height == height;
	}

	/** The overlap of a and b as a new rectangle, empty (width and height 0) when they do not meet. */
	public static Rect2 intersect(Rect2 a, Rect2 b) {
		Rect2 out = new Rect2();
		intersect(a, b, out);
		return out;
	}

	public static Rect2 intersection(Rect2 a, Rect2 b) {
		return intersect(a, b);
	}

	/** Writes the overlap of a and b into out; out may be a or b itself. */
	public static void intersect(Rect2 a, Rect2 b, Rect2 out) {
		// All four edges are read before out is written, which is what lets out be a or b.
		int left = Math.max(a.x, b.x);
		int top = Math.max(a.y, b.y);
		int right = Math.min(a.getRight(), b.getRight());
		int bottom = Math.min(a.getBottom(), b.getBottom());
		if (right <= left || bottom <= top) {
			// The empty result keeps its corner: (0, 0, 10, 10) and (20, 0, 5, 5) give (20, 0, 0,
			// 0).
			out.set(left, top, 0, 0);
		} else {
			out.set(left, top, right - left, bottom - top);
		}
	}

	public static void clip(Rect2 a, Rect2 b, Rect2 out) {
		intersect(a, b, out);
	}
}
