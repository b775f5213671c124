/*
 * Draws a grid of photos built from the element's child nodes, downloads remote thumbnails and
 * full-size images in background tasks, and opens PhotoActivity when a cell is tapped or the d-pad
 * center key is pressed. attachTo fills the item list through loadPhotos, which queues requests
 * and starts an ImageLoadTask. onData later matches the returned bytes to an item by request id,
 * writes them to the image cache, and then either repaints or broadcasts an updated photo list.
 * onLayoutChanged sizes the cells from the width and the column count. onDraw loads the preview
 * style on the first draw and then lays out and paints the items row by row. selectedIndex is
 * shared by the key handlers and the drawing code, and focus passes to other elements at the
 * grid's edges.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.welmerex.gaea.client.appmanager.ImageLoadTask;
import com.welmerex.gaea.client.core.event.BackKeyEvent;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.core.event.RequestParams;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceColors;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.PhotoActivity;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.util.ColorUtils;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AlbumView extends HtmlElement {

    /**
     * Defaults are set first and loadConfig runs last, so the column count and the caption flag
     * read from the style replace these defaults.
     */
    public AlbumView(HtmlNode node) {
        super(node);
        this.styleFlags |= 1;
        this.loaded = false;
        this.idCounter = 0;
        this.columns = 3;
        this.hideCaption = false;
        previewBackgroundColor = "";
        previewBackgroundImage = "";
        previewColor = "";
        previewFontSize = "";
        this.defaultColor = ResourceColors.textColor;
        // -1 means no cell is selected. selectNext and selectNextRow both move from -1 to the
        // first cell.
        selectedIndex = -1;
        photos = new ArrayList();
        photoList = new ArrayList();
        pendingRequests = new ArrayList();
        pendingSaves = new ArrayList();
        drawState = new ViewConfig();
        measuredBounds = new Rect2();
        cellRect = new Size();
        captionRect = new Size();
        imageRect = new Size();
        loadConfig();
    }

    /**
     * Walks up the ancestors and takes the first non-zero color, falling back to the theme text
     * color. That value is then passed to this element's own getColor as the default. Because 0 is
     * treated as unset, a color value of 0 on an ancestor is skipped.
     */
    private int resolveColor() {
        int parentColor = 0;
        HtmlElement parentElement = this.getParent();
        while (parentElement != null) {
            parentColor = parentElement.styleSheet.getColor(0, false);
            if (parentColor != 0) {
                break;
            }
            parentElement = parentElement.getParent();
        }

        if (parentColor == 0) {
            parentColor = ResourceColors.textColor;
        }

        return styleSheet.getColor(parentColor, false);
    }

    private IndicatorMetrics createItemStyle() {
        // The font style bits and the weight bits are ORed into one flags value for the shared
        // font lookup. The size is scaled when the page is zoomed.
        int textAligner = styleSheet.getFontStyle(8) | styleSheet.getFontWeight(0);
        int fontSize = styleSheet.getFontSize(ViewUtils.scale(1.0, isZoomed()),
                isZoomed());
        return ResourceUtil.instance.getFont(textAligner, fontSize);
    }

    /**
     * Rebuilds photoList from photos in the same order, so a list index equals a grid index. The
     * id is the item's request id, the same value onData matches on.
     */
    private void buildPhotoList() {
        int fontColor = styleSheet.getPreviewBackgroundColor(Color.WHITE, false);
        photoList.clear();
        for (int i = 0 ;i < photos.size() ; i++) {
            PhotoActivity.Photo photo = new PhotoActivity.Photo();
            ImageTextItem item = (ImageTextItem) photos.get(i);
            photo.remote = (item.iconPath != null
                    && item.iconPath.startsWith("http://"));
            photo.loading = item.downloading;
            photo.caption = item.name;
            photo.backgroundColor = fontColor;
            photo.thumbnailUrl = item.iconPath;
            photo.id = String.valueOf(item.state);
            photo.imageUrl = item.filePath;
            photoList.add(photo);
        }
    }

    /**
     * Runs only on the first onDraw (guarded by loaded), because it needs the drawn width. Style
     * properties that are missing are stored as empty strings, so later code can test their length
     * without null checks.
     */
    private void loadPreviewStyle(Canvas2 canvas, Rect2 rect) {
        backgroundDrawable = null;
        String drawable = styleSheet.getBackgroundImage("");
        if((drawable != null) && (drawable.length() > 0)) {
            String path = resolveTypedLink(drawable, "");
            File f = new File(path);
            // A background image is used only when the resolved file exists and is not empty.
            // Otherwise drawBackground falls back to the color held in layoutWidth.
            if (f.exists() && f.length() > 0) {
                backgroundDrawable = DrawableCache.getInstance().getDrawable(path, AppContext.getContext());
            }
        }
        layoutWidth = styleSheet.getBackgroundColor(0, true);
        defaultColor = resolveColor();
        HashMap params = styleSheet.getProperties();
        previewFontSize = (String) params.get("previewfont-size");
        if(previewFontSize == null) {
            previewFontSize = "";
        }

        previewColor = (String) params.get("previewcolor");
        if(previewColor == null) {
            previewColor = "";
        }

        previewBackgroundColor = (String) params.get("previewbackground-color");
        if(previewBackgroundColor == null) {
            previewBackgroundColor = "";
        }

        String previewImg = styleSheet.getPreviewImage();
        if((previewImg != null) && (previewImg.length() > 0)) {
            previewBackgroundImage = resolveTypedLink(previewImg, "");
        }else{
            previewBackgroundImage = "";
        }

        // Cell sizes must be computed before applyLayout copies itemStyle into drawState.
        computeLayout(rect.width);
        applyLayout(drawState);
    }

    /**
     * Items are placed in row-major order starting from the rect's origin. For example, with 3
     * columns items 0 to 2 fill the first row, and item 3 returns to rect.x one cell height lower.
     */
    private void drawPhotos(Canvas2 canvas, Rect2 rect, PaintContext paintContext) {
        Rect2 itemRect = new Rect2(rect.x, rect.y, cellRect.width, cellRect.height);
        for (int i = 0; i < photos.size(); i++) {
            ImageTextItem item = (ImageTextItem) photos.get(i);
            // Every item receives the same drawState, which applyLayout filled with the view-wide
            // color, font, icon and caption flag.
            item.layout(itemRect, drawState);
            item.draw(canvas, drawState, paintContext);
            if ((i + 1) % this.columns == 0) {
                itemRect.x = rect.x;
                itemRect.y += itemRect.height;
            } else {
                itemRect.x += itemRect.width;
            }

            // The focus fill is painted after the item, so it covers item.bounds. onActivate
            // hit-tests against the same bounds.
            if (focused && this.selectedIndex == i) {
                canvas.fillRect(item.bounds, ResourceColors.focusColor, 0, -1.0D,
                        Paint.Style.FILL);
            }
        }
    }

    private void applyLayout(ViewConfig viewConfig) {
        viewConfig.layer = this.defaultColor;
        viewConfig.rect = this.itemStyle;
        viewConfig.drawable = this;
        viewConfig.path = this.defaultIconPath;
        viewConfig.enabled = this.hideCaption;
    }

    private void drawBackground(Canvas2 canvas, Rect2 rect) {
        if (this.backgroundDrawable != null && rect != null) {
            canvas.drawDrawable(this.backgroundDrawable, canvas.getCanvas(), rect, this);
        } else {
            // A color of 0 means no background, so nothing is filled.
            if (this.layoutWidth == 0) {
                return;
            }

            if (rect != null) {
                canvas.fillRect(rect, layoutWidth, 0, -1.0D, Paint.Style.FILL);
            }
        }
    }

    // Each cell holds an image of 96% of the cell width at a 4:3 ratio, plus an optional caption line.
    private void computeLayout(int totalWidth) {
        this.itemStyle = createItemStyle();
        // Integer division drops any leftover pixels. For example, 720 px over 3 columns gives
        // width 240, image 230 x 172 (230.4 and 172.5 truncated) and caption width 235.
        int width = (int) (totalWidth / this.columns);
        int imageWidth = (int) ((double) width * 96.0D / 100.0D);

        int imageHeight = (int) ((double) imageWidth * 3.0D / 4.0D);
        int captionHeight = 0;
        int captionWidth = 0;

        // When captions are hidden, the caption size stays 0 x 0 and the cell is only as tall as
        // the image.
        if(!this.hideCaption) {
            captionHeight = this.itemStyle.height;
            captionWidth = (int) ((double) width * 98.0D / 100.0D);
        }

        int height = imageHeight + captionHeight;
        this.cellRect.width = width;
        this.cellRect.height = height;
        this.captionRect.width = captionWidth;
        this.captionRect.height = captionHeight;
        this.imageRect.width = imageWidth;
        this.imageRect.height = imageHeight;
    }

    /**
     * Does nothing without a page or with an out-of-range index, which includes -1, the
     * no-selection value. Otherwise it sends the whole photo list plus the preview font and
     * background settings, so the activity can page through every photo.
     */
    private void openPhotoActivity(int index) {
        if(this.getPage() == null) {
            return;
        } else {
            if (index < 0 || index >= this.photos.size()) {
                return;
            }

            this.buildPhotoList();
            ViewUtils.prepareLaunch(this);
            int bgColor = styleSheet.getPreviewBackgroundColor(Color.WHITE, false);
            // An empty previewFontSize or previewColor falls to the scaled default size and to
            // black.
            int fontSize = ColorUtils.parseFontSize(previewFontSize, ViewUtils.scale(1.0, isZoomed()), isZoomed());
            int fontColor = ColorUtils.parseColor(previewColor, Color.BLACK);

            Intent intent = new Intent(context, PhotoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("photoList", photoList);
            bundle.putInt("index", index);
            bundle.putBoolean("ishideCaption", hideCaption);
            bundle.putInt("preFontColor", fontColor);
            bundle.putInt("preBgColor", bgColor);
            bundle.putInt("preFontSize", fontSize);
            bundle.putString("defaultIcon", defaultIconPath);
            // preBgImg is added only when a non-blank preview image path was resolved.
            if((previewBackgroundImage != null) && previewBackgroundImage.trim().length() > 0){
                bundle.putString("preBgImg", previewBackgroundImage);
            }
            intent.putExtra("bundle", bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * The column count is limited to 2, 3 or 4, and any other value becomes 3. Captions are hidden
     * whenever attribute 631 is present, whatever its value. The default icon is kept only if the
     * resolved file exists and is not empty; otherwise defaultIconPath stays null.
     */
    private void loadConfig() {
        this.loadAttributes();
        this.columns = this.style.getInt(630, 3);
        if (this.columns != 2 && this.columns != 3 && this.columns != 4) {
            this.columns = 3;
        }

        this.hideCaption = this.style.get(631) != null;
        String iconPath = this.style.getString(632, "");
        if (iconPath.trim().length() > 0) {
            iconPath = this.resolveTypedLink(iconPath, "");
            File file = new File(iconPath);
            if (file.exists() && file.length() > 0L) {
                this.defaultIconPath = iconPath;
            }
        }
    }

    /**
     * Index 0 returns the width stored by onLayoutChanged and index 1 returns the grid height; any
     * other index returns 0.
     */
    @Override
    public int getIntrinsicSize(int offset, Context context) {
        switch (offset) {
            case 0:
                return this.zOrder;
            case 1:
                return this.offset;
            default:
                return 0;
        }
    }

    @Override
    public void onLayoutChanged(int width, int height, int dir, int flags, Context context) {
        this.zOrder = width;
        this.offset = 0;
        computeLayout(width);
        if (photos.size() > 0) {
            // Rounds the row count up. For example, 7 photos in 3 columns gives (7 - 1) / 3 + 1 =
            // 3 rows. With no photos the height stays 0.
            int rows = (photos.size() - 1) / this.columns + 1;
            this.offset = rows * cellRect.height;
        }
    }

    /**
     * At the first cell, or with nothing selected, focus is handed out with key code 21 (Android
     * DPAD left). selectNext, selectPreviousRow and selectNextRow likewise use 22, 19 and 20.
     */
    public void selectPrevious(Context context) {
        if (this.selectedIndex > 0) {
            --this.selectedIndex;
            this.requestRepaint();
        } else {
            this.dispatchCode(21, context);
        }
    }

    @Override
    public void onDraw(Canvas2 canvas, Rect2 rect, Context context, PaintContext paintContext) {
        // The bounds are stored so onActivate can turn touch coordinates into the drawing
        // coordinates used by item.bounds.
        this.measuredBounds.set(rect);
        // Requests for items flagged for reload are queued before drawing.
        this.flushPending();
        Rect2 clipRect = canvas.getClip();
        // Drawing is clipped to the overlap of the current clip and this element's rect. The save
        // count is taken so the canvas can be restored exactly after drawing.
        Rect2 d = Rect2.intersect(clipRect, rect);
        int saveCount = canvas.getCanvas().save();
        canvas.setClip(d, this.getPage());
        if (!loaded) {
            loadPreviewStyle(canvas, rect);
            loaded = true;
        }
        this.drawBackground(canvas, rect);
        this.drawPhotos(canvas, rect, paintContext);
        canvas.restoreClip(clipRect, this.getPage());
        canvas.getCanvas().restoreToCount(saveCount);
    }

    /**
     * alt handles the thumbnail (iconPath, requestType 0) and fat handles the full image
     * (filePath, requestType 1). A path already in the image cache is rewritten to its local cache
     * file. An uncached http path is queued in pendingRequests and not sent from here.
     */
    public void requestImage(ImageTextItem item, boolean alt, boolean fat) {
        HtmlPage page = this.getPage();
        RequestParams params;
        if (alt) {
            if (item.iconPath != null && item.iconPath.startsWith("http")) {
                if (FileUtils.isCached(item.iconPath, Request.imageCachePath)) {
                    item.iconPath = Request.imageCachePath
                            + ViewUtils
                                    .toCacheName(FileUtils.getFileName(item.iconPath));
                    // This return leaves the whole method, so when the thumbnail is already cached
                    // the fat branch is not reached in the same call.
                    return;
                }

                item.downloading = true;

                params = new RequestParams(page.appId, 6);
                params.showProgress = false;
                params.background = true;
                params.useCache = false;
                params.page = page;
                if (params.page.sessionInfo != null) {
                    params.sessionInfo = params.page.sessionInfo;
                }
                if (params.page.pushIdentifier != null
                        && params.page.pushIdentifier.length() > 0) {
                    params.params.put("pushidentifier",
                            params.page.pushIdentifier);
                }
                if (params.page.channelId != null
                        && params.page.channelId.length() > 0) {
                    params.params.put("channelid",
                            params.page.channelId);
                }
                params.listener = this;
                params.priority = 0;

                params.params.put("url", item.iconPath);
                params.params.put("appid", params.page.appId);
                if (page.charset.length() > 0) {
                    params.params.put("charset", page.charset);
                }

                // The item's id is sent as the request id so onData can find the item the returned
                // bytes belong to.
                params.requestId = item.state;
                params.requestType = 0;

                this.pendingRequests.add(params);
            } else {
                item.downloading = false;
            }
        }

        // A full image whose path is missing or not an http path is left as it is.
        if (fat) {
            if (item.filePath == null || !item.filePath.startsWith("http")) {
                return;
            }

            if (FileUtils.isCached(item.filePath, Request.imageCachePath)) {
                item.filePath = Request.imageCachePath
                        + ViewUtils
                                .toCacheName(FileUtils.getFileName(item.filePath));
            } else {
                item.pressed = false;

                params = new RequestParams(page.appId, 6);
                params.showProgress = false;
                params.background = true;
                params.useCache = false;
                params.page = page;
                params.sessionInfo = params.page.sessionInfo;
                if (params.page.pushIdentifier != null
                        && params.page.pushIdentifier.length() > 0) {
                    params.params.put("pushidentifier",
                            params.page.pushIdentifier);
                }
                if (params.page.channelId != null
                        && params.page.channelId.length() > 0) {
                    params.params.put("channelid",
                            params.page.channelId);
                }
                params.listener = this;
                params.priority = 0;
                params.params.put("url", item.filePath);
                params.params.put("appid", params.page.appId);
                if (page.charset.length() > 0) {
                    params.params.put("charset", page.charset);
                }

                params.requestId = item.state;
                params.requestType = 1;

                this.pendingRequests.add(params);
            }
        }
    }

    /**
     * super.attachTo runs first so the source node and page are in place before loadPhotos reads
     * the children and queues requests. The context is kept for launching the activity and for
     * broadcasts.
     */
    @Override
    public void attachTo(HtmlElement parent, Context context) {
        super.attachTo(parent, context);
        this.loadPhotos();
        this.itemStyle = createItemStyle();
        this.context = context;
    }

    /**
     * lParam1 is the request id and lParam2 is the request type: 1 is the full image and 0 is the
     * thumbnail. The loop does not stop at the first match, so every item carrying that id is
     * handled.
     */
    @Override
    public void onData(byte[] data, int lParam1, int lParam2, String lParam3) {
        for (int i = 0; i < this.photos.size(); ++i) {
            ImageTextItem item = (ImageTextItem) this.photos.get(i);
            if (item.state == lParam1) {
                String uuid;
                String dir = "";
                // The cache name comes from the file name of the item's current remote path, the
                // same name requestImage checks with isCached.
                if (lParam2 == 1) {
                    dir = FileUtils.getFileName(item.filePath);
                } else if (lParam2 == 0) {
                    dir = FileUtils.getFileName(item.iconPath);
                }
                uuid = ViewUtils.toCacheName(dir);
                String path = Request.imageCachePath + uuid;
                // If the cache file is already there, the item is pointed at it and the new bytes
                // are not written.
                if (new File(path).exists()) {
                    if (lParam2 == 1) {
                        item.filePath = path;
                        this.buildPhotoList();
                        Intent intent = new Intent();
                        intent.setAction("com.welmerex.gaea.client.html.activity.PhotoActivity");
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("photoList", photoList);
                        bundle.putInt("index", i);
                        intent.putExtra("bundle", bundle);
                        // The broadcast carries the refreshed list and the index, so an open
                        // PhotoActivity can show the downloaded full image.
                        context.sendBroadcast(intent);
                        data = null;
                    } else if (lParam2 == 0) {
                        item.iconPath = path;
                        this.requestRepaint();
                        data = null;
                    }
                    continue;
                }

                File file = new File(path);
                if (file.exists()) {
                    continue;
                }

                // A successful write is also registered with DrawableCache under the cache name. A
                // failed write leaves the item's path unchanged and is only logged.
                boolean r = FileUtils.writeFile(path, data);
                if (r) {
                    DrawableCache.getInstance().register(uuid, path);
                }

                if (lParam2 == 1 && r) {
                    item.filePath = path;
                    this.buildPhotoList();
                    Intent intent = new Intent();
                    intent.setAction("com.welmerex.gaea.client.html.activity.PhotoActivity");
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("photoList", photoList);
                    bundle.putInt("index", i);
                    intent.putExtra("bundle", bundle);
                    context.sendBroadcast(intent);
                    data = null;
                } else if (lParam2 == 0 && r) {
                    item.iconPath = path;
                    this.requestRepaint();
                    data = null;
                } else {
                    Log.e("AlbumView",
                            "setImageBody():Error! lParam = " + lParam2 + ", file = " + file);
                }
            }
        }
    }

    /**
     * Returns false when the index is out of range. Otherwise it asks for relayout as well as
     * repaint, because the row count and the grid height can change.
     */
    public boolean removePhoto(int index) {
        boolean r = false;
        if (index >= 0 && index < this.photos.size()) {
            this.photos.remove(index);
            r = true;
            RedrawRequest req = new RedrawRequest();
            req.relayout = true;
            req.repaint = true;
            this.handleEvent2(req);
        }

        return r;
    }

    @Override
    public boolean onActivate(TouchEvent arg) {
        if (!this.isWithinInput() && !this.exceedsBounds(arg.x, arg.y)) {
            // Adding the stored origin converts the element-local touch point into the coordinates
            // in which item bounds were laid out.
            int x = arg.x + this.measuredBounds.x;
            int y = arg.y + this.measuredBounds.y;

            for (int i = 0; i < this.photos.size(); ++i) {
                ImageTextItem item = (ImageTextItem) this.photos.get(i);
                if (item.bounds.contains(x, y)) {
                    this.selectedIndex = i;
                    this.openPhotoActivity(i);
                    break;
                }
            }
        }

        // Touches are always consumed, even when no cell was hit.
        return true;
    }

    /**
     * Maps the d-pad keys to selection moves and the center key to opening the selected photo.
     * Every key is reported as handled.
     */
    @Override
    public boolean onPrompt(BackKeyEvent event, Context context) {
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            this.selectPrevious(context);
        } else if (event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            this.selectNext(context);
        } else if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            this.selectPreviousRow(context);
        } else if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            this.selectNextRow(context);
        } else if (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            this.openCurrentPhoto(context);
        }

        return true;
    }

    @Override
    public boolean onSelect(TouchMoveEvent arg0) {
        return false;
    }

    @Override
    public boolean onChange(TouchDownEvent down) {
        return true;
    }

    /**
     * An index inside 0 to size - 1 inserts before that item. Any other index, including a
     * negative one or size itself, appends at the end.
     */
    public boolean insertPhoto(ImageTextItem image, int index) {
        boolean r = true;
        if (index >= 0 && index < this.photos.size()) {
            if (index >= 0 && index < this.photos.size()) {
                this.photos.add(index, image);
                RedrawRequest req = new RedrawRequest();
                req.relayout = true;
                req.repaint = true;
                this.handleEvent2(req);
            } else {
                r = false;
            }
        } else {
            this.photos.add(image);
            RedrawRequest req = new RedrawRequest();
            req.relayout = true;
            req.repaint = true;
            this.handleEvent2(req);
        }

        return r;
    }

    /**
     * The tag match ignores case, and only the first matching item is removed.
     */
    public boolean removePhotoById(String id) {
        boolean done = false;
        for (int i = 0; i < this.photos.size(); ++i) {
            ImageTextItem item = (ImageTextItem) this.photos.get(i);
            if (item.tag.equalsIgnoreCase(id)) {
                this.photos.remove(i);
                RedrawRequest req = new RedrawRequest();
                req.relayout = true;
                req.repaint = true;
                this.handleEvent2(req);
                done = true;
                break;
            }
        }

        return done;
    }

    public void selectNext(Context context) {
        if (this.selectedIndex < this.photos.size() - 1) {
            ++this.selectedIndex;
            this.requestRepaint();
        } else {
            this.dispatchCode(22, context);
        }
    }

    /**
     * Moves up one row. For example, with 3 columns index 4 becomes 1, while index 2 gives -1, so
     * focus is handed out.
     */
    public void selectPreviousRow(Context context) {
        int d = this.selectedIndex - this.columns;
        if (d >= 0) {
            this.selectedIndex = d;
            this.requestRepaint();
        } else {
            this.dispatchCode(19, context);
        }

    }

    /**
     * With nothing selected and at least one photo, the first cell is selected. Otherwise it moves
     * down one row, and focus is handed out if that would pass the last photo; for example, 7
     * photos, 3 columns, index 5 gives 8.
     */
    public void selectNextRow(Context context) {
        if (this.selectedIndex < 0 && this.photos.size() > 0) {
            this.selectedIndex = 0;
            this.requestRepaint();
        } else {
            int d = this.selectedIndex + this.columns;
            if (d < this.photos.size()) {
                this.selectedIndex = d;
                this.requestRepaint();
            } else {
                this.dispatchCode(20, context);
            }
        }
    }

    /**
     * With nothing selected the index is -1, which openPhotoActivity ignores.
     */
    public void openCurrentPhoto(Context context) {
        this.openPhotoActivity(this.selectedIndex);
    }

    /**
     * Clears every list and cancels both background tasks, with interruption allowed.
     */
    @Override
    public void release() {
        super.release();
        if (this.photos != null) {
            this.photos.clear();
        }

        if (photoList != null) {
            this.photoList.clear();
        }

        if (this.pendingRequests != null) {
            this.pendingRequests.clear();
        }

        if (this.pendingSaves != null) {
            this.pendingSaves.clear();
        }

        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
        }

        if (this.downloadTask != null) {
            this.downloadTask.cancel(true);
        }

        this.drawState = null;
        this.backgroundDrawable = null;
    }

    /**
     * Rebuilds the items from the source's children and gives each a fresh id. Attribute 253 gives
     * the full-image path and 258 the thumbnail path, each resolved as a link. Only thumbnail
     * requests are queued at this point.
     */
    public void loadPhotos() {
        if (this.photos == null || this.pendingRequests == null) {
            return;
        }
        this.photos.clear();
        this.pendingRequests.clear();
        int size = this.source.getChildCount();

        for (int i = 0; i < size; i++) {
            ImageTextItem item = new ImageTextItem();
            HtmlNode child = this.source.getChild(i);
            item.name = child.attributes.getString(233, "");
            item.altText = child.attributes.getString(253, "");
            item.filePath = resolveTypedLink(item.altText, "");
            item.linkUrl = child.attributes.getString(258, "");
            item.iconPath = resolveTypedLink(item.linkUrl, "");
            item.tag = child.attributes.getString(228, "");
            item.state = nextId();
            requestImage(item, true, false);
            this.photos.add(item);
        }

        // A new task starts only when none exists or the previous one has finished.
        if (pendingRequests.size() > 0 && (downloadTask == null
                || downloadTask.getStatus() == AsyncTask.Status.FINISHED)) {
            downloadTask = (ImageLoadTask) new ImageLoadTask()
                    .execute(pendingRequests);
        }
    }

    // Returns the current id and wraps the counter once it passes 1000000.
    public int nextId() {
        int id = this.idCounter;
        // The counter is compared before it is incremented. For example, at 1000000 the call
        // returns 1000000 and moves the counter to 1000001; the next call returns 1000001 and
        // resets the counter to 0. Ids therefore range from 0 to 1000001.
        if (this.idCounter++ > 1000000) {
            this.idCounter = 0;
        }
        return id;
    }

    /**
     * Each item flagged checked has its thumbnail requested again and each flagged enabled has its
     * full image requested again. The flags are cleared first, so each flag causes one request per
     * flush.
     */
    public void flushPending() {
        if (this.pendingSaves != null) {
            this.pendingSaves.clear();
            for (int i = 0; i < this.photos.size(); ++i) {
                ImageTextItem item = (ImageTextItem) this.photos.get(i);
                if (item.checked) {
                    item.checked = false;
                    this.requestImage(item, true, false);
                }

                if (item.enabled) {
                    item.enabled = false;
                    this.requestImage(item, false, true);
                }
            }

            // cacheTask runs over pendingSaves and, like downloadTask, is restarted only when it
            // is absent or finished.
            if (this.pendingSaves.size() > 0 && (cacheTask == null
                    || cacheTask.getStatus() == AsyncTask.Status.FINISHED)) {
                cacheTask = (ImageLoadTask) new ImageLoadTask()
                        .execute(pendingSaves);
            }
        }
    }

    private Drawable backgroundDrawable = null;
    private int idCounter;
    /**
     * Always 2, 3 or 4 after loadConfig.
     */
    public int columns;
    public boolean hideCaption;
    public String defaultIconPath;
    public String previewBackgroundColor;
    public String previewBackgroundImage;
    public String previewColor;
    public String previewFontSize;
    public int defaultColor;
    public int selectedIndex;
    /**
     * Holds ImageTextItem objects in grid order, and the index in this list is the selection
     * index.
     */
    public ArrayList photos;
    /**
     * Holds PhotoActivity.Photo entries rebuilt from photos by buildPhotoList.
     */
    public ArrayList photoList;
    private ArrayList pendingRequests;
    private ArrayList pendingSaves;
    /**
     * A single config object shared by all items during layout and drawing. It is filled by
     * applyLayout and set to null by release.
     */
    public ViewConfig drawState;
    public ImageLoadTask downloadTask;
    public ImageLoadTask cacheTask;
    public IndicatorMetrics itemStyle;
    public Size cellRect;
    public Size captionRect;
    public Size imageRect;
    /**
     * Set in attachTo. It is needed by openPhotoActivity and by the broadcasts in onData.
     */
    private Context context;
}
