/*
 * Exposes a TabbarView to scripts: appending HTML, reading and changing the selected index, and
 * looking up tabs by id or by position. Each lookup builds a fresh JSTabbarCellValue that shares
 * the tabbar's ElementState, its index in the cells list and the view, so edits made through a tab
 * reach the tabbar. setView must run before any other member is used, because each of them reads
 * the tabbar field that only setView assigns.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.ElementState;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.TabbarView;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;

public class JSTabbarValue extends JSCtrlValue
{
	private static final long serialVersionUID = 5609666942467393296L;
	private TabbarView tabbar;

	@Override
    public String getClassName()
	{
		return "JSTabbarValue";
	}

	/**
	 * Maps the script position to the view's: a missing position becomes -1 and is passed on as
	 * is; 0 stores inner HTML plus html in tag and passes -1; 1 stores html plus inner HTML in tag
	 * and passes 0. For example, append("<b>x</b>", 1) puts the markup in front in tag and calls
	 * appendHtml with 0.
	 */
	public boolean jsFunction_append(Object[] args)
	{
		String html = JSUtil.getParamString(args, 0);
		Integer position = JSUtil.getParamInteger(args, 1);
		if (position == null)
		{
			position = -1;
		}

		if ((position == null) || position == 0)
		{
			tabbar.tag = tabbar.getInnerHtml() + html;
			position = -1;
		}

		if (position == 1)
		{
			tabbar.tag = html + tabbar.getInnerHtml();
			position = 0;
		}

		return tabbar.appendHtml(html, position);
	}

	public Object jsFunction_getTab(Object[] args)
	{
		String id = JSUtil.getParamString(args, 0);
		if ((id == null) || (id.length() < 0))
		{
			return null;
		}
		// Ids are compared ignoring case and the first matching cell wins; no match returns null.
		ArrayList list = tabbar.cells;
		for (int i = 0; i < list.size(); i++)
		{
			ElementState cell = (ElementState) list.get(i);
			if (cell.id.equalsIgnoreCase(id))
			{
				JSTabbarCellValue value = new JSTabbarCellValue();
				value.index_ = i;
				value.cell_ = cell;
				value.tabbarView_ = tabbar;
				return value;
			}
		}
		return null;
	}

	public Object jsFunction_getTabByIndex(Object[] args)
	{
		// The loop stops only when i equals the index, so a missing argument, a negative index or
		// one past the last cell returns null.
		Integer index = JSUtil.getParamInteger(args, 0);
		if (index != null)
		{
			ArrayList list = tabbar.cells;
			for (int i = 0; i < list.size(); i++)
			{
				ElementState s = (ElementState) list.get(i);
				if (i == index)
				{
					JSTabbarCellValue value = new JSTabbarCellValue();
					value.index_ = i;
					value.cell_ = s;
					value.tabbarView_ = tabbar;

					return value;
				}
			}
		}

		return null;
	}

	public Object jsFunction_getTabs()
	{
		ArrayList list = tabbar.cells;
		int len = list.size();
		ArrayList result = new ArrayList(len);
		for (int i = 0; i < len; i++)
		{
			JSTabbarCellValue value = new JSTabbarCellValue();
			ElementState s = (ElementState) list.get(i);
			value.index_ = i;
			value.cell_ = s;
			value.tabbarView_ = tabbar;
			result.add(value);
		}

		return RhinoHelper.newArray(result);
	}

	public String jsGet_id()
	{
		return tabbar.getName();
	}

	public String jsGet_innerHTML()
	{
		return tabbar.getInnerHtml();
	}

	public String jsGet_objName()
	{
		return "tabbar";
	}

	public int jsGet_selectedIndex()
	{
		return tabbar.selectedIndex;
	}

	public void jsSet_innerHTML(String value)
	{
		tabbar.setInnerHtml(value);
	}

	public void jsSet_selectedIndex(int index)
	{
		tabbar.selectIndex(index);
	}

	@Override
	public void setView(HtmlElement view)
	{
		super.setView(view);
		this.tabbar = (TabbarView) view;
	}
}
