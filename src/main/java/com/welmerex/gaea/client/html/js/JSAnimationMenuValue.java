/*
 * Wraps an AnimationMenuView for scripts as "animationmenu": innerHTML reads and writes pass
 * through to the view, and the view's name field is reported as the id. setView must run first,
 * since the other members use the menu field it sets.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.AnimationMenuView;
import com.welmerex.gaea.client.html.view.HtmlElement;

public class JSAnimationMenuValue extends JSCtrlValue {
    private static final long serialVersionUID = -5777574271374817169L;

    private AnimationMenuView menu;

    @Override
    public String getClassName() {
        return "JSAnimationMenuValue";
    }

    @Override
    public void setView(HtmlElement aView) {
        super.setView(aView);
        this.menu = (AnimationMenuView) aView;
    }

    @Override
    public Object jsGet_style() {
        return super.jsGet_style();
    }

    public String jsGet_objName() {
        return "animationmenu";
    }

    public String jsGet_innerHTML() {
        return menu.getInnerHtml();
    }

    public void jsSet_innerHTML(String html) {
        menu.setInnerHtml(html);
    }

    /**
     * 取得控件名称
     * 
     * @return String
     */
    public String jsGet_id() {
        return menu.name;
    }
}
