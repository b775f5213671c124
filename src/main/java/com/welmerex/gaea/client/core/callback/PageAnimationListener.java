/*
 * Listens to a page transition animation: at start it tells the canvas which page is animating,
 * and at end it plays the enter transition on the stack, then posts AnimationEndTask to clean up
 * the switching page on a later handler turn.
 */
package com.welmerex.gaea.client.core.callback;

import android.content.Context;
import android.view.animation.Animation;

import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

class PageAnimationListener implements Animation.AnimationListener {
    final PageStack pageStack;
    final GaeaCanvas canvas;
    final HtmlPage page;
    final PageStack targetStack;
    final Request request;
    final Context context;

    PageAnimationListener(PageStack pageStack, GaeaCanvas canvas, HtmlPage page, PageStack targetStack, Request request, Context context) {
        this.pageStack = pageStack;
        this.canvas = canvas;
        this.page = page;
        this.targetStack = targetStack;
        this.request = request;
        this.context = context;
    }

    public void onAnimationEnd(Animation animation) {
        // The enter transition runs first and inline, with true as the last argument; releasing
        // the switching page is deferred through ViewUtils.handler.
        this.pageStack.playEnterTransition(this.page, this.targetStack, this.request, this.context, true);
        // AnimationEndTask reads pageStack and canvas back from this listener when it runs.
        ViewUtils.handler.post(new AnimationEndTask(this));
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        this.canvas.onAnimationStart(this.page);
    }
}
