/*
 * Exposes one HTML element's style to scripts as a Rhino scriptable object. Each jsGet_/jsSet_
 * pair becomes a script property such as backgroundColor, backed by a hyphenated key such as
 * "background-color". Getters read the element's attributes map directly. Setters write that map
 * and then push the value into the element's styleSheet, either by re-applying the whole
 * attributes map or by putting one entry into styleSheet.properties. Many setters then call
 * setLoaded(false), and most send a RedrawRequest through handleEvent2. setView must run before
 * any property is touched, and setStyle loads a whole inline declaration string at once.
 */
package com.welmerex.gaea.client.html.js;

import android.util.Log;

import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.html.css.StyleParser;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.ReadOnlyView;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.ScriptableObject;

public class JSStyleValue extends ScriptableObject {
	/**
	 * Element whose attributes map and styleSheet every accessor reads and writes. It stays null
	 * until setView is called, so any property access before then throws NullPointerException.
	 */
	private HtmlElement view;

	private static final long serialVersionUID = 8884238661653828186L;
	/**
	 * Public constant holding this class's log tag text.
	 */
	public static final String tag = "JSStyleValue";

	/**
	 * Rhino uses this as the script-visible class name, so scripts see these objects as "Style".
	 */
	@Override
	public String getClassName() {
		return "Style";
	}

	/**
	 * Each getter returns the raw string stored under its hyphenated key, with no parsing or unit
	 * handling, so "120px" comes back as "120px". A key that was never set yields null, and the
	 * cast assumes any stored value is a String.
	 */
	public String jsGet_align() {
		return (String) this.view.attributes.get("align");
	}

	public String jsGet_backgroundClickColor() {
		return (String) this.view.attributes.get("background-click-color");
	}

	public String jsGet_backgroundColor() {
		return (String) this.view.attributes.get("background-color");
	}

	public String jsGet_backgroundImage() {
		return (String) this.view.attributes.get("background-image");
	}

	public String jsGet_backgroundRepeat() {
		return (String) this.view.attributes.get("background-repeat");
	}

	public String jsGet_border() {
		return (String) this.view.attributes.get("border");
	}

	public String jsGet_borderBottom() {
		return (String) this.view.attributes.get("border-bottom");
	}

	public String jsGet_borderBottomColor() {
		return (String) this.view.attributes.get("border-bottom-color");
	}

	public String jsGet_borderBottomStyle() {
		return (String) this.view.attributes.get("border-bottom-style");
	}

	public String jsGet_borderBottomWidth() {
		return (String) this.view.attributes.get("border-bottom-width");
	}

	public String jsGet_borderColor() {
		return (String) this.view.attributes.get("border-color");
	}

	public String jsGet_borderLeft() {
		return (String) this.view.attributes.get("border-left");
	}

	public String jsGet_borderLeftColor() {
		return (String) this.view.attributes.get("border-left-color");
	}

	public String jsGet_borderLeftStyle() {
		return (String) this.view.attributes.get("border-left-style");
	}

	public String jsGet_borderLeftWidth() {
		return (String) this.view.attributes.get("border-left-width");
	}

	public String jsGet_borderRight() {
		return (String) this.view.attributes.get("border-right");
	}

	public String jsGet_borderRightColor() {
		return (String) this.view.attributes.get("border-right-color");
	}

	public String jsGet_borderRightStyle() {
		return (String) this.view.attributes.get("border-right-style");
	}

	public String jsGet_borderRightWidth() {
		return (String) this.view.attributes.get("border-right-width");
	}

	public String jsGet_borderStyle() {
		return (String) this.view.attributes.get("border-style");
	}

	public String jsGet_borderTop() {
		return (String) this.view.attributes.get("border-top");
	}

	public String jsGet_borderTopColor() {
		return (String) this.view.attributes.get("border-top-color");
	}

	public String jsGet_borderTopStyle() {
		return (String) this.view.attributes.get("border-top-style");
	}

	public String jsGet_borderTopWidth() {
		return (String) this.view.attributes.get("border-top-width");
	}

	public String jsGet_borderWidth() {
		return (String) this.view.attributes.get("border-width");
	}

	public String jsGet_bottom() {
		return (String) this.view.attributes.get("bottom");
	}

	public String jsGet_color() {
		return (String) this.view.attributes.get("color");
	}

