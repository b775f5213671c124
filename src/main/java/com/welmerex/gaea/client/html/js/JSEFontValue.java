/*
 * Script wrapper over an EFontView, attached by setView. It forwards title, hidden state, href
 * (style attribute 216), inner HTML and identity to the view. setSubFontText updates the text of
 * one named sub font child. setView must run before the forwarding methods, because efontview
 * starts null.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.EFontView;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.SubFontView;

public class JSEFontValue extends JSCtrlValue
{
	@Override
	public String getClassName()
	{
		return "JSEFontValue";
	}

	/**
	 * 更新含有<sub>标签属性的子节点
	 */
	public void jsFunction_setSubFontText(Object[] args)
	{
		String subFontName = null;
		String subFontText = null;

		// Acts only when exactly two arguments are given: the first names the sub font and the
		// second is its new text. Any other argument count, or a name with no matching sub font,
		// does nothing.
		switch (args.length)
		{
		case 2:
		{
			subFontName = JSUtil.getParamString(args, 0);
			subFontText = JSUtil.getParamString(args, 1);
			SubFontView curr = efontview.findSubFont(subFontName);
			if (curr != null)
			{
				efontview.setSubFontText(curr, subFontText);
			}
		}
			break;

		default:
			break;
		}

	}

	public String jsGet_className()
	{
		return efontview.getTitle();
	}

	public boolean jsGet_disabled()
	{
		return efontview.isHidden();
	}

	public String jsGet_href()
	{
		return (String) efontview.getStyle().getAttribute(216, "");
	}

	public String jsGet_id()
	{
		return efontview.getElementName();
	}

	public String jsGet_innerHTML()
	{
		return efontview.getInnerHtml();
	}

	public String jsGet_name()
	{
		return efontview.getElementId();
	}

	public String jsGet_objName()
	{
		return "efont";
	}

	@Override
	public Object jsGet_style()
	{
		return super.jsGet_style();
	}

	public void jsSet_className(String clazz)
	{
		efontview.setCssClass(clazz);
	}

	public void jsSet_disabled(boolean _hidden)
	{
		efontview.setHidden(_hidden);
	}

	public void jsSet_href(String str)
	{
		efontview.getStyle().setAttribute(Integer.valueOf(216), str);
	}

	public void jsSet_innerHTML(String str)
	{
		efontview.setInnerHtml(str);
	}

	@Override
	public void setView(HtmlElement view)
	{
		super.setView(view);
		efontview = (EFontView) view;
	}

	private EFontView efontview;
}
