/*
 * Hosts a page canvas in an absolute layout and overlays on it either a native editor, a web view
 * or a map view for the page element being edited. For canvas type 2, one hidden single-line
 * editor and one hidden multi-line editor are created once and shared by every field. bindPage
 * stores the field's PageState and positions the matching editor through showInput, or places a
 * web view for target types 103 and 147. onSizeChanged watches the view shrink and grow as the
 * keyboard opens and closes, or as the width changes, and resizes the canvases and shifts page
 * viewports by scrollOffset. finishInput restores savedHeight and those viewports, and hideInput
 * hands the edited text back to the target; setPage and bindPage must run before showInput, and
 * setPage before finishInput, because those methods read page and stateInfo.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ScrollView;

import com.amap.api.maps2d.MapView;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.core.message.EventTarget;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.KeyEvent2;
import com.welmerex.gaea.client.core.engine.PageState;
import com.welmerex.gaea.client.core.event.PageUpdate;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

import java.util.ArrayList;

/**
 * Children are drawn in the order they are added, so the canvas added first in each constructor
 * sits beneath the editors and any overlay views.
 */
public class ScreenView extends AbsoluteLayout {

    /**
     * Shared single-line editor, created only when canvasType is 2 and null otherwise; showInput
     * restyles and moves it for each field.
     */
    public EditText inputField;
    /**
     * Shared multi-line editor with the same lifetime as inputField, used when the bound state is
     * not single-line.
     */
    public EditText textArea;
    /**
     * Android input type copied from the PageState in bindPage and applied to the editor by
     * setPasswordType.
     */
    private int inputType;
    private WebView webView;
    MapView amapView;
    public com.baidu.mapapi.map.MapView baiduMapView;


    /**
     * Target being edited; showInput sets it, hideInput sends it the final text and then clears
     * it, and refreshInput reuses it when repositioning.
     */
    public EventTarget callBack;
    private Handler handler = new Handler();

    public boolean dirty = false;

    /**
     * Page shown in this view, set only through setPage; showInput and finishInput dereference it
     * for keyboardShown and heights.
     */
    HtmlPage page;
    /**
     * Page whose viewports were shifted when the keyboard opened; finishInput and the growing
     * branch of onSizeChanged undo those shifts on it.
     */
    public HtmlPage lastPage;
    /**
     * When true, finishInput sends the key event whatever the adaptive and device settings are,
     * then clears it.
     */
    boolean forceRefresh; 

    /**
     * Pixels the content was shifted when the view shrank; finishInput sets it to -1, and while
     * the keyboard is marked shown a value other than -1 lets onSizeChanged replace it with the
     * plain height loss.
     */
    public int scrollOffset;

    /**
     * Height with no keyboard open; -1 until onSizeChanged first computes it, then used to
     * recognise the return to full height and restored by finishInput.
     */
    public int savedHeight = -1;
    /**
     * Type code of the element under edit; it picks which page children onSizeChanged and
     * finishInput adjust, and it becomes the type of the event finishInput sends.
     */
    public int elementType = -1;

    public AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(0,0,0,0);

    /**
     * Set true only when the view shrinks from savedHeight at the first keyboard opening, and
     * cleared on each size change outside canvas type 1.
     */
    public boolean adjusting = false;
    
    private final int baseId=100010;
    private GaeaCanvas canvas;
    /**
     * One watcher instance, attached to whichever editor showInput displays.
     */
    private TextWatcher textWatcher = new InputTextWatcher(this);

    public boolean pendingFocus = false;
    /**
     * Text under edit; showInput takes it from the PageState, hideInput reports it to the target,
     * and it is reset to "" after every hideInput.
     */
    public String text = "";
    /**
     * On-screen bounds the editor was placed at; onSizeChanged uses its bottom in the type 15
     * scroll calculation and finishInput resets it.
     */
    public Rect2 inputBounds = new Rect2();
    /**
     * True from a native-editor bindPage until hideInput or reset.
     */
    public boolean editing = false;
    /**
     * Cleared by bindPage's web branch and by hideWebView; its value is copied into the
     * ScreenState tagged on the web view.
     */
    public boolean needsRedraw = false;
    boolean gmapViewHidden = false;
    /**
     * Starts true and turns false only while a web-view target is bound; refreshInput uses it to
     * choose between locking the canvas and moving the editor.
     */
    private boolean webViewHidden = true;
    public boolean singleLine = false;
    private boolean password = false;
    
    /**
     * PageState of the field being edited; bindPage sets it before showInput, which together with
     * setTextSizeFor reads its font, colour, length and line settings.
     */
    private PageState stateInfo = null;
    /**
     * Created lazily by bindPage before showWebView copies the target bounds into it.
     */
    private Rect2 webViewLayout;

