/*
 * The constants are lowercase, so Enum.valueOf matches lowercase names such as "fade" exactly.
 */
package com.welmerex.gaea.client.html.view;

/**=========================================
 *
 * 窗口切换动画类型
 *
 */
public enum TransitionType {
	none, slideright, slideleft, slidedown, slideup, zoom, fade
}
