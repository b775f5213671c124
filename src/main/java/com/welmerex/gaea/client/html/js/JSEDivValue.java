/*
 * Script wrapper over an EDivView, attached by setView, that exposes the view's HTML content, link
 * and identity to scripts. The properties read numbered style attributes of the view: href from
 * 216, target from 234, id from 228 and name from 200, each defaulting to an empty string. Setting
 * href or target writes both the style attribute and the matching view field, which keeps the two
 * equal.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.view.EDivView;
import com.welmerex.gaea.client.html.view.HtmlElement;

public class JSEDivValue extends JSCtrlValue
{
	@Override
	public String getClassName()
	{
		return "JSEDivValue";
	}

	public EDivView getView()
	{
		return div_;
	}

	public boolean jsFunction_append(Object[] args)
	{
		boolean state = false;
		String html = JSUtil.getParamString(args, 0);
		Integer toid = JSUtil.getParamInteger(args, 1);
		// When the second argument yields null it becomes 0, so append works with a single html
		// argument. With a null html nothing is appended and false is returned.
		if (toid == null)
		{
			toid = 0;
		}
		if (html != null && toid != null)
		{
			state = div_.appendHtml(html, toid.intValue());
		}
		return state;

	}

	/**
	 * 标题 title
	 */
	public String jsGet_className()
	{
		return div_.getTitle();
	}

	/**
	 * 超链接 ahref
	 */
	public String jsGet_href()
	{
		HtmlAttributes style = div_.getStyle();
		// Reading href also copies the attribute into div_.url, so the field follows any direct
		// change to the style attribute.
		div_.url = (String) style.getAttribute(216, "");
		return div_.url;
	}

	// 返回区域的id
	public String jsGet_id()
	{
		return (String) div_.getStyle().getAttribute(228, "");
	}

	// 返回区域的html
	public String jsGet_innerHTML()
	{
		return div_.getContentString();
	}

	// 返回区域的标识名称
	public String jsGet_name()
	{
		return (String) div_.getStyle().getAttribute(200, "");
	}

	public String jsGet_objName()
	{
		return "ediv";
	}

	@Override
	public Object jsGet_style()
	{
		return style;
	}

	public String jsGet_target()
	{
		HtmlAttributes style = div_.getStyle();
		String target = (String) style.getAttribute(234, "");
		// Only _self, _parent and _top are kept; anything else, including an empty or missing
		// attribute, reads as _blank.
		if (!("_self".equals(target) || "_parent".equals(target) || "_top"
				.equals(target)))
		{
			target = "_blank";
		}
		return target;
	}

	/**
	 * 标题 title
	 */
	public void jsSet_className(String clazz)
	{
		div_.setTitle(clazz);
	}

	/**
	 * 超链接 ahref
	 */
	public void jsSet_href(String href)
	{
		HtmlAttributes style = div_.getStyle();
		style.setAttribute(Integer.valueOf(216), href);
		div_.url = href;
	}

	// 设置区域的html
	public void jsSet_innerHTML(String html)
	{
		// Uses the window's current page, taken from the superclass at call time.
		div_.setInnerHtml2(html, super.window_.currentPage);
	}

	public void jsSet_target(String str)
	{
		HtmlAttributes style = div_.getStyle();
		String target = str;
		if (!("_self".equals(target) || "_parent".equals(target) || "_top"
				.equals(target)))
		{
			target = "_blank";
		}
		style.setAttribute(Integer.valueOf(234), target);
		div_.target = target;
	}

	@Override
	public void setView(HtmlElement view)
	{
		super.setView(view);
		div_ = (EDivView) view;
	}

	private EDivView div_;
}
