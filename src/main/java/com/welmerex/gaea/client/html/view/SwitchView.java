/*
 * An on/off switch element drawn as a rounded, bordered box split into two halves. When checked,
 * the left half holds the on colour and open text, and the right half holds the thumb colour and
 * overlay image. When unchecked, the sides swap and the close text is drawn. loadOverlay fills the
 * *Source fields from the registered view style, and the first onDraw resolves them through
 * styleSheet. A touch reaches toggle through isTouchable; toggle repaints and calls notifyChanged,
 * which follows the link in attribute 219.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.Color;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.view.ViewStyleEntry;
import com.welmerex.gaea.client.view.ViewStyles;

public class SwitchView extends HtmlElement
{

	/*
	 * 视图的大小
	 */
	public Size defaultSize;

	/*
	 * 是否选择值
	 * true-选择
	 * false-未选择
	 */
	public boolean checked;

	/*
	 * 文本字体
	 */
	public IndicatorMetrics font;

	/*
	 * 打开的文本
	 */
	public String openText;

	/*
	 * 关闭的文本
	 */
	public String closeText;

	/*
	 * 文本颜色
	 */
	public int textColor;

	/**
	 * Resolved on the first draw from cornerRadiusSource and passed to every rounded fill and the
	 * outline.
	 */
	public int cornerRadius;
	
	/*
	 * 未打开时的颜色
	 */
	public int offColor;

	/*
	 * 打开后的颜色
	 */
	public int onColor;

	/*
	 * 滑块的颜色
	 */
	public int thumbColor;

	/*
	 * 未打开时的颜色的源数据
	 */
	public int offColorSource;
	
	/*
	 * 打开时的颜色的源数据
	 */
	public int onColorSource;
	
	/*
	 * 文本的颜色的源数据
	 */
	public int colorValue;
	
	/*
	 * cornerRadius的源数据
	 */
	public int cornerRadiusSource;
	
	public int backgroundColor;
	
	public int backgroundColorSource;
	
	/**
	 * Resolved on the first draw from borderColorSource. It draws the outline unless the disabled
	 * styling replaces it.
	 */
	public int borderColor;
	
	public int borderColorSource;
	
	
	/*
	 * 控件初始选中状态
	 */
	private boolean initialState;
	
	/*
	 * 滑块颜色的源数据
	 */
	public int thumbSize;
	
	/*
	 * 显示的图片
	 */
	public ImageHolder overlayImage;
	
	/*
	 * 构造函数
	 */
	public SwitchView(HtmlNode node)
	{
		super(node);
		
		styleFlags |= 1;

		defaultSize = new Size();
		// 64 by 32 dp converted to pixels; getIntrinsicSize reports this as the switch's natural
		// size.
		defaultSize.width = ViewUtils.dipToPx(64);
		defaultSize.height = ViewUtils.dipToPx(32);
		checked = false;
		loadOverlay();
		//初始化
		initialize();
	}
	
	private void initialize()
	{
		loadAttributes();
		// Keeps the value from load time so that onStop2 can restore it.
		cssClass = value;
		
		// Attributes 659 and 658 supply the on and off labels; when they are absent, localized
		// defaults are used.
		openText = style.getAttribute(659, ResourceUtil.getString("exmobi_switchview_open", AppContext.getContext()));
		closeText = style.getAttribute(658, ResourceUtil.getString("exmobi_switchview_close", AppContext.getContext()));
		
		checked = parseBoolAttr(this.style, 221, false,false);
		// Saved for onStop2, which resets checked to this parsed starting state.
		initialState = checked;
		
		hidden = this.style.getBoolean(222, false);
		disabled = this.style.getBoolean(215, false);
		keepStyleWhenDisabled = this.style.getBoolean(767, false);
		
		String oldFormValue = getFormValue();
		// Reading the form value and writing it back passes it once through setFormValue's
		// unescape and JS-string conversion.
		setFormValue(oldFormValue);
		bindMenuAction();
	}

	/*
	 * 获取视图尺寸的回调
	 * @param dimensionIndex 视图的方向
	 * @param context 上下文
	 * @return 视图的尺寸
	 */
	@Override
	public int getIntrinsicSize(int dimensionIndex, android.content.Context context)
	{
		// Index 0 stores the default width in zOrder and returns it, and index 1 does the same for
		// the height with offset. Any other index is returned unchanged.
		switch (dimensionIndex)
		{
		case 0:
			zOrder = defaultSize.width;
			return zOrder;
		case 1:
			offset = defaultSize.height;
			return offset;
		}
		return dimensionIndex;
	}
	
	/*
	 * 绘制图形
	 * @param canvas 画布
	 * @param bbox 控件布局
	 * @param context 上下文
	 * @param pc 绘图参数
	 */
	@Override
	public void onDraw(Canvas2 canvas, Rect2 bbox, android.content.Context context,
			PaintContext pc)
	{
		//控件布局
		this.measuredBounds.set(bbox);
		Rect2 bbox11 = new Rect2(bbox);
		// Style values are resolved only while loaded is false, so changes to the *Source fields
		// after the first draw are not seen until loaded is cleared.
		if (!loaded)
		{
			//加载皮肤
			textColor = styleSheet.getColor(colorValue, false);
			backgroundColor = styleSheet.getBackgroundColor(backgroundColorSource, true);
			cornerRadius = styleSheet.getCornerRadius(cornerRadiusSource);
			borderColor = styleSheet.getBorderColor(borderColorSource, false);
			baseSize = styleSheet.getBorderWidth(baseSize);
			String imgPath = styleSheet.getBackgroundImage("");
			if (overlayImage == null)
				overlayImage = new ImageHolder();
			ViewUtils.loadImage(imgPath, overlayImage, this,
					ImageAction.SYSTEM_COMMON_OVERLAY);
			DrawableCache loader = AppContext.drawableCache;
			// The system image wins; the style's image is used only when it is not turned off.
			if (overlayImage.fromSystem)
				overlayImage.drawable = loader.getDrawable(overlayImage.systemPath, AppContext.getContext());
			else if (!overlayImage.disabled)
				overlayImage.drawable = loader.getDrawable(overlayImage.url, AppContext.getContext());
			offColor = styleSheet.getOffColor(offColorSource, false);
			onColor = styleSheet.getOnColor(onColorSource, false);
			thumbColor = styleSheet.getThumbColor(thumbSize, true);
			textColor = styleSheet.getColor(colorValue, false);
			// The font size defaults to 0.9em of a base size that depends on whether the view is
			// zoomed.
			font = ResourceUtil.fonts.getFont(styleSheet.getFontStyle(0) | styleSheet.getFontWeight(8),
					styleSheet.getFontSize((int) ViewUtils.parseLength("0.9em", ViewUtils.emBaseSize(1.0, isZoomed())),
							isZoomed()));
			loaded = true;
		}
		
		//按钮的边缘和颜色

		//文本颜色
		int actualTextColor = textColor;
		//选中时的颜色
		int bkChecked = onColor;
		//未选中时的颜色
		int bkUnChecked = offColor;
		//滑块的颜色
		int thumbColor  = this.thumbColor;
		int actualBorderColor = borderColor;
		// When hidden or disabled, both halves, the thumb, the border and the text switch to the
		// shared disabled colours. Attribute 767, loaded into keepStyleWhenDisabled, keeps the
		// normal colours instead.
		if(!keepStyleWhenDisabled && (hidden || disabled))
		{
			// 隐藏或不可用
			bkChecked = ResourceUtil.colorDisabled;
			bkUnChecked = ResourceUtil.colorDisabled;
			thumbColor = ResourceUtil.colorDisabled;
			actualBorderColor = ResourceUtil.colorBorder;	
			actualTextColor = ResourceUtil.colorText;	
		}
		
		// The outline covers the full box. The inset then shrinks the area for the halves by the
		// border's pixel width plus 1, so the fills stay inside the border.
		canvas.drawRoundRect(bbox11, actualBorderColor, actualBorderColor, cornerRadius, baseSize, false, -1.0);
		if (baseSize != 0)
			bbox11.inset(ViewUtils.borderPixels(baseSize) + 1);
		
		if (checked )
		{
			/*
			 * 选中状态或者点中状态，左右两侧显示的颜色
			 *
			 */
			Rect2 bbox22 = new Rect2(bbox11);
			bbox22.width = bbox11.width / 2;
			
			Rect2 bbox33 = new Rect2(bbox11);
			bbox33.width = bbox11.width / 2;
			// The right half begins exactly where the left half ends.
			bbox33.x = bbox22.x + bbox22.width;
			
			//绘制左侧
			canvas.fillRect(bbox22, cornerRadius, 0, bkChecked, Canvas2.cornersLeft,
					Paint.Style.FILL);
			//绘制右侧
			canvas.fillRect(bbox33, cornerRadius, 0, thumbColor, Canvas2.cornersRight,
					Paint.Style.FILL);
			//绘制文本
			canvas.drawText(openText, actualTextColor, bbox22, 50, 50, font, -1);
			if (overlayImage != null && overlayImage.drawable != null)
				canvas.drawImage(overlayImage.drawable, canvas.getPaint(), bbox33, 1, this);
		}
		else
		{
			/*
			 * 非选中状态或者点中状态，左右两侧显示的颜色
			 */
			Rect2 bbox22 = new Rect2(bbox11);
			bbox22.width = bbox11.width / 2;
			
			Rect2 bbox33 = new Rect2(bbox11);
			bbox33.width = bbox11.width / 2;
			bbox33.x = bbox22.x + bbox22.width;
			
			//绘制右侧
			canvas.fillRect(bbox33, cornerRadius, 0, bkUnChecked, Canvas2.cornersRight,
					Paint.Style.FILL);
			//绘制左侧
			canvas.fillRect(bbox22, cornerRadius, 0, thumbColor, Canvas2.cornersLeft,
					Paint.Style.FILL);
			if (overlayImage != null && overlayImage.drawable != null)
				canvas.drawImage(overlayImage.drawable, canvas.getPaint(), bbox22, 1, this);
			//绘制文本
			canvas.drawText(closeText, actualTextColor, bbox33, 50, 50, font, -1);
		}
	}

	/*
	 * 附加函数
	 * @param documentIn 文档信息
	 * @param context 上下文
	 */
	@Override
	public void attachTo(HtmlElement documentIn, android.content.Context context)
	{
		super.attachTo(documentIn, context);
	}
	
	/*
	 * 设置input显式数据
	 * @param value 值
	 */
	public void setValue(String value){
		// Attribute 219 is the link target that getInputValue returns and notifyChanged follows.
		HtmlAttributes attrs = this.getStyle();
		attrs.setAttribute(219, value);
	}
	
	
	/*
	 * 切换隐藏状态
	 * @param b true-隐藏
	 * 		   false-显示
	 */
	@Override
	public void setHidden(boolean b){
		hidden = b;
		requestRepaint();
	}
	
	/* 
	 * 处理手势事件
	 * @param obj 手势事件
	 */
	@Override
	public boolean handleGesture(GestureEvent obj) 
	{
		HtmlAttributes attrs = getStyle();
		// Attribute 222 is the same key that initialize loads into hidden. A visible, checked
		// switch adds the key from attribute 200 with the value from attribute 201, which
		// setOnValue writes. An empty key adds nothing, and true is returned in every case.
		boolean disable2 = attrs.getBoolean(222, false);
		if(!disable2)
		{
			if(checked)
			{
				String key = attrs.getAttribute(200, "");
				String value = attrs.getAttribute(201, "");
				if(key.length() > 0)
					obj.put(key, value);
			}
		}
		return true;
	}
	
	
	@Override
	public boolean onActivate(TouchEvent event)
	{
		// upView is set only when the touch point lies within the bounds.
		if(!exceedsBounds(event.x, event.y)){
			event.state.upView = this;
		}
		return true;
	}

	@Override
	public boolean onChange(TouchDownEvent tde)
	{
		if (!hidden && !disabled)
		{
			// Only a visible, enabled switch becomes the down view and repaints.
			tde.state.downView = this;
			requestRepaint();
		}
		return true;
	}

	/**
	 * 获取表单数值
	 * @return
	 */
	public String getFormValue()
	{
		HtmlAttributes attrs = getStyle();
		// Returns the stored, already converted form, without undoing setFormValue's conversion.
		String value = attrs.getAttribute(234, "");
		return value;
	}
	
	/**
	 * 设置表单数值
	 * @param 表单数值
	 * @return
	 */
	public void setFormValue(String value)
	{
		//将regex编码还原成javascript的字符串
		value = ViewUtils.toJsString(ViewUtils.unescapeRegex(value));
		HtmlAttributes attrs = getStyle();
		attrs.setAttribute(234, value);
	}
	/**
	 * 按键事件
	 * @param keyCode 按键编码
	 * @return 是否分发事件true-是
	 */
	@Override
	public boolean onKeyCode(int keyCode,android.content.Context context) 
	{
		// Every key code calls notifyChanged without changing checked.
		notifyChanged();
		return true;
	}
	
	/**
	 * 响应文本的变化事件
	 */
	@Override
	public void onTextChange(String textValueIn)
	{
		// Only "true", in any letter case, sets checked. Any other text, including "1", clears it,
		// and a null argument would throw here.
		if(textValueIn.equalsIgnoreCase("true"))
		{
			checked = true;
		}
		else 
		{
			checked = false;
		}
	}
	
	
	public void setOnValue(String value)
	{
		this.value=value;
		HtmlAttributes attrs = getStyle();
		attrs.setAttribute(201, this.value);
	}
	
	public void setChecked(boolean bool)
	{
		checked=bool;
		
		HtmlAttributes attrs = getStyle();
		// Unchecked is stored as "false" here, whereas saveChecked removes attribute 221 instead.
		if(checked)
			attrs.setAttribute(221, new String("true"));
		else
			attrs.setAttribute(221, new String("false"));
		
		requestRepaint();
	}
	/*
	 * 获取控件的name属性值
	 * @return name属性值
	 */
	@Override
	public String getElementName()
	{
		return name;
	}
	
	@Override
	public String getUrl()
	{
			// Reports the checked state as the string "true" or "false".
			if(checked) // 选中
				return "true";
			else
				return "false";
	}
	
	@Override
	public void onDetachHook()
	{
		super.onDetachHook();
	}
	
	/* 
	 * 释放资源
	 */
	@Override
	public void release()
	{
		defaultSize = null;
		if (overlayImage != null)
		{
			overlayImage.release();
			overlayImage = null;
		}
		font = null;
		
		super.release();
	}
	
	void loadOverlay()
	{
		HtmlPage doc = getPage();
		int type = ViewStyles.getInstance().getViewType(this);
		HtmlAttributes attrs = getStyle();
		// The style entry is found from the view type, the page's appId and style attribute 203.
		// When no entry matches, every *Source field stays 0 and overlayImage stays null until the
		// first draw creates it.
		String styleAttr = attrs.getAttribute(203, "");
		ViewStyleEntry style = ViewStyles.getInstance().getEntry(type,
				doc.appId, styleAttr);
		if (style != null)
		{	
			baseSize = style.style.getBorderWidth(baseSize);
			
			borderColorSource = style.style.getBorderColor(ResourceUtil.colorBorder, false);
			
			// A style without a corner radius falls back to 4.
			cornerRadiusSource = style.style.getCornerRadius(4); 
			
			backgroundColorSource = style.style.getBackgroundColor(ResourceUtil.colorDefault, true);
			
			//文本颜色
			colorValue = style.style.getColor(ResourceUtil.colorText,false);
			
			//关闭颜色
			offColorSource = style.style.getOffColor(ResourceUtil.colorBorder, false);
			
			//打开颜色,默认是橙色
			onColorSource =  style.style.getOnColor(Color.rgb(255, 136, 0), false);

			//文本颜色
			colorValue = style.style.getColor(ResourceUtil.colorText,false);
			
			//滑块的颜色
			thumbSize = style.style.getThumbColor(ResourceUtil.colorDefault,true);
			
			String imgPath = style.style.getBackgroundImage("");
			// onDraw keeps this holder and creates a new one only if it is null.
			overlayImage = new ImageHolder();
			ViewUtils.loadImage(imgPath, overlayImage, this,
					ImageAction.SYSTEM_COMMON_OVERLAY);
		}
	}

	/*
	 * 恢复初始的值和选中状态
	 */
	@Override
	public void onStop2()
	{
		// Restores the value captured in cssClass at load time and writes it back to attribute
		// 201. It then resets checked and stores it through saveChecked; no repaint is requested
		// here.
		this.value=cssClass;
		HtmlAttributes attrs = this.getStyle();
		attrs.setAttribute(201, this.value);
		
		this.checked=initialState;
		
		saveChecked();
	}
	
	

	public void toggle(){
		// A hidden or disabled switch ignores toggles. Otherwise the flip is drawn and reported.
		if(!hidden&&!disabled) {
			checked = !checked;
			requestRepaint();
			notifyChanged();
		}
	}
	
	/*
	 * 获取input的显式数据
	 */
	public String getInputValue()
	{
		String string = this.getStyle().getAttribute(219, "");
		return string;
	}
	
	
	@Override
	public boolean isTouchable()
	{
		// Every call toggles the switch and then reports false.
		toggle();
		return false;
	}
	
	/*
	 * 获取控件的value属性值
	 * @return value属性值
	 */
	public String getOnValue()
	{
		//点中值
		if(value.length() > 0)
		{
			return value;
		}
		
		// "on" is the value used when no value is set.
		return "on";
	}
	
	/*
	 * 保存控件的选中状态到节点
	 */
	public void saveChecked()
	{
		//记录checked状态
		if (checked)
			this.getStyle().setAttribute(221, "true");
		else
			this.getStyle().removeAttribute(221);
	}
	
	/*
	 * 解析url生成事件跳转到新的页面
	 */
	public void notifyChanged()
	{
		if(hidden || disabled)
			return;
		HtmlPage doc = getPage();
		HtmlAttributes attrs = getStyle();
		//点中状态切换跳转url
		String input_monitor = getInputValue();
		// Nothing happens without a link in attribute 219. handleClickUrl gets the resolved URL
		// first. When it declines, a link event carrying the unescaped form value and this
		// element's charset is opened on the page.
		if ((input_monitor != null) && (input_monitor.length() > 0))
		{
			String url = resolveLink(input_monitor);
			
			if (!handleClickUrl(url))
			{
				HtmlEvent event = createLink(url, "", "", ViewUtils
						.unescapeRegex(attrs.getAttribute(234, "")));
				if(event != null){
					event.charset = charset;
					doc.openLink(event, this, false, AppContext.getContext());
				}
			}
		}
	}

	public boolean isChecked()
	{
		return checked;
	}
}
