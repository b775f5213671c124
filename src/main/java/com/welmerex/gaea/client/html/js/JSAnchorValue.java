/*
 * Wraps a LinkElement for scripts as "anchor". Properties read and write numbered attributes in
 * the element's style, while innerHTML, focus, blur and click call the element directly. setView
 * must run first, because every member uses the link field that it casts and stores.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.core.event.ViewEvent;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.LinkElement;

/**
 * <超链接控件>
 * 
 * 
 */
public class JSAnchorValue extends JSCtrlValue {
	private static final long serialVersionUID = 5976590326274424219L;

	private LinkElement link;

	@Override
	public String getClassName() {
		return "JSAnchorValue";
	}

	@Override
	public void setView(HtmlElement aJS) {
		super.setView(aJS);
		link = (LinkElement) aJS;
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}

	/**
	 * 获取连接的Url
	 * 
	 * @return
	 */
	public String jsGet_href() {
		String url = link.getStyle().getAttribute(216,
				"");
		// Gives "" both for a missing attribute and for a null value.
		return url == null ? "" : url;
	}

	/**
	 * 设置Url
	 * 
	 * @param href
	 */
	public void jsSet_href(String href) {
		link.getStyle().setAttribute(Integer.valueOf(216), href);
	}

	/**
	 * 链接的显示文字
	 * 
	 * @return
	 */
	public String jsGet_innerHTML() {
		return link.getUrl2();
	}

	/**
	 * 设置链接显示文字
	 * 
	 * @param text
	 */
	public void jsSet_innerHTML(String text) {
		// Writes the text to the style attribute and to the link, then sends a ViewEvent asking
		// for relayout and repaint so the new text is measured and drawn.
		link.getStyle().setAttribute(Integer.valueOf(201), text);
		link.setUrl(text);
		ViewEvent we = new ViewEvent();
		we.relayout = true;
		we.repaint = true;
		link.handleEvent2(we);
	}

	/**
	 * 链接的标签
	 * 
	 * @return
	 */
	public String jsGet_className() {
		return link.getTitle();
	}

	/**
	 * 设置链接的标签
	 * 
	 * @param classname
	 */
	public void jsSet_className(String classname) {
		link.setTitle(classname);
	}

	public String jsGet_objName() {
		return "anchor";
	}

    public String jsGet_id() {
        return link.getStyle().getAttribute(228, "");
    }

    public String jsGet_name() {
        return link.getStyle().getAttribute(200, "");
    }

    public String jsGet_type() {
        return "A";
    }

    public String jsGet_target() {
        // Reports "_blank" when no target is set.
        return link.getStyle().getAttribute(234, "_blank");
    }

    public void jsSet_target(String value) {
    	// Null or empty values are ignored; any other value is trimmed and lower-cased, e.g. "
    	// _Self " is stored as "_self".
    	if (value != null && value.length() > 0){
    		HtmlAttributes attrs = link.getStyle();
    		value = ViewUtils.toLowerCase(ViewUtils.trim(value));
	        attrs.setAttribute(Integer.valueOf(234), value);
	    }
    }
    /**
     * 设置焦点
     */
    public void jsFunction_focus() {
        link.setActive(true);
    }
    /**
     * 失焦
     */
    public void jsFunction_blur() {
        link.setActive(false);
    }
    /**
     * 模拟单击
     */
    public void jsFunction_click() {
        // Calls openLink directly instead of going through an event.
        link.openLink();
    }
    
    public LinkElement getView() {
        return link;
    }
}
