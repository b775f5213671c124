/*
 * Wraps an AlbumView for scripts under the object name "album" and exposes the ImageTextItem
 * entries in the view's photos list as JSPhotoValue wrappers. setView must run first, because
 * every other member reads the albumView field that it casts and stores. Lookups build new
 * wrappers around the view's items. Adding copies four fields from a wrapper into a fresh
 * ImageTextItem before inserting it, and removal goes to the view by index or by tag.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.AlbumView;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.ImageTextItem;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.NativeArray;

/**
 * 相册
 * 
 * 
 */
public class JSAlbumValue extends JSCtrlValue {
    private static final long serialVersionUID = 3635956964955626073L;

    private AlbumView albumView;

    @Override
    public String getClassName() {
        return "JSAlbumValue";
    }

    @Override
    public void setView(HtmlElement aView) {
        super.setView(aView);
        // Keeps a typed reference so the album members below can call the view directly; a view
        // that is not an AlbumView throws ClassCastException here.
        albumView = (AlbumView) aView;
    }

    @Override
    public Object jsGet_style() {
        return super.jsGet_style();
    }

    public String jsGet_objName() {
        return "album";
    }

    /**
     * 取得控件名称
     * 
     * @return String
     */
    public String jsGet_id() {
        // Reports the view's getName value as the script-visible id, while name below reports the
        // element id.
        return albumView.getName();
    }

    /**
     * 取得控件ID
     * 
     * @return String
     */
    public String jsGet_name() {
        return albumView.getElementId();
    }

    /**
     * 取得控件标签
     * 
     * @return String
     */
    public String jsGet_className() {
        // The script's className property maps to the view's title.
        return albumView.getTitle();
    }

    /**
     * 设置控件标签
     * 
     * @param arg
     *            控件标签
     */
    public void jsSet_className(String arg) {
        albumView.setTitle(arg);
    }

    /**
     * 根据标识符取得图片对象
     * 
     * @param param
     *            标识符
     * @return JSPhotoValue
     */
    public Object jsFunction_getPhoto(Object[] param) {
        String tag = JSUtil.getParamString(param, 0);
        ImageTextItem p = null;
        if (tag != null) {
            // Linear scan that stops at the first item whose tag equals the requested tag.
            for (int i = 0, l = albumView.photos.size(); i < l; i++) {
                p = (ImageTextItem) albumView.photos.get(i);
                if (p.tag.equals(tag)) {
                    break;
                }
            }
            JSPhotoValue photo = new JSPhotoValue();
            photo.setOption(p);
            return photo;
        } else {
            // Reached only when the tag is null, and p is still null here.
            return p;
        }
    }

    /**
     * 获得所有图片对象
     * 
     * @return Object
     */
    public Object jsFunction_getPhotos() {
        List<JSPhotoValue> list = new ArrayList<JSPhotoValue>(
                albumView.photos.size());
        // Builds a new wrapper for each item on every call and also attaches the album view to
        // each one, then converts the list into a Rhino array.
        for (int i = 0, l = albumView.photos.size(); i < l; i++) {
            ImageTextItem pt = (ImageTextItem) albumView.photos.get(i);
            JSPhotoValue p = new JSPhotoValue();
            p.setOption(pt);
            p.setView(albumView);
            list.add(p);
        }
        return RhinoHelper.newArray(list);
    }

    /**
     * 添加图片
     * 
     * @param param
     *            param[0]：图片对象，param[1]：位置
     * @return boolean
     */
    public boolean jsFunction_addPhoto(Object[] param) {
        // Requires exactly two arguments, a JSPhotoValue and an Integer position; any other call
        // returns false without touching the view.
        if (param.length == 2 && param[0] instanceof JSPhotoValue
                && param[1] instanceof Integer) {
            JSPhotoValue photo = (JSPhotoValue) param[0];
            int i = ((Integer) param[1]).intValue();
            // Copies tag, name, icon path and file path into a new item, so the album does not
            // hold the wrapper's own item.
            ImageTextItem pt = new ImageTextItem();
            pt.tag = photo.photo.tag;
            pt.name = photo.photo.name;
            pt.iconPath = photo.photo.iconPath;
            pt.filePath = photo.photo.filePath;
            return albumView.insertPhoto(pt, i);
        }
        return false;
    }

    /**
     * 移除指定位置图片
     * 
     * @param param
     *            图片位置
     * @return boolean
     */
    public boolean jsFunction_removePhotoAt(Object[] param) {
        // A missing or non-integer index gives false.
        Integer i = JSUtil.getParamInteger(param, 0);
        if (i != null) {
            return albumView.removePhoto(i.intValue());
        }
        return false;
    }

    /**
     * 根据标识符移除图片
     * 
     * @param param
     *            标识符
     * @return boolean
     */
    public boolean jsFunction_removePhotoById(Object[] param) {
        String tag = JSUtil.getParamString(param, 0);
        if (tag != null) {
            return albumView.removePhotoById(tag);
        }
        return false;
    }

}