    /**
     * Copied from the canvas at construction; 2 enables the editors, and 1 takes the short path in
     * onSizeChanged.
     */
    public int canvasType;
    // true once the view has left its window (the activity it was shown in is gone)
    public boolean detached;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        detached = true;
        super.onDetachedFromWindow();
    }

    /**
     * Adds the canvas as the first child; only canvas type 2 gets the two editors.
     */
    public ScreenView(Context context, GaeaCanvas canvas){
        super(context);
        this.canvas = canvas;
        this.canvasType = canvas.type;
        this.addView(canvas);
        if(canvasType == 2){
            initInputField();
            initTextArea();
            initLayout();
        }
    }

    /**
     * The map view is kept in amapView but is not added as a child here; showGmapView posts the
     * task that shows it.
     */
    private ScreenView(Context context, GaeaCanvas canvas, MapView amapView){
        super(context);
        this.canvas = canvas;
        this.amapView = amapView;
        this.canvasType = canvas.type;
        this.addView(canvas);
        if(canvasType == 2){
            initInputField();
            initTextArea();
            initLayout();
        }
    }

    private ScreenView(Context context, GaeaCanvas canvas, com.baidu.mapapi.map.MapView baiduMapView){
        super(context);
        this.canvas = canvas;
        this.baiduMapView = baiduMapView;
        this.canvasType = canvas.type;
        this.addView(canvas);
        if(canvasType == 2){
            initInputField();
            initTextArea();
            initLayout();
        }
    }
    
    public static ScreenView create(Context context, GaeaCanvas canvas){
        return new ScreenView(context,canvas);
    }

    /**
     * Declared to return View rather than ScreenView, so callers must cast to use the ScreenView
     * API.
     */
    public static View createWithAMap(Context context, GaeaCanvas canvas, MapView view){
        return new ScreenView(context, canvas, view);
    }

    public static ScreenView createWithBaiduMap(Context context, GaeaCanvas canvas, com.baidu.mapapi.map.MapView view){
        return new ScreenView(context, canvas, view);
    }
    
    /**
     * Built with the application-wide AppContext.context rather than the constructor's context,
     * added hidden, and given ImeSearchListener for keyboard actions.
     */
    private void initInputField(){
        inputField = new InputTextField(AppContext.context);
        this.addView(inputField);
        inputField.setVisibility(View.GONE);
        inputField.setOnEditorActionListener(new ImeSearchListener(this));
    }
    
    /**
     * Same pattern as initInputField, but keyboard actions go to ImeDoneListener.
     */
    private void initTextArea(){
        textArea = new TextArea(AppContext.context);
        this.addView(textArea);
        textArea.setVisibility(View.GONE);
        textArea.setOnEditorActionListener(new ImeDoneListener(this));
    }
    
    private void initLayout(){
    }

    /**
     * Returns the size-slot height of the first root child whose type is 15, or 0 when there is no
     * root or no such child; onSizeChanged subtracts it from the height loss.
     */
    private int getInputOffset(HtmlPage page){
        if (page.getRootElement() != null) {
            BlockView root = (BlockView) page.getRootElement();
            int childCount = root.childViews.size();
            for (int j = 0; j < childCount; j++) {
                HtmlElement view = (HtmlElement) root.childViews.get(j);
                if (view.getType() == 15) {
                    return root.getSize(j).height;
                }
            }
        }

        return 0;
    }
    
    /**
     * Sets the size in raw pixels from stateInfo.fontStyle.size, so bindPage must have stored a
     * PageState first.
     */
    private void setTextSizeFor(boolean singleLine){
        if (textArea != null || inputField != null) {
            if (singleLine) {
                inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, stateInfo.fontStyle.size);
            } else{
                textArea.setTextSize(TypedValue.COMPLEX_UNIT_PX, stateInfo.fontStyle.size);
            }
        }
    }

    /**
     * Style code 24 gives bold, 48 or 56 bold-italic, 32 or 40 italic, all monospace; any other
     * code leaves the editor's current typeface as it is.
     */
    private void setFontStyle(int fontStyle, EditText textField){
        if(fontStyle == 24){
            textField.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        }else if(fontStyle == 56 || fontStyle == 48){
            textField.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
        }else if(fontStyle == 32 || fontStyle == 40){
            textField.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
        }
    }
    
    /**
     * Maps a state's IME action name to an EditorInfo constant; null, blank, "default" and any
     * unknown name give IME_ACTION_DONE, and matching is case-sensitive, so "Search" also yields
     * DONE while "search" yields IME_ACTION_SEARCH.
     */
    int getImeAction(String value){
        int action = EditorInfo.IME_ACTION_DONE;
        if(null==value||value.trim().length()==0||value.equals("default")){
            action = EditorInfo.IME_ACTION_DONE;
        }else if(value.equals("go")){
            action = EditorInfo.IME_ACTION_GO;
        }else if(value.equals("search")){
            action = EditorInfo.IME_ACTION_SEARCH;
        }else if(value.equals("next")){
            action = EditorInfo.IME_ACTION_NEXT;
        }else if(value.equals("send")){
            action = EditorInfo.IME_ACTION_SEND;
        }
        return action;
    }

    public GaeaCanvas getCanvas() {
        return canvas;
    }

    /**
     * Posts AddWebViewTask with the given layout params on ViewUtils' handler; without an amapView
     * it only logs and returns.
     */
    public void showGmapView(LayoutParams layoutParams){
        if(amapView ==null){
            Log.e("ScreenView","setGmapView(): GmapView is not ready to use!");
            return;
        }
        ViewUtils.getHandler().post(new AddWebViewTask(this, layoutParams));
    }

    /**
     * The readiness check is on the stored baiduMapView, while the posted ShowBaiduMapTask
     * receives the mapView argument.
     */
    public void showBaiduMapView(LayoutParams layoutParams,
                                 com.baidu.mapapi.map.MapView mapView) {
        if(baiduMapView ==null){
            Log.e("ScreenView","setGmapView(): GmapView is not ready to use!");
            return;
        }
        ViewUtils.getHandler().post(new ShowBaiduMapTask(this, layoutParams, mapView));
    }
    
    /**
     * Takes height first, then width; it pushes each into the canvas manager, AppConfig, the page
     * and both canvases before relaying out, so the measure pass sees the new values, and it ends
     * by posting ReleaseScreenTask.
     */
    private void applyCanvasSize(int height, int width){
        AppContext.getCanvasManager().setPageSize(height,page);
        AppConfig.getInstance().setCanvasHeight(height);
        if(null!=page){
            page.setScreenHeight(height);
        }
        AppContext.getCanvasManager().getCanvasOf(null, canvasType).setCanvasSize(height);
        if(AppContext.getSecondaryCanvas() != null){
            AppContext.getSecondaryCanvas().setCanvasSize(height);
        }
        
        AppConfig.getInstance().setCanvasWidth(width);
        if(null!=page){
            page.setLayoutWidth(width);
        }
        AppContext.getCanvasManager().getCanvasOf(null, canvasType).setCanvasWidth(width);
        if(AppContext.getSecondaryCanvas() != null){
            AppContext.getSecondaryCanvas().setCanvasWidth(width);
        }
        
        // The local page shadows the field: it is the current page of window 0's page stack, which
        // need not be this.page.
        CoreWindow win = (CoreWindow) CoreManager.getInstance().getWindowAt(0);
        if(win != null && null != win.getPageStack()){
            HtmlPage page = win.getPageStack().getCurrentPage();
            if(page != null && page.getRootElement()!=null){
                page.getRootElement().onLayoutChanged(width, height , -1, -1, AppContext.getContext());
                page.getRootElement().onMeasure(new Size(width, height), AppContext.getContext());
            }
        }
        handler.post(new ReleaseScreenTask(this));
    }
    
    /**
     * With post false the editor is fully restyled from stateInfo and refilled; with post true, as
     * refreshInput calls it, it is only repositioned, refocused and rebound to its target.
     */
    private void showInput(EventTarget item ,Rect2 bounds, boolean post){
        // Net effect: text becomes stateInfo.text whenever that is non-null, since the equal case
        // changes nothing; a null stateInfo.text keeps the current text.
        if(null==text || text.length() <= 0 || !text.equals(stateInfo.text)){
            if(null != stateInfo.text)
                text = stateInfo.text;
        }
        callBack = item;
        
        if (singleLine) {
            if (getChildCount() > 0 && inputField != null) {
            }
            inputBounds.set(bounds);
            if(!post){
                setTextSizeFor(true);
                // the shared editor keeps no earlier field's limit
                inputField.setFilters(new InputFilter[0]);
                if (stateInfo.maxLength > 0) {
                    inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(stateInfo.maxLength) });
                }
                setFontStyle(stateInfo.fontStyle.style, inputField);
                inputField.setTextColor(stateInfo.textColor);
               
                inputField.setPadding(1, 0, 0, 0);
                inputField.setBackgroundDrawable(null);
                inputField.setVisibility(View.VISIBLE);
                // Makes this layout focusable, not the editor, before the editor requests focus
                // below.
                setFocusable(true);
                inputField.setText(text);
                inputField.setSingleLine();
                inputField.setWidth(bounds.width);
                inputField.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                // The IME action names the keyboard's enter key, for example "go" gives
                // IME_ACTION_GO.
                inputField.setImeOptions(getImeAction(stateInfo.imeAction));
            }
            InputTextField tf = (InputTextField) inputField;
            if(item!=null){
                tf.setCallBack(item);
            }
            // The editor is made taller and nudged up compared with the element bounds; if dp(7)
            // is 14 and dp(1) is 2, bounds x 20, y 100, w 200, h 40 give params x 20, y 98, w 200,
            // h 54.
            int w = bounds.width;
            int h = bounds.height + ViewUtils.dp(7);
            int x = bounds.x;
            int y = bounds.y - ViewUtils.dp(1);

            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)inputField.getLayoutParams();
            if (lp == null) {
                lp = new AbsoluteLayout.LayoutParams(w, h, x, y);
            } else{
                lp.x = x;
                lp.y = y;
                lp.width = w;
                lp.height = h;
                inputField.setLayoutParams(lp);
            }
            if(!post){
                setPasswordType(password, inputField, this.inputType);
                // Places the cursor after the text only when the editor holds at least that many
                // characters; with maxLength 5 and text "abcdefg" the length filter keeps "abcde",
                // 5 is less than 7, and no selection is set.
                if (text != null && inputField.getText().length() >= text.length()) {
                    inputField.setSelection(text.length());
                }
            }
            inputField.requestFocus();
            // The keyboard is requested whenever page.keyboardShown is false, and that flag is set
            // here only on adaptive phones, so on other setups the request repeats on every
            // showInput.
            if(!page.keyboardShown){
                if (AppConfig.getInstance().adaptive && AppConfig.getInstance().getDeviceType().equals("phone")){
                    page.keyboardShown = true;
                }
                ((InputMethodManager)AppContext.context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(inputField,InputMethodManager.SHOW_IMPLICIT);
            }
            // The listener is removed first, so it is added only once.
            inputField.removeTextChangedListener(textWatcher);
            inputField.addTextChangedListener(textWatcher);
        } else{
            if (this.getChildCount() > 0 && textArea != null) {
            }
            inputBounds.set(bounds);
            if(!post){
                setTextSizeFor(false);
                setFontStyle(stateInfo.fontStyle.style, textArea);
                textArea.setTextColor(stateInfo.textColor);
                
                textArea.setPadding(1, 0, 0, 0);
                textArea.setBackgroundDrawable(null);
                textArea.setVisibility(View.VISIBLE);
                setFocusable(true);
                textArea.setText(text);
                textArea.setSingleLine(false);
                textArea.setWidth(bounds.width);
                // Multi-line text starts at the top left, unlike the vertically centred
                // single-line editor.
                textArea.setGravity(Gravity.LEFT|Gravity.TOP);
                textArea.setLines(stateInfo.lineCount);
                inputField.setImeOptions(getImeAction(stateInfo.imeAction));
            }
            TextArea tf = (TextArea) textArea;
            if(item!=null){
                tf.setCallBack(item);
            }
            int w = bounds.width;
            int h = bounds.height + ViewUtils.dp(7);
            int x = bounds.x;
            int y = bounds.y - ViewUtils.dp(1);

            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)inputField.getLayoutParams();
            if (lp == null) {
                lp = new AbsoluteLayout.LayoutParams(w, h, x, y);
            } else{
                lp.x = x;
                lp.y = y;
                lp.width = w;
                lp.height = h;
                textArea.setLayoutParams(lp);
            }
            
            if(!post){
                // The multi-line editor is never given the password transformation; only its input
                // type is applied.
                setPasswordType(false, textArea, this.inputType);
                textArea.setSingleLine(false);
                textArea.setLines(stateInfo.lineCount);
                if (text != null && textArea.getText().length() >= text.length()) {
                    textArea.setSelection(text.length());
                }
            }
            textArea.requestFocus();
            if(!page.keyboardShown){
                if (AppConfig.getInstance().adaptive && AppConfig.getInstance().getDeviceType().equals("phone")){
                    page.keyboardShown = true;
                }
                ((InputMethodManager)AppContext.context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(textArea, InputMethodManager.SHOW_IMPLICIT);
            }
            textArea.removeTextChangedListener(textWatcher);
            textArea.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Tags the web view with a ScreenState snapshot, then copies the bounds and posts
     * PlaceWebViewTask on the UI handler; after bindPage's web branch the snapshot always has
     * active and pending false.
     */
    private void showWebView(EventTarget item, PageState stateInfo){
        WebView view = (WebView)findViewById(90011);
        ScreenState lastState = new ScreenState(this);
        lastState.active = webViewHidden;
        lastState.pending = needsRedraw;
        stateInfo.webInfo.webView.setTag(lastState);
        webViewLayout.set(stateInfo.bounds);
        ViewUtils.uiHandler.post(new PlaceWebViewTask(this, stateInfo));

    }

    /**
     * While a web view is bound the canvas manager is locked instead of moving anything; otherwise
     * the editor is moved to the new bounds for the current callBack.
     */
    public void refreshInput(Rect2 bounds){
        if (!webViewHidden) {
            AppContext.getCanvasManager().setLocked(true);
        } else{
            showInput(callBack, bounds, true);
        }    
    }

    /**
     * Target types 103 and 147 go to the web branch and any other type to a native editor; the
     * flags and stateInfo are stored before showInput because it reads all of them.
     */
    public void bindPage(EventTarget item, PageState stateInfo){
        int targetType = item.getTargetType();
        if (targetType != 103 && targetType != 147) {
          
            editing = true;
            webViewHidden = true;
            singleLine = stateInfo.singleLine;
            password = stateInfo.password;
            this.inputType = stateInfo.inputType;
           
            this.stateInfo = stateInfo;
            showInput(item,stateInfo.bounds, false);
        } else{
            if(null==webViewLayout){
                webViewLayout = new Rect2();
            }
            webViewHidden = false;
            needsRedraw = false;
            webView=stateInfo.webInfo.webView;
            showWebView(item,stateInfo);
        
        }        
    }
    
    /**
     * Only replaces the editor text; stateInfo, bounds and styling stay as bindPage left them.
     */
    public void setState(PageState state){
        updateText(state);
    }
    
    /**
     * Writes into whichever editor state.singleLine selects, visible or not, and any attached text
     * watcher sees the change.
     */
    private void updateText(PageState state){
        if(state.singleLine){
            text = state.text;
            inputField.setText(text);
        }else{
            text = state.text;
            textArea.setText(text);
        }
    }

    
    /**
     * With pwd true the password transformation is applied before the input type; with false only
     * the input type is set.
     */
    public void setPasswordType(boolean pwd, EditText et,int inputType){
        if(pwd){
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());
            et.setInputType(inputType);
        }else{
            et.setInputType(inputType);
        }

    }

    /**
     * For each root child of type 3 the size slot at the same index is changed: with decrement
     * true its height drops by y, e.g. 800 minus 300 leaves 500, otherwise it becomes y.
     */
    public void setTypeSpanValue(HtmlPage obj, int y, boolean decrement) {
        if (obj.getRootElement() != null) {
            BlockView root = (BlockView) obj.getRootElement();
            int childCount = root.childViews.size();
            for (int j = 0; j < childCount; j++) {
                HtmlElement view = (HtmlElement) root.childViews.get(j);
                if (view.getType() == 3) {
                    if (decrement) {
                        root.getSize(j).height -= y;
                    } else {
                        root.getSize(j).height = y;
                    }
                }
            }
        }
    }

    /**
     * The Baidu view is checked first, so when both map views exist only it is hidden; destroying
     * removes it, releases the page and clears the field, after which the matching show method
     * only logs.
     */
    public void hideMapView(boolean destroy){
        if(baiduMapView !=null){
            baiduMapView.setVisibility(View.GONE);
            gmapViewHidden = true;
            if(destroy){
                removeView(baiduMapView);
                AppContext.getCanvasManager().releasePage(page);
                baiduMapView = null;
            }
        }else if(amapView !=null){
            amapView.setVisibility(View.GONE);
            gmapViewHidden = true;
            if(destroy){
                removeView(amapView);
                AppContext.getCanvasManager().releasePage(page);
                amapView = null;
            }
        }
    }

    /**
     * The webView reference is kept whether it is removed or only hidden.
     */
    public void hideWebView(boolean destroy){
        if(webView!=null){
            if(destroy){
                removeView(webView);
            }else{
                webView.setVisibility(View.GONE);
            }
        }
        needsRedraw = false;
    }

    /**
     * Reports the text with sendUpdate before the editor is hidden and commits it afterwards; type
     * 100 targets are FormFields and have their editing flag cleared, and any exception is printed
     * rather than thrown.
     */
    public void hideInput(){
        try{
            if((null!=inputField)&&(inputField.getVisibility()!=View.GONE)){
                EventTarget obj = callBack;
                if(null!=obj){
                    PageUpdate pu = new PageUpdate();
                    pu.text = text;
                    callBack.sendUpdate(pu);
                }
                editing = false;
                inputField.setVisibility(View.GONE);
                if(null!=obj){
                    EventTarget target = callBack;
                    // text is a String, not a Spannable, so Selection.getSelectionStart returns -1
                    // here and that is the end passed to commitText.
                    int end = Selection.getSelectionStart(text);
                    target.commitText(text, null, end);
                }
                if(null != callBack && callBack.getTargetType() == 100){
                    ((FormField) callBack).setEditing(false);
                }
                callBack = null;
            }else if((null!=textArea)&&(textArea.getVisibility()!=View.GONE)){
                EventTarget obj = callBack;
                if(null!= obj){
                    PageUpdate pu = new PageUpdate();
                    pu.text = text;
                    callBack.sendUpdate(pu);
                }
                editing = false;
                textArea.setVisibility(View.GONE);
                if(null!=obj){
                    EventTarget target = callBack;
                    int end = Selection.getSelectionStart(text);
                    target.commitText(text, null, end);
                }
                if(callBack.getTargetType() == 100){
                    ((FormField) callBack).setEditing(false);
                }
                callBack = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Runs whether or not an editor was visible, so the next showInput takes its text from the
        // PageState.
        text = "";
    }

    /**
     * Changes the child's own viewport rather than a root size slot, for children of type 3, 22 or
     * 23; with the flag true y is subtracted, e.g. 900 minus 250 leaves 650, otherwise the height
     * becomes y.
     */
    public void setExtendedSpanValue(HtmlPage obj, int y, boolean increase) {
        if (obj.getRootElement() != null) {
            BlockView root = (BlockView) obj.getRootElement();
            int childCount = root.childViews.size();
            for (int j = 0; j < childCount; j++) {
                HtmlElement view = (HtmlElement) root.childViews.get(j);
                if (view.getType() == 3 || view.getType() == 23 || view.getType() == 22) {
                    if (increase) {
                        ((BlockView) view).viewportSize.height -= y;
                    } else {
                        ((BlockView) view).viewportSize.height = y;
                    }
                }
            }
        }
    }
    
    /**
     * Removes every child, the canvas and editors included, and drops the state, page and canvas
     * references, so a reset view has nothing left to draw or edit.
     */
    public void reset() {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        editing = false;
        needsRedraw = false;
        handler = null;
        stateInfo = null;
        lastPage = null;
        canvas = null;
        page = null;
    }

    public boolean isEditing(){
        return editing;
    }
    
    public WebView getWebView(){
        return webView;
    }
    
    /**
     * Sequence after the keyboard closes: restore savedHeight everywhere and lock the canvas
     * manager, possibly send a key event, undo the viewport shifts on lastPage, then hide the
     * editor and reset scrollOffset; page must be non-null.
     */
    public void finishInput() {
        HtmlElement.nodeCount = 0;
        AppContext.lastInputTime = System.currentTimeMillis();
        page.keyboardShown = false;
        AppConfig.getInstance().setCanvasHeight(savedHeight);
        page.setScreenHeight(savedHeight);
        AppContext.getCanvasManager().getCanvasOf(null, canvasType).setCanvasSize(savedHeight);
        if(AppContext.getSecondaryCanvas() != null){
            AppContext.getSecondaryCanvas().setCanvasSize(savedHeight);
        }
        AppContext.getCanvasManager().setLocked(true);
        // The event goes out when forced, when the layout is not adaptive, or on a pad device;
        // inputBounds is reset only on that path.
        if (forceRefresh || !AppConfig.getInstance().adaptive || AppConfig.getInstance().getDeviceType().equals("pad")) {
            forceRefresh = false;
            inputBounds.reset();
            KeyEvent2 evt = new KeyEvent2();
            evt.type = elementType;
            CoreManager.getInstance().sendEvent((short) 0, evt,AppContext.context);
        }
        
        if (lastPage != null && lastPage.getRootElement() != null) {
                
                BlockView root = (BlockView) lastPage.getRootElement();
                // last child of type 3 seen before the element of the current type
                BlockView targetView = null;
                Rect2 viewportSize;
                int spaceY = 0;
                // spaceY comes from the lastCount of the first child of elementType, falling back
                // to targetView's; with children of type 3 (lastCount 40), 3 (lastCount 60) and 15
                // (lastCount 0) and elementType 15, the loop stops at the third with spaceY 0 and
                // the fallback gives 60.
                for (HtmlElement coreView : (ArrayList<HtmlElement>) root.childViews) {
                    if (coreView.getType() == elementType) {
                        spaceY = ((BlockView) coreView).lastCount;
                        break;
                    }
                    if (coreView.getType() == 3) {
                        targetView = (BlockView) coreView;
                    }
                }
                if (spaceY <= 0 && null != targetView) {
                    spaceY = targetView.lastCount;
                }
                // The root viewport gets back the configured viewport height before any child is
                // adjusted.
                root.viewportSize.height = AppConfig.getInstance().getViewportHeight();
                // For type 32 the search may step into a leading FormView whose first child is a
                // SlidePageView; each active SlidePageView then removes the margin view's top and
                // bottom margins from spaceY, e.g. margins 8 and 12 take away 20.
                if (elementType == 32 && null != targetView) {
                    int count = targetView.childViews.size();
                    if (count > 0) {
                        HtmlElement child = targetView.getChild(0);
                        if (child instanceof FormView && ((FormView)child).getChildCount() > 0 && ((FormView)child).getChild(0) instanceof SlidePageView) {
                            targetView = (BlockView)targetView.getChild(0);
                        }
                        // The child count comes from the block before any step into the FormView.
                        for (int j = 0; j < count; j++) {
                            if (targetView.getChild(j) instanceof SlidePageView && ((SlidePageView)targetView.getChild(j)).isActive()) {
                                BlockView marginView;
                                if (targetView instanceof FormView) {
                                    marginView = (BlockView)targetView.getParent();
                                } else {
                                    marginView = targetView;
                                }
                                int y = marginView.margins.top + marginView.margins.bottom;
                                spaceY -= y;
                            }
                        }
                    }
                }
               
                // For these types the start and end rects found by ViewUtils both get y set to
                // spaceY.
                if (elementType == 32 || elementType == 3 || elementType == 22 || elementType == 23) {
                    viewportSize = ViewUtils.findStart(lastPage, elementType);
                    viewportSize.y = spaceY;
                    viewportSize = ViewUtils.findEnd(lastPage, elementType);
                    viewportSize.y = spaceY;
                }
                
                // For types 15 and 28 the spans are set to spaceY rather than reduced.
                if (elementType == 15 || elementType == 28) {
                    setExtendedSpanValue(lastPage, spaceY, false);
                    setTypeSpanValue(lastPage, spaceY, false);
                }
            }
        // The editor is hidden only after the layout is restored, and its text is reported to the
        // target then.
        hideInput();
        // -1 stops the next shrink from reusing the old offset while the keyboard is marked shown.
        scrollOffset = -1;
        if(page == null || page.needsReload){
            handler.post(new ScreenRefreshTask(this));
        }
    }

    

    public boolean isWebViewHidden() {
        return webViewHidden;
    }

    public void setWebViewHiden(boolean webViewHidden) {
        this.webViewHidden = webViewHidden;
    }

    
    /**
     * Adjusts only on a first measure outside canvas type 1, a height that did not shrink, a width
     * change, no page, or a page waiting to refresh or reload; a shrink from 1200 to 700 at the
     * same width on a settled page skips all work.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(((oldw==0||oldh==0)&&(canvasType!=1))
        		|| oldh<=h || w!=oldw || page==null
                    || page.pendingRefresh
                    || page.needsReload){
            // Canvas type 1 resizes its canvas and the configured height only when both page and
            // canvas exist, and posts NotifyTask unless the keyboard is marked shown on a
            // non-adaptive setup or a pad.
            if(canvasType == 1){
               if(page!=null && canvas != null){
                   canvas.setCanvasSize(h);
                   AppConfig.getInstance().setCanvasHeight(h);
               }
               if(page ==null||(!page.keyboardShown)||(AppConfig.getInstance().adaptive && !AppConfig.getInstance().getDeviceType().equals("pad"))){
                   handler.post(new NotifyTask(this));
               }
            }else{
            // Clearing both flags at an unchanged width makes pendingRefresh below false, so the
            // refresh path runs only when the width changed.
            if(w == oldw){
                AppConfig.getInstance().layoutDirty = false;
                if(page != null)
                    page.pendingRefresh = false;
            }
            adjusting = false;
            // visibleTop is taken once from the view's on-screen offset and reused afterwards.
            if(AppConfig.getInstance().visibleTop <= 0 ){
                Point o = new Point();
                if(getGlobalVisibleRect(new Rect(), o)){
                    AppConfig.getInstance().visibleTop = o.y;
                }
            }
            int fullHeight = AppConfig.getInstance().getFullHeight();
            if(null != page){
                fullHeight = page.getLayoutHeight();
            }
            boolean pendingRefresh = AppConfig.getInstance().layoutDirty;
            if(null != page){
                pendingRefresh = page.pendingRefresh;
            }
            // With no refresh pending, a height at or above the page's full height, and a known
            // visibleTop, savedHeight is computed once, e.g. screenHeight 1920 minus visibleTop 75
            // minus statusOffset 50 gives 1795.
            if(!pendingRefresh && (h >= fullHeight || oldh >= fullHeight ) && AppConfig.getInstance().visibleTop > 0){
                if(savedHeight == -1){
                    savedHeight = AppConfig.getInstance().screenHeight - (int)AppConfig.getInstance().visibleTop - AppConfig.statusOffset;
                }    
                // The size is applied when growing to full height, or when shrinking while no
                // keyboard is marked shown.
                if((h>=fullHeight&&h>oldh)||(h < oldh&&(page==null||!page.keyboardShown))){
                    applyCanvasSize(h,w);
                }
            }else{
                // When a page exists the comparison value is its layout width.
                int availFull = AppConfig.getInstance().getAvailableHeight();
                if(null!= page){
                    availFull = page.getLayoutWidth();
                }
                // Applies the size when the width grows past that value or changes from a non-zero
                // width, unless a refresh is pending.
                if(!pendingRefresh&&(w>oldw&&w>availFull||w != oldw && oldw != 0)){
                    applyCanvasSize(h,w);
                }else{
                    // A first measure from 0 by 0 records the current height as savedHeight if
                    // none is known yet.
                    if(savedHeight ==-1 && oldh ==0 && oldw == 0){
                        savedHeight = h;
                    }
                    // A pending refresh resets the page and canvases to h, clears the page flag
                    // only while AppContext reports no keyboard, and clears layoutDirty.
                    if(pendingRefresh){
                        AppContext.getCanvasManager().setPageSize(h,page);
                        if(null!=page){
                            page.setLayoutHeight(AppConfig.getInstance().getFullHeight());
                            page.setLayoutWidth(AppConfig.getInstance().getAvailableHeight());
                        }
                        AppConfig.getInstance().setCanvasHeight(h);
                        if(null!=page){
                            page.setScreenHeight(h);
                        }
                        if(getCanvas()!=null){
                            getCanvas().setCanvasSize(h);
                        }
                        if(AppContext.getSecondaryCanvas() != null){
                            AppContext.getSecondaryCanvas().setCanvasSize(h);
                        }
                        if(page!=null&&!AppContext.isKeyboardShown()){
                            page.pendingRefresh = false;
                        }
                        AppConfig.getInstance().layoutDirty = false;
                        boolean shown = false;
                        if(page != null)
                             shown = page.keyboardShown;
                        shown = AppContext.isKeyboardShown();

                        // The keyboard state AppContext reports decides: with a page and a shown
                        // keyboard the page's state is updated, otherwise the keyboard is hidden
                        // when a page exists and CloseScreenTask is posted.
                        if(page!=null&&shown){
                            ViewUtils.setKeyboardState(page, shown);
                        }else{
                            if(page != null)
                                ((InputMethodManager)AppContext.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            handler.post(new CloseScreenTask(this));
                        }
                        
                    }else{
                        // Needs the change to involve savedHeight, no page, or a keyboard marked
                        // shown, plus a width change or a height change over 5 px; 1795 to 1790 at
                        // the same width is ignored.
                        if((oldh==savedHeight||h==savedHeight ||page==null|| page.keyboardShown)&&( (oldw!=w)||(Math.abs(h - oldh)>5) )){
                            // Type 14 is handled only when not adaptive, with a known old height
                            // and nothing pending: a shrink marks the keyboard shown and records
                            // lastPage, a return to savedHeight hides the editor, and either way
                            // RefreshScreenTask is posted and the method returns.
                            if(14==elementType){
                                boolean layoutDirty = AppConfig.getInstance().layoutDirty;
                                boolean pRefresh = layoutDirty;
                                if (null != page)
                                    pRefresh = page.pendingRefresh;
                                if ((oldh != 0) && !pRefresh && !AppConfig.getInstance().adaptive) {
                                    if (h < oldh) {
                                        if (null != AppContext.getCanvasManager().softKeyView)
                                            AppContext.getCanvasManager().softKeyView.setVisibility(View.GONE);
                                        if(null!=page){
                                            page.keyboardShown = true;
                                            lastPage = page;
                                        }
                                    } else if(h==savedHeight){
                                        AppContext.lastInputTime = System.currentTimeMillis();
                                        if(null!=page)
                                            page.keyboardShown = false;
                                        hideInput();
                                    }
                                    handler.post(new RefreshScreenTask(this));
                                    return;
                                }
                            }else{ 
                                // Other types make the canvas follow the new height at once,
                                // before any shift is worked out.
                                AppConfig.getInstance().setCanvasHeight(h);
                                if(null!=page){
                                   page.setScreenHeight(h);
                                }
                                if(this.getCanvas()!=null){
                                    this.getCanvas().setCanvasSize(h);
                                }else{
                                    AppContext.getCanvasManager().getCanvasOf(null, canvasType).setCanvasSize(h);
                                }
                                if((oldh!=0&&!pendingRefresh)){
                                    if(h<oldh){
                                        HtmlPage targetPage = ViewUtils.getCurrentPage();
                                        if(this.page!=null){
                                            targetPage = page;
                                        }
                                        // With the keyboard already marked shown the offset is
                                        // just the height lost, e.g. 1795 to 1100 gives 695; a
                                        // first shrink from savedHeight takes the longer
                                        // calculation below.
                                        if(page!=null&&page.keyboardShown &&scrollOffset!=-1){
                                            scrollOffset = oldh - h;
                                        }else if(oldh==savedHeight){
                                            adjusting = true;
                                            
                                            // 表单元素focus后视图的偏移
                                            if(null!=targetPage&&(null!=inputField&&(inputField.getVisibility()==View.VISIBLE)
                                                    ||(null!=textArea&&(textArea.getVisibility()==View.VISIBLE)))){
                                                targetPage.getRootElement().reservedState=true;
                                            }
                                            
                                            if (null != AppContext.getCanvasManager().softKeyView)
                                                AppContext.getCanvasManager().softKeyView.setVisibility(View.GONE);
                                            
                                            // Type 15 under edit: lost height minus the gap
                                            // between the touched rect's bottom and the editor's
                                            // bottom, plus dpToPx(10); with loss 695, bottoms 900
                                            // and 860, and 20 px this gives 695 minus 40 plus 20,
                                            // which is 675.
                                            if(elementType == 15 && oldh > 0 && oldh >h && editing && targetPage!=null){
                                                Rect2 rect = new Rect2();
                                                targetPage.getRootBlock().handleTouch(15, rect);
                                                scrollOffset = oldh-h - (rect.bottom() - inputBounds.bottom())+ViewUtils.dpToPx(10);
                                            }else{
                                                // Otherwise the lost height minus the type 15
                                                // child's height, e.g. 695 minus 120 gives 575.
                                                scrollOffset = oldh - h - getInputOffset(targetPage);
                                            }
                                            // Pages with hasOffset also subtract the space below
                                            // their rect, e.g. oldh 1795 and pageRect bottom 1700
                                            // remove another 95.
                                            if(targetPage.hasOffset){
                                                scrollOffset  = scrollOffset -(oldh - targetPage.pageRect.bottom());
                                            }
                                          
                                        }
                                        // The offset is applied to the spans for types 15 and 28,
                                        // or moves the start and end rects up for other types; the
                                        // root viewport becomes h and the page is kept as lastPage
                                        // for finishInput.
                                        if (targetPage.getRootElement() != null) {
                                            Rect2 viewportSize;
                                            BlockView root = (BlockView) targetPage.getRootElement();
                                            if (elementType == 15 || elementType == 28) {
                                                setExtendedSpanValue(targetPage, scrollOffset, true);
                                                setTypeSpanValue(targetPage, scrollOffset, true);
                                               
                                            }else{
                                                viewportSize = ViewUtils.findStart(targetPage, elementType);
                                                viewportSize.y -= scrollOffset;
                                                viewportSize = ViewUtils.findEnd(targetPage, elementType);
                                                viewportSize.y -= scrollOffset;
                                            }
                                            root.viewportSize.height = h;
                                            if (elementType == 32) {
                                            
                                            }
                                            lastPage = targetPage;
                                        }
                                        
                                    }else{
                                        // Growing back to savedHeight means the keyboard closed:
                                        // it is hidden and finishInput restores the layout, and no
                                        // scroll check is posted.
                                        if(h==savedHeight){
                                            ((InputMethodManager)AppContext.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                                            finishInput();
                                            return;
                                            
                                        }else if(null!=lastPage){
                                            if(lastPage!=null&&lastPage.getRootElement()!=null){
                                                scrollOffset = h - oldh;
                                                BlockView root = (BlockView) lastPage.getRootElement();
                                                for(HtmlElement child:(ArrayList<HtmlElement>)root.childViews){
                                                    if(child.getType() ==elementType&& child instanceof PullRefreshView){
                                                        ((PullRefreshView)child).viewportSize.height += scrollOffset;
                                                        break;
                                                    }
                                                }
                                               root.viewportSize.height = h;
                                               ViewUtils.findEnd(lastPage, elementType).y+=scrollOffset;
                                            }
                                        }
                                    }
                                }
                                // Posted after the adjustments, so the task sees the new viewports
                                // along with the old height, new height and offset.
                                handler.post(new ScrollCheckTask(this, oldh,
                                        h, scrollOffset));
                            }
                        }
                    }
                }
            }
            }
        }
    }

    /**
     * Must be called before showInput or finishInput, which dereference the page.
     */
    public void setPage(HtmlPage page) {
        this.page = page;
    }

    public void setGmapViewHide(boolean hide) {
        gmapViewHidden = hide;
    }

    /**
     * Editor subclass that also holds the target passed in by showInput.
     */
    public static class InputTextField extends EditText {
        private EventTarget callBack;
        public InputTextField(Context context) {
            super(context);
        }

        /**
         * @param callBack the callBack to set
         */
        public void setCallBack(EventTarget callBack) {
            this.callBack = callBack;
        }
    }

    /**
     * Receives touches from a ScrollView and replays them on itself in its own coordinates.
     */
    public static class TextArea extends EditText implements View.OnTouchListener {
        private EventTarget callBack;
        boolean touched = false;
        float offsetY = 0;
        public TextArea(Context context) {
            super(context);
        }

        public void setContent() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v instanceof ScrollView) {
                // The first touch fixes offsetY and touched is never reset, so it applies to every
                // later event; event y 350 with top 100 gives distance 250 and offsetY 150.
                if(!touched){
                    float distance = event.getY() - getTop();
                    if( distance > 100){
                        offsetY = distance - 100;
                    }
                    touched = true;
                }
                // Copies the event with coordinates relative to this view less offsetY; in the
                // example above y becomes 350 minus 100 minus 150, which is 100.
                MotionEvent evt = MotionEvent.obtain(event.getDownTime(),
                        event.getEventTime(), event.getAction(), event.getX()
                        - getLeft(), event.getY() - getTop()-offsetY,
                        event.getMetaState());
                dispatchTouchEvent(evt);
            }
            // Returns true for any view, so touches reaching this listener are always consumed.
            return true;
        }

        /**
         * @param callBack
         *            the callBack to set
         */
        public void setCallBack(EventTarget callBack) {
            this.callBack = callBack;
        }
    }
}
