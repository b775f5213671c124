package com.welmerex.gaea.client.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.graphics.Theme;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * Resources looked up by name, and the default sizes (px) and colours of page elements.
 */
public class ResourceUtil {

	/**
	 * Read once at class load, so the sizes below keep the density of that moment.
	 */
	private static final DisplayMetrics METRICS = Resources.getSystem().getDisplayMetrics();

	// page text and spacing
	public static int defaultFontSize = px(TypedValue.COMPLEX_UNIT_SP, 16);
	/**
	 * At density 2 and font scale 1, 24 sp is 48 px.
	 */
	public static int defaultLineHeight = px(TypedValue.COMPLEX_UNIT_SP, 24);
	public static int defaultMargin = px(TypedValue.COMPLEX_UNIT_DIP, 8);
	public static int defaultPaddingRight = px(TypedValue.COMPLEX_UNIT_DIP, 8);
	public static int defaultPaddingTop = px(TypedValue.COMPLEX_UNIT_DIP, 4);
	public static int defaultPaddingBottom = px(TypedValue.COMPLEX_UNIT_DIP, 4);
	public static int defaultWidth = px(TypedValue.COMPLEX_UNIT_DIP, 280);

	// link text
	public static int defaultColor = 0xFF0000EE;
	// hand signature box
	public static int borderColor = Color.GRAY;
	public static int textColor = Color.BLACK;
	public static int disabledColor = Color.LTGRAY;
	// switch
	public static int colorBorder = Color.GRAY;
	public static int colorText = Color.BLACK;
	public static int colorDisabled = Color.LTGRAY;
	public static int colorDefault = Color.WHITE;

	// the shared instance, also the font provider text elements ask
	public static final ResourceUtil instance = new ResourceUtil();
	/**
	 * Another name for instance, not a second object.
	 */
	public static final ResourceUtil fonts = instance;

	public static ResourceUtil getInstance() {
		return instance;
	}

	/** A font of the given style bits and pixel size. */
	public IndicatorMetrics getFont(int style, int size) {
		return Theme.current.getFont(style, size);
	}

	/** A default size in px by its number: 20 a carousel's title strip, 22 a list item's height. */
	public int getDimension(int id) {
		// Any number but 20 gives 48 dp.
		return px(TypedValue.COMPLEX_UNIT_DIP, id == 20 ? 24 : 48);
	}

	public int getDimens(int id) {
		return getDimension(id);
	}

	/** A default colour by its number: 22 the text of a popup menu. */
	public int getColor(int id) {
		// The number is not read; every id gives the theme's text colour.
		return Theme.defaultTextColor;
	}

	/**
	 * The text of the string resource of that name in the client's R, or by name in the resource
	 * table where R has none, in any letter case ("EXMOBI_RES_MSG_TIP" finds exmobi_res_msg_tip);
	 * the name itself when there is none.
	 */
	public static String getString(String name, Context ctx) {
		try {
			// A name with no resource, or a null name, ends in the catch and comes back unchanged.
			return ctx.getResources().getString(ViewUtils.getResourceId(ctx, "R.string." + name.toLowerCase()));
		} catch (Exception e) {
			return name;
		}
	}

	// the same lookup under the name PageStack calls it by
	public static String a(String name, Context ctx) {
		return getString(name, ctx);
	}

	private static int px(int unit, float value) {
		// Rounded to the nearest pixel: 4 dp at density 1.33 is 5.32, which gives 5.
		return Math.round(TypedValue.applyDimension(unit, value, METRICS));
	}
}
