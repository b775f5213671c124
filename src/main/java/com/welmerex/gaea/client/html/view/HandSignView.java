/*
 * Renders an element holding a handwritten signature image: a rounded, bordered box showing either
 * hint text or the image at imagePath, with a delete button in its bottom-right corner. Touch
 * handling runs in order: onChange on press marks the delete button pressed, onActivate on release
 * records the hit region in touchState, and isTouchable then deletes the image or opens the
 * editor. The editor is a HandwritingActivity when the node's tag type is 133, otherwise a
 * HandwritingPopupWindow. New paths arrive through setImagePath or a ValueChangeEvent and go to
 * script callbacks, and renameAndGetPath moves the image to its final name when the value is read.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceColors;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.PopupParams;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.core.event.ScrollOffset;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.core.event.ValueChangeEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.HandwritingActivity;
import com.welmerex.gaea.client.html.activity.HandwritingPopupWindow;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.util.NumberUtils;
import com.welmerex.gaea.client.util.ColorUtils;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.view.ViewStyleEntry;
import com.welmerex.gaea.client.view.ViewStyles;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.mozilla.javascript.Function;

public class HandSignView extends HtmlElement{
	/**
	 * Holds a font size, not a stroke width: it starts from ViewUtils.getFontSize, may be replaced
	 * by the style entry and the style sheet, and onLayoutChanged builds cachedFont from it.
	 */
	private int defaultStrokeWidth;
	private int strokeWidth;
	private int strokeColor;
	private int fillColor;
	private int radius;
	private int textColor;
	private String dataDir;
	/**
	 * Folder the editor saves into and renameAndGetPath moves images into; null until the path
	 * attribute is set, and replaced by the app tmp folder when null or when it cannot be created.
	 */
	private String saveDir;
	/**
	 * fullDir caches the result of getSaveDir; subDir is its last path part and is generated once
	 * if left empty.
	 */
	public String fullDir;
	public String subDir;
	public String popOkButtonImage;
	public String popOkButtonClickImage;
	public String popDeleteButtonImage;
	public String popDeleteButtonClickImage;
	public String deleteButtonImage;
	public String deleteButtonClickImage;
	public String onSaveFunctionName;
	public int defaultPenWidth;
	public int defaultPenColor;
	HandwritingPopupWindow dialog = null;
	private boolean pressed;
	/**
	 * Region hit on the last activation, read by isTouchable to choose between deleting and
	 * editing.
	 */
	ButtonRegionMode touchState = ButtonRegionMode.NOCLICK;
	/**
	 * Values of 0 or below count as unset, so loadConfig then falls back to the style sheet and
	 * defaults.
	 */
	public int penWidth = -1;
	public int penColor = 0;
	public String fileName = "";
	/**
	 * An empty path, a missing file or a zero-length file all make onDraw show the hint text
	 * instead of an image.
	 */
	public String imagePath = "";
	boolean dirty3 = false;
	public boolean readOnly = false;
	/**
	 * Recomputed on every onDraw, so hit tests in onActivate and onChange use the position from
	 * the last drawn frame.
	 */
	private Rect2 deleteButtonRect;
	public boolean useActivity = false;
	public Function callback = null;

	/**
	 * initFromStyle runs first and fills defaultPenWidth and defaultPenColor, which loadConfig
	 * falls back on later; initFromAttrs then reads the element's own attributes.
	 */
	public HandSignView(HtmlNode nodeData) {
		super(nodeData);
		styleFlags |= 1;
		measuredBounds = new Rect2();
		pressed = false;
		hintText = "";
		margins = new ScrollOffset(12, 8, 12, 8);
		deleteButtonRect = new Rect2();
		useActivity = nodeData != null && nodeData.getTagType() == 133;
		initFromStyle();
		initFromAttrs();
	}

	/**
	 * Each style sheet getter receives the current field as its fallback argument. Runs once,
	 * guarded by the loaded flag in onDraw and openEditor.
	 */
	private void loadConfig() {
		strokeWidth = styleSheet.getBorderWidth(strokeWidth);
		radius = styleSheet.getCornerRadius(radius);
		textColor = styleSheet.getColor(textColor, false);
		strokeColor = styleSheet.getBorderColor(strokeColor, false);
		fillColor = styleSheet.getBackgroundColor(fillColor, false);
		dataDir = styleSheet.getDataPath("");
		dataDir = resolveLink(dataDir);
		popOkButtonImage = (String) styleSheet.properties.get("pop-button-ok");
		popOkButtonClickImage = (String) styleSheet.properties.get("pop-button-ok-click");
		popDeleteButtonImage = (String) styleSheet.properties.get("pop-button-delete");
		popDeleteButtonClickImage = (String) styleSheet.properties.get("pop-button-delete-click");
		deleteButtonImage = (String) styleSheet.properties.get("button-delete");
		deleteButtonClickImage = (String) styleSheet.properties.get("button-delete-click");
		// A negative sheet pen width falls back to defaultPenWidth, which initFromStyle already
		// scaled when positive; a non-negative sheet value is scaled here.
		if (penWidth <= 0) {
			penWidth = styleSheet.getPenWidth(-1);
			if (penWidth < 0) {
				penWidth = this.defaultPenWidth;
			} else {
				penWidth = ViewUtils.scalePenWidth(penWidth);
			}
		}
		if (penColor == 0) {
			penColor = styleSheet.getPenColor(this.defaultPenColor, false);
		}
	}

	private int getDefaultWidth() {
		int width = styleSheet.getWidth(AppConfig.getInstance().getScreenWidth(), -1);
		if (width <= 0) {
			return ViewUtils.getDefaultWidth();
		}
		return width;
	}

	private int getDefaultHeight() {
		int height = styleSheet.getHeight(0, -1);
		if (height <= 0) {
			return ViewUtils.dipToPx(104);
		}
		return height;
	}

	/**
	 * Sizes the popup as a centred square of 95% of the shorter screen side: on a 1080 by 1920
	 * screen the side is 1026, x is 27 and y is 447.
	 */
	private void showEditorDialog() {
		if (saveDir == null)
			saveDir = ViewUtils.getAppDir("tmp");
		else {
			File saveFolder = new File(saveDir);
			if (!saveFolder.exists()) {
				if (!saveFolder.mkdirs()) {
					saveDir = ViewUtils.getAppDir("tmp");
				}
			}

		}

		PopupParams param = new PopupParams();
		int screenWidth = AppConfig.getInstance().getScreenWidth();
		int screenHeigh = AppConfig.getInstance().getScreenHeight();
		param.bounds.width = (int) (Math.min(screenWidth, screenHeigh) * 0.95);
		param.bounds.height = (int) (Math.min(screenWidth, screenHeigh) * 0.95);
		param.bounds.x = (screenWidth - param.bounds.width) / 2;
		param.bounds.y = (screenHeigh - param.bounds.height) / 2;

		// AppContext.getContext() must be an Activity here, or the cast throws ClassCastException.
		dialog = new HandwritingPopupWindow((Activity) AppContext.getContext(), param.bounds, this);
		dialog.setup(saveDir, fileName, penColor, penWidth, imagePath);
		dialog.showAtLocation((getPage().screenView), Gravity.CENTER, 0, 0);
	}

	private void initFromAttrs() {
		loadAttributes();
		HtmlAttributes style = getStyle();
		keepStyleWhenDisabled = style.getBoolean(767, false);
		onSaveFunctionName = style.getString(740, "");
		hidden = style.getBoolean(222, false);
		disabled = style.getBoolean(215, false);

		penColor = style.getInt(333, 0, false);
		hintText = style.getString(198, "");
		// The parsed width is scaled at once, so loadConfig's test for 0 or below sees the scaled
		// value.
		penWidth = NumberUtils.parseDimension(style.getString(332, ""), 0, -1, false);
		penWidth = ViewUtils.scalePenWidth(penWidth);
		fileName = style.getString(357, "");
		String savePath = style.getString(267, "");
		// saveDir changes only when the attribute is non-empty; otherwise it stays null until the
		// editor falls back to the app tmp folder.
		if (savePath != null && savePath.length() > 0) {
			saveDir = resolveLink(savePath);
		}

	}

	private void initFromStyle() {
		HtmlAttributes style = getStyle();
		this.defaultStrokeWidth = ViewUtils.getFontSize(1.0,
				isZoomed());
		String styleName = style.getString(203, "");
		// The lookup uses category 68, the page's app id and the style name from attribute 203;
		// with no entry, padding, colours and pen defaults stay at their initial values.
		ViewStyleEntry e = ViewStyles
				.getInstance().getEntry(68, getPage().appId, styleName);
		if (e != null) {
			this.margins.top = e.style
					.getPaddingTop(margins.top);
			this.margins.right = e.style
					.getPaddingRight(margins.right);
			this.margins.bottom = e.style
					.getPaddingBottom(margins.bottom);
			this.margins.left = e.style
					.getPaddingLeft(margins.left);
			this.strokeWidth = e.style
					.getBorderWidth(ViewUtils.dipToPx(1));
			this.radius = e.style
					.getCornerRadius(
							ViewUtils.dipToPx(4));
			this.strokeColor = e.style.getBorderColor(
					ResourceUtil.borderColor, false);
			this.fillColor = e.style.getBackgroundColor(ResourceColors.fillColor, false);
			this.defaultPenWidth = e.style.getPenWidth(-1);
			if (defaultPenWidth > 0) {
				defaultPenWidth = ViewUtils.scalePenWidth(defaultPenWidth);
			}
			this.defaultPenColor = e.style.getPenColor(0, false);
			this.textColor = e.style
					.getColor(ResourceUtil.textColor, false);
			defaultStrokeWidth = (short) e.style.getFontSize(
					defaultStrokeWidth, isZoomed());
		}
	}

	public String getImageDir() {
		StringBuffer dir = new StringBuffer();
		dir.append(this.getSaveDir());
		dir.append('/');
		dir.append("image");
		return dir.toString();
	}

	/**
	 * Clears only the path and files; callbacks are not notified and the caller repaints.
	 */
	public void deleteImage() {
		FileUtils.delete(this.imagePath);
		FileUtils.delete(this.getImageDir());

		imagePath = "";
	}

	/**
	 * Masking drops the alpha byte, so 0xFF3366CC becomes "#3366cc".
	 */
	public String getPenColorHex() {
		return String.format("#%06x", penColor & 0x00ffffff);
	}

	/**
	 * Config is loaded first so the editor gets the resolved penWidth and penColor. The activity
	 * branch passes screenHeight both as the "viewid" extra and as the request code.
	 */
	public void openEditor() {
		if (!loaded) {
			loadConfig();
			loaded = true;
		}
		if (useActivity) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("viewid", screenHeight);
			intent.setClass(AppContext.getContext(),
					HandwritingActivity.class);
			intent.putExtras(bundle);
			((Activity) AppContext.getContext()).startActivityForResult(intent,
					screenHeight);

		} else {
			if (saveDir == null)
				saveDir = ViewUtils.getAppDir("tmp");
			else {
				File saveFolder = new File(saveDir);
				if (!saveFolder.exists()) {
					if (!saveFolder.mkdirs()) {
						saveDir = ViewUtils.getAppDir("tmp");
					}
				}
			}
			showEditorDialog();
		}
	}

	/**
	 * Direction 0 is width and 1 is height; each result is also stored in zOrder or offset, and
	 * any other direction gives 0.
	 */
	@Override
	public int getIntrinsicSize(int direction, Context c) {
		switch (direction) {
		case 0: {
			zOrder = getDefaultWidth();
			return zOrder;
		}
		case 1: {
			offset = getDefaultHeight();
			return offset;
		}
		}
		return 0;
	}

	/**
	 * The given width and height are ignored; zOrder and offset return to the default width and
	 * 104 dip.
	 */
	@Override
	public void onLayoutChanged(int width, int height, int dx, int dy, Context c) {
		defaultStrokeWidth = (short) styleSheet.getFontSize(defaultStrokeWidth,
				isZoomed());
		cachedFont = new IndicatorMetrics(8, defaultStrokeWidth);
		zOrder = ViewUtils.getDefaultWidth();
		offset = ViewUtils.dipToPx(104);
	}


	@Override
	public void onDraw(Canvas2 canvas, Rect2 rect, Context c,
			PaintContext cache) {
		// Stores the drawn rectangle so the touch handlers can convert event coordinates and
		// hit-test.
		measuredBounds.set(rect);

		if (!loaded) {
			loadConfig();
			loaded = true;
		}
		int strokeColor = this.strokeColor;
		int fillColor = this.fillColor;
		if (!keepStyleWhenDisabled && (hidden || disabled)) {
			strokeColor = ResourceUtil.disabledColor;
			fillColor = ResourceUtil.disabledColor;
		}
		Rect2 strokeRect = new Rect2(measuredBounds);
		// A negative inset grows the rectangle outward by the stroke offset plus one pixel on each
		// side.
		strokeRect.inset(-ViewUtils.getStrokeOffset(strokeWidth) - 1);
		canvas.drawRoundRect(strokeRect, strokeColor, radius, strokeWidth,
				Paint.Style.STROKE);
		DrawableCache bitmapFactory = DrawableCache.getInstance();
		canvas.drawRoundRect(strokeRect, fillColor, radius, 0, Paint.Style.FILL);

		// Shrinks the rectangle to the content area by the margins, giving a width of width minus
		// margins.left minus margins.right.
		strokeRect.x += margins.left;
		strokeRect.y += margins.top;
		strokeRect.width = strokeRect.width - margins.left - margins.right;
		strokeRect.height = strokeRect.height - margins.top - margins.bottom;
		File tmp = new File(imagePath);
		if (!tmp.exists() || tmp.length() <= 0) {
			if (this.hintText != null && this.hintText.trim().length() > 0) {
				int textColor = this.textColor;
				if (!keepStyleWhenDisabled && (hidden || disabled)) {
					textColor = ResourceUtil.disabledColor;
				}
				Rect2 textRect = new Rect2(strokeRect);
				// The text area is reduced by 53 by 36 dip on the right and bottom, keeping hint
				// text clear of the delete button.
				textRect.width -= ViewUtils.dipToPx(53);
				textRect.height -= ViewUtils.dipToPx(36);
				canvas.drawText(hintText, textColor, textRect, 0, 0,
						cachedFont, -1);
			}
		} else {
			Drawable drawable = bitmapFactory.getDrawable(
					imagePath, AppContext.getContext());
			if (drawable != null) {
				Rect2 desTmp = ViewUtils.fitRect(strokeRect,
						drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				canvas.drawDrawable(drawable, canvas.getPaint(), desTmp, this);
			}
		}
		// delete button sits in the bottom-right corner of the content area
		deleteButtonRect.width = ViewUtils.dipToPx(45);
		deleteButtonRect.height = ViewUtils.dipToPx(28);
		deleteButtonRect.x = strokeRect.getRight() - deleteButtonRect.width;
		deleteButtonRect.y = strokeRect.getBottom() - deleteButtonRect.height;
		// With no custom delete image the built-in SYSTEM_HANDSIGN_DELETE drawable is used; the
		// click image is drawn on top only while pressed.
		Drawable drawable = bitmapFactory.getDrawable(deleteButtonImage,
				AppContext.getContext());
		if (drawable != null) {
			canvas.drawDrawable(drawable, canvas.getPaint(), deleteButtonRect, this);
		} else {
			drawable = bitmapFactory.getDrawable(
					ImageAction.SYSTEM_HANDSIGN_DELETE, AppContext.getContext());
			if (drawable != null) {
				canvas.drawDrawable(drawable, canvas.getPaint(), deleteButtonRect, this);
			}
		}
		if (pressed) {
			Drawable drawable2 = bitmapFactory.getDrawable(deleteButtonClickImage,
					AppContext.getContext());
			if (drawable2 != null) {
				canvas.drawDrawable(drawable2, canvas.getPaint(), deleteButtonRect, this);
			}
		}
	}

	@Override
	public void attachTo(HtmlElement parent, Context c) {
		super.attachTo(parent, c);
	}

	/**
	 * When attribute 222 is false and attribute 200 names a key, stores the image path, prefixed
	 * with "tempfilepath:", under that key; reading the path may rename the file and uses up one
	 * page counter value.
	 */
	@Override
	public boolean handleGesture(GestureEvent event) {
		HtmlAttributes style = getStyle();
		boolean readonly = style.getBoolean(222, false);
		if (!readonly) {
			String params = style.getString(200, "");
			if (params.trim().length() > 0) {
				event.put(params, "tempfilepath:" + renameAndGetPath(getPage().nextCounter()));
			}
		}
		return true;
	}

	@Override
	public boolean onActivate(TouchEvent ev) {
		if (!isWithinInput()) {
			if (!exceedsBounds(ev.x, ev.y)) {
				if ((!hidden) && (!disabled)) {
					// Event coordinates are relative to the view, so the measuredBounds origin is
					// added before hit-testing. The delete button lies inside the view area, so it
					// is tested first.
					int x = ev.x + measuredBounds.x;
					int y = ev.y + measuredBounds.y;
					if (this.deleteButtonRect.contains(x, y)) {
						touchState = ButtonRegionMode.DELBUTTONRC;
					} else if (measuredBounds.contains(x, y)) {
						touchState = ButtonRegionMode.VIEWRC;
					}
					ev.state.upView = this;
				}
			}
		}
		return true;
	}

	@Override
	public boolean onSelect(TouchMoveEvent ev) {
		return false;
	}

	@Override
	public boolean onChange(TouchDownEvent ev) {
		int x = ev.x + measuredBounds.x;
		int y = ev.y + measuredBounds.y;
		// Every press clears pressed; only a press on the delete button sets it again.
		pressed = false;
		if ((!hidden) && (!disabled)) {
			if (this.deleteButtonRect.contains(x, y)) {
				requestRepaint();
				pressed = true;
				requestRepaint();
			}
			ev.state.downView = this;
		}
		return true;
	}

	public void setImagePath(String path) {
		this.imagePath = path;
		notifyCallback();
		requestRepaint();
	}

	/**
	 * Sets the path without notifying callbacks or repainting, unlike setImagePath.
	 */
	@Override
	public void onTextChange(String text) {
		this.imagePath = text;
	}

	public void setPenColor(String color) {
		int itemColor = ColorUtils.parseColor(color, -2, false);
		// -2 is the failure value passed to parseColor, so an unparseable colour leaves penColor
		// unchanged.
		if (itemColor != -2)
			this.penColor = itemColor;
	}

	/**
	 * The target is saveDir plus "/" plus fileName plus ".png", or with no fileName "tmp", a
	 * 14-digit timestamp, num and ".png"; for saveDir "d" and fileName "sign" that is
	 * "d/sign.png". The current path comes back unchanged when saveDir is empty, the file is
	 * missing or empty, or the rename fails.
	 */
	public String renameAndGetPath(int num) {
		if (this.saveDir != null && this.saveDir.length() > 0) {
			StringBuffer dest = new StringBuffer();
			if (this.fileName.length() > 0) {
				dest.append(this.saveDir).append("/").append(fileName);
				dest.append(".png");
			} else {
				SimpleDateFormat dateformat = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				Date date = new Date(System.currentTimeMillis());
				dest.append(this.saveDir).append("/").append("tmp");
				dest.append(dateformat.format(date));
				dest.append(num);
				dest.append(".png");
			}
			File tmp = new File(this.imagePath);
			if (!tmp.exists() || tmp.length() <= 0) {
				return this.imagePath;
			}

			// move the current image to its final file name
			if (!dest.toString().equalsIgnoreCase(this.imagePath)) {
				if (tmp.renameTo(new File(dest.toString()))) {
					this.imagePath = dest.toString();
				} else {
					Log.e("HandSignView",
							"getValue(): rename file failed! sourse = "
									+ this.imagePath + " ,dest = " + dest);
				}
			}
			return this.imagePath;
		} else {
			return this.imagePath;
		}
	}

	@Override
	public String getUrl() {
		// Each call takes a new page counter value, which only matters when no fileName is set.
		return renameAndGetPath(getPage().nextCounter());
	}

	@Override
	public boolean handleEvent(Request event, Context c) {
		if (event != null) {
			if (event instanceof ValueChangeEvent) {
				ValueChangeEvent changevalueEvent = (ValueChangeEvent) event;
				if (changevalueEvent.changed) {
					imagePath = changevalueEvent.value;
					notifyCallback();
				}
			}
		}
		// Repaints for any event, but only a ValueChangeEvent with changed set replaces the path
		// and fires the callbacks.
		requestRepaint();
		return true;
	}


	@Override
	public void release() {
		measuredBounds = null;
		deleteButtonRect = null;
	}

	/**
	 * Performs the action chosen in onActivate and always returns false.
	 */
	@Override
	public boolean isTouchable() {
		if (touchState == ButtonRegionMode.DELBUTTONRC) {
			deleteImage();
			pressed = false;
			requestRepaint();
		} else if (touchState == ButtonRegionMode.VIEWRC) {
			openEditor();
		}
		return false;
	}
	public void notifyCallback() {
		// The named function runs only when both the path and the name are non-empty, while
		// callback runs whenever it is set, even with an empty path.
		if (!(imagePath == null || imagePath.length() <= 0 || onSaveFunctionName == null || onSaveFunctionName.length() <= 0)) {
			Object[] objs = { imagePath };
			getPage().scriptEngine.callJSFunction(onSaveFunctionName, objs);
		}
		if (callback != null) {
			getPage().scriptEngine.callJSFunction(callback,new Object[]{imagePath});
		}
	}

	/**
	 * The first call fixes the folder: the handwriting root plus subDir, or plus the page file
	 * name and a timestamp, which is saved to subDir so later calls return the same path.
	 */
	public String getSaveDir() {
		if (fullDir != null && fullDir.length() > 0)
			return fullDir;
		StringBuffer dir = new StringBuffer();
		dir.append(this.getHandwritingRoot());
		if (subDir != null && subDir.length() > 0) {
			dir.append('/');
			dir.append(subDir);
		} else {
			StringBuffer subdir = new StringBuffer();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String time = formatter.format(Calendar.getInstance().getTime());
			subdir.append(FileUtils.getFileName(getPageName()));
			subdir.append(time);
			subDir = subdir.toString();
			dir.append('/');
			dir.append(subDir);
		}
		fullDir = dir.toString();
		return fullDir;
	}

	public String getHandwritingRoot() {
		return ViewUtils.resolvePath("sys:data/handwriting");
	}
}
