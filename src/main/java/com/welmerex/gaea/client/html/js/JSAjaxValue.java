/*
 * Exposes an AJAX request object to Rhino scripts under the JS class name "Ajax". A script builds
 * it either with positional arguments or with a single options object, and both paths fill one
 * AjaxValueInfo. That object holds the page, URL, method, body, headers and callbacks, and later
 * the response status and bytes. Scripts may add key/value data and callbacks before calling send,
 * which hands this whole object to the AjaxManager singleton. Afterwards the getters read status
 * and response bytes from the same AjaxValueInfo, and the response can be parsed as XML or written
 * to a file. ajaxInfo stays null until an initAjaxValue call, so the other members rely on the
 * two-argument constructor having run.
 */
package com.welmerex.gaea.client.html.js;

import android.util.Log;

import com.welmerex.gaea.client.global.xml.XmlNode;
import com.welmerex.gaea.client.global.xml.XmlParser;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.core.net.AjaxManager;
import com.welmerex.gaea.client.html.HtmlPage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 * AJAX
 * 
 */
public class JSAjaxValue extends ScriptableObject {
    private static final long serialVersionUID = -1322813710910679765L;
    /**
     * tag
     */
    public static final String tag = "JSAjaxValue";

    @Override
    public String getClassName() {
        return "Ajax";
    }

    public String jsGet_objName() {
        return "exmobiajax";
    }

    /**
     * Holds all request and response state. It is created by the first initAjaxValue call; both
     * initializers skip setup when it is already set, so later calls leave it unchanged.
     */
    public AjaxValueInfo ajaxInfo;

    // the window of the scripts that made the request
    public JSWindowValue glob_;

    public JSAjaxValue() {
    }

    /**
     * construct
     * 
     * @param glob
     *            global object value
     * @param oo
     *            array attribute
     */
    public JSAjaxValue(JSWindowValue glob, Object[] oo) {
        // A single argument is read as an options object (url, method, data, successFunction,
        // failFunction, requestHeader, isBlock, timeout). Any other count is read positionally as
        // url, method, data, success callback, fail callback, header JSON text and isBlock.
        if (oo != null && oo.length == 1) {
            initAjaxValue(glob,oo[0]);
        } else {
            String url = JSUtil.getParamString(oo, 0);
            String method = JSUtil.getParamString(oo, 1);
            String data = JSUtil.getParamString(oo, 2);
            Function successfunc = JSUtil.getParamFunction(oo, 3);
            Function failfunc = JSUtil.getParamFunction(oo, 4);
            String requestHeader = JSUtil.getParamString(oo, 5);
            Boolean isBlock = JSUtil.getParamBoolean(oo, 6);
            initAjaxValue(glob, url, method, data, successfunc, failfunc,
                    requestHeader, isBlock);

        }

    }

    /**
     * 当AJAX请求成功后的回调函数
     * @param fun 回调函数
     */
    public void jsSet_successFunction(Function fun) {
        // Dereferences ajaxInfo, so it only works after initialization; it replaces any success
        // callback passed to the constructor.
        ajaxInfo.mSuccessFunction = fun;
    }

    /**
     * 当AJAX请求失败后的回调函数
     * @param fun 回调函数
     */
    public void jsSet_failFunction(Function fun) {
        ajaxInfo.mFailFunction = fun;
    }
    
    /**
     * 获取HTTP请求响应的状态码
     *
     * @return int
     */
    public int jsGet_status() {
        return ajaxInfo.mStatus;
    }

    /**
     * 获取响应文本
     *
     * @return String
     */
    public String jsGet_responseText() {
        // Decodes the stored bytes with the platform default charset. If decoding runs out of
        // memory, it requests a collection and falls through to "", the same result as when no
        // response is stored.
        if (ajaxInfo.mResponseText != null) {
        	try {
	            return new String(ajaxInfo.mResponseText);
        	} catch (OutOfMemoryError e) {
        		System.gc();
				e.printStackTrace();
			}
        }

        return "";
    }

