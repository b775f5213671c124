/*
 * Lets a script drive a form element: each getter and setter forwards to the FormView cast in
 * setView, so the form holds every setting and this wrapper keeps none of its own. setView must
 * run before any other member, because all of them read form_. The action, method, enctype and
 * target getters turn null into an empty string, while the success and fail getters, as functions
 * or as strings, pass null through.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.HtmlElement;

import org.mozilla.javascript.Function;

/**
 * A form in scripts: submit() and reset(), where and how it is sent (action, method, enctype,
 * target, async) and the functions or scripts called when an asynchronous submit succeeds or
 * fails.
 */
public class JSFormValue extends JSBlockValue {

	private static final long serialVersionUID = -300544187282452691L;

	/**
	 * The same object as the view the superclass keeps, typed as FormView; assigned only in
	 * setView.
	 */
	private FormView form_;

	@Override
	public String getClassName() {
		return "JSFormValue";
	}

	public String jsGet_objName() {
		return "form";
	}

	@Override
	public void setView(HtmlElement view) {
		super.setView(view);
		// A view that is not a FormView makes this cast throw ClassCastException.
		form_ = (FormView) view;
	}

	@Override
	public FormView getView() {
		return form_;
	}

	public void jsFunction_submit() {
		form_.submit();
	}

	public void jsFunction_reset() {
		form_.resetChildren();
	}

	public String jsGet_action() {
		// A form with no src reads as "" rather than null, so a script can compare it as a string.
		return form_.getSrc() == null ? "" : form_.getSrc();
	}

	public void jsSet_action(String action) {
		form_.setSrc(action);
	}

	public String jsGet_method() {
		return form_.getMethod() == null ? "" : form_.getMethod();
	}

	public void jsSet_method(String method) {
		form_.setMethod(method);
	}

	public String jsGet_enctype() {
		return form_.getEnctype() == null ? "" : form_.getEnctype();
	}

	public void jsSet_enctype(String enctype) {
		form_.setEnctype(enctype);
	}

	public String jsGet_target() {
		return form_.getTarget() == null ? "" : form_.getTarget();
	}

	public void jsSet_target(String target) {
		// Writes through setTarget3, while the getter above reads getTarget.
		form_.setTarget3(target);
	}

	public boolean jsGet_async() {
		return form_.isAsync();
	}

	public void jsSet_async(boolean async) {
		form_.setAsync(async);
	}

	public Function jsGet_success() {
		return form_.getSuccess();
	}

	public void jsSet_success(Function success) {
		form_.setSuccess(success);
	}

	public Function jsGet_fail() {
		return form_.getFail();
	}

	public void jsSet_fail(Function fail) {
		form_.setFail(fail);
	}

	public String jsGet_successStr() {
		return form_.getSuccessStr();
	}

	public void jsSet_successStr(String script) {
		form_.setSuccessStr(script);
	}

	public String jsGet_failStr() {
		return form_.getFailStr();
	}

	public void jsSet_failStr(String script) {
		form_.setFailStr(script);
	}
}