	/**
	 * Returns the last string jsSet_display actually stored; requests that jsSet_display skipped
	 * leave this value unchanged.
	 */
	public String jsGet_display() {
		return (String) this.view.attributes.get("display");
	}

	public String jsGet_fontSize() {
		return (String) this.view.attributes.get("font-size");
	}

	public String jsGet_fontStyle() {
		return (String) this.view.attributes.get("font-style");
	}

	public String jsGet_fontWeight() {
		return (String) this.view.attributes.get("font-weight");
	}

	/**
	 * A value rejected by jsSet_height's checks is never stored, so this keeps returning the
	 * previous height.
	 */
	public String jsGet_height() {
		return (String) this.view.attributes.get("height");
	}

	public String jsGet_left() {
		return (String) this.view.attributes.get("left");
	}

	public String jsGet_lineHeight() {
		return (String) this.view.attributes.get("line-height");
	}

	public String jsGet_margin() {
		return (String) this.view.attributes.get("margin");
	}

	public String jsGet_marginBottom() {
		return (String) this.view.attributes.get("margin-bottom");
	}

	public String jsGet_marginLeft() {
		return (String) this.view.attributes.get("margin-left");
	}

	public String jsGet_marginRight() {
		return (String) this.view.attributes.get("margin-right");
	}

	public String jsGet_marginTop() {
		return (String) this.view.attributes.get("margin-top");
	}

	/**
	 * The min and max background colors are read from attributes, although their setters also
	 * write the same string into styleSheet.properties.
	 */
	public String jsGet_maxBackgroundColor() {
		return (String) this.view.attributes.get("max-background-color");
	}

	public String jsGet_minBackgroundColor() {
		return (String) this.view.attributes.get("min-background-color");
	}

	public String jsGet_padding() {
		return (String) this.view.attributes.get("padding");
	}

	public String jsGet_paddingBottom() {
		return (String) this.view.attributes.get("padding-bottom");
	}

	public String jsGet_paddingLeft() {
		return (String) this.view.attributes.get("padding-left");
	}

	public String jsGet_paddingRight() {
		return (String) this.view.attributes.get("padding-right");
	}

	public String jsGet_paddingTop() {
		return (String) this.view.attributes.get("padding-top");
	}

	/**
	 * The preview keys have no hyphen after "preview", as in "previewbackground-color"; the
	 * matching setters use the same spelling, so each getter/setter pair agrees.
	 */
	public String jsGet_previewbackgroundColor() {
		return (String) this.view.attributes.get("previewbackground-color");
	}

	public String jsGet_previewbackgroundImage() {
		return (String) this.view.attributes.get("previewbackground-image");
	}

	public String jsGet_previewcolor() {
		return (String) this.view.attributes.get("previewcolor");
	}

	public String jsGet_previewfontSize() {
		return (String) this.view.attributes.get("previewfont-size");
	}

	public String jsGet_right() {
		return (String) this.view.attributes.get("right");
	}

	public String jsGet_textAlign() {
		return (String) this.view.attributes.get("text-align");
	}

	public String jsGet_textDecoration() {
		return (String) this.view.attributes.get("text-decoration");
	}

	public String jsGet_top() {
		return (String) this.view.attributes.get("top");
	}

	public String jsGet_verticalAlign() {
		return (String) this.view.attributes.get("vertical-align");
	}

	public String jsGet_visibility() {
		return (String) this.view.attributes.get("visibility");
	}

	public String jsGet_width() {
		return (String) this.view.attributes.get("width");
	}

