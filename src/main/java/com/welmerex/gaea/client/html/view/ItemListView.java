/*
 * Lays out its children in one horizontal row, draws them shifted by a horizontal scroll offset
 * inside a clip, and turns touch gestures into scrolling or into presses and releases passed to
 * the child under the finger. measureChildren fills the stored child position and size lists, and
 * onDraw and the three touch handlers all read them to build each child's rectangle. A touch down
 * in onChange arms the gesture by setting needsUpdate. The release handler, and with swipeEnabled
 * the move handler too, return false until it is armed. Moves in onSelect change scrollX and set
 * touchMoved, onDraw clamps scrollX and draws a scrollbar, and onActivate ends the gesture.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceColors;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.common.TouchPoint;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.dom.HtmlTagUtil;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;

public class ItemListView extends BlockView {
    protected long downTime;
    protected long lastMoveTime;
    protected long currentTime;
    /**
     * Holds the sign of the last horizontal drag step; it is 0 after each touch down, so the first
     * step of a gesture sets it.
     */
    protected int scrollDirection;
    /**
     * Anchor of the current drag: the first move of the gesture, moved again whenever the drag
     * reverses direction.
     */
    protected TouchPoint downPoint = new TouchPoint();
    /**
     * Position of the previous move event; compared with downPoint to decide when the drag counts
     * as moved.
     */
    protected TouchPoint lastPoint = new TouchPoint();
    /**
     * Read from style attribute 775, default false; when false, onSelect hands moves to the
     * superclass and onActivate skips its own child hit test.
     */
    public boolean swipeEnabled;
    /** Attribute 641: the scroll bar is drawn while dragging (on only for "true"). */
    public boolean layoutDone;
    
    /**
     * Both flags are read from the style here, so they hold the values present when the view is
     * built.
     */
    public ItemListView(HtmlNode node) {
        super(node);
        HtmlAttributes style = getStyle();
        layoutDone = style.getString(641, "false").equalsIgnoreCase("true");
        swipeEnabled = style.getBoolean(775, false);
    }

    /**
     * Reports the viewport size on an axis when it is positive and the full content size
     * otherwise, so a list with a 320 wide viewport and 900 wide content reports 320 and scrolls
     * the rest; axes other than 0 (width) and 1 (height) get 0.
     */
    @Override
    public int getIntrinsicSize(int axis, Context context) {
        int result;
        switch (axis) {
            case 0:
                result = viewportSize.width > 0 ? viewportSize.width : contentSize.width;
                break;
            case 1:
                result = viewportSize.height > 0 ? viewportSize.height : contentSize.height;
                break;
            default:
                result = 0;
                break;
        }

        return result;
    }

    /**
     * Does nothing unless the offered width or height differs from the stored content size. A new
     * width re-measures the children inside the horizontal margins: width 400 with margins 8 and 8
     * measures them in 384, and widths below the margins give 0.
     */
    @Override
    public void onLayoutChanged(int width, int height, int viewportWidth, int viewportHeight, Context context) {
        if (contentSize.width != width || contentSize.height != height) {
            if (width != contentSize.width) {
                contentSize.width = width;
                int contentWidth = Math.max(width - margins.left - margins.right, 0);
                // Line groups from the previous measurement are dropped before the children are
                // measured again.
                lineGroups.clear();
                measureChildren(contentWidth, context);
            }
            
            // A zero or negative height leaves the height to measureChildren instead of fitting
            // it.
            if (height > 0 && height != contentSize.height) {
                int contentHeight = Math.max(height - margins.top - margins.bottom, 0);
                fitHeight(contentHeight);
            }
            
            // A non-positive viewport width means no separate viewport, so the viewport is as wide
            // as the layout width.
            if (viewportWidth > 0) {
                viewportSize.width = viewportWidth;
            } else {
                viewportSize.width = width;
            }
            
            // zOrder and offset receive the measured content width and height, the same fields
            // measureChildren fills on each child with its size.
            zOrder = contentSize.width;
            offset = contentSize.height;
        }
    }

    /**
     * Clamps the scroll offset, clips to the view, paints background, border and each visible
     * child at its stored position shifted by scrollX, then draws the scrollbar and restores the
     * canvas.
     */
    @Override
    public void onDraw(Canvas2 canvas, Rect2 bounds, Context context, PaintContext pc) {
    	int saveCount = 0;
        boolean clipped = false;
        // scrollX is kept at zero or below; a positive value would move the first child right of
        // the left edge, so it is reset.
        if(scrollX > 0) {
        	scrollX = 0;
        }
        
        // Keeps the content's right edge at or beyond the viewport's right edge: viewport 300,
        // content 800 and scrollX -600 give 300 + 600 = 900 > 800, so scrollX becomes -500.
        if(scrollX < 0 && viewportSize.width - scrollX > contentSize.width) {
        	scrollX = viewportSize.width - contentSize.width;
        }
        int childCount = getChildCount();
        HtmlPage page = getPage();
        Rect2 childBounds = new Rect2();
        Rect2 savedBounds = canvas.getClipBounds();
        // in phase 1 the content is painted only once the page is ready
        if (pc.drawMode == 1 && (
            !page.ready || page.parser == null || page.parser.getRoot() == null)){
            // Nothing is painted in this case, but the scrollbar check below still runs and the
            // clip is still restored.
            clipped = false;
            saveCount = 0;
        } else {
            measuredBounds.set(bounds);
            paintRect.set(bounds);
            // Children are placed relative to the view's left edge plus the negative scroll
            // offset, so they shift left as the list scrolls.
            int clipX = bounds.x + scrollX;
            int clipY = bounds.y;
            Rect2 viewClipBounds = new Rect2(bounds);
            // Only a non-empty overlap of the existing clip and the view's bounds leads to a
            // canvas save and clip; clipped records that a matching restore is needed at the end.
            Rect2.intersect(savedBounds, viewClipBounds, outerRect);
            if (outerRect.width > 0 && outerRect.height > 0) {
                clipped = true;
                saveCount = canvas.getCanvas().save();
                canvas.clip(outerRect,getPage());
                viewClipBounds.set(outerRect);
            }
            Rect2 newClipBounds = viewClipBounds;
            childBounds.set(newClipBounds);
            
            // The first draw runs onPrepare and resolves the style-derived fill modes, colors,
            // alpha and corner value; loaded keeps later draws from resolving them again.
            if (!loaded) {
                onPrepare();
                loaded = true;
                imageFillMode = styleSheet.getFillMode(colSpan);
                pressedImageFillMode = styleSheet.getPressedFillMode(rowSpan);
                bgResId = styleSheet.getBackgroundColor(bgSpec, false);
                bgAlpha = styleSheet.getAlpha(opacity);
                fixOffset = styleSheet.getCornerRadius(0);
                bgPattern = styleSheet.getPressedColor(fillMode, false);
            }

            // childBounds is reset to the whole view for the background and border; the loop below
            // overwrites it for each child.
            childBounds.set(bounds);

            Rect2.intersect(childBounds, newClipBounds, tmpRect);

            // The plain background fill runs only when part of the view is visible, the page
            // allows backgrounds, and needsUpdate and bgFileExists are not both set.
            if (tmpRect.width > 0 && tmpRect.height > 0
                && (!needsUpdate || !bgFileExists) && !page.noBackground) {
                canvas.fillRect(childBounds, bgResId, 0, bgAlpha, Paint.Style.FILL);
            }
            
            // The pressed-color overlay needs hasBgImage, which onChange sets when a visible press
            // starts, and a non-zero pressed color.
            if(tmpRect.width > 0 && tmpRect.height > 0
            		&& isRefreshPending() && hasBgImage && bgPattern != 0){
            	canvas.fillRect(childBounds, bgPattern, fixOffset, 0, bgAlpha, Paint.Style.FILL);
            }
            //bg img
            drawBackgroundImage(bounds, canvas);
            
            drawBorder(canvas, childBounds, context);
            // When the pass is not a full draw and there is a bottom margin, the clip is narrowed
            // to leave out that margin strip, so children do not paint into it.
            if (!pc.fullDraw) {
                Rect2 clipBound0 = canvas.getClipBounds();
                if (margins.bottom > 0) {
                    Rect2 bowBounds = new Rect2(bounds);
                    bowBounds.height -= margins.bottom;
                    bowBounds = Rect2.intersect(clipBound0, bowBounds);
                    if (bowBounds.width > 0 && bowBounds.height > 0) {
                        canvas.clip(bowBounds,getPage());
                    }
                }
            }
            
            // Each child's rectangle is its stored position plus the scrolled origin, with its
            // stored size; a missing size entry gives a 0 by 0 rectangle, which fails the
            // visibility test below.
            for (int count = 0; count < childCount; count++) {
                Size size;
                if (getChildSizeCount() > count) {
                    size = getSize(count);
                } else {
                    size = new Size();
                }
                
                Point2 point;
                if (getChildPositionCount() > count) {
                    point = getPosition(count);
                } else {
                    point = new Point2();
                }
                
                childBounds.x = point.x + clipX;
                childBounds.y = point.y + clipY;
                childBounds.width = size.width;
                childBounds.height = size.height;
                HtmlElement childView = getChild(count);
                
                if (childView == null) {
                    continue;
                }
                
                Rect2.intersect(childBounds, newClipBounds, tmpRect);
                // Children wholly outside the clip are not drawn; their repainting is turned off
                // and onStart is called instead.
                if (tmpRect.width <= 0 || tmpRect.height <= 0) {
                	childView.setRepaintEnabled(false);
                	childView.repaintEnabled = false;
                	childView.onStart();
                	continue;
                }
                
                // Invisible children inside the clip also get onStart rather than a draw call.
                if (childView.isVisible()) {
                    childView.onDraw(canvas, childBounds, context, pc);
                } else {
                    childView.onStart();
                }
            }
        }
        
        // The scrollbar is drawn only while content is wider than the viewport, after a horizontal
        // drag has set touchMoved. The viewport width check also guards the divisions below
        // against zero.
        if (this.needsMeasure && viewportSize.width!=0 && viewportSize.width < contentSize.width 
        && this.layoutDone && touchMoved) {        	
            // Thumb length is the viewport's share of the content scaled to the viewport width, at
            // least 10: viewport 300 and content 900 give 300 * 300 / 900 = 100.
            int xLength = this.viewportSize.width * this.viewportSize.width / this.contentSize.width;
        	int minXLength = 10;
        	if(xLength < minXLength){
        		xLength = minXLength;
        	}
        	int xHeight = ViewUtils.dpToPx(3);
        	// scrollX is negative, so xOffset is too, and subtracting it moves the thumb right:
        	// scrollX -300 with the same sizes gives -100, placing the thumb 100 right of the left
        	// edge.
        	int xOffset = this.scrollX * this.viewportSize.width / this.contentSize.width;        	
        	Rect2 scrollRect = new Rect2(bounds);
        	scrollRect.x = bounds.x - xOffset;
        	// The bar is 3 dp tall and sits just above the bottom of the view.
        	scrollRect.y = bounds.bottom() - ViewUtils.toPx(1) - xHeight;
        	scrollRect.width = xLength;
        	scrollRect.height = xHeight;
        	canvas.fillRect(scrollRect,ResourceColors.SCROLLBAR_COLOR 
        			,ViewUtils.dpToPx(4), 0, Paint.Style.FILL);
		}
        
        // The clip saved at the start is put back in every case, and the canvas save is undone
        // only if one was made.
        canvas.setClip(savedBounds,getPage());
        if (clipped) {
            canvas.getCanvas().restoreToCount(saveCount);
        }
       
        // clipRect keeps the bounds of the last draw.
        clipRect.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * Ends a gesture on release. With swipeEnabled, a release that did not become a drag is passed
     * to the non-floating child under the finger in that child's own coordinates; otherwise, or if
     * no child consumes it, the touch state is reset and the superclass handles the release.
     */
    @Override
    public boolean onActivate(TouchEvent event) {
    	// A finished drag clears touchMoved and repaints, which hides the scrollbar on the next
    	// draw.
    	if(touchMoved){
    		touchMoved = false;
    		this.requestRepaint();
    	}
    	
        boolean flag = false;
        int childCount = getChildCount();
        // Lists with no children, and releases without a preceding onChange, return false without
        // reaching the superclass.
        if (childCount == 0) {
            return false;
        }
        if (!this.needsUpdate) {
            return false;
        }
        if (this.swipeEnabled) {
            this.currentTime = System.currentTimeMillis();

            // A flick check: when no drag was recognized and no child took a move, a release more
            // than 10 px horizontally from the touch-down point less than 500 ms after downTime
            // sets dirty2, as with 15 px after 200 ms.
            if (!this.moved && !this.dirtyFlag) {      
                long time = this.currentTime - this.downTime;
                if(Math.abs(event.x - this.touchDownPoint.x) > 10 
                	&& time < 500){
                    this.dirty2 = true;
                }
            }
            
            // Hit rectangles use scrollX horizontally and the top margin vertically, the same
            // geometry as onSelect and onChange.
            int clipX = this.scrollX;
            int clipY = this.margins.top;
            Rect2 currentBounds = new Rect2();
            for (int count = 0; count < childCount; count++) {
                Size size;
                if (getChildSizeCount() > count) {
                    size = getSize(count);
                } else {
                    size = new Size();
                }
                
                Point2 position = getPosition(count);
                currentBounds.x = position.x + clipX;
                currentBounds.y = position.y + clipY;
                currentBounds.width = size.width;
                currentBounds.height = size.height;
                HtmlElement childView = getChild(count);
                
                // Only a release that did not become a drag can activate a child.
                if (!this.moved && childView.isNotFloating() && currentBounds.contains(event.x, event.y)) {
                    TouchEvent touchActivate = new TouchEvent();
                    touchActivate.x = event.x - currentBounds.x;
                    touchActivate.y = event.y - currentBounds.y;
                    touchActivate.screenX = event.screenX + currentBounds.x;
                    touchActivate.screenY = event.screenY + currentBounds.y;
                    touchActivate.timestamp = event.timestamp;
                    
                    // A consuming child ends the gesture here without the superclass being called.
                    if(childView.onActivate(touchActivate)){
                        this.needsUpdate = false;
                        return true;
                    }
                }
            }
            
            // The rest of the touch state is reset only when no child consumed the release.
            this.needsUpdate = false;
            this.dirtyFlag = false;
            this.moved = false;
            this.pressed = false;
            this.dirty2 = false;
        }
                
        // The superclass sees every release that reaches this point, whether the swipe handling
        // ran or not.
        flag = super.onActivate(event);
        
        return flag;
    }

    /**
     * Handles a move: with swipeEnabled and an armed gesture it first offers the move to the child
     * under the finger, then scrolls horizontally when the content is wider than the viewport; the
     * result says whether the move was taken.
     */
    @Override
    public boolean onSelect(TouchMoveEvent event) {
        boolean flag = false;
        int childCount = getChildCount();
        if (childCount == 0) {
            return  false;
        }
        if (!this.swipeEnabled) {
            flag = super.onSelect(event);
            return flag;
        }        
        // Moves before a touch down, or after a consumed release cleared needsUpdate, are ignored.
        if (!this.needsUpdate) {
            return flag;
        }
        
        // pressed marks that this gesture's first move was seen; onChange and onActivate clear it,
        // so each gesture re-anchors downPoint and lastPoint here.
        if(!this.pressed){
        	this.pressed = true;
            this.downPoint.x = event.x;
            this.downPoint.y = event.y;
            this.lastPoint.x = event.x;
            this.lastPoint.y = event.y;
            this.lastMoveTime = System.currentTimeMillis();
        }
        
        int offsetX = this.scrollX;
        int offsetY = this.margins.top;
        Rect2 currentRect = new Rect2();
        for (int count = 0; count < childCount; count++) {
        	Size size;
            if (getChildSizeCount() > count) {
                size = getSize(count);
            } else {
            	// Missing size and position entries are created empty and appended to the stored
            	// lists.
            	size = new Size();
            	this.addSize(size);
            }
            Point2 position;
            if (getChildPositionCount() > count) {
                position = getPosition(count);
            } else {
            	position = new Point2();
            	this.addPosition(position);
            }
            currentRect.x = position.x + offsetX;
            currentRect.y = position.y + offsetY;
            currentRect.width = size.width;
            currentRect.height = size.height;
            
            HtmlElement childView = getChild(count);
            // A consuming child sets dirtyFlag, which blocks the flick check in onActivate and
            // makes isDirty true.
            if (childView.isNotFloating() && currentRect.contains(event.x, event.y)) {
            	TouchMoveEvent touchMoveEvent = new TouchMoveEvent();
            	touchMoveEvent.x = event.x - currentRect.x;
            	touchMoveEvent.y = event.y - currentRect.y;
                if (childView.onSelect(touchMoveEvent)) {
                    this.dirtyFlag = true;
                    return true;
                }
            }
        }
        
        // With content no wider than the viewport nothing scrolls and the move is reported as
        // taken.
        if (viewportSize.width < contentSize.width) {
            if (!this.moved) {
                // moved latches once the previous move lies more than 3 px horizontally from the
                // anchor; lastPoint is updated later in this call, so the test lags one event.
                this.moved = Math.abs(this.lastPoint.x - this.downPoint.x) > 3;
            }
            // touchMoved lets onDraw show the scrollbar until onActivate clears it.
            this.touchMoved = true;
            // The step is measured from touchLastPoint, which onChange and each scrolling move
            // set.
            int dx = event.x - this.touchLastPoint.x;
            int dy = event.y - this.touchLastPoint.y;
            // Mostly vertical steps scroll nothing and return false, and touchLastPoint stays put:
            // from (100,100) to (104,110), dx 4 < dy 10, so the list does not move and the next
            // step is still measured from (100,100).
            if (Math.abs(dy) > Math.abs(dx)) {
                return flag;
            }
            // scrollX may go out of range here; onDraw clamps it before painting.
            this.scrollX += dx;
            
            // The first step sets the direction; a step of opposite sign re-anchors downPoint and
            // the move time at the turning point.
            if (this.scrollDirection == 0) {
            	this.scrollDirection = dx;
            } else if ((dx > 0 && this.scrollDirection < 0)
                || (dx < 0 && this.scrollDirection > 0)) {
            	this.scrollDirection = dx;
                this.lastMoveTime = System.currentTimeMillis();
                this.downPoint.x = event.x;
                this.downPoint.y = event.y;
            }

            this.requestRepaint();
            this.lastPoint.x = event.x;
            this.lastPoint.y = event.y;
            this.touchLastPoint.x = event.x;
            this.touchLastPoint.y = event.y;
            // Only a step with dx strictly larger than dy is reported as taken; equal values, such
            // as no motion at all, return false after scrolling by dx.
            if(Math.abs(dx) > Math.abs(dy)){
                flag = true;            	
            }
        } else {
            flag = true;
        }
        
        return flag;
    }

    /**
     * Handles a touch down: records the start point, resets the gesture flags, arms the gesture
     * through needsUpdate and passes the press to the child under the finger; if none takes it,
     * the element's own type decides whether it shows a pressed state.
     */
    @Override
    public boolean onChange(TouchDownEvent event) {
    	// The direction reset happens even when the list has no children and the method returns
    	// right away.
    	this.scrollDirection = 0;
        int childCount = getChildCount();
        if (childCount == 0) {
            return false;
        }
        
        this.touchDownPoint.x = event.x;
        this.touchDownPoint.y = event.y;
        this.touchLastPoint.x = event.x;
        this.touchLastPoint.y = event.y;

        this.dirtyFlag = false;
        this.needsUpdate = true;
        this.moved = false;
        this.pressed = false;
        this.dirty2 = false;
        int hBias = this.scrollX;
        int vBias = this.margins.top;
        boolean result = false;
        Rect2 bounds = new Rect2();
        for (int index = 0; index < childCount; index++) {
            Size size;
            if (getChildSizeCount() > index) {
                size = getSize(index);
            } else {
                size = new Size(0, 0);
            }
            Point2 position;
            if (getChildPositionCount() > index) {
                position = getPosition(index);
            } else {
                position = new Point2();
            }
            bounds.x = position.x + hBias;
            bounds.y = position.y + vBias;
            bounds.width = size.width;
            bounds.height = size.height;
            
            HtmlElement childView = getChild(index);
            // A hit on an invisible child consumes the touch without passing it on or trying later
            // children.
            if (bounds.contains(event.x, event.y)) {
                if (!childView.isVisible()) {
                    return true;
                }
                TouchDownEvent touchDown = new TouchDownEvent();
                touchDown.x = event.x - bounds.x;
                touchDown.y = event.y - bounds.y;
                touchDown.timestamp = event.timestamp;
                // The first child that consumes the press ends the search; later overlapping
                // children are not asked.
                if (childView.onChange(touchDown)) {
                    return true;
                }
            }
        }
        
        // only some element types react to a press
        int type = getType();
        if (type != 4 && type != 33 && type != 10 && type != 9) {
        	result = false;
        } else if (!this.bgFileExists && bgPattern == 0 && (this.url == null || this.url.length() <= 0)) {
        	result  = true;
        } else {
        	// Otherwise the press becomes visible: this element turns active on the page,
        	// hasBgImage enables the pressed overlay in onDraw, and a repaint is queued.
        	startTouch();
        	HtmlPage page = getPage();
        	page.activeElement = this;
        	setActive(true);
        	this.hasBgImage = true;
        	this.needsUpdate = true;
        	this.requestRepaint();
        	result = true;
        }
        
        return result;
    }
    
	/**
	 * Places non-floating children left to right in a single row below the top margin, writing
	 * each one's position and size into the stored lists and onto the child, then gives the first
	 * fill_parent child the width left over and re-flows the row.
	 */
	@Override
	public void measureChildren(int width, Context context) {
	    // style0 is only passed on to alignLines.
	    int style0 = getStyleValue(0, 0);
	    int childCount = getChildCount();
	
	    int consumedHeight;
	    int startFloatingIndex = -1;
	
	    consumedHeight = this.margins.top;
	    if (childPositions != null && !inList) {
	        childPositions.clear();
	    }
	    
	    if (childSizes != null && !inList) {
	        childSizes.clear();
	    }
	    
	    // Fresh lists sized to the child count replace the stored ones on every call.
	    childPositions = new ArrayList<>(childCount);
	    childSizes = new ArrayList<>(childCount);  	
	    HtmlPage page = getPage();
	    // right edge of the last placed child
	    int usedWidth = 0;
	    // x position where the next child starts
	    int consumedWidth = 0;
	    int maxHeight = 0;
	    
	    Size targetSize= new Size();
	    Size size = new Size();
	    getCaretBounds(targetSize, size);
	    // availHeight is the base that the children's style heights are resolved against.
	    int availHeight = targetSize.height;
	    int index = 0;
	    // index lives outside the loop so alignLines can use its final value, which equals the
	    // child count.
	    for (; index < childCount; index++) {
	        HtmlElement childView = getChild(index);
	        if (childView == null) {
	            continue;
	        }
	        int childType = childView.getType();
	        // All four margins are resolved against the list's width.
	        int topMargin = childView.styleSheet.getMarginTop(width, 0, childType);
	        int rightMargin = childView.styleSheet.getMarginRight(width, 0, childType);
	        int bottomMargin = childView.styleSheet.getMarginBottom(width, 0, childType);
	        int leftMargin = childView.styleSheet.getMarginLeft(width, 0, childType);
	        if (childView.isNotFloating()) {	        	
	        	String widthAttr = (String) childView.styleSheet.getProperties().get("width");
	        	// The first fill_parent child found is set aside with an empty entry until the
	        	// second pass.
	        	if (widthAttr != null && widthAttr.equalsIgnoreCase("fill_parent")) {
	        		// laid out after the others with the remaining width
					if (startFloatingIndex == -1) {
						startFloatingIndex = index;
					}
					setPosition(startFloatingIndex, new Point2(0, 0));
					setSize(startFloatingIndex, new Size(0, 0));
				} else {
		            // A value of -1 means the style gives no width or height.
		            int styleWidth = childView.styleSheet.getWidth(width, -1);
		            int styleHeight = childView.styleSheet.getHeight(availHeight, -1);
		            int childHeight = 0;
		            
		            if (styleWidth > width) {
		                styleWidth = width;
		            }
		            
		            int childWidth;
		            // A style width is an outer size: width 100 with margins 10 and 10 leaves 80
		            // for content, and margins larger than it leave 0. With no style width the
		            // child is measured in the list's full width.
		            if (styleWidth >= 0) {           
		                childWidth = styleWidth - leftMargin - rightMargin;
		                if (childWidth < 0) {
		                    childWidth = 0;
		                    styleWidth = -1;
		                } else {
		                    styleWidth = childWidth;
		                }
		            } else {
		                childWidth = width;
		            }
		            
		            if (styleHeight >= 0) {
		                childHeight = styleHeight - topMargin - bottomMargin;
		                if (childHeight < 0) {
		                    childHeight = 0;
		                    styleHeight = -1;
		                } else {
		                    styleHeight = childHeight;
		                }
		            }
		            
		            // Children whose width works out to 0 get empty entries, as floating ones do.
		            if (childWidth > 0) {
		                // During a partial page layout only children flagged needsLayout are laid
		                // out again.
		                if (!page.partialLayout || childView.needsLayout) {
		                    childView.onLayoutChanged(childWidth, childHeight, styleWidth, styleHeight, context);
		                }
		                
		                // Without a style width the child is as wide as its own content.
		                if (styleWidth == -1) {
		                    childWidth = childView.getIntrinsicSize(0, context);
		                }
		                
		                // A child wider than the list is cut back to fit: width 300, margins 5 and
		                // 5 and intrinsic width 320 give 290, outer width 300.
		                int outerWidth = leftMargin + rightMargin + childWidth;
		                if (outerWidth > width) {
		                    childWidth = width - leftMargin - rightMargin;
		                    outerWidth = width;
		                }
		                
		                // consumedHeight stays at the top margin, so every child sits on the same
		                // row.
		                setPosition(index, new Point2(consumedWidth + leftMargin, consumedHeight + topMargin));
		                usedWidth = consumedWidth + outerWidth;
		                // Height comes from the child itself when the style gives none, and always
		                // for type 55 and replaced element types.
		                if (styleHeight == -1 || childType == 55 || HtmlTagUtil.isReplacedType(childType)) {
		                    childHeight = childView.getIntrinsicSize(1, context);
		                }
		                
		                // The row is as tall as the tallest child including its vertical margins.
		                maxHeight = Math.max(maxHeight, childHeight + topMargin + bottomMargin);
		                setSize(index, new Size(childWidth, childHeight));
		                if (getChildPositionCount() > index) {
		                    childView.layoutX = getPosition(index).x;
		                    childView.layoutY = getPosition(index).y;
		                } else {
		                    childView.layoutX = 0;
		                    childView.layoutY = 0;
		                }
		                
		                if (getChildSizeCount() > index) {
		                    childView.zOrder = getSize(index).width;
		                    childView.offset = getSize(index).height;
		                } else {
		                    childView.zOrder = 0;
		                    childView.offset = 0;
		                }
		                
		                // The outer sizes and left margin stored on the child are what the re-flow
		                // below uses to space the row.
		                childView.outerHeight = childView.offset + topMargin + bottomMargin;
		                childView.outerWidth = childView.zOrder + leftMargin + rightMargin;
		                childView.marginLeft = leftMargin;
		                consumedWidth = usedWidth;
		            } else {
		                setPosition(index, new Point2(0, 0));
		                setSize(index, new Size(0, 0));
		            }
				}
	        } else {
	            setPosition(index, new Point2(0, 0));
	            setSize(index, new Size(0, 0));
	        }
	    }
	
	    // Nothing inside the loop changes startFloatingIndex, so it ends only through one of its
	    // breaks.
	    while (startFloatingIndex != -1) {
	        HtmlElement childView = (HtmlElement) childViews.get(startFloatingIndex);
	        int childType = childView.getType();
	        int topMargin = childView.styleSheet.getMarginTop(width, 0, childType);
	        int rightMargin = childView.styleSheet.getMarginRight(width, 0, childType);
	        int bottomMargin = childView.styleSheet.getMarginBottom(width, 0, childType);
	        int leftMargin = childView.styleSheet.getMarginLeft(width, 0, childType);
	        if (!childView.isNotFloating()) {
	            break;
	        }
	        
	        // The fill_parent child gets the width the row has not used: list width 400 with 250
	        // used leaves 150, and margins 5 and 5 leave 140 for content.
	        int styleWidth = width - usedWidth;
	        if (styleWidth <= 0) {
	            break;
	        }
	        int styleHeight = childView.styleSheet.getHeight(availHeight, -1);
	        int childHeight = 0;
	        
            if (styleWidth > width) {
                styleWidth = width;
            }
            
            int childWidth;
            if (styleWidth >= 0) {           
                childWidth = styleWidth - leftMargin - rightMargin;
                if (childWidth < 0) {
                	childWidth = 0;
                	styleWidth = -1;
                } else {
                	styleWidth = childWidth;
                }
            } else {
            	childWidth = width;
            }
            
            if (styleHeight >= 0) {
            	childHeight = styleHeight - topMargin - bottomMargin;
                if (childHeight < 0) {
                	childHeight = 0;
                	styleHeight = -1;
                } else {
                	styleHeight = childHeight;
                }
            }

	        // No room for content, or a row already at full width, stops the pass.
	        if(childWidth <= 0 || width - consumedWidth <= 0){
	        	break;
	        }
            
            // Unlike the first pass, this one clears needsLayout before laying the child out.
            if (!page.partialLayout || childView.needsLayout) {
                childView.needsLayout = false;
                childView.onLayoutChanged(childWidth, childHeight, styleWidth, styleHeight, context);
            }
            
            if (styleWidth == -1) {
            	childWidth = childView.getIntrinsicSize(0, context);
	        }
	        
	        int outerWidth = leftMargin + rightMargin + childWidth;
	        if (outerWidth > width) {
	            childWidth = width - leftMargin - rightMargin;
	            outerWidth = width;
	        }
	        
	        setPosition(startFloatingIndex, new Point2(consumedWidth + leftMargin, consumedHeight + topMargin));
	        usedWidth = consumedWidth + outerWidth;
	        // Type 55 is not forced to its intrinsic height here, unlike in the first pass.
	        if (styleHeight == -1 || HtmlTagUtil.isReplacedType(childType)) {
	        	childHeight = childView.getIntrinsicSize(1, context);
	        }
	        
	        maxHeight = Math.max(maxHeight, childHeight + topMargin + bottomMargin);
	        setSize(startFloatingIndex, new Size(childWidth, childHeight));
	        childView.layoutX = getPosition(startFloatingIndex).x;
	        childView.layoutY = getPosition(startFloatingIndex).y;
	        childView.zOrder = getSize(startFloatingIndex).width;
	        childView.offset = getSize(startFloatingIndex).height;
	        childView.outerHeight = childView.offset + topMargin + bottomMargin;
	        childView.outerWidth = childView.zOrder + leftMargin + rightMargin;
	        childView.marginLeft = leftMargin;
	        // shift all children so they follow each other again
	        consumedWidth = 0;
	        // Each child's x becomes the summed outer widths of the children before it plus its
	        // own left margin, with y kept: outer widths 100 then 150 and a left margin of 5 put
	        // the second child at 105.
	        for(int i=0; i<childCount; i++){
	        	HtmlElement child = (HtmlElement) childViews.get(i);
	        	int left = getPosition(i).x;
	        	int top = getPosition(i).y;
	        	int right = child.marginLeft;

	        	setPosition(i, new Point2(right + consumedWidth,
	        	        top));

	        	consumedWidth = consumedWidth + child.outerWidth;
	        }
	    }
	    
	    // Content width is the row's right edge plus both horizontal margins, as in 8 + 600 + 8 =
	    // 616; height adds the tallest child to the top and bottom margins.
	    contentSize.width = margins.left + usedWidth + margins.right;
	    contentSize.height = margins.bottom + consumedHeight + maxHeight;
	    // Alignment runs only when the row holds some width, and covers every child index.
	    if (consumedWidth > 0) {
	        alignLines(0, index - 1, style0, width, childPositions, childSizes, maxHeight);
	    }
	}
    
    /**
     * Clears the press and drag flags, so after detaching no gesture is in progress and the
     * scrollbar is not drawn.
     */
    @Override
    public void onDetachHook() {
        this.moved = false;
        this.needsUpdate = false;
        this.pressed = false;
        this.touchMoved = false;
    }


	@Override
	public void release() {
		super.release();
    }

	/**
	 * Reports dirty while a drag is recognized, a child has taken a move, a flick was seen, or the
	 * content is marked dirty.
	 */
	@Override
	public boolean isDirty() {
		return this.moved || dirtyContent || this.dirtyFlag || this.dirty2;
	}
	
}
