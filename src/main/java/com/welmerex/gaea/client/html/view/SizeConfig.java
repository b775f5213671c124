/*
 * Holds dip-scaled size constants, computed once when the class loads and shared statically, plus
 * a per-instance current size, width and mode with bounded setters. The constants are public,
 * static and not final, so an assignment anywhere applies to every instance.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.util.ViewUtils;

public class SizeConfig {
	
	public static int minSize = ViewUtils.dip(2); 
	public static int maxSize = ViewUtils.dip(10); 
	public static int defaultSize = ViewUtils.dip(14);
	public static int iconSize = ViewUtils.dip(32); 
	public static int typeA = 3; 
	public static int typeB = 11; 
	public static int typeC = 12; 
	public static int typeD = 13;
	public static int borderWidth = ViewUtils.dip(1); 
	public static int padding = ViewUtils.dip(16);
	
	public int currentSize;
	public int currentWidth ;
	public int currentMode;
	
	/**
	 * A new instance starts at defaultSize and minSize, and currentMode is seeded with the
	 * borderWidth value.
	 */
	public SizeConfig() {
		currentSize = SizeConfig.defaultSize;
		currentWidth = SizeConfig.minSize;
		currentMode = SizeConfig.borderWidth;
	}
	
	public int getMode(){
		return currentMode;
	}
	
	/**
	 * Values below defaultSize are ignored, so the size never drops under it.
	 */
	public void setSize(int newSize){
		if(newSize>= SizeConfig.defaultSize){
		currentSize = newSize;
		}
	}
	
	public int getSize(){
		return currentSize;
	}
	
	
	/**
	 * Width is clamped to the range minSize to maxSize; at a density where these are 2 and 10, an
	 * input of 15 gives 10, 1 gives 2 and 5 stays 5.
	 */
	public void setWidth(int newWidth){
		if(newWidth > SizeConfig.maxSize){
			currentWidth = SizeConfig.maxSize;
		}
		else if(newWidth <= SizeConfig.minSize){
			currentWidth = SizeConfig.minSize;
		}else{
			currentWidth = newWidth;
		}
	}
	
	public int getWidth(){
		return currentWidth;
	}
	
	public void setMode(int newMode) {
		this.currentMode = newMode;
	}
	
	public int getMaxSize(){
		return SizeConfig.maxSize;
	}
	public int getBorderWidth() {
		return SizeConfig.borderWidth;
	}
	public int getPadding(){
		return SizeConfig.padding;
	}
	public int getIconSize(){
		return SizeConfig.iconSize;
	}
}
