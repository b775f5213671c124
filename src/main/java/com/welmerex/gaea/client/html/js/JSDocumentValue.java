/*
 * Exposes the page document to Rhino scripts as the document object and builds script wrapper
 * objects for the parser's current page elements when scripts ask for them. The lookups by id,
 * name and tag get HtmlElement views from the current page and pass each one through
 * createNewValue. createNewValue picks a wrapper class from the view's numeric type code, and for
 * some codes also from a type string. The url is fixed at construction from the current page's URL
 * and its parameters. Title, cache and the lookups read whichever page is current at the time of
 * the call.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.OptionView;

import java.util.ArrayList;
import java.util.Map;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSDocumentValue extends ScriptableObject
{
	private static final long serialVersionUID = -8107877883973272840L;

	/**
	 * Leaves every field null, so document_ must be supplied through setDocument before any lookup
	 * or title access runs.
	 */
	public JSDocumentValue()
	{

	}

	/**
	 * glob is the window that the cache object receives when it is built; a null document or a
	 * null current page leaves url null.
	 */
	public JSDocumentValue(JSWindowValue glob, HtmlParser document)
	{
		glob_ = glob;
		document_ = document;
		// the page's URL, with the parameters it was opened with as its query
		HtmlPage page = document == null ? null : document.getCurrentPage();
		url = page == null ? null : page.pageUrl;
		if (url != null && page.params != null)
		{
			for (Map.Entry<String, String> p : page.params.entrySet())
			{
				// Each parameter is appended raw as key=value, with '?' before the first one when
				// the URL has none and '&' otherwise. For pageUrl a.html with params x=1 and y=2
				// the result is a.html?x=1&y=2, in the map's iteration order.
				url += (url.indexOf('?') < 0 ? "?" : "&") + p.getKey() + "=" + p.getValue();
			}
		}
	}

	// 按视图类型创建对应的脚本对象
	public Scriptable createNewValue(HtmlPage page, HtmlElement view)
	{
		// Returns null for a null view, for codes 17, 19 and 109, for any code without a case, and
		// for unmatched type strings under codes 51 and 52, so every caller may receive null.
		if (view == null)
		{
			return null;
		}

		Scriptable value = null;
		// The view's numeric type code selects the wrapper. Most wrappers get only the view, and
		// those that also take a page through setValue receive the page passed in here.
		switch (view.getType())
		{
		case 60:
			value = new JSImgValue();
			((JSImgValue) value).setView(view);
			break;
		case 57:
			value = new JSTextAreaValue();
			((JSTextAreaValue) value).setView(view);
			break;
		case 1:
			value = new JSHtmlValue();
			((JSHtmlValue) value).setView(view);
			break;
		case 3:
			value = new JSBodyValue();
			((JSBodyValue) value).setValue(page);
			((JSBodyValue) value).setView(view);
			break;
		case 51:
			HtmlAttributes style = view.getStyle();
			// For code 51 the string in attribute 204 picks the subclass. A missing or empty value
			// counts as text, and the comparison is case-insensitive, so TEXT and Password both
			// give JSInputTextValue. An unlisted string such as range leaves value null.
			String type = (String) style.getAttribute(204);
			if (type == null || type.length() <= 0)
			{
				type = "text";
			}
			type = type.toLowerCase();
			if (type.equals("text")
					|| type.equals("password"))
			{
				value = new JSInputTextValue();
				((JSInputTextValue) value).setView(view);
			}
			else if (type.equals("button")
					|| type.equals("reset")
					|| type.equals("submit"))
			{
				value = new JSButtonValue();
				((JSButtonValue) value).setView(view);
			}
			else if (type.equals("radio"))
			{
				value = new JSRadioButtonValue();
				((JSRadioButtonValue) value).setView(view);
			}
			else if (type.equals("checkbox"))
			{
				value = new JSCheckBoxValue();
				((JSCheckBoxValue) value).setView(view);
			}
			else if (type.equals("hidden"))
			{
				value = new JSHiddenValue();
				((JSHiddenValue) value).setView(view);
			}
			else if (type.equals("camera"))
			{
				value = new JSCameraValue();
				((JSCameraValue) value).setView(view);
			}
			else if (type.equals("record"))
			{
				value = new JSRecordValue();
				((JSRecordValue) value).setView(view);
			}
			else if (type.equals("file"))
			{
				value = new JSInputFileValue();
				((JSInputFileValue) value).setView(view);
			}
			else if (type.equals("autocompletetext"))
			{
				value = new JSAutocompleteTextValue();
				((JSAutocompleteTextValue) value).setView(view);
			}
			else if (type.equals("decode"))
			{
				value = new JSDecodeValue();
				((JSDecodeValue) value).setView(view);
			}
			break;
		case 76:
			value = new JSContextmenuValue();
			((JSContextmenuValue) value).setView(view);
			break;
		case 117:
			String itemType = (String) view.getStyle().getAttribute(204);
			// A missing string becomes empty here, so it falls through to the JSPageView branch,
			// as does any value other than oneline or twoline.
			itemType = itemType == null ? "" : itemType.toLowerCase();
			if (itemType.equals("oneline"))
			{
				value = new JSListItemOneline();
				((JSListItemOneline) value).setView(view);
				((JSListItemOneline) value).setValue(page);
			}
			else if (itemType.equals("twoline"))
			{
				value = new JSListItemTwoline();
				((JSListItemTwoline) value).setView(view);
				((JSListItemTwoline) value).setValue(page);
			}
			else
			{
				// 其他类型的列表项按页面视图处理
				value = new JSPageView();
				((JSPageView) value).setView(view);
				((JSPageView) value).setValue(page);
			}
			break;
		case 120:
			value = new JSSwitchValue();
			((JSSwitchValue) value).setView(view);
			break;
		case 73:
			value = new JSFileSetValue();
			((JSFileSetValue) value).setView(view);
			break;
		case 125:
			value = new JSAnimationMenuValue();
			((JSAnimationMenuValue) value).setView(view);
			break;
		case 55:
			value = new JSSelectValue();
			((JSSelectValue) value).setView(view);
			break;
		case 56:
			value = new JSESelectValue();
			((JSESelectValue) value).setView(view);
			break;
		case 13:
			value = new JSFormValue();
			((JSFormValue) value).setView(view);
			break;
		case 14:
			value = new JSHeaderValue();
			((JSHeaderValue) value).setView(view);
			break;
		case 15:
			value = new JSFooterValue();
			((JSFooterValue) value).setView(view);
			break;
		case 16:
			value = new JSMenubarViewValue();
			((JSMenubarViewValue) value).setView(view);
			((JSMenubarViewValue) value).setValue(page);
			break;
		case 124:
			value = new JSTabbarValue();
			((JSTabbarValue) value).setView(view);
			((JSTabbarValue) value).setValue(page);
			break;
		case 143:
			value = new JSEFontValue();
			((JSEFontValue) value).setView(view);
			((JSEFontValue) value).setValue(page);
			break;
		case 25:
			value = new JSSlidingContainerValue();
			((JSSlidingContainerValue) value).setView(view);
			((JSSlidingContainerValue) value).setValue(page);
			break;
		case 26:
			value = new JSSlidingItemValue();
			((JSSlidingItemValue) value).setView(view);
			((JSSlidingItemValue) value).setValue(page);
			break;
		case 22:
			value = new JSLeftContainerValue();
			((JSLeftContainerValue) value).setValue(page);
			((JSLeftContainerValue) value).setView(view);
			break;
		case 23:
			value = new JSRightContainerValue();
			((JSRightContainerValue) value).setValue(page);
			((JSRightContainerValue) value).setView(view);
			break;
		case 95:
			value = new JSTitleBar();
			((JSTitleBar) value).setView(view);
			((JSTitleBar) value).setValue(page);
			break;
		case 140:
			value = new JSNativeComponentValue();
			((JSNativeComponentValue) value).setView(view);
			((JSNativeComponentValue) value).setValue(page);
			break;
		case 4:
			value = new JSDivValue();
			((JSDivValue) value).setView(view);
			((JSDivValue) value).setValue(page);
			break;
		case 5:
			value = new JSHdivValue();
			((JSHdivValue) value).setView(view);
			((JSHdivValue) value).setValue(page);
			break;
		case 17:
			value = null;
			break;
		case 8:
			value = new JSTableValue();
			((JSTableValue) value).setView(view);
			break;
		case 11:
			value = new JSTableRowValue();
			((JSTableRowValue) value).setView(view);
			break;
		case 7:
			value = new JSTableCellValue();
			((JSTableCellValue) value).setView(view);
			break;
		case 19:
			value = null;
			break;
		case 109:
			value = null;
			break;
		case 112:
			// Each list view wrapper gets its own new data provider object.
			value = new JSListViewValue();
			JSListDataProviderValue listDataProValue = new JSListDataProviderValue();
			((JSListViewValue) value).setView(view);
			((JSListViewValue) value).setDataProviderValue(listDataProValue);
			break;
		case 52:
			// Only the exact strings date and time produce a wrapper here; unlike code 51, this
			// value is neither lowercased nor defaulted.
			String dateType = (String) view.getStyle().getAttribute(204);
			if (dateType.equals("date"))
			{
				value = new JSDateViewValue();
				((JSDateViewValue) value).setView(view);
			}
			else if (dateType.equals("time"))
			{
				value = new JSTimeValue();
				((JSTimeValue) value).setView(view);
			}
			break;
		case 33:
			value = new JSEDivValue();
			((JSEDivValue) value).setView(view);
			((JSEDivValue) value).setValue(page);
			break;
		case 68:
			value = new JSHandSignValue();
			((JSHandSignValue) value).setView(view);
			break;
		case 37:
		// Three type codes share the anchor wrapper.
		case 44:
		case 45:
			value = new JSAnchorValue();
			((JSAnchorValue) value).setView(view);
			break;
		case 71:
			value = new JSTreeValue();
			((JSTreeValue) value).setView(view);
			break;
		case 18:
			value = new JSScrollValue();
			((JSScrollValue) value).setView(view);
			((JSScrollValue) value).setValue(page);
			break;
		case 62:
			value = new JSListItemValue();
			((JSListItemValue) value).setView(view);
			break;
		case 31:
			value = new JSDialogValue();
			((JSDialogValue) value).setView(view);
			((JSDialogValue) value).setValue(page);
			break;
		case 147:
			value = new JSWebviewViewValue();
			((JSWebviewViewValue) value).setView(view);
			break;
		case 80:
			// Code 80 reuses the button wrapper that the button, reset and submit inputs under
			// code 51 also get.
			value = new JSButtonValue();
			((JSButtonValue) value).setView(view);
			break;
		case 63:
			value = new JSMarqueeValue();
			((JSMarqueeValue) value).setView(view);
			break;

		case 104:
			value = new JSAlbumValue();
			((JSAlbumValue) value).setView(view);
			break;
		case 103:
			value = new JSHtmlViewValue();
			((JSHtmlViewValue) value).setView(view);
			break;
		case 29:
			value = new JSFixValue();
			((JSFixValue) value).setView(view);
			((JSFixValue) value).setValue(page);
			break;
		case 32:
			// Code 32 builds the same JSPageView that the fallback branch under code 117 builds.
			value = new JSPageView();
			((JSPageView) value).setView(view);
			((JSPageView) value).setValue(page);
			break;
		case 67:
			value = new JSGpsValue();
			break;

		case 27:
			value = new JSPhotoUploadValue();
			((JSPhotoUploadValue) value).setView(view);
			((JSPhotoUploadValue) value).setValue(page);
			break;
		case 132:
			value = new JSGaodeMapValue();
			((JSGaodeMapValue) value).setView(view);
			((JSGaodeMapValue) value).setValue(page);
			break;
		case 131:
			value = new JSBaidumapValue();
			((JSBaidumapValue) value).setView(view);
			((JSBaidumapValue) value).setValue(page);
			break;
		case 134:
			value = new JSDragRefreshValue();
			((JSDragRefreshValue) value).setView(view);
			((JSDragRefreshValue) value).setValue(page);
			break;
		case 133:
			value = new JSHandWritingValue();
			((JSHandWritingValue) value).setView(view);
			break;
			
		case 146:
			value = new	JSIndexbarValue();
			((JSIndexbarValue) value).setView(view);
			((JSIndexbarValue) value).setValue(page);
			break;
		case 144:
			value = new JSSliderValue();
			((JSSliderValue) value).setView(view);
			break;
		case 123:
			value = new JSGridValue();
			((JSGridValue) value).setView(view);
			((JSGridValue) value).setValue(page);
			break;
		case 127:
			value = new JSToggleValue();
			((JSToggleValue) value).setView(view);
			((JSToggleValue) value).setValue(page);
			break;
		}

		return value;
	}

	@Override
	public String getClassName()
	{
		return "JSDocumentValue";
	}

	public HtmlParser getDocument()
	{
		return document_;
	}

	public Object jsFunction_createElement(Object[] args)
	{
		Object value = null;
		String elementName = JSUtil.getParamString(args, 0);
		if (elementName != null && elementName.length() != 0)
		{
			if (elementName.toLowerCase().equals("option"))
			{
				OptionView option = new OptionView();
				JSOptionValue op = new JSOptionValue();
				op.setOption(option);
				value = op;
			}
		}
		return value;
	}

	public Object jsFunction_getElementById(Object[] args)
	{
		Object value = null;
		String id = JSUtil.getParamString(args, 0);
		// Returns null for a missing or empty id, when there is no current page, when no element
		// has that id, or when createNewValue has no wrapper for the element's type.
		if (id == null || id.length() == 0)
		{
			return value;
		}
		HtmlPage currPage = document_.getCurrentPage();
		if (currPage != null)
		{
			HtmlElement element = currPage.findElementById(id);
			if (element != null)
			{
				value = createNewValue(currPage, element);
			}
		}
		return value;
	}

	/**
	 * 根据页面name来获取View
	 */
	public Object jsFunction_getElementsByName(Object[] args)
	{
		// Every return path builds a script array. The array is empty for a missing name or when
		// nothing matches; otherwise it holds one entry per element in the order getElementsByName
		// lists them, and an element whose type has no wrapper gives a null entry.
		ArrayList<Scriptable> v = new ArrayList<Scriptable>(0);

		String name = JSUtil.getParamString(args, 0);
		if (name == null || name.length() == 0)
		{
			return RhinoHelper.newArray(v);
		}
		HtmlPage currPage = document_.getCurrentPage();
		ArrayList<HtmlElement> elementsSrc = currPage.getElementsByName(name);
		if (elementsSrc == null || elementsSrc.size() == 0)
		{
			return RhinoHelper.newArray(v);
		}
		int count = elementsSrc.size();
		for (int i = 0; i < count; i++)
		{
			HtmlElement ele = elementsSrc.get(i);
			v.add(createNewValue(currPage, ele));
		}
		return RhinoHelper.newArray(v);
	}

	public Object jsFunction_getElementsByTagName(Object[] args)
	{
		NativeArray value = null;
		String tagname = JSUtil.getParamString(args, 0);
		// Unlike getElementsByName, a missing or empty tag name returns null rather than an empty
		// array; a tag with no matches still returns an empty array.
		if (tagname == null || tagname.length() == 0)
		{
			return value;
		}
		HtmlPage currPage = document_.getCurrentPage();
		ArrayList<HtmlElement> elements = currPage.getElementsByTag(tagname);
		ArrayList<Scriptable> nativeElements = new ArrayList<Scriptable>(0);
		if (elements != null && elements.size() > 0)
		{
			int size = elements.size();
			for (int i = 0; i < size; i++)
			{
				nativeElements.add(createNewValue(currPage,
						elements.get(i)));
			}
		}
		else
		{
			return RhinoHelper.newArray(nativeElements);
		}
		// This line is reached only when at least one element was found, so nativeElements is
		// non-empty and value becomes the array.
		if (nativeElements.size() > 0)
		{
			value = RhinoHelper.newArray(nativeElements);
		}
		return value;
	}

	public String jsGet_body()
	{
		return body;
	}

	public Object jsGet_cache()
	{
		// The cache wrapper is built on first access and bound to the window and to the page that
		// is current at that moment. It is reused afterwards until release clears it.
		if (cache_ == null)
		{
			cache_ = new JSCacheValue();
			cache_.glob_ = glob_;
			cache_.setValue(document_.getCurrentPage());
		}
		return cache_;
	}

	public String jsGet_className()
	{
		return "Document";
	}

	public String jsGet_cookie()
	{
		return cookie;
	}

	public String jsGet_objName()
	{
		return "document";
	}

	public String jsGet_title()
	{
		// Reads from the page that is current at call time, not from a page fixed at construction;
		// jsSet_title writes to it the same way.
		return document_.getCurrentPage().getTitle();
	}

	public String jsGet_url()
	{
		return url;
	}

	public void jsSet_title(String title)
	{
		document_.getCurrentPage().setPageTitle(title);
	}

	public void release()
	{
		// Releases and forgets the cache, so the next cache access builds a new one for the page
		// that is current then.
		if (cache_ != null)
		{
			cache_.release();
			cache_ = null;
		}

		return;
	}

	public void setDocument(HtmlParser document, Scriptable scope)
	{
		// Only the parser is replaced. url keeps the value the constructor computed, and an
		// existing cache stays bound to its page.
		document_ = document;
	}

	@Override
	public String toString()
	{
		return "document";
	}

	/**
	 * Window handed to the cache wrapper when that wrapper is created.
	 */
	private JSWindowValue glob_;
	private HtmlParser document_;
	private String body;
	private JSCacheValue cache_;
	private String cookie;
	private String url;
}
