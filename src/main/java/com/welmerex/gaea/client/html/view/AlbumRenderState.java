/*
 * Per-item drawing state for an album grid cell: the target canvas and element, the item's index
 * and bounds, size slots for content, padding, margin, icon and text, the drawables for each press
 * state, and the caption text settings. Callers fill the fields in place before drawing a cell.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.util.ColorUtils;

public class AlbumRenderState {
    public Canvas2 canvas;
    public HtmlElement itemView;
    public int index;
    public Rect2 bounds;
    public Size contentRect;
    public Size paddingRect;
    public Size marginRect;
    public Size iconRect;
    public Size textRect;
    public int stateFlags;
    public int captionHeight;
    public IndicatorMetrics cellStyle;
    public int photoCount;
    public boolean selected;
    public boolean visible;
    public Drawable iconDrawable;
    public Drawable pressedDrawable;
    public Drawable normalDrawable;
    public Drawable focusedDrawable;
    public Drawable disabledDrawable;
    public String label;
    public int textWidth;
    public int captionGravity;
    public Drawable leftArrowDrawable;
    public Drawable rightArrowDrawable;
    public String hint;
    public int textHeight;
    public int captionPadding;
    public int highlightColor;

    /**
     * The geometry objects are allocated up front so callers can write into them without null
     * checks. label and hint start empty rather than null.
     */
    public AlbumRenderState() {
        bounds = new Rect2();
        contentRect = new Size();
        paddingRect = new Size();
        marginRect = new Size();
        iconRect = new Size();
        textRect = new Size();
        label = "";
        hint = "";
        // Parses a fixed hex color string, passing 0 as the second argument.
        highlightColor = ColorUtils.parseColor("#ff6e02", 0);
    }
}
