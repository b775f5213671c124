package com.welmerex.gaea.client.html.view;

/**
 * @description 点击区域
 * 
 */
public enum HitArea {
	/**
	 * @description 删除图标
	 */
	DELETEIMGRECT,

	/**
	 * @description 左侧主图标
	 */
	LEFTIMGRECT,

	/**
	 * @description 右侧文字
	 */
	RIGHTTEXTRECT,
	/**
	 * @description 无法点击
	 */
	NOCLICK;
}
