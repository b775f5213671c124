package com.welmerex.gaea.client.html.view;

/**
 * The client's own images for a list item's check box, used when its style names none.
 */
public class SpecialStyles {

	/**
	 * Four constant paths: normal and selected, each with a _dis counterpart.
	 */
	public static final String SYSTEM_IMAGE_CHECKBOX_NORMAL = "sys:res/img/checkbox_normal.png";
	public static final String SYSTEM_IMAGE_CHECKBOX_SELECTED = "sys:res/img/checkbox_selected.png";
	public static final String SYSTEM_IMAGE_CHECKBOX_NORMAL_DIS = "sys:res/img/checkbox_normal_dis.png";
	public static final String SYSTEM_IMAGE_CHECKBOX_SELECTED_DIS = "sys:res/img/checkbox_selected_dis.png";
}
