package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.FormView;

import org.mozilla.javascript.Function;

/**
 * What answers a form submit (FormRequestMessage.response): the form and its script callbacks,
 * as functions or as function names.
 */
public class JSFormResponse {

	public FormView form;
	public Function success;
	/**
	 * The success callback by function name, for when no Function is given; failStr works the same
	 * way for fail.
	 */
	public String successStr;
	public Function fail;
	public String failStr;

	public void setForm(FormView form) {
		this.form = form;
	}

	public void setSuccess(Function success) {
		this.success = success;
	}

	public void setSuccessStr(String successStr) {
		this.successStr = successStr;
	}

	public void setFail(Function fail) {
		this.fail = fail;
	}

	public void setFailStr(String failStr) {
		this.failStr = failStr;
	}
}