	/**
	 * Shared setter order: store the value in attributes, re-apply the whole attributes map to the
	 * styleSheet, mark the element not loaded, and only then request the redraw, so the redraw
	 * works from the updated styleSheet.
	 */
	public void jsSet_align(String paramString) {
		this.view.attributes.put("align", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		this.view.setLoaded(false);
		RedrawRequest redrawRequest = new RedrawRequest();
		// Every RedrawRequest built in this class sets both relayout and repaint, so even a pure
		// color change asks for a relayout as well.
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	/**
	 * Writes the single key straight into styleSheet.properties instead of re-applying attributes,
	 * and sends no RedrawRequest. Nothing is redrawn by this call; the new color appears only when
	 * the element is next drawn for some other reason.
	 */
	public void jsSet_backgroundClickColor(String paramString) {
		this.view.attributes.put("background-click-color", paramString);
		this.view.styleSheet.properties.put("background-click-color", paramString);
		this.view.setLoaded(false);
	}

	/**
	 * Uses the same direct write into styleSheet.properties as backgroundClickColor, but follows
	 * it with a relayout and repaint request.
	 */
	public void jsSet_backgroundColor(String paramString) {
		this.view.attributes.put("background-color", paramString);
		this.view.styleSheet.properties.put("background-color", paramString);
		this.view.setLoaded(false);
		
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	/**
	 * No matching getter exists in this class, so scripts can set backgroundCurrentColor but
	 * cannot read it back through this object.
	 */
	public void jsSet_backgroundCurrentColor(String paramString) {
		this.view.attributes.put("background-current-color", paramString);
		this.view.styleSheet.properties.put("background-current-color", paramString);
		this.view.setLoaded(false);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_backgroundImage(String paramString) {
		this.view.attributes.put("background-image", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		this.view.setLoaded(false);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	/**
	 * Unlike backgroundImage, this setter leaves the loaded flag alone; only the styleSheet update
	 * and the redraw happen.
	 */
	public void jsSet_backgroundRepeat(String paramString) {
		this.view.attributes.put("background-repeat", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	/**
	 * The border, margin, padding and position setters (left, right, top, bottom) follow the same
	 * store, re-apply and redraw steps but skip setLoaded(false).
	 */
	public void jsSet_border(String paramString) {
		this.view.attributes.put("border", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_borderBottom(String paramString) {
		this.view.attributes.put("border-bottom", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_borderBottomColor(String paramString) {
		this.view.attributes.put("border-bottom-color", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_borderBottomStyle(String paramString) {
		this.view.attributes.put("border-bottom-style", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_borderBottomWidth(String paramString) {
		this.view.attributes.put("border-bottom-width", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_borderColor(String paramString) {
		this.view.attributes.put("border-color", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_borderLeft(String paramString) {
		this.view.attributes.put("border-left", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_borderLeftColor(String paramString) {
		this.view.attributes.put("border-left-color", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_borderLeftStyle(String paramString) {
		this.view.attributes.put("border-left-style", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_borderLeftWidth(String paramString) {
		this.view.attributes.put("border-left-width", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_borderRight(String paramString) {
		this.view.attributes.put("border-right", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_borderRightColor(String paramString) {
		this.view.attributes.put("border-right-color", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_borderRightStyle(String paramString) {
		this.view.attributes.put("border-right-style", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_borderRightWidth(String paramString) {
		this.view.attributes.put("border-right-width", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_borderStyle(String paramString) {
		this.view.attributes.put("border-style", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_borderTop(String paramString) {
		this.view.attributes.put("border-top", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_borderTopColor(String paramString) {
		this.view.attributes.put("border-top-color", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_borderTopStyle(String paramString) {
		this.view.attributes.put("border-top-style", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_borderTopWidth(String paramString) {
		this.view.attributes.put("border-top-width", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_borderWidth(String paramString) {
		this.view.attributes.put("border-width", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_bottom(String paramString) {
		this.view.attributes.put("bottom", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	/**
	 * color, fontSize, lineHeight, textAlign, verticalAlign, width and height reset the loaded
	 * flag before redrawing. fontStyle, fontWeight, textDecoration and visibility do not.
	 */
	public void jsSet_color(String paramString) {
		this.view.attributes.put("color", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		this.view.setLoaded(false);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	/**
	 * Reduces the requested value to a flag: 1 for "none" in any letter case, and 0 for everything
	 * else, including null.
	 */
	public void jsSet_display(String paramString) {
		int i = 0;
		if ((paramString != null)
				&& (paramString.equalsIgnoreCase("none")))
			i = 1;
		// Compares that flag with what the styleSheet currently reports, passing -1 as the
		// fallback, and a result of -1 always lets the update through. For example, if getDisplay
		// returns 1, a request of "NONE" gives i = 1 and the method returns without touching
		// attributes. A request of "block" gives i = 0, so the update runs.
		int j = this.view.styleSheet.getDisplay(-1);
		// All values other than "none" collapse to 0. A change such as "block" to "inline" while
		// getDisplay returns 0 is therefore skipped, and attributes keep the old string.
		if ((j == -1) || (j != i)) {
			this.view.setLoaded(false);
			this.view.attributes.put("display", paramString);
			this.view.styleSheet.applyAttributes(this.view.attributes);
			RedrawRequest redrawRequest = new RedrawRequest();
			redrawRequest.relayout = true;
			redrawRequest.repaint = true;
			this.view.handleEvent2(redrawRequest);
		}
	}

	public void jsSet_fontSize(String paramString) {
		this.view.attributes.put("font-size", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		this.view.setLoaded(false);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_fontStyle(String paramString) {
		this.view.attributes.put("font-style", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_fontWeight(String paramString) {
		this.view.attributes.put("font-weight", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	/**
	 * Validates before storing. A null or empty value is ignored, and the numeric part must parse
	 * as an int once "px" or a trailing "%" is removed. The parsed number itself is discarded; it
	 * only decides whether the update goes ahead.
	 */
	public void jsSet_height(String paramString) {
		try {
			if ((paramString == null) || (paramString.length() <= 0)) {
				return;
			}

			// "px" must appear after the first character. "120px" becomes "120" and passes, while
			// "px" alone has index 0, falls through to the plain parse and fails. replace strips
			// every "px", so "1px2px" becomes "12".
			if (paramString.indexOf("px") > 0) {
				Integer.parseInt(paramString.replace("px", ""));
			} else if (paramString.endsWith("%")) {
				Integer.parseInt(paramString.replace("%", ""));

			} else {
				Integer.parseInt(paramString);
			}
		} catch (NumberFormatException e) {
			Log.e("JSStyleValue", "jsSet_height():String can not be parsed to Integer!");
			return;
		}
		
		// element types 71 and 73 ignore height changes
		if((71 == this.view.getType())
				|| (73 == this.view.getType())){
			return;
		}
		
		// The original string is stored with its unit, for example "120px" rather than 120, so the
		// getter returns exactly what the script passed.
		this.view.attributes.put("height", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		this.view.setLoaded(false);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_left(String paramString) {
		this.view.attributes.put("left", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_lineHeight(String paramString) {
		this.view.attributes.put("line-height", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		this.view.setLoaded(false);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_margin(String paramString) {
		this.view.attributes.put("margin", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	/**
	 * Of all the setters here, only marginBottom also calls refresh(), after dispatching the
	 * redraw request.
	 */
	public void jsSet_marginBottom(String paramString) {
		this.view.attributes.put("margin-bottom", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
		this.view.refresh();
	}

	public void jsSet_marginLeft(String paramString) {
		this.view.attributes.put("margin-left", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_marginRight(String paramString) {
		this.view.attributes.put("margin-right", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_marginTop(String paramString) {
		this.view.attributes.put("margin-top", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	/**
	 * Like backgroundClickColor, the min and max background colors go straight into
	 * styleSheet.properties and trigger no redraw; they only reset the loaded flag.
	 */
	public void jsSet_maxBackgroundColor(String paramString) {
		this.view.attributes.put("max-background-color", paramString);
		this.view.styleSheet.properties.put("max-background-color", paramString);
		this.view.setLoaded(false);
	}

	public void jsSet_minBackgroundColor(String paramString) {
		this.view.attributes.put("min-background-color", paramString);
		this.view.styleSheet.properties.put("min-background-color", paramString);
		this.view.setLoaded(false);
	}

	public void jsSet_padding(String paramString) {
		this.view.attributes.put("padding", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_paddingBottom(String paramString) {
		this.view.attributes.put("padding-bottom", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_paddingLeft(String paramString) {
		this.view.attributes.put("padding-left", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_paddingRight(String paramString) {
		this.view.attributes.put("padding-right", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_paddingTop(String paramString) {
		this.view.attributes.put("padding-top", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	/**
	 * The preview setters re-apply attributes and reset the loaded flag but send no RedrawRequest,
	 * so this call does not redraw the change.
	 */
	public void jsSet_previewbackgroundColor(String paramString) {
		this.view.attributes.put("previewbackground-color", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		this.view.setLoaded(false);
	}

	public void jsSet_previewbackgroundImage(String paramString) {
		this.view.attributes.put("previewbackground-image", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		this.view.setLoaded(false);
	}

	public void jsSet_previewcolor(String paramString) {
		this.view.attributes.put("previewcolor", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		this.view.setLoaded(false);
	}

	public void jsSet_previewfontSize(String paramString) {
		this.view.attributes.put("previewfont-size", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		this.view.setLoaded(false);
	}

	/**
	 * The r-prefixed setters write their key into both attributes and styleSheet.properties and
	 * then request a redraw. None of them has a getter here, so scripts cannot read these values
	 * back through this object.
	 */
	public void jsSet_rcolor(String paramString) {
		this.view.attributes.put("rcolor", paramString);
		this.view.styleSheet.properties.put("rcolor", paramString);
		this.view.setLoaded(false);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_rfontSize(String paramString) {
		this.view.attributes.put("rfont-size", paramString);
		this.view.styleSheet.properties.put("rfont-size", paramString);
		this.view.setLoaded(false);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_riconfontSize(String paramString) {
		this.view.attributes.put("riconfont-size", paramString);
		this.view.styleSheet.properties.put("riconfont-size", paramString);
		this.view.setLoaded(false);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_ricontextcolor(String paramString) {
		this.view.attributes.put("ricontextcolor", paramString);
		this.view.styleSheet.properties.put("ricontextcolor", paramString);
		this.view.setLoaded(false);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_right(String paramString) {
		this.view.attributes.put("right", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_textAlign(String paramString) {
		this.view.attributes.put("text-align", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		this.view.setLoaded(false);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_textDecoration(String paramString) {
		this.view.attributes.put("text-decoration", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_top(String paramString) {
		this.view.attributes.put("top", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	public void jsSet_verticalAlign(String paramString) {
		this.view.attributes.put("vertical-align", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		this.view.setLoaded(false);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	/**
	 * visibility re-applies attributes and redraws without resetting the loaded flag. display, by
	 * contrast, resets it whenever its value is applied.
	 */
	public void jsSet_visibility(String paramString) {
		this.view.attributes.put("visibility", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	/**
	 * Any string is stored as given, without the parse check or the element-type exemption that
	 * jsSet_height applies.
	 */
	public void jsSet_width(String paramString) {
		this.view.attributes.put("width", paramString);
		this.view.styleSheet.applyAttributes(this.view.attributes);
		this.view.setLoaded(false);
		RedrawRequest redrawRequest = new RedrawRequest();
		redrawRequest.relayout = true;
		redrawRequest.repaint = true;
		this.view.handleEvent2(redrawRequest);
	}

	/**
	 * Parses a style declaration string into the stylesheet. zoomed is passed through to
	 * StyleParser.parse. redraw controls whether a redraw is requested afterwards.
	 */
	public void setStyle(String style, boolean zoomed,
			boolean redraw) {
		// A null or blank string returns before the redraw step, even when redraw is true.
		if ((style == null) || (style.trim().length() == 0)) {
			return;
		}
		
		// Local map that parseInline fills from the style string; it feeds the loop below and is
		// discarded when the method ends.
		HashMap<String, String> declarations = new HashMap<String, String>();
		StyleParser.parseInline(style, declarations, zoomed);
		
		// If the string parsed to nothing, the styleSheet and loaded flag are left alone, but a
		// requested redraw still happens below.
		if (declarations.size() > 0) {
			
			// HashMap iteration order is unspecified, so declarations reach setProperty in no
			// fixed order rather than in their order in the style string. If the same property
			// appears twice, only the value parseInline left in the map is set.
			for (Map.Entry<String, String> entry : declarations.entrySet()){
				String key = entry.getKey();
				String value = entry.getValue();
				this.view.styleSheet.setProperty(key, value);
			}
			
			// Attributes are re-applied once, after every parsed declaration has been set, rather
			// than once per entry.
			this.view.styleSheet.applyAttributes(this.view.attributes);
			this.view.setLoaded(false);
			declarations.clear();
		}

		// With redraw false, the styleSheet and loaded flag are still updated; only the
		// RedrawRequest is skipped.
		if (redraw) {
			RedrawRequest redrawRequest = new RedrawRequest();
			redrawRequest.relayout = true;
			redrawRequest.repaint = true;
			// Elements that are ReadOnlyView instances never receive the redraw from here, even
			// when redraw is true.
			if ((this.view != null)
					&& (!(this.view instanceof ReadOnlyView)))
				this.view.handleEvent2(redrawRequest);
		}
	}

	/**
	 * Can be called again to rebind. The previous element is replaced, and all later accessors use
	 * the new one.
	 */
	public void setView(HtmlElement htmlElement) {
		this.view = htmlElement;
	}

	/**
	 * Returns fixed text that does not depend on the bound element or its style values.
	 */
	@Override
	public String toString() {
		return "[object:style property of dom element]";
	}
	
}
