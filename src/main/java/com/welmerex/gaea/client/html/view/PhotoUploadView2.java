/*
 * Shows the png and jpg photos in an upload folder as a looping carousel and lets the user add
 * photos from the camera or the album. The constructor reads settings from the node's style, then
 * loadPhotos lists, sorts and wraps each photo in an item node with an image child, records its
 * path in itemList and adds a cache entry. showPhotoOptions pops up a two-item chooser, whose
 * selection comes back to handleEvent, which prepares the upload folder and opens the camera or
 * album. The view registers with ViewManager when built and unregisters in release.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.widget.Toast;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.GestureEvent;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.core.event.SelectEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.view.ViewManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class PhotoUploadView2 extends CarouselView {

    // 照片要保存的文件夹
    public String uploadDir = "";

    /**
     * Folder name from the style; when non-empty, loadPhotos reads from getPhotoUploadPath and
     * prepareUploadDir uses it instead of a generated name.
     */
    private String folderName = "";

    public String selectedPath = "";

    /**
     * Script text read from the style; runInitScript runs it only when non-empty.
     */
    private String initScript = "";

    /**
     * Both flags are passed to the camera only; allowCompress is also forced on by the global
     * compress setting.
     */
    public boolean allowEdit;
    public boolean allowCompress;

    public PhotoUploadView2(HtmlNode node) {
        super(node);
        loopEnabled = true;
        allowEdit = false;
        allowCompress = false;

        // Settings must load before loadPhotos, which depends on folderName; onlyLoadData is true,
        // so nothing is refreshed during construction.
        loadSettings();
        loadPhotos(true, "");
        setChildById(source.id, this);
        
        ViewManager.getInstance().register(this);
    }

    private void loadSettings() {
        HtmlAttributes attr = getStyle();
        style = attr;
        // Every attribute read here defaults to an empty string or false, so a missing attribute
        // never leaves a field null.
        initScript = attr.getString(732, "");

        folderName = attr.getString(731, "");
        allowEdit = attr.getBoolean(770, false);
        allowCompress = attr.getBoolean(769, false);
        // The global setting can only turn compression on; it never turns off a true style value.
        if (AppConfig.getInstance().compressImage) {
            allowCompress = true;
        }
    }

    /**
     * Adds one cache entry per photo path, keyed by its file URL and tagged with the stored folder
     * name; a null or empty list adds nothing.
     */
    private void saveItemsToCache() {
        String tempPath = null;
        String urlFromFile = null;
        if (this.itemList != null && this.itemList.size() > 0) {
            for (int i = 0; i < this.itemList.size(); i++) {
                tempPath = (String) this.itemList.get(i);
                urlFromFile = ViewUtils.toFileUrl(tempPath);
                CacheEntry cacheEntry = new CacheEntry();
                cacheEntry.url = urlFromFile;

                cacheEntry.folder = this.getStoredFolderName();
                DrawableCache.getInstance().add(cacheEntry);
            }
        }

    }

    /**
     * Returns the photo count, or 0 while itemList is null.
     */
    public int readAttributes() {
        return this.itemList != null ? this.itemList.size() : 0;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Creates the list lazily so callers never receive null.
     */
    public ArrayList getItemList() {
        if (itemList == null) {
            itemList = new ArrayList();
        }
        return itemList;
    }

    /**
     * Expects itemList to be non-null. The result list starts empty and grows by one each pass, so
     * the add branch is taken on each pass; an item with no image view yields "".
     */
    public ArrayList getItemTexts() {
        ArrayList arrayList = new ArrayList(this.itemList.size());
        for (int i = 0; i < this.itemList.size(); i++) {
            if (arrayList.size() - 1 < i) {
                arrayList.add(i, this.getItemText(i));
            } else {
                arrayList.set(i, this.getItemText(i));
            }
        }

        return arrayList;
    }

    public String getUploadDir() {
        return this.uploadDir;
    }

    /**
     * The path is data/photoupload/ plus the folder name currently stored in the style, resolved
     * by ViewUtils.
     */
    public String getPhotoUploadPath() {
        return ViewUtils.resolvePath("data/photoupload/" + this.getStoredFolderName());
    }

    /**
     * Reads the style on every call, so it reflects names written by prepareUploadDir or
     * applyFolder.
     */
    public String getStoredFolderName() {
        return this.getStyle().getString(731, "");
    }

    // Define the upload dir
    public void prepareUploadDir() {
        // Acts only while uploadDir is empty, so the folder is chosen once until applyFolder
        // clears it.
        if (this.uploadDir == null || this.uploadDir.length() <= 0) {
            this.uploadDir = AppConfig.getAppRoot() + "data/photoupload/";
            // The usepath file records the last folder name used; it is created if missing and
            // then overwritten by writeText below.
            String usePathFileName = this.uploadDir + "usepath";
            File usePath = new File(usePathFileName);
            if (!usePath.exists()) {
                try {
                    usePath.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The generated name is the page key followed by a 14-digit year-to-second timestamp.
            String suffix = new SimpleDateFormat("yyyyMMddHHmmss")
                    .format(Calendar.getInstance().getTime());
            String folderName = getPage().pageKey + suffix;
            // A configured name wins; otherwise the generated name is stored in the style so later
            // getStoredFolderName calls return it.
            if (this.folderName != null && this.folderName.length() > 0) {
                folderName = this.folderName;
            } else {
                style.put(Integer.valueOf(731), folderName);
            }

            FileUtils.writeText(usePathFileName, folderName);
            // uploadDir ends with a slash so file names can be appended directly.
            this.uploadDir = this.uploadDir + folderName + "/";

            File uploadFolder = new File(uploadDir);
            // mkdirs also creates any missing parent folders.
            if (!uploadFolder.exists()) {
                uploadFolder.mkdirs();
            }
        }

    }

    /**
     * Builds a popup page with two option items. Their order matters: the first (take pictures)
     * comes back as index 0 and opens the camera, and the second opens the album.
     */
    public void showPhotoOptions() {
        OpenPageEvent req = new OpenPageEvent();

        StringBuffer buff = new StringBuffer();
        buff.append("<html>\r\n");
        buff.append("<head>\r\n");
        buff.append("<title show=\"false\" />");
        buff.append("</head>\r\n");
        buff.append("<header style=\"background-color:transparent\">\r\n");
        buff.append("<poppagetitlebar>").append(
                ResourceUtil.getString("exmobi_pleaseselect", AppContext.getContext())).append(
                "</poppagetitlebar>");
        buff.append("</header>\r\n");
        buff.append("<body style=\"background-color:transparent;margin:0;padding:0\" >\r\n");
        buff.append("<option>\r\n");
        buff.append("<item ");
        buff.append(" caption=\"")
                .append(ResourceUtil.getString("exmobi_msg_takepictures",
                        AppContext.getContext())).append("\" ");
        buff.append("/>\r\n");
        buff.append("<item ");
        buff.append(" caption=\"")
                .append(ResourceUtil.getString("exmobi_msg_selectpicformalbum",
                        AppContext.getContext())).append("\" ");
        buff.append("/>\r\n");
        buff.append("</option>\r\n");
        buff.append("</body>\r\n");
        buff.append("</html>");

        req.html = buff.toString();

        // The theme is applied before initPageStyle fills the request's page attributes.
        this.applyPageTheme();
        ViewUtils.initPageStyle(
                req.pageAttributes,
                2,
                -1, false, null,
                getPage());

        // Opens as a modal, transparent popup; the selection returns to this view through
        // sourceView and request code 27.
        req.popup = true;
        req.sourceView = this;
        req.type = 1;

        req.modal = true;
        req.transparent = true;

        HtmlPage page = getPage();
        if (page != null) {
            req.targetPageId = page.pageId;
        }

        req.sourceView = this;

        req.requestCode = 27;
        CoreManager.getInstance().dispatch(0, req, page.getContext());
    }

    /**
     * Does nothing when the script is empty or the page has no script engine.
     */
    public void runInitScript() {
        if (initScript != null && initScript.length() > 0) {
            HtmlPage page = getPage();
            if (page != null && page.scriptEngine != null) {
                page.scriptEngine.parseScript(String.valueOf(initScript), false);
            }
        }
    }

    @Override
    public int getIntrinsicSize(int dimension, Context context) {
        // Dimension 1 returns offset; any other dimension returns zOrder.
        if (dimension == 1) {
            return this.offset;
        }
        return this.zOrder;
    }

    public void loadPhotos(boolean onlyLoadData, String basePath) {
        // Both lists are cleared first, so repeated calls rebuild the items instead of appending
        // duplicates.
        childViews.clear();
        getSource().children.clear();

        // Traverse previous uploaded files
        if (this.folderName != null && this.folderName.length() > 0) {
            basePath = getPhotoUploadPath();
        }

        File folder = new File(basePath);
        this.itemList = new ArrayList<String>();
        if (folder.exists() && folder.isDirectory()) {
            HtmlParser parser = getPage().getParser();
            // The match is on the lowercased name ending, so "IMG.JPG" is accepted and "a.jpeg" is
            // not.
            File[] filesInFolder = folder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    String fileName = file.getName().toLowerCase();
                    return fileName.endsWith("png")
                            || fileName.endsWith("jpg");
                }
            });

            // The files are wrapped so Arrays.sort orders them by SortableFile's comparison, then
            // written back into filesInFolder in that order.
            SortableFile[] imageWrappers = new SortableFile[filesInFolder.length];
            for (int i = 0; i < filesInFolder.length; i++) {
                imageWrappers[i] = new SortableFile(filesInFolder[i]);
            }

            Arrays.sort(imageWrappers);

            for (int i = 0; i < filesInFolder.length; i++) {
                filesInFolder[i] = imageWrappers[i].getFile();
            }

            HtmlNode sourceNode = this.getSource();
            for (int i = 0; i < filesInFolder.length; i++) {
                String filePath = filesInFolder[i].getAbsolutePath();

                if (filePath.toLowerCase().endsWith("jpg") || filePath.toLowerCase().endsWith("png")) {
                    itemList.add(filePath);

                    // Each photo becomes an item node of type 26, carrying a click script and the
                    // base path, which holds an image node of type 129 with the file path;
                    // findItem later looks for that type 129 child.
                    HtmlNode itemNode = new HtmlNode(parser, sourceNode, 0, 0);
                    itemNode.tagType = 26;
                    HtmlAttributes itemAttr = itemNode.getAttributes();
                    itemAttr.put(Integer.valueOf(219),
                            "script:photouploadonclick");
                    itemAttr.put(Integer.valueOf(317),
                            basePath);
                    sourceNode.children.add(itemNode);

                    HtmlNode imageNode = new HtmlNode(parser, itemNode, 0, 0);
                    imageNode.tagType = 129;
                    HtmlAttributes imageAttr = imageNode.getAttributes();
                    imageAttr.put(Integer.valueOf(253),
                            filePath);
                    itemNode.children.add(imageNode);
                }
            }
        }

        // Cache entries are added after itemList is fully rebuilt.
        saveItemsToCache();

        // The view is redrawn only when the caller asked for more than the data.
        if (!onlyLoadData) {
            refresh();
        }
    }

    /**
     * Sets the caption of the image at index and copies it into that image's cache entry, looked
     * up by file URL. Returns true whenever the image exists, even when no cache entry is found.
     */
    public boolean updateItemValue(int index, String photoPath) {
        boolean result = false;
        ImageView2 view = findItem(index);
        if (view != null) {
            view.setData(photoPath);

            String urlFromFile = ViewUtils.toFileUrl(view.getSrc());
            CacheEntry cacheEntry = DrawableCache.getInstance().find(urlFromFile);
            if (cacheEntry != null) {
                cacheEntry.text = photoPath;
                DrawableCache.getInstance().update(cacheEntry);
            }
            result = true;
        }

        return result;
    }

    @Override
    public boolean handleGesture(GestureEvent event) {
        boolean handled = false;

        HtmlAttributes attr = this.getStyle();
        // Runs only while style flag 222 is false; handled becomes true then, even when the target
        // key is empty.
        if (!attr.getBoolean(222, false)) {
            String page = attr.getString(200, "");
            if (page.length() > 0) {
                for (int i = 0; i < childViews.size(); i++) {
                    ImageView2 imageView = findItem(i);
                    if (imageView != null) {
                        String fileName = imageView.getSrc();

                        // tempfilepath:<path>.@%#*<text>
                        StringBuffer flagBuff = new StringBuffer();
                        flagBuff.append("tempfilepath:");
                        flagBuff.append(fileName);

                        String text = imageView.getData();
                        if (text != null && text.length() > 0) {
                            // Example value: "tempfilepath:/p/a.jpg.@%#*caption"; without a
                            // caption it ends after the path.
                            flagBuff.append(".@%#*");
                            flagBuff.append(text);
                        }

                        event.put(page, flagBuff.toString());
                    }
                }
            }

            handled = true;
        }

        return handled;
    }

    /**
     * Prefers the style's stored name and falls back to the folderName field.
     */
    public String getFolderNameOrDefault() {
        return this.getStyle().getString(731, this.folderName);
    }

    /**
     * folderName is set and uploadDir cleared before prepareUploadDir, so that the directory uses
     * this name rather than a generated or earlier one. loadPhotos then reads from
     * getPhotoUploadPath whenever the name is non-empty.
     */
    public boolean applyFolder(String folderName) {
        HtmlAttributes attrs = this.getStyle();
        this.folderName = folderName;

        attrs.put(Integer.valueOf(731), this.folderName);
        this.uploadDir = "";
        prepareUploadDir();
        loadPhotos(false, uploadDir);
        refresh();
        return true;
    }

    @Override
    public void onTextChange(String newText) {
        applyFolder(newText);
    }

    @Override
    public String getElementName() {
        return name;
    }

    @Override
    public String getUrl() {
        return getFolderNameOrDefault();
    }

    public String getPhotoPath(int index) {
        if (this.itemList == null) {
            return null;
        } else if (this.itemList.size() == 0 || this.itemList.size() <= index) {
            return null;
        } else {
            return (String) this.itemList.get(index);
        }
    }

    /**
     * Returns the image's data text, or "" when no image view exists at index.
     */
    public String getItemText(int index) {
        ImageView2 imageView = findItem(index);
        if (imageView != null) {
            return imageView.getData();
        }
        return "";
    }


    /**
     * Hashes "name_length", for example "a.jpg_2048", so files with the same name and size get the
     * same signature; a missing file gives "".
     */
    public String getPhotoSignature(int index) {
        String filePath = (String) itemList.get(index);
        File file = new File(filePath);
        if (file.exists()) {
            return ViewUtils.hash(String.format("%s_%d", file.getName(), file.length()));
        }else{
            return "";
        }
    }

    @Override
    public boolean handleEvent(Request req, Context context) {
        // Only type 16 (the chooser selection) is handled, and false is returned in every case.
        switch (req.getType()) {
        case 16: {
            // pageIndicatorSize acts as the photo limit; at or above it only a toast naming the
            // limit is shown.
            if (itemList.size() >= pageIndicatorSize) {
                Toast toast = Toast.makeText(context, ""
                        + ResourceUtil.getString("exmobi_cameraalbum_canselect", context)
                        + pageIndicatorSize
                        + ResourceUtil.getString("exmobi_cameraalbum_image", context),
                        Toast.LENGTH_LONG);
                toast.show();
            } else {
                SelectEvent selectReq = (SelectEvent) req;
                // 0 是拍照
                if (selectReq.index == 0) {
                    // The folder is prepared before either picker so both receive a valid
                    // uploadDir.
                    prepareUploadDir();
                    // 显示 相机 界面
                    ViewUtils.openCamera(context, source.id, this, uploadDir,
                            pageIndicatorSize, itemList.size(),
                            allowEdit, allowCompress);
                }
                // 其他为相册
                else {
                    prepareUploadDir();
                    HtmlPage page = getPage();
                    HtmlElement root = null;
                    if (page != null) {
                        root = page.rootElement;
                    }
                    // The album gets the same limit and count, plus the page's root element when a
                    // page exists.
                    ViewUtils.openAlbum(context, source.id, pageIndicatorSize, elementId,
                            uploadDir, root, itemList.size());
                }
            }
        }
            break;
        }
        return false;
    }

    /**
     * Returns the first child of type 129 inside the item view at index, or null when the index is
     * out of range or no such child exists.
     */
    public ImageView2 findItem(int index) {
        ImageView2 result = null;
        if (index >= 0 && index < childViews.size()) {
            PhotoUploadView itemView = (PhotoUploadView) childViews.get(index);
            for (int k = 0; k < itemView.childViews.size(); k++) {
                HtmlElement itemChild = (HtmlElement) itemView.childViews.get(k);
                if (itemChild.getType() == 129) {
                    result = (ImageView2) itemChild;
                    return result;
                }
            }
        }

        return result;
    }

    @Override
    public void release() {
        // Releases the base view first, then clears the photo list and undoes the constructor's
        // registration.
        super.release();
        itemList.clear();
        
        ViewManager.getInstance().unregister(this);
    }

}
