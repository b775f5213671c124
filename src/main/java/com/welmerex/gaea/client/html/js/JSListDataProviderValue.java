package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.attribute.PullListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rows of a list (listview.dataProvider) in scripts: each row is an object whose members
 * fill the list's item template. add, insert, removeAt and clear change the rows and redraw the
 * list; get(index) and length read them.
 */
public class JSListDataProviderValue extends JSCtrlValue {

	private static final long serialVersionUID = 6394005251718311029L;

	private PullListView list_;

	@Override
	public String getClassName() {
		return "JSListDataProviderValue";
	}

	@Override
	public void setView(HtmlElement view) {
		super.setView(view);
		list_ = (PullListView) view;
	}

	public String jsGet_objName() {
		return "dataprovider";
	}

	public int jsGet_length() {
		return list_.items.size();
	}

	/** The row at index as an object; null past the end. */
	public Object jsFunction_get(Object[] args) {
		Integer index = JSUtil.getParamInteger(args, 0);
		// Any index out of range gives null rather than an exception.
		if (index == null || index.intValue() < 0 || index.intValue() >= list_.items.size()) {
			return null;
		}
		// A new script object built from the row's JSON text, so changing it leaves the list's row
		// unchanged.
		return new NativeJson(list_.items.getJson(index.intValue()).toString());
	}

	public boolean jsFunction_add(Object[] args) {
		JSONObject row = row(args);
		if (row == null) {
			return false;
		}
		list_.items.add(row);
		redraw();
		return true;
	}

	/** Inserts the row before the one at index; past the end it is appended. */
	public boolean jsFunction_insert(Object[] args) {
		JSONObject row = row(args);
		Integer index = JSUtil.getParamInteger(args, 1);
		// A missing or negative index, or a row that is no JSON object, inserts nothing and
		// returns false.
		if (row == null || index == null || index.intValue() < 0) {
			return false;
		}
		list_.items.insert(row, index.intValue());
		redraw();
		return true;
	}

	public void jsFunction_removeAt(Object[] args) {
		Integer index = JSUtil.getParamInteger(args, 0);
		// A missing or negative index removes nothing and skips the redraw.
		if (index != null && index.intValue() >= 0) {
			list_.items.removeAt(index.intValue());
			redraw();
		}
	}

	public void jsFunction_clear() {
		list_.items.clear();
		redraw();
	}

	// the first argument as a JSON object; null when it is none
	private static JSONObject row(Object[] args) {
		// The script value is turned to JSON text and parsed again; no argument or unparseable
		// text gives null.
		String json = args.length > 0 ? RhinoHelper.jsonToString(args[0]) : null;
		try {
			return json == null ? null : new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	private void redraw() {
		RedrawRequest request = new RedrawRequest();
		// Rows were added or removed, so layout is redone as well as paint.
		request.relayout = true;
		request.repaint = true;
		list_.handleEvent2(request);
	}
}
