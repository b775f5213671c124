package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.conn.ConnectManager2;

import java.util.Map;

/**
 * A form a script submits to its URL itself, without the gateway
 * (ConnectManager2.sendDirectFormSubmit): the fields in its ajaxInfo's directSubmitDatas_, as a
 * multipart body when one of them is a file. send makes them from the script's string data
 * (setStringData), one field each.
 */
public class JSDirectFormSubmitValue extends JSAjaxValue {
	private static final long serialVersionUID = 1L;

	public JSDirectFormSubmitValue() {
	}

	public JSDirectFormSubmitValue(JSWindowValue glob, Object[] args) {
		super(glob, args);
	}

	@Override
	public String getClassName() {
		return "DirectFormSubmit";
	}

	@Override
	public void jsFunction_send() {
		// Cleared first, so fields left from an earlier send are not submitted again with this
		// one.
		ajaxInfo.directSubmitDatas_.clear();
		// Each string datum becomes one plain field; this loop adds no file fields.
		for (Map.Entry<String, String> pair : ajaxInfo.mKeyData.entrySet()) {
			DirectFormSubmitInfo field = new DirectFormSubmitInfo();
			field.name_ = pair.getKey();
			field.value_ = pair.getValue();
			ajaxInfo.directSubmitDatas_.add(field);
		}
		ConnectManager2.getInstance(3).sendDirectFormSubmit(this);
	}
}
