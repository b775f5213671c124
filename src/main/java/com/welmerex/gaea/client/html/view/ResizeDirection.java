package com.welmerex.gaea.client.html.view;

/**
 * NULL means no resize handle is active.
 */
public enum ResizeDirection {
	NULL,
	LEFT_TOP,//左上角
	RIGHT_TOP,//右上角
	LEFT_BOTTOM,//左下角
	RIGHT_BOTTOM,//右下角
	LEFT,//左边
	BOTTOM,//底部
	RIGHT,//右边
	TOP,//顶部
}
