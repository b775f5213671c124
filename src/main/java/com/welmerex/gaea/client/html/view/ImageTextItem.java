/*
 * Holds one icon-and-caption cell. layout centres an icon box in the cell, with the caption
 * stacked under it unless cfg.enabled, and fits the cached drawable for iconPath into that box
 * keeping its aspect ratio. draw then paints that drawable in imageRect, or falls back to
 * cfg.path's drawable, then to a loading mark or an empty mark. layout must run before draw,
 * because draw reads the rects that layout fills. The remaining public fields are plain data read
 * and written by other classes.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.ViewUtils;

public class ImageTextItem {

	/**
	 * Cell rectangle most recently given to layout.
	 */
	public Rect2 bounds;
	/**
	 * @description 显示的文字
	 */
	public String name = "";
	/**
	 * @description 显示的主图标路径
	 */
	public String iconPath = "";

	public String typeLabel = "";

	public String fileType = "";

	public String dataField = "";

	public String filePath = "";

	public int state = -1;
	/**
	 * @description 主图标大小、位置
	 */
	public Rect2 iconRect;
	/**
	 * @description 文字位置
	 */
	public Rect2 textRect;
	/**
	 * @description 按比例缩放后的图标大小、位置
	 */
	public Rect2 imageRect;

	public boolean downloading = false;

	public boolean hideType = false;

	public boolean hideIcon = false;

	public boolean drawn = false;

	/** Photo id (name attribute), matched by the album's remove and get calls. */
	public String tag = "";
	/** Source attributes of the full image (filePath) and the thumbnail (iconPath), unresolved. */
	public String altText = "";
	public String linkUrl = "";
	/** Cleared when a fetch of the full image starts. */
	public boolean pressed = false;
	/** Ask the album's next flush to reload the thumbnail (checked) or the full image (enabled). */
	public boolean checked = false;
	public boolean enabled = false;

	/**
	 * layout and draw write into these rects in place rather than replacing them.
	 */
	public ImageTextItem() {
		bounds = new Rect2();
		iconRect = new Rect2();
		imageRect = new Rect2();
		textRect = new Rect2();
	}

	/**
	 * @description 绘制
	 * @param canvas
	 */
	public void draw(Canvas2 canvas, final ViewConfig cfg,  PaintContext paints) {

		Drawable drawable_t = DrawableCache.getInstance().getDrawable(this.iconPath, AppContext.getContext());
		// With no cached drawable for iconPath, cfg.path's drawable fills the whole icon box. If
		// that is missing too, a loading mark shows while an http or https icon is downloading,
		// and an empty mark otherwise.
		if (null == drawable_t || null == this.imageRect) {
			drawable_t = DrawableCache.getInstance().getDrawable(cfg.path,
					AppContext.getContext());

			if (null != drawable_t) {
				drawable_t.setBounds(iconRect.x, iconRect.y, iconRect.getRight(), iconRect
						.getBottom());
				drawable_t.draw(canvas.canvas);
			} else {
				if (this.downloading
						&& this.iconPath != null
						&& (this.iconPath.startsWith("http://") || this.iconPath
								.startsWith("https://"))) {
					canvas.drawLoading(iconRect);
				} else {
					canvas.drawEmpty(iconRect);
				}
			}
		} else {
			// The item's own drawable goes in imageRect, the aspect-fitted box computed by layout.
			drawable_t.setBounds(imageRect.x, imageRect.y, imageRect.getRight(), imageRect
					.getBottom());
			drawable_t.draw(canvas.canvas);
		}
		// The caption is drawn only in the layout mode that gave textRect a size.
		if (!cfg.enabled){
			canvas.drawText(this.name, cfg.layer, textRect,
			50, 50, cfg.rect, -1); 
		}
	}

	public void layout(Rect2 rect, final ViewConfig cfg) {
		this.bounds.set(rect);
		// With cfg.enabled the icon is centred in the whole cell and textRect is emptied.
		// Otherwise icon and caption are centred as a stacked pair. Example: bounds y 0 and height
		// 100, caption height 20 and icon height 40 give icon y 20 and text y 60.
		if (cfg.enabled) {
			iconRect.width = cfg.drawable.imageRect.width;
			iconRect.height = cfg.drawable.imageRect.height;
			iconRect.y = this.bounds.y + (this.bounds.height - iconRect.height) / 2;
			iconRect.x = this.bounds.x + (this.bounds.width - iconRect.width) / 2;
			textRect.x = 0;
			textRect.y = 0;
			textRect.width = 0;
			textRect.height = 0;
		} else {
			iconRect.width = cfg.drawable.imageRect.width;
			iconRect.height = cfg.drawable.imageRect.height;
			iconRect.y = this.bounds.y + (this.bounds.height - cfg.drawable.captionRect.height - iconRect.height)
					/ 2;
			iconRect.x = this.bounds.x + (this.bounds.width - iconRect.width) / 2;
			textRect.x = this.bounds.x
					+ (this.bounds.width - cfg.drawable.captionRect.width) / 2;
			textRect.y = iconRect.y + iconRect.height;
			textRect.width = cfg.drawable.captionRect.width;
			textRect.height = cfg.drawable.captionRect.height;
		}
		// Reset first, so imageRect stays empty when no drawable is cached yet.
		imageRect.x = 0;
		imageRect.y = 0;
		imageRect.width = 0;
		imageRect.height = 0;
			
		
		Drawable drawable_t = DrawableCache.getInstance().getDrawable(this.iconPath, AppContext.getContext());
		if (null != drawable_t) {
			// 计算原始图片的高/宽
			int iDrawableWidth = drawable_t.getIntrinsicWidth();
			int iDrawableHeight = drawable_t.getIntrinsicHeight();
			// Wide or square images take the icon width and have their height scaled, while tall
			// ones take the icon height. Either is then shrunk along the other side if it
			// overflows the box.
			if (iDrawableWidth >= iDrawableHeight) {
				imageRect.width = iconRect.width;
				imageRect.height = ViewUtils.scaleHeight(iDrawableWidth,
						iDrawableHeight, imageRect.width);
				if (imageRect.height > iconRect.height) {
					imageRect.height = iconRect.height;
					imageRect.width = ViewUtils.scaleWidth(iDrawableWidth,
							iDrawableHeight, imageRect.height);
				}
			} else {
				imageRect.height = iconRect.height;
				imageRect.width = ViewUtils.scaleWidth(iDrawableWidth,
						iDrawableHeight, imageRect.height);
				if (imageRect.width > iconRect.width) {
					imageRect.width = iconRect.width;
					imageRect.height = ViewUtils.scaleHeight(iDrawableWidth,
							iDrawableHeight, imageRect.width);
				}
			}

			// The fitted image is centred in the icon box. Example: a 30-high image in a 60-high
			// box at y 10 sits at y 25.
			imageRect.x = iconRect.x + (iconRect.width - imageRect.width) / 2;
			imageRect.y = iconRect.y + (iconRect.height - imageRect.height) / 2;
		}
	}

}
