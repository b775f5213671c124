/*
 * Lets scripts read and write an OptionView's public fields directly, with no repaint or callback.
 * option_ comes from setOption, which must run before any property is used. Each string setter
 * turns null into "", so text, value, id and onclick never become null through these setters; the
 * boolean setters store what they are given.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.OptionView;

/**
 * An option of a menu or select box (document.createElement("option")) in scripts: its text,
 * value, id, the script a choice runs, and whether it is selected, disabled or hidden.
 */
public class JSOptionValue extends JSCtrlValue {

	private static final long serialVersionUID = 4107256330170815162L;

	/**
	 * Null until setOption runs; getOption hands back the same view.
	 */
	private OptionView option_;

	@Override
	public String getClassName() {
		return "JSOptionValue";
	}

	public OptionView getOption() {
		return option_;
	}

	public void setOption(OptionView option) {
		option_ = option;
	}

	public String jsGet_objName() {
		return "option";
	}

	public String jsGet_text() {
		return option_.caption;
	}

	public void jsSet_text(String text) {
		option_.caption = text == null ? "" : text;
	}

	public String jsGet_value() {
		return option_.value;
	}

	public void jsSet_value(String value) {
		option_.value = value == null ? "" : value;
	}

	public String jsGet_id() {
		return option_.id;
	}

	public void jsSet_id(String id) {
		option_.id = id == null ? "" : id;
	}

	public String jsGet_onclick() {
		return option_.onClick;
	}

	public void jsSet_onclick(String script) {
		option_.onClick = script == null ? "" : script;
	}

	public boolean jsGet_selected() {
		return option_.selected;
	}

	public void jsSet_selected(boolean selected) {
		// Only this option's flag changes; other options in the same menu or box are not cleared
		// here.
		option_.selected = selected;
	}

	public boolean jsGet_disabled() {
		return option_.disabled;
	}

	public void jsSet_disabled(boolean disabled) {
		option_.disabled = disabled;
	}

	public boolean jsGet_hidden() {
		return option_.hidden;
	}

	public void jsSet_hidden(boolean hidden) {
		option_.hidden = hidden;
	}
}
