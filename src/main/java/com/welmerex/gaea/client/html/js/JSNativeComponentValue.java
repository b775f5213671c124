/*
 * Wraps a NativeComponentView so scripts can use it. setView casts the element once into
 * component_, and every other member forwards to that view: attribute reads and writes, method
 * calls, the content text, start and stop. None of these members works until setView has run.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.NativeComponentView;

/**
 * A native component (nativecomponent) in scripts: its attributes, calls of its methods, its
 * text, and start() and stop().
 */
public class JSNativeComponentValue extends JSElementValue {

	private static final long serialVersionUID = -3461005733469027472L;

	/**
	 * Null until setView runs, so each forwarding member depends on that call coming first.
	 */
	private NativeComponentView component_;

	@Override
	public String getClassName() {
		return "JSNativeComponentValue";
	}

	public String jsGet_objName() {
		return "nativecomponent";
	}

	@Override
	public void setView(HtmlElement view) {
		super.setView(view);
		// super.setView runs before the cast; an element that is not a NativeComponentView makes
		// the cast throw ClassCastException.
		component_ = (NativeComponentView) view;
	}

	@Override
	public NativeComponentView getView() {
		return component_;
	}

	public String jsFunction_getAttribute(Object[] args) {
		String key = JSUtil.getParamString(args, 0);
		// When JSUtil.getParamString gives null for the key, the result is "" and the view is
		// never asked.
		return key == null ? "" : component_.getAttribute(key);
	}

	public void jsFunction_setAttribute(Object[] args) {
		String key = JSUtil.getParamString(args, 0);
		String value = JSUtil.getParamString(args, 1);
		// Both key and value must be present; if either is null the call does nothing.
		if (key != null && value != null) {
			component_.setAttribute(key, value);
		}
	}

	/** Calls the component's method: the method name, then its arguments, as strings. */
	public String jsFunction_callMethod(Object[] args) {
		// One slot per argument, in the same order: a call with a name and two arguments gives a
		// three-element array, each converted by JSUtil.getParamString.
		String[] message = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			message[i] = JSUtil.getParamString(args, i);
		}
		return component_.callMethod(message);
	}

	public String jsGet_text() {
		return component_.getContentText();
	}

	public void jsSet_text(String text) {
		component_.setContentText(text);
	}

	public void jsFunction_start() {
		component_.startComponent();
	}

	public void jsFunction_stop() {
		component_.stopComponent();
	}
}
