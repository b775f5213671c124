package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;

/**
 * The page's cache (document.cache) in scripts: values kept by key for as long as the page lives,
 * the same the page's web views reach through their storage bridge.
 */
public class JSCacheValue extends JSCtrlValue {

	private static final long serialVersionUID = -2171391283532585620L;

	private HtmlPage page_;

	@Override
	public String getClassName() {
		return "JSCacheValue";
	}

	@Override
	public void setValue(HtmlPage page) {
		super.setValue(page);
		// The page is kept to reach its variables; super binds window_.
		page_ = page;
	}

	public String jsGet_objName() {
		return "cache";
	}

	/** The value kept under key, or null. */
	public String jsFunction_get(Object[] args) {
		String key = JSUtil.getParamString(args, 0);
		// Null when there is no page or no key.
		return page_ == null || key == null ? null : page_.getPageVariable(key);
	}

	public boolean jsFunction_set(Object[] args) {
		String key = JSUtil.getParamString(args, 0);
		String value = JSUtil.getParamString(args, 1);
		// False when there is no page or no key, otherwise the page's answer.
		return page_ != null && key != null && page_.setPageVariable2(key, value);
	}

	public boolean jsFunction_remove(Object[] args) {
		String key = JSUtil.getParamString(args, 0);
		return page_ != null && key != null && page_.removePageVariable(key);
	}

	/** Lets go of the page. */
	public void release() {
		// After this, get gives null and set and remove give false.
		page_ = null;
		window_ = null;
	}
}
