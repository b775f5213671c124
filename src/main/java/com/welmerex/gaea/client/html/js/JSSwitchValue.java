/*
 * Script-facing wrapper for a switch element. setView stores the element in the parent and also
 * casts it to SwitchView in button_, and most accessors then forward to that view. Several script
 * properties map to differently named view members: onclick maps to the input value, disabled to
 * hidden, className to title, target to the form value, and value to the on value.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.SwitchView;

public class JSSwitchValue extends JSCtrlValue {
	
	private static final long serialVersionUID = 3558511492531147003L;
	private SwitchView button_;
	
	@Override
	public String getClassName() {
		return "JSSwitchValue";
	}
	
	public SwitchView getView() {
		return this.button_;
	}
	
	/**
	 * Clears the page's activeElement before toggling, so a scripted click leaves no element
	 * active.
	 */
	public void jsFunction_click() {
		this.button_.getPage().activeElement = null;
		this.button_.toggle();
	}
	
	public boolean jsGet_checked() {
		return this.button_.isChecked();
	}
	
	public String jsGet_className() {
	    return this.button_.getTitle();
	}

	public boolean jsGet_disabled() {
	    return this.button_.isHidden();
	}

	public String jsGet_id() {
		return this.button_.getElementName();
	}
	  
	public String jsGet_name() {
		return this.button_.getElementId();
	}
	 
	
	public String jsGet_objName() {
		return "switch";
	}
	
	public String jsGet_onclick() {
		return this.button_.getInputValue();
	}
	
	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
	
	/**
	 * Falls back to "_blank" when the style has no value for attribute 234.
	 */
	public String jsGet_target() {
	    return this.button_.getStyle().getAttribute(234, "_blank");
	}
	  
	public String jsGet_value() {
	    return this.button_.getOnValue();
	}

	public void jsSet_checked(boolean paramBoolean) {
		this.button_.setChecked(paramBoolean);
	}
	
	public void jsSet_className(String paramString) {
	    this.button_.setTitle(paramString);
	}

	public void jsSet_disabled(boolean paramBoolean) {
		this.button_.setHidden(paramBoolean);
	}

	public void jsSet_onclick(String paramString) {
	    this.button_.setValue(paramString);
	}

	public void jsSet_target(String paramString) {
	    this.button_.setFormValue(paramString);
	}
	  
	public void jsSet_value(String paramString) {
	    this.button_.setOnValue(paramString);
	}
	
	/**
	 * super.setView runs first, then the cast. An element that is not a SwitchView throws
	 * ClassCastException after the parent has already been bound.
	 */
	@Override
	public void setView(HtmlElement htmlElement) {
	    super.setView(htmlElement);
	    this.button_ = (SwitchView)htmlElement;
	}
}
