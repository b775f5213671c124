/*
 * Script-side wrapper for one tab of a tabbar: it reads and writes an ElementState that
 * JSTabbarValue hands it by reference from the tabbar's cell list, so its setters change the
 * tabbar's own cell state, and the attached TabbarView supplies the page used when tip text is
 * set.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ElementState;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.TabbarView;

public class JSTabbarCellValue extends JSCtrlValue
{
	public ElementState cell_ = new ElementState();
	public int index_;
	private static final long serialVersionUID = 6755047358893377361L;
	public TabbarView tabbarView_;

	@Override
	public String getClassName()
	{
		return "Tab";
	}
	
	public String jsGet_id()
	{
		return cell_.id;
	}

	public int jsGet_index()
	{
		return index_;
	}

	public boolean jsGet_isshowtip()
	{
		return cell_.showTip;
	}

	public String jsGet_objName()
	{
		return "tab";
	}

	public String jsGet_tiptext()
	{
		return cell_.style.tipText;
	}

	/**
	 * Any value equal to "true" ignoring case turns the tip on; every other string, such as "yes"
	 * or "1", turns it off.
	 */
	public void jsSet_isshowtip(String value)
	{
		if (value.equalsIgnoreCase("true"))
		{
			cell_.showTip = true;
		}
		else
		{
			cell_.showTip = false;
		}
	}
	
	public void jsSet_tiptext(String value)
	{
		// Null or empty text is ignored and the current tip stays; the page passed on is null when
		// no tabbar view is attached.
		if ((value != null) && (value.length() > 0))
		{
			HtmlPage page = null;
			if (tabbarView_ != null)
			{
				page = tabbarView_.getPage();
			}

			cell_.style.setTipText(value, page);
		}
	}
	
	@Override
	public void setView(HtmlElement view)
	{
		super.setView(view);
		this.tabbarView_ = (TabbarView) view;
	}
}
