/*
 * Moves the menu items of an AnimationMenuView one step per message, shifting each item by a fifth
 * of its stored offset and posting a MenuEvent flagged as animating. Message 1014 with arg1 11
 * subtracts the offsets, and any other arg1 adds them. The owner's animationStep counts steps.
 * Once it reaches STEPS, the next message moves nothing: it resets the step, clears animating and
 * dragging, relocates the view to measuredBounds and flips expanded. Each message does at most one
 * step, so the sender must keep posting 1014 until the run ends.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.MenuEvent;

class AnimationHandler extends Handler {
    AnimationHandler(AnimationMenuView view) {
        this.owner = view;
    }

    @Override
    public void handleMessage(Message msg) {
        // Loop index for the adding branch, which uses this variable instead of declaring its own.
        int m = 0;
        super.handleMessage(msg);
        switch (msg.what) {
            case 1014: {
                if (msg.arg1 == 11) {
                    // Ending message: the step count is used up, so no item moves, and the last
                    // MenuEvent carries no animating flag.
                    if (this.owner.animationStep >= AnimationMenuView.STEPS) {
                        this.owner.animationStep = 0;
                        this.owner.animating = false;
                        this.owner.dragging = false;
                        this.owner.relocate(this.owner.measuredBounds.x, this.owner.measuredBounds.y);
                        // Flipped only at the end of a run, so expanded keeps its old value for
                        // every intermediate step.
                        this.owner.expanded = this.owner.expanded ? false : true;
                        MenuEvent e = new MenuEvent();
                        e.target = null;
                        e.page = this.owner.getPage();
                        AppContext.getEngine().postEvent(e);
                        return;
                    }
                    int k = 0;
                    while (k < this.owner.itemCount) {
                        ElementStyle ps = (ElementStyle) this.owner.items.get(k);
                        // Rounded up per step: an offset of 12 takes ceil(2.4) = 3 off each step,
                        // and an offset of -7 takes ceil(-1.4) = -1 off, so x grows by 1.
                        ps.extras.x = (int) (((double) ps.extras.x) - Math.ceil((((double) this.owner.offsetsX[k]) * 1.0d) / 5.0d));
                        ps.extras.y = (int) (((double) ps.extras.y) - Math.ceil((((double) this.owner.offsetsY[k]) * 1.0d) / 5.0d));
                        k++;
                    }
                    MenuEvent e2 = new MenuEvent();
                    e2.target = null;
                    e2.page = this.owner.getPage();
                    e2.animating = true;
                    AppContext.getEngine().postEvent(e2);
                    AnimationMenuView menu = this.owner;
                    // Counted after the event is posted, so the next message's STEPS check sees
                    // this step as done.
                    menu.animationStep++;
                    return;
                } else if (this.owner.animationStep >= AnimationMenuView.STEPS) {
                    this.owner.animationStep = 0;
                    this.owner.animating = false;
                    this.owner.dragging = false;
                    this.owner.relocate(this.owner.measuredBounds.x, this.owner.measuredBounds.y);
                    this.owner.expanded = this.owner.expanded ? false : true;
                    MenuEvent e3 = new MenuEvent();
                    e3.target = null;
                    e3.page = this.owner.getPage();
                    AppContext.getEngine().postEvent(e3);
                    return;
                } else {
                    while (m < this.owner.itemCount) {
                        ElementStyle ps2 = (ElementStyle) this.owner.items.get(m);
                        // Rounded to nearest per step: an offset of 12 adds round(2.4) = 2 each
                        // step, and 13 adds round(2.6) = 3.
                        ps2.extras.x = (int) (((double) ps2.extras.x) + Math.round((((double) this.owner.offsetsX[m]) * 1.0d) / 5.0d));
                        ps2.extras.y = (int) (((double) ps2.extras.y) + Math.round((((double) this.owner.offsetsY[m]) * 1.0d) / 5.0d));
                        m++;
                    }
                    MenuEvent e4 = new MenuEvent();
                    e4.target = null;
                    e4.page = this.owner.getPage();
                    e4.animating = true;
                    AppContext.getEngine().postEvent(e4);
                    AnimationMenuView menu2 = this.owner;
                    menu2.animationStep++;
                    return;
                }
            }
            default:
                return;
        }
    }

    final AnimationMenuView owner;
}
