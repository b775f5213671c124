/*
 * Plain holder of shape style values: text, hint and label, colours as hex strings (black text and
 * border on white by default), padding and border width defaulting to ResourceColors.NONE, and an
 * untyped child list.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.ResourceColors;

import java.util.ArrayList;

public class ShapeStyle {
	
	public String text = "";
	
	public int paddingLeft = ResourceColors.NONE;
	
	public int paddingTop = ResourceColors.NONE;
	
	public int borderWidth = ResourceColors.NONE;
	
	public String hint = "";
	
	public String textColor = "#000000";
	
	public String borderColor = "#000000";
	
	public String backgroundColor = "#FFFFFF";
	
	public String label;
	
	public int size;
	
	public ArrayList children = new ArrayList();

}
