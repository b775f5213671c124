/*
 * Script wrapper for a list whose dataProvider member is a separate wrapper sharing the same
 * PullListView.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.attribute.PullListView;

/**
 * A list (listview) in scripts: its rows are the data of its dataProvider.
 */
public class JSListViewValue extends JSBlockValue {

	private static final long serialVersionUID = 8784332384918030384L;

	private PullListView list_;
	private JSListDataProviderValue provider_;

	@Override
	public String getClassName() {
		return "JSListViewValue";
	}

	public String jsGet_objName() {
		return "listview";
	}

	@Override
	public void setView(HtmlElement view) {
		super.setView(view);
		list_ = (PullListView) view;
	}

	@Override
	public PullListView getView() {
		return list_;
	}

	/**
	 * Call only after setView: the provider is handed list_, so before setView it would be given
	 * null.
	 */
	public void setDataProviderValue(JSListDataProviderValue provider) {
		provider_ = provider;
		provider_.setView(list_);
	}

	/**
	 * Null until setDataProviderValue has run.
	 */
	public Object jsGet_dataProvider() {
		return provider_;
	}
}
