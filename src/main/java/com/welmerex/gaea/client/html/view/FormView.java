/*
 * Acts as a form element that gathers its children's values and sends them, and lays out its
 * children as horizontally swipeable pages when the first child is a SlidePageView. submit either
 * loads a local page through an HtmlMessage (src starting "res:" or "sys:") or calls handleAction.
 * handleAction sends the FormRequestMessage from buildRequest, or wraps a copy of that request,
 * minus its "url" param, in a download, preview, open-file or signature message. Replies reach
 * script callbacks through handleEvent. Paging state (needsLayout2, scrollOffset, currentIndex,
 * animating, snapping) is shared by the touch handlers, a background repaint thread and onDraw.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.DialogType;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.core.event.BackEvent;
import com.welmerex.gaea.client.core.event.KeyboardShowEvent;
import com.welmerex.gaea.client.core.message.CommandMessage;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.DragCheckEvent;
import com.welmerex.gaea.client.core.event.FileMessage;
import com.welmerex.gaea.client.core.message.FormRequestMessage;
import com.welmerex.gaea.client.core.message.FormResponseMessage;
import com.welmerex.gaea.client.core.message.HtmlMessage;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.core.event.KeyEvent2;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.PreviewMessage;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.dom.HtmlTagUtil;
import com.welmerex.gaea.client.html.js.DirectFormSubmitInfo;
import com.welmerex.gaea.client.html.js.JSFormResponse;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.Function;

public class FormView extends BlockView {

	/**
	 * Read from style attribute 223 in initFromAttributes and written back to the same key by
	 * setSrc; a "res:" or "sys:" prefix makes submit load a local page instead of sending a
	 * request.
	 */
	private String src;
	private String method;
	/**
	 * Only "multipart/form-data", in any case, makes buildRequest encode this as 2; an empty or
	 * other value gives 1.
	 */
	private String enctype;;
	/**
	 * Defaults to the empty string; buildRequest falls back to the page charset when it is empty,
	 * and downloadFile and openFile add it as a param only when it is non-empty.
	 */
	private String charset2;
	/**
	 * True only when the attribute text equals "true" ignoring case; copied to req.async and
	 * inverted into the sync flag of download, preview and sign messages.
	 */
	private boolean async;

	/**
	 * Script text run by handleEvent on a 200 reply (successStr) or any other status (failStr).
	 */
	private String successStr;
	private String failStr;

	/**
	 * Script functions set only through the setters, not from attributes; handleEvent calls them
	 * after the matching string scripts.
	 */
	private Function success;
	private Function fail;
	
	/**
	 * Set by onInput when a page drag starts, which keeps animationLoop posting repaints. Cleared
	 * by onChange on touch down and by snapToNearestPage. Public, and read from the repaint
	 * thread.
	 */
	public boolean animating=false;
	/**
	 * True only while snapToNearestPage steps the offset; onDraw treats it like animating and
	 * keeps drawing the shifted pages.
	 */
	public boolean snapping=false;
	
	/**
	 * Horizontal drag distance in pixels of the current page; positive means the finger moved
	 * right, so the previous page shows. Set by onSelect and reset to 0 after each snap.
	 */
	private int scrollOffset=-1;
	/**
	 * Index of the slide page last drawn at rest in onDraw; onSelect and onInput allow a drag only
	 * toward an index that exists.
	 */
	private int currentIndex=-1;

	public FormView(HtmlNode node) {
		super(node);
		// Fields are filled right after the base constructor, so getters and submit see the node's
		// attributes from the start.
		initFromAttributes();
	}

	/***
	 * 滑动结束后以动画对齐到最近的页面
	 */
	private boolean snapToNearestPage() {
		// Clearing animating first stops animationLoop, so only the steps below repaint while
		// snapping.
		animating=false;
		int step;
		if(scrollOffset!=0){
			// Moves on when the drag passed a third of the viewport. Example: width 300 and offset
			// 120 gives 120 > 100, so it moves on; offset 80 springs back.
			boolean snapNext = Math.abs(scrollOffset) > viewportSize.width/3;
			boolean snapRight = scrollOffset > 0;
			snapping=true;
			if (snapNext) {				
				// Each step is a fifth of the remaining distance, and four steps are taken, each
				// followed by a repaint and a 10 ms sleep on the calling thread. Example: width
				// 300, offset 120 gives step 36, and the offset runs 156, 192, 228, 264 before the
				// reset to 0 below.
				step = (viewportSize.width - Math.abs(scrollOffset))/5;
				if(scrollOffset>0){
					
					for(int i=0; i<4; i++){
						scrollOffset += step;
						requestRepaint();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
					}
				}else{
					for(int i=0; i<4; i++){
						scrollOffset -= step;
						requestRepaint();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
					}
				}
				
			}else{
				// Spring-back case. Example: offset 80 gives step 16, the offset runs 64, 48, 32,
				// 16, and the reset sets 0.
				step = (Math.abs(scrollOffset))/5;
				if(scrollOffset>0){					
					for(int i=0; i<4; i++){
						scrollOffset -= step;
						requestRepaint();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
					}
				}else{
					for(int i=0; i<4; i++){
						scrollOffset += step;
						requestRepaint();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
					}
				}
			}
			snapping=false;
			// The page index changes only after the animated steps. The old page is deactivated,
			// then a drag to the right (positive offset) activates the previous page and a drag to
			// the left activates the next.
			if (snapNext) {
				HtmlElement v=getChild(currentIndex);
				if(v!=null&&v instanceof SlidePageView){
					((SlidePageView) v).setActive2(false);
					((SlidePageView) v).setDrawFlag(false);
				}
				if (snapRight) {
					v=getChild(--currentIndex);
					if(v!=null&&v instanceof SlidePageView){
						((SlidePageView) v).setActive2(true);
						((SlidePageView) v).setDrawFlag(false);
					}
				} else {
					v=getChild(++currentIndex);
					if(v!=null&&v instanceof SlidePageView){
						((SlidePageView) v).setActive2(true);
						((SlidePageView) v).setDrawFlag(false);
					}
				}
			}			
			// With the index already moved, offset 0 draws the new current page in place; the
			// base-class drag flags are cleared together so the next gesture starts fresh.
			scrollOffset=0;
			requestRepaint();
			needsUpdate=false;
			dirtyFlag=false;
			dragging=false;
			dirty2=false;
		}
		// Returns true even when the offset was already 0, so onActivate always consumes the
		// release while animating.
		return true;
	}

	
	/***
	 * form标签的action属性处理
	 */
	private void handleAction(){
	    
	    // Action and actionType use the same keys that setAction and setActionType write. Matching
	    // ignores case, and an empty or unknown action falls through to a normal form request.
	    // actionType is passed on as the download file name.
	    HtmlAttributes style = getStyle();
	    String action=style.getAttribute(287,"");
	    String actionType=style.getAttribute(357,"");
	    if(action.equalsIgnoreCase("download")){
	        
	        //通过form 标签的src属性来下载文件
	        downloadFile(getSrc(),actionType);
	    }else if(action.equalsIgnoreCase("preview")){
	        
	        //通过form 标签的src属性来预览文件
	        previewFile(getSrc());
	    }else if(action.equalsIgnoreCase("openfile")){
	        
	        //通过form 标签的src属性来打开文本文件
	        openFile(getSrc());
	    }else if(action.equalsIgnoreCase("signature")){
	        
	        //通过form 标签的src属性来签章文件
	        signFile(getSrc(),false);
	    }else if(action.equalsIgnoreCase("signpreview")){
	        
	        //通过form 标签的src属性来预览签章文件
	        signFile(getSrc(),true);
	    }else{
	    
    	    // A null request means getFormData was vetoed, and then nothing is sent.
    	    FormRequestMessage req = buildRequest();
    		if (req != null) {
                req.async = async;
    			CoreManager.getInstance().sendMessage(1, req,
    					AppContext.activity);
    		}
	    }
	}
	
	private void submitLocalForm() {
	    
		// The link is resolved against the page first, and the file path of the local resource is
		// taken from that resolved URL.
		String srcUrl = resolveLink(src);
		String file = FileUtils.getResourcePath(srcUrl, AppContext.getContext());
		HashMap<String, String> params = new HashMap<String, String>();
		GestureEvent data = getFormData();
		
		// App path with its first two characters dropped; finding it inside a temp file path marks
		// the file as lying under the app directory.
		String curPath=ViewUtils.getAppPath().substring(2);

		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				String name = data.getKey(i).toString();
				String value = data.getValue(i).toString();
				// Temp file values are rewritten. Example: curPath "a/b" and value
				// "tempfilepath:/x/a/b/img.png" give "/x/a/b/img.png", indexOf is 3, and the value
				// becomes "sys:/img.png"; a path without curPath becomes "file:" plus the path. An
				// empty path after the prefix stays empty.
				if(value.startsWith("tempfilepath:")){
					value = value.substring("tempfilepath:".length());
					if(value.length()>0){
						// 处理赋值
						int index= value.indexOf(curPath);
						if(index>=0){
							value = value.substring(index+curPath.length());
							
							StringBuffer sBuffer = new StringBuffer();
							sBuffer.append("sys:").append(value);
							value = sBuffer.toString();
						}else{
							StringBuffer sBuffer = new StringBuffer();
							sBuffer.append("file:").append(value);
							value = sBuffer.toString();							
						}
					}
				}
				
				// Repeated field names are joined with "&"; values "a" then "b" for one name give
				// "a&b".
				String oldValue = params.get(name);
				if (oldValue == null) {
					params.put(name, value);
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append(oldValue).append("&").append(value);
					params.put(name, sb.toString());
				}
			}
		}
		HtmlMessage message = new HtmlMessage();
		message.pageName = getPageName();
		message.url = srcUrl;
		// reload is false and the params map carries the form values to the local page, which is
		// sent on message channel 0.
		message.target = ViewUtils.parseTarget(target);
		message.reload = false;
		message.urlType = ViewUtils.getUrlType(srcUrl);
		message.pagePath = file;
		message.params = params;
		CoreManager.getInstance().sendMessage(0, message, AppContext.getContext());
	}
	
	public void submit() {
	    // A null src, or any other prefix, goes to handleAction.
	    if(src!=null && (src.startsWith("res:")|| src.startsWith("sys:"))){ // 资源包加载本地表单资源
			submitLocalForm();
		}else{ // 其他处理
			handleAction();
		}	    
	}

	/**
	 * True only for a PullRefreshView parent reporting isBusy2 or a ScrollableView parent with
	 * bounce enabled; onInput starts page dragging only when this holds.
	 */
	boolean isScrollable2() {

		HtmlElement parent = getParent();
		if (parent instanceof PullRefreshView) {
			return ((PullRefreshView) parent).isBusy2();
		} else if (parent instanceof ScrollableView) {
			return ((ScrollableView) parent).getBounceEnabled();
		}
		return false;
	}
	
	@Override
	public String getElementId() {		
		return elementId;
	}

	/**
	 * Posts a repaint MenuEvent for this page about every 50 ms until animating is cleared.
	 * Example: posting takes 8 ms, so the thread sleeps 42 ms; at 50 ms or more it skips the
	 * sleep. Exceptions are printed and the loop continues.
	 */
	public void animationLoop() {

		while (animating) {
			try {
				long beginTime = System.currentTimeMillis();
				MenuEvent event = new MenuEvent();
				event.target = null;
				event.repaint = true;
				event.page = getPage();
				
				AppContext.getInstance().postEvent(event);
				
				int delay=(int) (50-(System.currentTimeMillis()-beginTime));
				if(delay>0)
					Thread.sleep(delay);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * A form with no children returns an empty GestureEvent without asking anyone. Otherwise the
	 * form's own handleGesture fills the value, and a false result returns null, which
	 * buildRequest, submitLocalForm and getSubmitInfos each treat as "send nothing".
	 */
	public GestureEvent getFormData() {
		GestureEvent value = new GestureEvent();

		int n = getChildCount();
		if (n > 0) {
			if (!canHandleChild(this, value)) {
				return null;
			}
		}

		return value;
	}
	public String getSrc() {
		return src;
	}

	public String getEnctype() {
		return enctype;
	}

	public String getCharset() {
		return charset2;
	}

	public int getItemCount() {
		return getChildCount();
	}

	public String getMethod() {
		return method;
	}

	/**
	 * Each direct child goes through detachChild, which stops it and its nested children; the
	 * child list itself is left as it is.
	 */
	public void resetChildren() {
		int n = getChildCount();
		if (n == 0) {
			return;
		}
		for (int i = 0; i < n; i++) {
			HtmlElement child = getChild(i);
			detachChild(child);
		}
		requestRepaint();
	}

	public String getTarget() {
		return target;
	}

	public boolean isAsync() {
		return async;
	}

	/**
	 * Builds the request in a fixed order: form data first (null cancels), then the callback
	 * holder, then the URL, codes, charset, params, file parts and headers.
	 */
	public FormRequestMessage buildRequest() {
		GestureEvent data = getFormData();
		if (data == null) {
			return null;
		}

		FormRequestMessage req = new FormRequestMessage();

		// The response holder carries this form and both callback pairs, so the reply can run the
		// form's success or fail scripts.
		JSFormResponse response = new JSFormResponse();
		response.setForm(this);
		response.setSuccess(success);
		response.setSuccessStr(successStr);
		response.setFail(fail);
		response.setFailStr(failStr);
		response.setForm(this);
		req.response = response;

		req.url = getSrc();
		req.enctype = getEnctype();
		req.charset = getCharset();
		req.method = getMethod();

		HtmlPage page = getPage();

		req.async = async;

		// The page must be non-null here, because appId is read from it before any null check.
		req.appId = new String(page.appId);
		req.url = resolveLink(req.url);
		

		// One StringBuffer is reused as scratch for each value. Example: enctype "" gives "1",
		// "MULTIPART/FORM-DATA" gives "2", and "text/plain" gives "1".
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(req.url);
		String url = new String(sBuffer);;

		// 编码类型：1 普通表单，2 multipart
		sBuffer.delete(0, sBuffer.length());
		if(req.enctype.length() <=0){
			sBuffer.append(1);
		}else{

			if(req.enctype.equalsIgnoreCase("multipart/form-data")){
				sBuffer.append(2);
			}else{
				sBuffer.append(1);
			}
		}

		String enctype = new String(sBuffer);
		
		// 请求方式：1 get，2 post
		sBuffer.delete(0, sBuffer.length());
        // Example: method "POST" gives "2", while "get" or "" gives "1".
        if (req.method.length() <= 0) {
            sBuffer.append(1);
        } else {
            if(req.method.equalsIgnoreCase("post"))
                sBuffer.append(2);
            else
                sBuffer.append(1);
        }
        String method = new String(sBuffer);
        
        // An empty form charset is replaced by the page charset, but only when the page has one;
        // otherwise it stays empty and no charset param is added.
        sBuffer.delete(0, sBuffer.length());
        sBuffer.append(req.charset);
        if(sBuffer.length()<=0){
            sBuffer.delete(0, sBuffer.length());
            sBuffer.append(page.charset);
            if(sBuffer.length()>0){
                req.charset = page.charset;
            }       
        }
		// enctype and method are always one character at this point, so both params are always
		// added; url and charset are added only when non-empty.
		req.params.put("appid", req.appId);
		if (url.length() > 0)
			req.params.put("url", url);
		if (enctype.length() > 0)
			req.params.put("enctype", enctype);
		if (req.charset.length() > 0)
			req.params.put("charset", req.charset);
		if (method.length() > 0)
			req.params.put("method", method);

		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				String name = data.getKey(i);
				String value = data.getValue(i);

				sBuffer.delete(0, sBuffer.length());
				// Field names become param keys with a "#" prefix; field "user" is sent under
				// "#user".
				sBuffer.append("#").append(name);

				// For file values, the text after the prefix is the path, optionally followed by
				// the five-character separator and a description; pos + 5 skips that separator.
				// Without the separator the description is empty.
				if (value != null && value.startsWith("tempfilepath:")) {
					value = value.substring("tempfilepath:".length());
					String file = value;
					String description = "";
					int pos = value.indexOf(".@%#*");
					if (pos >= 0) {
						file = value.substring(0, pos);
						description = value.substring(pos
								+ 5);
					}

					// An existing file gives three entries in files: "@name.filename" holds the
					// bare name, "@name.description" the description, and "@name.data=<bytes>" the
					// path. Example: field "pic" with 2048 bytes gives the key "@pic.data=2048".
					File f = new File(file);
					if (f.exists()) {
						String fileName = FileUtils.getFileName(file);
						sBuffer.setLength(0);
						sBuffer.append("@").append(name).append(".filename");
						req.files.put(sBuffer.toString(), fileName);
						
						sBuffer.setLength(0);
						sBuffer.append("@").append(name).append(".description");
						req.files.put(sBuffer.toString(), description);
						
						sBuffer.setLength(0);
						sBuffer.append("@").append(name).append(".data=").append(f.length());
						req.files.put(sBuffer.toString(), file);
						
					} else {
						
						// A missing file still sends all three keys, with an empty name and path
						// and a data length of 0.
						sBuffer.setLength(0);
						sBuffer.append("@").append(name).append(".filename");
						req.files.put(sBuffer.toString(), "");
						
						sBuffer.setLength(0);
						sBuffer.append("@").append(name).append(".description");
						req.files.put(sBuffer.toString(), description);
						
						sBuffer.setLength(0);
						sBuffer.append("@").append(name).append(".data=").append("0");
						req.files.put(sBuffer.toString(), "");
					}
				} else
					req.params.put(sBuffer.toString(), value);
			}
		}

		// The target header is sent only when the converted target name is non-empty; the push and
		// channel headers likewise only when the page values are non-empty.
		String tg = ViewUtils.convertTarget(target);
		tg = ViewUtils.getTargetName(tg);
		if (tg != null && tg.length() > 0)
			req.headers.put("target", tg);
		if (page != null && page.pushIdentifier.length() > 0)
		    req.headers.put("pushidentifier", page.pushIdentifier);
		if (page != null && page.channelId.length() > 0)
		    req.headers.put("channelid", page.channelId);
		
		return req;
	}

	public String getSuccessStr() {
		return successStr;
	}

	public String getFailStr() {
		return failStr;
	}

	public Function getSuccess() {
		return success;
	}

	public Function getFail() {
		return fail;
	}

	/**
	 * The reply to an async submit (a FormResponseMessage), as a JSResponseInfoValue (status and
	 * text): to the onsuccess script and success function when the server answered 200, else to
	 * the onfail script and fail function.
	 */
	@Override
	public boolean handleEvent(Request msg, Context ctx) {
		JScript js = getPage().getJScript();
		// Any other message type, or a page without a script engine, is left to the base class.
		if (!(msg instanceof FormResponseMessage) || js == null) {
			return super.handleEvent(msg, ctx);
		}
		FormResponseMessage reply = (FormResponseMessage) msg;
		JSResponseInfoValue info = new JSResponseInfoValue();
		info.status = reply.statusCode;
		// The reply bytes are decoded with the platform default charset.
		info.responseText = new String(reply.data);
		boolean ok = reply.statusCode == 200;
		js.callJSFunction(ok ? getSuccessStr() : getFailStr(), new Object[] { info });
		js.callJSFunction(ok ? getSuccess() : getFail(), new Object[] { info });
		return true;
	}

	public String getAction()
	{
	    // Reads the same key that handleAction checks and setAction writes.
	    HtmlAttributes style = getStyle();
	    String action=style.getAttribute(287,"");
	    
	    return action;
	}
	
	public String getActionType()
	{
	    HtmlAttributes style = getStyle();
	    String actionType=style.getAttribute(357,"");
	    
	    return actionType;
	}
	
	/**
	 * Returns DirectFormSubmitInfo items in form-data order; type_ is 1 for files and 0 for plain
	 * values.
	 */
	public ArrayList getSubmitInfos()
	{
    	String appPath = ViewUtils.getAppPath();
    	ArrayList submitList = new ArrayList();
    	GestureEvent data = getFormData();
    	// getFormData can return null when a child vetoes the data; then no infos are returned.
    	if (data == null)
    		return submitList;
    	for (int i = 0; i < data.size(); i++) {
    		String name = data.getKey(i);
    		String value = data.getValue(i);
    		StringBuffer sBuffer = new StringBuffer();
    		DirectFormSubmitInfo submitInfo = new DirectFormSubmitInfo();
    		// File values become "file:" plus the path, with appPath inserted when the path starts
    		// with a backslash, and every backslash is turned into "/". Example: appPath "/app"
    		// and path "\img\a.png" give "file:/app/img/a.png". A file entry with an empty path is
    		// dropped from the list.
    		if (value.startsWith("tempfilepath:")) {
    			submitInfo.type_ = 1;
    			StringBuffer pathBuffer = new StringBuffer();
    			pathBuffer.append("file:");
    			String path = value.substring("tempfilepath:".length());
    			if(path.length() <=0)
    			   continue;
    			if(path.startsWith("\\")){
    				pathBuffer.append(appPath);
    			}
    			pathBuffer.append(path);
    			for(int t1=0;t1<pathBuffer.length();t1++){
    				if(pathBuffer.charAt(t1) == '\\')
    					sBuffer.append('/');
    				else
    					sBuffer.append(pathBuffer.charAt(t1));
    			}
    			if(sBuffer.length() > 0)
    				value = sBuffer.toString();
    		}
    		else
    		{
    			submitInfo.type_ = 0;
    		}
    		submitInfo.name_ = name;
    		submitInfo.value_ = value;
    		submitList.add(submitInfo);
    	}
    	return submitList;
	}
	@Override
	public int getIntrinsicSize(int key, Context ctx) {

		return super.getIntrinsicSize(key, ctx);
	}

	@Override
	public void onLayoutChanged(int widthHint, int heightHint, int layoutWidth,
			int layoutHeight, Context ctx) {

		super.onLayoutChanged(widthHint, heightHint, layoutWidth, layoutHeight,
				ctx);
		// After the base layout, the content width is forced to the width hint.
		contentSize.width = widthHint;
	
	}

	@Override
	public void onDraw(Canvas2 canvas, Rect2 rect,
			Context ctx, PaintContext paintCtx) {
		

		int n = getChildCount();
		HtmlPage page = getPage();
		Rect2 childRect = new Rect2();
		Rect2 old = canvas.getClip();

		measuredBounds.set(rect);
		paintRect.set(rect);

		// Child positions are relative: x adds the rect origin and the left margin, y adds the
		// rect origin and scrollY.
		int offsetX = rect.x + margins.left;
		int offsetY = rect.y + scrollY;

		Rect2 tmp = new Rect2(rect);
		boolean done=false;
		int oldLevel=0;
		// The canvas is saved and clipped only when this rect overlaps the current clip; done
		// remembers that, so restoreToCount runs only after a matching save.
		Rect2.intersect(old, tmp, outerRect);

		if (outerRect.width > 0 && outerRect.height > 0) {
			done=true;
			oldLevel=canvas.getCanvas().save();
			canvas.setClip(outerRect, getPage());

			tmp.set(outerRect);
		}

		// 绘制背景
		childRect.set(tmp);
		// On the first draw only, onPrepare runs and style-sheet values are cached in fields that
		// later draws reuse.
		if (loaded == false) {
			onPrepare();
			loaded = true;

			// 分解背景图片以及设置背景图片的位置
			imageFillMode = styleSheet.getFillMode(colSpan);
			pressedImageFillMode = styleSheet.getPressedFillMode(rowSpan);
			bgResId = styleSheet.getBackgroundColor(bgSpec, false);
			bgAlpha = styleSheet.getAlpha(opacity);
			fixOffset = styleSheet.getCornerRadius(0);
			bgPattern = styleSheet.getPressedColor(fillMode, false);
		}
		childRect.set(rect);

		// The background fill needs a non-empty visible area and is skipped when the page sets
		// noBackground.
		Rect2.intersect(childRect, tmp, tmpRect);
		if (tmpRect.width > 0 && tmpRect.height > 0) {
			if (! needsUpdate || ! bgFileExists) {
				// 有背景图片，则绘制
				if(!page.noBackground)
					canvas.fillRect(childRect, bgResId, 0,bgAlpha, Paint.Style.FILL);
			}
		}
		
		// 绘制背景图片
		drawBackgroundImage(rect, canvas);
		
		// An inactive slide page with slideActive set is kept aside and drawn last, after the clip
		// is restored; when several qualify, the last one found is drawn.
		SlidePageView toDraw = null;
		Rect2 slideRect = null;
		for (int i = 0; i < n; i++) {
			Size sizei;
			// Indexes with no stored size or position get an empty Size or an origin Point2.
			if (getChildSizeCount() > i) {
				sizei = getSize(i);
			} else {
				sizei = new Size();
			}

			Point2 posi;

			if (getChildPositionCount() > i) {
				posi = getPosition(i);
			} else {
				posi = new Point2();
			}

			childRect.x = posi.x+offsetX;
			childRect.y = posi.y+offsetY;
			childRect.width = sizei.width;
			childRect.height = sizei.height;

			HtmlElement child = getChild(i);
			if (child != null) {
				
				// Inactive slide pages are not drawn in this loop; only their visible rect is set
				// from the child rect.
				if (child instanceof SlidePageView &&!((SlidePageView) child).isActive()) {
					((SlidePageView) child).initVisibleRect(childRect);
					if(((SlidePageView) child).slideActive){
						toDraw = (SlidePageView) child;
						slideRect = new Rect2(childRect);
					}
				}else{
					Rect2.intersect(childRect, tmp, tmpRect);
					if (tmpRect.width > 0 && tmpRect.height > 0) {
						if (child.isVisible()) {
							// At rest (no paging layout, or neither dragging nor snapping) each
							// child is drawn in place, and a slide page drawn this way becomes
							// currentIndex.
							if(!needsLayout2||!(animating||snapping)){
								if(child instanceof SlidePageView){
									currentIndex=i;
								}							
								child.onDraw(canvas, childRect, ctx, paintCtx);
							}else{
								// While a drag is in progress, the child is shifted by
								// scrollOffset and the neighbour it reveals is drawn beside it.
								// Example: width 300 and offset -120 put the current page at x-120
								// and the next page at x+180; offset +120 puts the previous page
								// at x-180.
								childRect.x +=scrollOffset;
								child.onDraw(canvas, childRect, ctx, paintCtx);
								if(scrollOffset<0&&i<n-1){
									sizei = getSize(i+1);
									child = getChild(i + 1);
									if (sizei != null && child != null&&child instanceof SlidePageView) {

										posi = getPosition(i + 1);
										if (posi != null) {
											((SlidePageView) child).setDrawFlag(true);
											childRect.x = posi.x + offsetX;
											childRect.y = posi.y + offsetY;
											childRect.width = sizei.width;
											childRect.height = sizei.height;
											
											childRect.x += viewportSize.width + scrollOffset;
											child.onDraw(canvas, childRect, ctx, paintCtx);
										}
									}
								}else if(scrollOffset>0&&i>0){
									sizei = getSize(i-1);
									child = getChild(i - 1);
									if (sizei != null && child != null&&child instanceof SlidePageView) {

										posi = getPosition(i - 1);
										if (posi != null) {
											((SlidePageView) child).setDrawFlag(true);
											childRect.x = posi.x + offsetX;
											childRect.y = posi.y + offsetY;
											childRect.width = sizei.width;
											childRect.height = sizei.height;
											
											childRect.x += scrollOffset-viewportSize.width;
											child.onDraw(canvas, childRect, ctx, paintCtx);
										}
									}
								}
							}
							   
						} else {
							child.onStart();
						}
					} else {
						// A child outside the visible area has repaint disabled and onStart
						// called; images stop loading and refreshers are stopped and marked not
						// running.
						child.setRepaintEnabled(false);
						child.repaintEnabled = false;
						child.onStart();
						if (child instanceof ImageElement) {
							((ImageElement) child).stopLoading();
						} else if (child instanceof ChildRefresher) {
							((ChildRefresher) child).stop();
							((ChildRefresher) child).running=false;
						}
					}
				}
			}
		}
		
		// The clip is restored before the deferred slide page is drawn, so that page is not
		// limited to this form's area.
		canvas.restoreClip(old, getPage());
		if(done){
			canvas.getCanvas().restoreToCount(oldLevel);
		}
		clipRect.setBounds(rect.x, rect.y, rect.width,
				rect.height);
		if(toDraw!=null)
			toDraw.onDraw(canvas, slideRect, ctx, paintCtx);
	}

	@Override
	public void onMeasure(Size sizeHint, Context ctx) {
		
		// Only SlidePageView children are measured. For each one the viewport takes the size hint,
		// the content size is the hint minus the margins, and one Size is appended. Example: hint
		// 320x480 with margins of 10 gives 300x460.
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
		    HtmlElement child = null;
			child = getChild(i);
			if(child instanceof SlidePageView){
				
					viewportSize.set(sizeHint);
					
					contentSize.width = viewportSize.width - margins.left - margins.right;
					contentSize.height = viewportSize.height - margins.top - margins.bottom;
					
					addSize(new Size(contentSize.width, contentSize.height));
					child.onMeasure(sizeHint, ctx);
			}			
		}		
	}

	public void detachChild(HtmlElement child) {

		// Stops the child, then recurses into the children of container tags and type 21, which
		// must be BlockView for the cast to hold.
		child.onStop2();
		if (HtmlTagUtil.isContainerTag(child.getType())
				|| child.getType() == 21) {
			BlockView parent = (BlockView) child;
			int n = parent.getChildCount();

			for (int i = 0; i < n; i++) {
				HtmlElement tmp = parent.getChild(i);
				detachChild(tmp);
			}

		}
	}
	
	//下载文件
   public void downloadFile(String downloadUrl ,String fileName)
   {
       if(null == downloadUrl || downloadUrl.length() <=0)
           return;
       
       // Default name is the text after the last "/"; "a/b/r.pdf" gives "r.pdf". A non-empty
       // fileName (actionType) takes precedence.
       String name = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
       HtmlPage page = getPage();
       CommandMessage msg = new CommandMessage(page.appId,
               9);
       
       // 设置下载的url
       msg.params.put("appid", page.appId);
       msg.params.put("url", downloadUrl);
       if (charset2.length() > 0)
           msg.params.put("charset", charset2);

       msg.fileName = "";

       // 下载文件的文件名
       if(null != fileName && !"".equals(fileName))
       {
           msg.fileName +=fileName;
       }
       else
       {
           msg.fileName +=name;
       }
       msg.commandId = 0;
       if (page.pushIdentifier != null && page.pushIdentifier.length() > 0)
           msg.headers.put("pushidentifier", page.pushIdentifier);
       if (page.channelId != null && page.channelId.length() > 0)
           msg.headers.put("channelid", page.channelId);
       if (! async)
           msg.sync = true;
       else
           msg.sync = false;
       
       // The command message carries the download URL, while its request carries the form fields.
       // The first "url" param is removed, appid moves into a header, and a non-empty fileName is
       // added as a param.
       FormRequestMessage req = buildRequest();
       if (req == null)
           return;
       for (int i = 0; i < req.params.size(); i++) {
           if (req.params.getKey(i).equalsIgnoreCase("url")) {
               req.params.remove(i);
               break;
           }
       }
       req.headers.put("appid", page.appId);
       if (fileName.length() > 0)
           req.params.put("filename", fileName);
       
       msg.request = req;
       
       // When a file of that name already exists in the download folder, the send is deferred to a
       // confirm dialog whose listener holds msg; otherwise the message is sent at once on channel
       // 3.
       String filePath = ViewUtils.getFullPath("download", fileName);
       File file = new File(filePath);
       if(null != file && file.isFile()&& file.exists())
       {
           ConfirmDialog dlg = new ConfirmDialog(AppContext.getContext(),
                   DialogType.ALERT_ASK, fileName + " "
                   + ResourceUtil.getString("exmobi_logicmodule_redownload",AppContext.getContext()),
                   ResourceUtil.getString("exmobi_res_msg_ask",AppContext.getContext()), 0);
           // 文件已存在，询问是否重新下载
           dlg.show();
           dlg.setConfirmListener(new DownloadConfirmListener(this,msg));
       }
       else
       {
           CoreManager.getInstance().sendMessage(3, msg, AppContext.activity);
       }
   }
   
 //预览文件
   public void previewFile(String filePath)
   {
       if(null == filePath || filePath.length() <=0)
           return;
       
       // The preview message carries the page ids and the file path, and sync is the inverse of
       // async.
       PreviewMessage req = new PreviewMessage();
       HtmlPage page = getPage();
       req.appId = page.appId;
       req.pageId = page.pageId;
       req.path = filePath;
       if (! async)
           req.sync = true;
       else
           req.sync = false;
       
       FormRequestMessage tempReq = buildRequest();
       if (tempReq == null)
           return;
       for (int i = 0; i < tempReq.params.size(); i++) {
           if (tempReq.params.getKey(i).equalsIgnoreCase("url")) {
               tempReq.params.remove(i);
               break;
           }
       }
       tempReq.headers.put("appid", page.appId);
       req.request = tempReq;
       // The request's URL is replaced by the file path after its "url" param has been removed.
       tempReq.url = filePath;
      // Stored in a static field shared by every FormView; each preview overwrites it, and release
      // on any form clears it.
      FormView.lastRequest=tempReq;
      // its headers go with a document the data module fetches for a preview that brings none
      FormView.defaultHeaders = tempReq.headers;
       CoreManager.getInstance().sendMessage(1, req,
               AppContext.activity);
   }
   
   //打开sd卡文本文件
   public void openFile(String downloadUrl)
   {
       // Follows downloadFile, except that the type is set to 2, the name is always the last path
       // segment, there is no existing-file check, and no filename param is added.
       if(null == downloadUrl || downloadUrl.length() <=0)
           return;
       
       String name = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
       HtmlPage page = getPage();
       CommandMessage msg = new CommandMessage(page.appId,
               9);
       
       // 设置下载的url
       msg.params.put("appid", page.appId);
       msg.params.put("url", downloadUrl);
       msg.fileType = 2;// TXT文件类型
       if (charset2.length() > 0)
           msg.params.put("charset", charset2);

       msg.fileName = "";

       // 下载文件的文件名
       msg.fileName +=name;
       msg.commandId = 0;
       if (page.pushIdentifier != null && page.pushIdentifier.length() > 0)
           msg.headers.put("pushidentifier", page.pushIdentifier);
       if (page.channelId != null && page.channelId.length() > 0)
           msg.headers.put("channelid", page.channelId);
       if (! async)
           msg.sync = true;
       else
           msg.sync = false;
       
       FormRequestMessage req = buildRequest();
       if (req == null)
           return;
       for (int i = 0; i < req.params.size(); i++) {
           if (req.params.getKey(i).equalsIgnoreCase("url")) {
               req.params.remove(i);
               break;
           }
       }
       req.headers.put("appid", page.appId);
       msg.request = req;
       
       CoreManager.getInstance().sendMessage(3, msg, AppContext.activity);
   }
   
 //签章文件
   public void signFile(String filePath,boolean preview)
   {
       if(null == filePath || filePath.length() <=0)
           return;
       int i=0;
       // The file name is the last path segment and is set only when non-empty, so a path ending
       // in "/" leaves req.fileName unset.
       String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
           
       HtmlPage page = getPage();
       FileMessage req = new FileMessage();
       req.path = filePath;
       req.appId = page.appId;
       // 设置签章文件路径
       req.signPath = "";
       if(null != charset2 && charset2.length() > 0 )
           req.charset = charset2;
       // The preview flag is only ever set to true here; for a plain signature it keeps the
       // message's default.
       if(preview)
       {
           req.preview=true; //签章预览
       }
       if(null != fileName && fileName.length() > 0)
           req.fileName = fileName;
       if (page.pushIdentifier != null && page.pushIdentifier.length() > 0)
           req.headers.put("pushidentifier", page.pushIdentifier);
       if (page.channelId != null && page.channelId.length() > 0)
           req.headers.put("channelid", page.channelId);
       if (!async)
           req.sync = true;
       else
           req.sync = false;
       
       
       // The form request rides along as in the other actions, with its "url" param removed and
       // appid in a header, and is sent on channel 1.
       FormRequestMessage tempReq = buildRequest();
       if (tempReq == null)
           return;
       for (i = 0; i < tempReq.params.size(); i++) {
           if (tempReq.params.getKey(i).equalsIgnoreCase("url")) {
               tempReq.params.remove(i);
               break;
           }
       }
       tempReq.headers.put("appid", page.appId);
       req.request = tempReq;
       CoreManager.getInstance().sendMessage(1, req, AppContext.activity);
   }
   public void setSuccess(Function success) {
		this.success = success;
	}

	
	@Override
	public boolean onCommand(KeyboardShowEvent event) {
		// In paging layout, keyboard events go to the first active slide page; otherwise, or with
		// no active page, the base class handles them.
		if(needsLayout2){
			int n = getChildCount();			
			for (int i = 0; i < n; i++) {
				HtmlElement child = getChild(i);
				if(child instanceof SlidePageView){
					if(((SlidePageView) child).isActive())
						return child.onCommand(event);
				}							
			}
		}
		return super.onCommand(event);
	}
	
	@Override
	public boolean onActivate(TouchEvent event) {
		Log.e("bodyview", "===== handlePenUpEvent==event.x = "+event.x+"==== event.y_ = "+event.y);
		// Releasing the finger during a page drag snaps to a page, and the release is consumed.
		if(needsLayout2&&animating){
			return snapToNearestPage();
		}
		return super.onActivate(event);
	}
	
	@Override
	public boolean onBack(BackEvent event) {
		// The back event is declined while a page drag is in progress.
		if(needsLayout2&&animating)
			return false;
		else
			return super.onBack(event);
	}
	
	@Override
	public boolean onSelect(TouchMoveEvent event) {
		int n = getChildCount();
		// With no children, or needsUpdate false, the move is not handled at all.
		if (n == 0||!needsUpdate) {
			return false;
		}
		// The base class handles moves unless this is paging layout with a drag in progress on a
		// page whose pageType is not 2.
		if(!needsLayout2||!animating||getPage().pageType==2){
			return super.onSelect(event);
		}
		

		boolean ret=false;
		// A right drag counts only if a previous page exists, and a left drag only if a next page
		// exists. Example: down at x 200, now at 260, currentIndex 1 gives scrollOffset 60 and a
		// page invalidate.
		if(event.x>touchDownPoint.x){
			if(currentIndex>0&&event.x>touchDownPoint.x){
				scrollOffset=event.x-touchDownPoint.x;
				ret=true;
			}
		}else if(currentIndex<getChildCount()-1&&event.x<touchDownPoint.x){
			scrollOffset=event.x-touchDownPoint.x;
			ret=true;
		}
		if(ret){
			AppContext.invalidatePage(getPage());
		}
		return ret;
	}
	
	
	@Override
	public boolean onInput(DragCheckEvent event) {
		boolean ret=false;
		// A drag can start paging only in paging layout, under a scrollable parent according to
		// isScrollable2, and while dirtyFlag is clear.
		if (needsLayout2&& isScrollable2()&&! dirtyFlag) {
			int n = getChildCount();
			if (n == 0||!needsUpdate) {
				return ret;
			}
			if(event.movingRight){
				if(currentIndex>0&& event.x>touchDownPoint.x)
					ret=true;
			}else{
				if(currentIndex<getChildCount()-1&& event.x<touchDownPoint.x)
					ret=true;
			}
			
			if(ret){
				// When any slide page takes the event itself, for example through an input control
				// inside it, that page wins and no paging starts.
				for (int i = 0; i < n; i++) {
					HtmlElement v=getChild(i);
					if(v instanceof SlidePageView){
						
						if(v.onInput(event)){
							return true; // 滑动页内有input控件
						}
					}
				}
				// The animating check keeps a second repaint thread from starting while one runs.
				if(!animating){
					animating=true;
					new Thread(new AnimationRunnable(this)).start();
				}
			}
			return ret;
		}		
		return ret;
	}
	
	@Override
	public boolean onSubmit(KeyEvent2 event) {
		if(needsLayout2){
			int n = getChildCount();			
			for (int i = 0; i < n; i++) {
				HtmlElement child = getChild(i);
				// Key events are routed like onCommand: to the first active slide page in paging
				// layout.
				if(child instanceof SlidePageView){
					if(((SlidePageView) child).isActive())
						return child.onSubmit(event);
				}							
			}
		}
		return super.onSubmit(event);
	}
	@Override
	public boolean onChange(TouchDownEvent event) {
		// A touch down stops the repaint loop, and in paging layout marks every slide page's
		// buffer as not ready so it is rebuilt.
		this.animating=false;
		if(needsLayout2){
			ArrayList<HtmlElement> children=childViews;
			for(HtmlElement child:children){
				if(child instanceof SlidePageView){
					((SlidePageView) child).bufferReady=false;
				}
			}
		}
		return super.onChange(event);
	}
	
	public boolean canHandleChild(HtmlElement child, GestureEvent value) {
		boolean ret = false;

		// A null child or null value counts as accepted; otherwise the child's handleGesture
		// decides and may fill the value.
		if ((child == null) || (value == null)) {
			return true;
		}

		ret = child.handleGesture(value);
		return ret;
	}
	
	@Override
	public void measureChildren(int widthHint, Context ctx) {
		
		// Paging layout is chosen only when the first child is a SlidePageView; this method never
		// sets needsLayout2 back to false.
		if (childViews.size() > 0
				&& childViews.get(0) instanceof SlidePageView) {
			needsLayout2 = true;

		} else {
			
			super.measureChildren(widthHint, ctx);
			return;
		}
		
		int n=getChildCount();

		// Old lists are cleared only when not inList, but new lists replace them either way.
		if ((childPositions != null) && (inList == false))
			childPositions.clear();
		if ((childSizes != null) && (inList == false))
			childSizes.clear();

		childPositions = new ArrayList<Point2>(n);
		childSizes = new ArrayList<Size>(n);

		boolean hasActive=false;
		// Every child is placed at (0, margins.top), so pages overlap, and onDraw separates them
		// horizontally with scrollOffset.
		for (int i = 0; i < n; i++) {
			HtmlElement child = getChild(i);
			if(child!=null&&child instanceof SlidePageView){									
				// hasActive becomes true once any slide page reports isActive and stays true.
				hasActive=hasActive||(!hasActive&&((SlidePageView) child).isActive());
				
			}
			addPosition(new Point2(0, margins.top));
			child.onLayoutChanged(widthHint, -1, -1, -1, ctx);

		}
		// When no page is active, the first child is made active so one page is always shown.
		if(!hasActive){
			HtmlElement child = getChild(0);
			if(child!=null&&child instanceof SlidePageView){									
				((SlidePageView) child).setActiveFlag(true);
			}
		}
	}
	
	public void setFail(Function fail) {
		this.fail = fail;
	}

	   public void setAsync(boolean async) {
			this.async = async;
		}
	   @Override
		public String getElementName() {
			return name;
		}
	public void setSrc(String src) {
		this.src = src;
		HtmlAttributes style = getStyle();
		// The value is also written to the style attribute that initFromAttributes reads src from,
		// so both stay in step.
		style.setAttribute(Integer.valueOf(223), this.src);
		requestRepaint();
	}
	public void setEnctype(String enctype) {
		this.enctype = enctype;
		HtmlAttributes style = getStyle();
		style.setAttribute(Integer.valueOf(225), this.enctype);
		requestRepaint();
	}
	public void setMethod(String method) {
		this.method = method;
		HtmlAttributes style = getStyle();
		style.setAttribute(Integer.valueOf(224), this.method);
		requestRepaint();
	}
	public void setTarget3(String target) {

		// Only _self, _blank, _parent and _top (any case) are kept as given; null or any other
		// value becomes "_blank". Example: "_TOP" stays "_TOP", while "main" becomes "_blank".
		if (target == null) {
			target = "_blank";
		} else if (target.equalsIgnoreCase("_self")) {
		} else if (target.equalsIgnoreCase("_blank")) {
		} else if (target.equalsIgnoreCase("_parent")) {
		} else if (target.equalsIgnoreCase("_top")) {
		} else {
			target = "_blank";
		}
		HtmlAttributes style = getStyle();
		style.setAttribute(Integer.valueOf(234), target);
		
		this.target = target;

		requestRepaint();
	}

	public void setSuccessStr(String successStr) {
		this.successStr = successStr;
	}

	public void setFailStr(String failStr) {
		this.failStr = failStr;
	}
	
	@Override
	public void release() {
		super.release();
		// The static request and headers are shared by all forms, so releasing any form clears
		// what another form's preview stored.
		FormView.lastRequest=null;
		FormView.defaultHeaders = null;
	}
	
	public static FormRequestMessage lastRequest;
	public static GestureEvent defaultHeaders;
	
	//设置form标签action属性
	public void setAction(String action)
	{
	    // No repaint follows; the new value is read at the next submit by handleAction.
	    HtmlAttributes style = getStyle();
        style.setAttribute(Integer.valueOf(287), action);
	}
	
	//设置form标签actionType属性
	public void setActionType(String actionType)
	{
	    HtmlAttributes style = getStyle();
        style.setAttribute(Integer.valueOf(357), actionType);
	}
	
	
	public void initFromAttributes() {
		// Each attribute defaults to the empty string, except target, which defaults to "_blank"
		// and is normalized the same way as in setTarget3.
		HtmlAttributes style = getStyle();

		successStr =style.getAttribute(669,"");
		failStr=style.getAttribute(670,"");

		src =  style.getAttribute(223,"");

		method  = style.getAttribute(224,"");
		enctype  = style.getAttribute(225,"");
		charset2  = style.getAttribute(226,"");
		name =style.getAttribute(228,"");
		elementId=style.getAttribute(200, "");
		
		target  = style.getAttribute(234,"_blank");
		if (target.equalsIgnoreCase("_self")) {
		} else if (target.equalsIgnoreCase("_blank")) {
		} else if (target.equalsIgnoreCase("_parent")) {
		} else if (target.equalsIgnoreCase("_top")) {
		} else {
			target = "_blank";
		}
		
		// Example: "TRUE" gives true, while "yes" or a missing attribute gives false.
		async =(style.getAttribute(645,"false").equalsIgnoreCase("true"));
	}
}
