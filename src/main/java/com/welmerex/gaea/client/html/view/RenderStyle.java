/*
 * Plain holder of rendering values: position, font size, margin, border and padding boxes, colors,
 * text, weight, link and font names, with children kept in an untyped list.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.Color;

import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;

public class RenderStyle {
	
    public boolean visible;
	
	public Rect2 paddingBox;
	
	public Rect2 marginBox2;
	
	public Rect2 borderBox2;
	
	public double left = 0;
	
	public double top = 0;
	
	public double fontSize;
	
	public double marginBox;
	
	public double borderBox;

	public ArrayList children = new ArrayList();

	/**
	 * Field initializers run in order, so borderColor and backColor copy this black default.
	 */
	public int color = Color.rgb(0,0,0);
	
	public int borderColor = color;
	
	public int backColor = color;
	
	public IndicatorMetrics font;
	
	public String text;
	
	public short weight;

	public String link;
	
	public String fontName, fontFamily;

	/**
	 * Starts invisible, with empty text and link, zero margin and border, and a font from
	 * ResourceUtil sized by scaleFontSize for the tablet flag.
	 */
	public RenderStyle(boolean tablet){
		this.font = ResourceUtil.instance.getFont(8, ViewUtils.scaleFontSize(1.0, tablet));
		this.marginBox = 0;
		this.borderBox = 0;
		this.text = "";
		this.visible = false;
		this.link = "";
		this.paddingBox = new Rect2();
		this.marginBox2 = new Rect2();
		this.borderBox2 = new Rect2();
	}

}
