package com.welmerex.gaea.client.html;

/**
 * A page's window style read into its parts: ViewUtils.parseWindowStyle fills it and
 * HtmlPage.computeSize places the page's frame from it. Lengths are pixels; a side (left, top,
 * right, bottom) of -1 is not given. It starts from the page's own values (fixed size, position,
 * zoom, back key), so what a style leaves out stays as it was; position starts as "normal"
 * (centred).
 */
public class AppLoader {

	public int width;
	public int height;
	public int x;
	public int y;
	/**
	 * -1 marks a side that is not given, so 0 is a real offset.
	 */
	public int left = -1;
	public int top = -1;
	public int right = -1;
	public int bottom = -1;
	public String position = "normal";
	public double zoom;
	/**
	 * Not taken from the page; it is set only when a style asks for full screen.
	 */
	public boolean fullScreen;
	public boolean backDisabled;

	public AppLoader(HtmlPage page) {
		width = page.fixedWidth;
		height = page.fixedHeight;
		x = page.pageRect.x;
		y = page.pageRect.y;
		zoom = page.zoomScale;
		backDisabled = page.skipBack;
	}
}