    /**
     * 设置response
     *
     * @param arg
     *            响应文本
     */
    public void jsSet_responseText(String arg) {
        try {
            // Stores the text as UTF-8 bytes; UTF-8 support is required of every Java platform, so
            // the encoding exception is ignored.
            ajaxInfo.mResponseText = arg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * 设置Key-Value，其中value为一个数据，该方法须在send方法之前调用
     *
     * @param param
     *            第一个参数为key的名字，第二个参数为数值
     */
    public void jsFunction_setStringData(Object[] param) {
        String key = JSUtil.getParamString(param, 0);
        String value = JSUtil.getParamString(param, 1);
        // A pair with a null key or a null value is dropped without notice.
        if (key != null && value != null)
        	ajaxInfo.mKeyData.put(key, value);
    }

    /**
     * 设置Key-Value，其中value为一个数组，该方法须在send方法之前调用
     * @param param
     *            第一个参数为key的名字，第二个参数为数值数组
     */
    public void jsFunction_setArrayData(Object[] param) {
        String key = JSUtil.getParamString(param, 0);
        NativeArray value = JSUtil.getParamArray(param, 1);
        if (key != null && value != null)
        	ajaxInfo.mKeyArrayData.put(key, value);
    }

    /**
     * 获取Key-Value中第一个数据
     *
     * @param param
     *            第一个参数为key
     * @return String 数据
     */
    public String jsFunction_getStringData(Object[] param) {
        String key = JSUtil.getParamString(param, 0);
		// Returns null for a null key or an absent key; the cast matches the String values stored
		// by setStringData.
		if (key != null)
			return (String) ajaxInfo.mKeyData.get(key);
		else
			return null;
    }

    /**
     * 获取Key-Value中第一个数组
     *
     * @param param
     *            第一个参数为key
     * @return NativeArray 数据
     */
    public Object jsFunction_getArrayData(Object[] param) {
        String key = JSUtil.getParamString(param, 0);
        // Always returns an array: an empty NativeArray when the key is null, the map is empty or
        // the key is absent, so scripts can read length without a null check.
        if (key != null && ajaxInfo.mKeyArrayData.size() > 0
                && ajaxInfo.mKeyArrayData.get(key) != null)
            return ajaxInfo.mKeyArrayData.get(key);
        else
            return new NativeArray(0);
    }
    
    /**
     * 提交请求
     */
    public void jsFunction_send() {
        // Per the doc comments above, setStringData and setArrayData must already have run,
        // because they write into the same ajaxInfo that this object carries into the manager.
        AjaxManager.getInstance().sendAjax(this);
    }

    /**
     * 将回来的字符串变成XML对象
     * 
     * @return JSXMLDocument
     */
    public JSXMLDocumentValue jsFunction_responseToXml() {
        JSXMLDocumentValue xmlDocument = null;

        // Returns null when there are no response bytes or when the parser yields no node;
        // otherwise it wraps the root node in a document tied to glob_.
        if (ajaxInfo.mResponseText != null && ajaxInfo.mResponseText.length > 0) {
            XmlNode node = XmlParser.parse(new String(ajaxInfo.mResponseText));
            if (node != null) {
                xmlDocument = new JSXMLDocumentValue(glob_, node);
            }
        }
        return xmlDocument;
    }
    
    /**
     * RESPONSE写入文件
     *
     * @param param
     * @return boolean
     */
    public boolean jsFunction_responseToFile(Object[] param) {
    	boolean ret = false;
    	String fileName = JSUtil.getParamString(param, 0);
    	if (fileName != null && ajaxInfo.mResponseText != null && ajaxInfo.mResponseText.length > 0) {

    		// Resolves the script-given name against the page's app id and page URL, passing the
    		// app root path (resolved from an empty name) as the last argument.
    		fileName = ViewUtils.getFilePath(ajaxInfo.mPage.appId, fileName, 
    				ajaxInfo.mPage.pageUrl, ViewUtils.getFilePath(ajaxInfo.mPage.appId, ""));
    		// Normalizes separators, e.g. a\b//c.xml becomes a\b/c.xml after the first replace and
    		// a/b/c.xml after the second.
    		fileName = fileName.replace("//", "/").replace("\\", "/");
    		if(fileName.lastIndexOf('/') >= 0){
    			// Keeps everything up to and including the last slash as the directory, e.g.
    			// /data/app/x/y.txt gives /data/app/x/. The directory is created when missing so
    			// that writeFile has a parent to write into.
    			String tmp = fileName.substring(0, fileName.lastIndexOf('/')+1);
    			File isfile = new File(tmp);

    			if (!isfile.exists()) {
    				isfile.mkdirs();
    			}
    		}
    		// The result is false when the name is null or the response is empty; otherwise it is
    		// whatever writeFile returns.
    		ret = FileUtils.writeFile(fileName, ajaxInfo.mResponseText);
    	}

    	return ret;

    }

    /**
     * 初始化Ajax对象
     * 
     * @param glob
     *            global object vlue
     * @param url
     * @param method
     * @param data
     * @param requestHeader
     * @param isShowProcess
     */
    public void initAjaxValue(JSWindowValue glob, String url, String method,
            String data, Function successFunction, Function failFunction,
            String requestHeader, Boolean isShowProcess) {

        this.glob_ = glob;

        HtmlPage page = glob_.getPageWindow();
        // Setup runs only once; a repeated call updates glob_ but leaves the existing request
        // state untouched.
        if (ajaxInfo == null) {
            ajaxInfo = new AjaxValueInfo();
            // Falls back to the current page when the window has no page of its own.
            ajaxInfo.mPage = page == null ? ViewUtils.getCurrentPage() : page;
            ajaxInfo.mUrl = url;
            ajaxInfo.mMethod = method;
            ajaxInfo.mData = data;
            ajaxInfo.mSuccessFunction = successFunction;
            // A null fail callback leaves whatever value AjaxValueInfo starts with.
            if (failFunction != null) {
                ajaxInfo.mFailFunction = failFunction;
            }
            // Only POST, in any letter case, gets a default form Content-Type below.
            boolean needAddContentType = "POST".equalsIgnoreCase(method);

            if (ajaxInfo.mMethod != null
                    && ajaxInfo.mMethod.equalsIgnoreCase("GET")) {
                // For GET, the data moves into the query string and the body is emptied. For
                // example, url a.do with data x=1 becomes a.do?x=1, and a.do?p=2 becomes
                // a.do?p=2&x=1.
                if (ajaxInfo.mData != null && ajaxInfo.mData.length() > 0) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(ajaxInfo.mUrl);
                    if (ajaxInfo.mUrl.indexOf('?') >= 0) {
                        sb.append('&');
                    } else {
                        sb.append('?');
                    }
                    sb.append(ajaxInfo.mData);
                    ajaxInfo.mUrl = sb.toString();
                    ajaxInfo.mData = "";
                }
            }
            if (requestHeader != null && requestHeader.length() > 0) {
                // The literal text "undefined" is treated like an empty header string, so only the
                // default Content-Type rule applies.
                if (!"undefined".equals(requestHeader)) {
                    try {

                        JSONObject jsonObject = new JSONObject(requestHeader);

                        @SuppressWarnings("rawtypes")
                        Iterator iter = jsonObject.keys();
                        boolean hasContentType = jsonObject
                                .has("Content-Type");

                        while (iter.hasNext()) {
                            String key = (String) iter.next();
                            // Each header value is expected to be a JSON string, since it is cast
                            // to String before it is stored.
                            String value = (String) jsonObject.get(key);
                            ajaxInfo.mRequestHeader.put(key, value);
                        }
                        // A Content-Type supplied by the script wins; otherwise a POST gets
                        // application/x-www-form-urlencoded.
                        if (needAddContentType && !hasContentType) {
                            ajaxInfo.mRequestHeader.put("Content-Type",
                                    "application/x-www-form-urlencoded");
                        }

                    } catch (JSONException e) {
                        // A header parse error is logged, and the default Content-Type for POST is
                        // not added on this path.
                        Log.e(tag, "jsConstructor(): " + e.getMessage());
                    }
                } else {
                    if (needAddContentType) {
                        ajaxInfo.mRequestHeader.put("Content-Type",
                                "application/x-www-form-urlencoded");
                    }
                }
            } else {
                if (needAddContentType) {
                    ajaxInfo.mRequestHeader.put("Content-Type",
                            "application/x-www-form-urlencoded");
                }
            }
            // A null flag keeps the AjaxValueInfo default.
            if (isShowProcess != null) {
                ajaxInfo.isShowProcess = isShowProcess;
            }
        }
    }
    /**
     * 初始化Ajax对象
     * 
     * @param glob
     *            global object vlue
     * @param param
     */
    public void initAjaxValue(JSWindowValue glob, Object param){
    	// Turns the script object into JSON text via RhinoHelper so that each option can be read
    	// with org.json.
    	String json = RhinoHelper.jsonToString(param);
    	this.glob_ = glob;
    	JSONObject obj = null;
    	try {
    		obj = new JSONObject(json);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	// Defaults for absent options: empty strings, isBlock false and timeout 45. Each option is
    	// read in its own try, so a missing key leaves only that default in place.
    	String url = "";
    	String method = "";
    	String data = "";
    	String successfuncName = "";
    	String failfuncName = "";
    	boolean isLoadBlock = false;
    	String requestHeader = "";
    	int timeout = 45;
    	try {
    		url = obj.getString("url");
    	} catch(JSONException e) {
    		
    	}
    	try {
    		method = obj.getString("method");
    	} catch(JSONException e) {
    		
    	}
    	try {
    		data = obj.getString("data");
    	} catch(JSONException e) {
    		
    	}
    	try {
    		successfuncName = obj.getString("successFunction");
    	} catch(JSONException e) {
    		
    	}
    	try {
    		failfuncName = obj.getString("failFunction");
    	} catch(JSONException e) {
    		
    	}
    	try {
    		isLoadBlock = obj.getBoolean("isBlock");
    	} catch(JSONException e) {
    		
    	}
    	try {
    		requestHeader = obj.getString("requestHeader");
    	} catch(JSONException e) {
    		
    	}
    	try {
    		timeout = obj.getInt("timeout");
    	} catch(JSONException e) {
    		
    	}
    	
        HtmlPage page = glob_.getPageWindow();
        if (ajaxInfo == null) {
            ajaxInfo = new AjaxValueInfo();
            ajaxInfo.mPage = page == null ? ViewUtils.getCurrentPage() : page;
            ajaxInfo.mUrl = url;
        	ajaxInfo.mMethod = method;
        	ajaxInfo.mData = data;
        	ajaxInfo.timeout_ = timeout;
            // Here the callbacks are stored by name in the Direct fields, not as Function objects
            // as in the positional form.
            ajaxInfo.mDirectSuccessFunction = successfuncName;
            if (failfuncName != null)
            	ajaxInfo.mDirectFailFunction = failfuncName;
            // The GET query-string and Content-Type rules below are the same as in the positional
            // initializer.
            boolean needAddContentType = "POST".equalsIgnoreCase(method);

            if (ajaxInfo.mMethod != null
                    && ajaxInfo.mMethod.equalsIgnoreCase("GET")) {
                if (ajaxInfo.mData != null && ajaxInfo.mData.length() > 0) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(ajaxInfo.mUrl);
                    if (ajaxInfo.mUrl.indexOf('?') >= 0) {
                        sb.append('&');
                    } else {
                        sb.append('?');
                    }
                    sb.append(ajaxInfo.mData);
                    ajaxInfo.mUrl = sb.toString();
                    ajaxInfo.mData = "";
                }
            }
            if (requestHeader != null && requestHeader.length() > 0) {
                if (!"undefined".equals(requestHeader)) {
                    try {

                        JSONObject jsonObject = new JSONObject(requestHeader);

                        @SuppressWarnings("rawtypes")
                        Iterator iter = jsonObject.keys();
                        boolean hasContentType = jsonObject
                                .has("Content-Type");

                        while (iter.hasNext()) {
                            String key = (String) iter.next();
                            String value = (String) jsonObject.get(key);
                            ajaxInfo.mRequestHeader.put(key, value);
                        }
                        if (needAddContentType && !hasContentType) {
                            ajaxInfo.mRequestHeader.put("Content-Type",
                                    "application/x-www-form-urlencoded");
                        }

                    } catch (JSONException e) {
                        Log.e(tag, "jsConstructor(): " + e.getMessage());
                    }
                } else {
                    if (needAddContentType) {
                        ajaxInfo.mRequestHeader.put("Content-Type",
                                "application/x-www-form-urlencoded");
                    }
                }
            } else {
                if (needAddContentType) {
                    ajaxInfo.mRequestHeader.put("Content-Type",
                            "application/x-www-form-urlencoded");
                }
            }

            // Unlike the positional form, the flag is always assigned, so an absent isBlock sets
            // false.
            ajaxInfo.isShowProcess = isLoadBlock;

            
        }
    }
}
