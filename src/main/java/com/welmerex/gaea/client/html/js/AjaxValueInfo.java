package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.html.view.SlidePageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;

/**
 * An ajax request and its reply: what a script (Ajax, direct ajax, download and form submit) or
 * an element (htmlview, slide page) asks the network module to fetch, the callbacks to run and
 * the reply the network module fills in.
 */
public class AjaxValueInfo {

	/**
	 * The page the request is made for.
	 */
	public HtmlPage mPage;
	public String mUrl;
	public String mMethod;
	public String mData;
	/**
	 * Extra headers sent with the request, by name.
	 */
	public HashMap<String, String> mRequestHeader = new HashMap<String, String>();
	public HashMap<String, String> mKeyData = new HashMap<String, String>();
	public HashMap<String, NativeArray> mKeyArrayData = new HashMap<String, NativeArray>();
	/**
	 * The fields of a form a script submits itself, in order; empty for other requests.
	 */
	public ArrayList<DirectFormSubmitInfo> directSubmitDatas_ = new ArrayList<DirectFormSubmitInfo>();
	// "" for the page's charset; a reply's charset is taken from the server when "" (ConnectManager2)
	public String reqCharset_ = "";
	public String rspCharset_ = "";
	// as a script's Ajax defaults it; page loads use 45 too
	public int timeout_ = 45;
	public boolean isShowProcess;

	/**
	 * Callbacks as function objects; the mDirect ones below give them by name instead.
	 */
	public Function mSuccessFunction;
	public Function mFailFunction;
	// callbacks given by function name
	public String mDirectSuccessFunction;
	public String mDirectFailFunction;
	public String mDirectDownloadPath = "";

	/**
	 * The reply, filled in by the network module. mResponseText holds the raw bytes, not decoded
	 * here.
	 */
	public int mStatus;
	public byte[] mResponseText;

	// the element the reply goes to, when an element asked
	public HtmlView htmlView;
	public SlidePageView slidePage;

	/**
	 * Set when an htmlview asks, so the reply goes to that element.
	 */
	public void setHtmlView(HtmlView view) {
		htmlView = view;
	}

	/**
	 * Set when a slide page asks, so the reply goes to that page.
	 */
	public void setPage(SlidePageView page) {
		slidePage = page;
	}
}
