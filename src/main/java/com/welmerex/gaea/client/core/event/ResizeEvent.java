package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.message.Request;

/**
 * Sent by the screen while an input is edited and the content has become shorter than the
 * screen (the keyboard took the rest): the input's rect, the two heights, the type of the element
 * block, whether the screen is still adjusting, and the caller's flag.
 */
public class ResizeEvent extends Request {

	public int x;
	public int y;
	public int width;
	public int height;
	/**
	 * For example, contentHeight 1200 on a screenHeight of 1920 leaves 720 px that the keyboard
	 * took.
	 */
	public int contentHeight;
	public int screenHeight;
	public int elementType;
	/**
	 * True while the screen is still adjusting, so the heights may still change.
	 */
	public boolean adjusting;
	public int flag;

	public ResizeEvent() {
		super(219);
	}
}
