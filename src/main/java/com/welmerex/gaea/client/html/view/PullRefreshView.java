/*
 * Renders a vertically scrolling container with pull-to-refresh areas above and below its content
 * and, when its children are slide pages, horizontal paging between them. A gesture arrives as
 * onChange (touch down), then onSelect for each move, then onActivate on release. Moves shift
 * scrollY, and the release either starts a fling through scrollTick, commits a refresh whose
 * header reached its release state, or snaps scrollY back into range. onDraw paints the
 * background, then the refresh headers (which also advance their Drag/Release state from scrollY),
 * then the children offset by scrollY and, during a page swipe, by swipeOffset. scrollY is
 * positive when content is pulled down past its top and negative as it scrolls up; its resting
 * range runs from viewportSize.height - contentSize.height up to 0.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Message;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceColors;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.core.event.BackEvent;
import com.welmerex.gaea.client.core.event.KeyboardShowEvent;
import com.welmerex.gaea.client.core.event.DragCheckEvent;
import com.welmerex.gaea.client.core.event.KeyEvent2;
import com.welmerex.gaea.client.core.event.MenuEvent;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.ScrollDirection;
import com.welmerex.gaea.client.core.event.ScrollEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.view.attribute.PullListView;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.view.ViewStyleEntry;
import com.welmerex.gaea.client.view.ViewStyles;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Scroll state, margins, viewport and content sizes, the child position and size lists and the
 * gesture flags (needsUpdate, moved, dirtyFlag, dirty2, dirtyContent, touchMoved) come from
 * ScrollableView and are shared by the draw and touch methods below.
 */
public class PullRefreshView extends ScrollableView {
    
	/**
	 * Filled from two style attributes in applyViewStyle, defaulting to the empty string.
	 */
	public String leftLabel; 
	public String rightLabel;
	/**
	 * Parsed by loadStyles2 from style attributes; when the attribute is empty or unrecognised
	 * they default to slideleft and slideright.
	 */
	public TransitionType leftAnimation;
	public TransitionType rightAnimation;
	/**
	 * True while a horizontal page swipe is in progress. onInput sets it and starts the loop
	 * thread; scrollTick, onChange and release clear it, which also ends animationLoop. While it
	 * is set, layoutChildren draws pages shifted by swipeOffset and onBack declines the event.
	 */
	public boolean loading = false;
	/**
	 * Checked alongside loading: layoutChildren draws the swipe layout and isDirty reports true
	 * while either is set.
	 */
	public boolean pendingLoad = false;
	// script functions the body names for the volume keys (HtmlPage.onKeyDown runs them)
	public String onVolumeDown;
	public String onVolumeUp;
	/**
	 * The PullHeader child whose isTopPane() is true, assigned by findRefreshHeaders. Its offset
	 * holds its height, the pull distance past which a release posts TopPaneRunnable.
	 */
	PullHeader topPane; 
	/**
	 * Horizontal pixels the finger has travelled from touchDownPoint during a page swipe, set by
	 * onSelect; negative when moving left. layoutChildren shifts the current page by it, and
	 * scrollTick starts a fling thread whenever it is nonzero, including the initial -1.
	 */
	int swipeOffset = -1;
	PullHeader bottomPane;	
	/**
	 * Static scratch rectangle that receives Rect2.intersect results; every instance writes it, so
	 * its contents are only meaningful right after the intersect call that filled it.
	 */
	public static final Rect2 sharedRect = new Rect2();
	/**
	 * Read from a boolean style attribute defaulting to true and returned by isBusy2; onInput only
	 * handles swipes while it is true.
	 */
	private boolean scrollEnabled2 = true;
	/**
	 * Index of the last SlidePageView child drawn outside a swipe. onSelect and onInput allow a
	 * rightward swipe only if focusIndex > 0 and a leftward one only if a later child exists.
	 */
	int focusIndex = -1;
	boolean drawn = false;
	/**
	 * applyViewStyle runs before loadStyles2, and colSpan = 1 is only a default that
	 * applyViewStyle may overwrite from a matching style entry. hasRefreshHeaders stays false
	 * until findRefreshHeaders finds a header child.
	 */
	public PullRefreshView(HtmlNode node) {
		super(node);
		hasRefreshHeaders = false;
		colSpan = 1;
		applyViewStyle();
		loadStyles2();
	}

	
	/**
	 * Ends a page swipe: clearing loading stops animationLoop, and if the finger moved sideways a
	 * ScrollFlingRunnable thread is started with the current time. The gesture flags are cleared
	 * so the same release is not processed again. The result is always true, which onActivate
	 * returns as handled.
	 */
	private boolean scrollTick()
	{
		loading = false;
		if (swipeOffset != 0)
		{
			long now = System.currentTimeMillis();
			ScrollFlingRunnable scrollFlingRunnable = new ScrollFlingRunnable(
					this, now);
			new Thread(scrollFlingRunnable).start();
			
			this.needsUpdate = false;
			this.dirtyFlag = false;
			this.moved = false;
			this.pressed = false;
			this.dirty2 = false;
		}
		return true;
	}
	
    /**
     * Called on release when refresh headers exist. If a header is already refreshing, scrollY is
     * pinned so the header stays in view and false lets the normal release handling continue. If a
     * header was pulled into its Release state, it is switched to Refresh, scrollY is pinned,
     * touch flags are cleared, the refresh starts, its targetUrl is opened, and true is returned.
     * Example: top refreshHeight 60 pins scrollY to 60, exposing exactly the header.
     */
    private boolean adjustScrollBounds()
    {
    	// A local that shadows the field of the same name; only the return value uses it.
    	boolean drawn = false;
    	if(topHeader != null && topHeader.state == RefreshState.State_Refresh) 
    	{
    		scrollY = topHeader.refreshHeight;
    	}
    	else if(bottomHeader != null && bottomHeader.state == RefreshState.State_Refresh) 
    	{
    		// Bottom header pinned below the last scroll position. Example: content 1000, viewport
    		// 800, refreshHeight 60 gives scrollY = 800 - 1000 - 60 = -260. When content fits, the
    		// header height and both margins are scrolled off instead.
    		if(contentSize.height > viewportSize.height)
    			scrollY = viewportSize.height - contentSize.height - bottomHeader.refreshHeight;
    		else
    			scrollY = -bottomHeader.refreshHeight - margins.top - margins.bottom;
    	}
    	else if(scrollY > 0 && topHeader != null
    			&& topHeader.state == RefreshState.State_Release)
    	{
			// The state changes before startRefresh and the repaint, so drawRefreshHeaders takes
			// its Refresh branch and draws the header at a fixed place instead of recomputing its
			// pull state.
			topHeader.state = RefreshState.State_Refresh;
			scrollY = topHeader.refreshHeight;
			needsUpdate = false;
			dirtyFlag = false;
			moved = false;
			pressed = false;
			dirty2 = false;
			touchMoved = false;
			requestRepaint();
			
			topHeader.startRefresh();
			String url = topHeader.targetUrl;
			if(url != null) {
				// The top link carries this view's charset via createLink; the bottom path below
				// builds the HtmlEvent directly from the page's appId without setting a charset.
				HtmlEvent target = createLink(url, "", "", (short) 1);
				target.charset = this.charset;
				this.getPage().openLink(target, null, false, 
						this.getPage().context);
			}
			drawn = true;
    	}
    	else if(scrollY < 0 && bottomHeader != null
    			&& bottomHeader.state == RefreshState.State_Release)
    	{
			bottomHeader.state = RefreshState.State_Refresh;
			
			if(contentSize.height > viewportSize.height)
				scrollY = viewportSize.height - contentSize.height - bottomHeader.refreshHeight;
			else
				scrollY = -bottomHeader.refreshHeight - margins.bottom;
			
			needsUpdate = false;
			dirtyFlag = false;
			moved = false;
			pressed = false;
			dirty2 = false;
			touchMoved = false;
			requestRepaint();
			
			bottomHeader.startRefresh();
			String url = bottomHeader.targetUrl;
			if(url != null) {
				HtmlEvent target = new HtmlEvent(url, (short) 1, this.getPage().appId);
				this.getPage().openLink(target, null, false, 
						this.getPage().context);
			}
			drawn = true;
    	}					
    	return drawn;
    }	
 /**
  * Case-insensitive match of a transition name; "fade" and every unrecognised value, including the
  * empty string loadStyles2 passes when the attribute is missing, return defaultValue unchanged.
  * stype must not be null.
  */
 private TransitionType parseAnimation(String stype,TransitionType defaultValue)
 {
	 	if (stype.equalsIgnoreCase("none"))
		{
			defaultValue = TransitionType.none;
		}
		else if (stype.equalsIgnoreCase("slideright"))
		{
			defaultValue = TransitionType.slideright;
		}
		else if (stype.equalsIgnoreCase("slideleft"))
		{
			defaultValue = TransitionType.slideleft;
		}
		else if (stype.equalsIgnoreCase("slidedown"))
		{
			defaultValue = TransitionType.slidedown;
		}
		else if (stype.equalsIgnoreCase("slideup"))
		{
			defaultValue = TransitionType.slideup;
		}
		else if (stype.equalsIgnoreCase("zoom"))
		{
			defaultValue = TransitionType.zoom;
		}
		else if (stype.equalsIgnoreCase("fade"))
		{
		}
		 return defaultValue;
	 
 }
 
	/**
	 * Draws each child at its stored position plus left and top, where top already includes
	 * scrollY, reusing bounds as a scratch rectangle. Children outside dirtyRect get repainting
	 * disabled and their loading stopped. In paging mode during a swipe, each visible child is
	 * drawn shifted by swipeOffset together with the neighbour sliding in. Header children (type
	 * 5) are drawn only when pulled into view, and an inactive sliding SlidePageView is drawn
	 * last.
	 */
	private void layoutChildren(int nChildren, Rect2 bounds, SlidePageView swipePanel,
			int left, int top, Rect2 slideBox, Canvas2 canvas, Rect2 dirtyRect, Context context,PaintContext paintCtx)
	
	{
		Size childSize;
		Point2 childPos;
        for (int i = 0; i < nChildren; i++) {
            HtmlElement child = this.getChild(i);
           
            if(child != null) {
            	// The position and size lists can be shorter than the child list; a missing entry
            	// becomes a zero size or an origin position, so that child gets an empty
            	// rectangle.
            	if (getChildSizeCount() > i)
            		childSize = getSize(i);
            	else
            		childSize = new Size();
            	if (getChildPositionCount() > i)
            		childPos = getPosition(i);
            	else
            		childPos = new Point2();
            	
            	bounds.x = childPos.x + left;
            	bounds.y = childPos.y + top;
            	bounds.width = childSize.width;
            	bounds.height = childSize.height;
					
	           	// An inactive slide page only has its visible rectangle set; if it is mid-slide it
	           	// is remembered with a copy of its bounds and drawn after the loop so it appears
	           	// above the others.
	           	if(child instanceof SlidePageView && !((SlidePageView)child).isActive()) {
	           		((SlidePageView)child).initVisibleRect(bounds);
	           		if(((SlidePageView)child).slideActive) {
	           			swipePanel = ((SlidePageView)child);
	           			slideBox = new Rect2(bounds);
	       			}
	           	}
	           	else
	           	{
		           	// sharedRect becomes the part of the child inside the dirty area; type 5
		           	// header children skip this path and are handled by the header block below.
		           	Rect2.intersect(bounds, dirtyRect, sharedRect);
		           	if(sharedRect.width > 0 && sharedRect.height > 0 
		           		&& child.getType() != 5)
					{
		           		child.setRepaintEnabled(true);
		           		// repaintEnabled stays true only when the whole height of the child lies
		           		// inside the dirty area.
		           		child.repaintEnabled = sharedRect.height == bounds.height;
		           		
		           		if(child.isVisible())
		           		{
		           			if (this.needsLayout2 && (this.loading || this.pendingLoad)) 
		           			{
	           					Point2 currPos;
	           					Size nextSize;
	           					
	           					bounds.x += this.swipeOffset;
	           					child.onDraw(canvas, bounds, context,paintCtx);
	           					
		           				// Example with a viewport width of 320 and swipeOffset -100: the
		           				// current page is drawn 100 px left, and the next page at its own
		           				// x + 320 - 100, so its left edge meets the current page's right
		           				// edge.
		           				if(this.swipeOffset < 0 && i < nChildren - 1)
		           				{
		           					// also draw the following page sliding in from the right
		           					nextSize = getSize(i + 1);
		           					// child now refers to the neighbour page, so the type 5 header
		           					// check after this block applies to the neighbour rather than
		           					// the page at index i.
		           					child = this.getChild(i + 1);
		           					if(nextSize != null && child != null 
		           							&& child instanceof SlidePageView) 
		           					{
		           						currPos = getPosition(i + 1);
		           						if(currPos != null)
		           						{
				           					((SlidePageView)child).setActive(true);
				           					bounds.x = currPos.x + left;
				   							bounds.y = currPos.y + top;
				   							bounds.width = nextSize.width;
				   							bounds.height = nextSize.height;
				   							bounds.x = bounds.x + this.viewportSize.width + this.swipeOffset;
				   							child.onDraw(canvas, bounds, context,paintCtx);
		           						}
		           					}
		           				}
		           				else if(this.swipeOffset > 0 && i > 0) 
		           				{
		           					// also draw the previous page sliding in from the left
		           					nextSize = getSize(i - 1);
		           					child = this.getChild(i - 1);
		           					if(nextSize != null && child != null 
		           							&& child instanceof SlidePageView) 
		           					{
		           						currPos = getPosition(i - 1);
		           						if(currPos != null)
		           						{
				           					((SlidePageView)child).setActive(true);
				           					bounds.x = currPos.x + left;
				   							bounds.y = currPos.y + top;
				   							bounds.width = nextSize.width;
				   							bounds.height = nextSize.height;
				   							// Mirror of the leftward case: with swipeOffset 100
				   							// and width 320 the previous page starts 220 px left
				   							// of its own x and ends where the current page begins.
				   							bounds.x = bounds.x + this.swipeOffset - this.viewportSize.width;
				   							child.onDraw(canvas, bounds, context,paintCtx);
		           						}
		           					}
		           				}
		           			}
		           			else
		           			{
		           				// Records which page was drawn in the resting layout; the swipe
		           				// direction checks in onSelect and onInput read it.
		           				if (child instanceof SlidePageView)
									this.focusIndex = i;
		           				// When the paint context carries a non-empty clip, children that
		           				// miss it are skipped, and the first child that intersects it is
		           				// drawn and ends the loop, so the swipe panel drawn after the loop
		           				// is still painted.
		           				if (paintCtx.clip != null
										&& paintCtx.clip.width > 0)
								{
									if (paintCtx.clip.intersects(bounds))
									{
										child.onDraw(canvas, bounds, context,paintCtx);
										break;
									}
									continue;
								}
								child.onDraw(canvas, bounds, context,paintCtx);
		           			}
		           		}
					}
		           	else
		           	{
		           		// Off-screen children stop work: images stop loading, and a ChildRefresher
		           		// is stopped and marked as not loaded.
		           		child.setRepaintEnabled(false);
		           		child.repaintEnabled = false;
		           		if (child instanceof ImageElement) {
		           			((ImageElement)child).stopLoading();
		           		} else if (child instanceof ChildRefresher) {
		           			ChildRefresher refresher = (ChildRefresher)child;
		           			refresher.stop();
		           			refresher.loaded = false;
		           		}
	           		}
		           	
		           	// Header panes sit at a negative or beyond-content position, so they are drawn
		           	// only when the scroll exposes them; otherwise their content is stopped or
		           	// reset.
		           	if(child.getType() == 5)
	           		{
	           			// The top pane shows only while content is pulled down; it is drawn at its
	           			// own layoutY, which findRefreshHeaders sets to minus its height, so it
	           			// ends at the content top.
	           			if(this.scrollY > 0 && topPane == child) 
	               		{
	               			bounds.y = child.layoutY + top;
	               			if(child.isVisible()){
	               				child.onDraw(canvas, bounds, context,paintCtx);
	               			} else if (child instanceof ImageElement) {
	               				((ImageElement)child).stopLoading();
		           			} else if (child instanceof ChildRefresher) {
		           				ChildRefresher refresher = (ChildRefresher)child;
		           				refresher.stop();
		           				refresher.loaded = false;
		           			} else if (child instanceof HtmlView) {
		           				((HtmlView)child).onReset();
		           			} else if(child instanceof ExmobiWebView) {
		           				((ExmobiWebView)child).onReset();
		           			}
	               		}
	           			
	           			// The bottom pane shows only once scrolled past the minimum offset.
	           			// Example: viewport 800, content 1000, the minimum is -200; at scrollY
	           			// -250 the pane is drawn at top + 1000, right under the last content row.
	           			if(this.viewportSize.height < this.contentSize.height && 
	           					this.scrollY < this.viewportSize.height - this.contentSize.height &&
	           					bottomPane == child) 
	           			{
	           				bounds.y = this.contentSize.height + top;
	           				if(child.isVisible()){
	           					child.onDraw(canvas, bounds, context,paintCtx);
	           				}
	           			}
	           			else if (child instanceof ChildRefresher)
	           			{
	           				((ChildRefresher)child).stop();
	           			}
	           		}
	           	}
            }
        }
        
        // draw swipe panel last, in order to make it appear on top
        if(swipePanel != null) {
        	swipePanel.onDraw(canvas, slideBox, context,paintCtx);
        }
	}
	/**
	 * A non-positive height falls back to the last visible height. Once the super class has laid
	 * out, content that fits resets the scroll, and header children are located and positioned.
	 */
	@Override
	public void onLayoutChanged(int w, int h, int swidth, int sheight,Context context) {
		h = h <= 0?visibleRect.height:h;
		super.onLayoutChanged(w, h, swidth, sheight,context);
		if(viewportSize.height>=contentSize.height)
		{
			scrollY = 0;
		}
		this.findRefreshHeaders(w,context);
	}
	/**
	 * Each frame: reports an active fling to the handler, reads styles on the first draw, clips to
	 * the bounds, paints background colour and image, draws the pull headers, narrows the clip by
	 * the vertical margins, draws the children, then the scroll indicator, and finally restores
	 * both clips.
	 */
	@Override
	public void onDraw(Canvas2 canvas, Rect2 bounds, Context context, PaintContext paintCtx) {
		// While a fling leaves an offset, a message carrying this view is sent to the handler on
		// every frame.
		if(this.flinging && scrollY != 0)
		{
			if(handler != null){
				Message msg = new Message();
				msg.what = 1030;
				msg.obj = this;
				handler.sendMessage(msg);
			}
		}	
		// First draw only: styles are read from the style sheet using the applyViewStyle values as
		// defaults, and scrollY is clamped into its resting range before attributes load. Example:
		// viewport 800, content 1000, scrollY -300 becomes -200; scrollY 40 becomes 0.
		if(!loaded) {
			loaded = true;
			bgAlpha = styleSheet.getAlpha(1f);
   			bgResId = styleSheet.getBackgroundColor(bgResId, true);
   			imageFillMode = styleSheet.getFillMode(this.colSpan);
   			pressedImageFillMode = styleSheet.getPressedFillMode(this.rowSpan);
   			needsLayout2 = styleSheet.getAutoSize(needsLayout2);
   			
   			if(viewportSize.width > 0 && viewportSize.height < contentSize.height) {
				if(scrollY < viewportSize.height - contentSize.height)
					setScrollY(viewportSize.height - contentSize.height);
				else if(scrollY > 0)
					setScrollY(0);
			} else if(scrollY != 0 && viewportSize.height >= contentSize.height) {
				setScrollY(0);
			} 
   			loadAttributes();
		}
		
		measuredBounds.set(bounds);
		visibleRect.set(bounds);
		int nChildren = getChildCount();
        int left = bounds.x + margins.left;
        // Adding scrollY here moves every child with the scroll; a positive value leaves a gap
        // above the content for the headers.
        int top = bounds.y + scrollY;
    	SlidePageView swipePanel = null;	
    	Rect2 slideBox = null;
    	
    	// Both the Canvas2 clip and the Android canvas save count are saved so that the clip
    	// changes below can be undone in reverse order at the end of the draw.
    	Rect2 savedClip = canvas.getClip();
    	int saveCount=canvas.getCanvas().save();
    	canvas.clipRect(bounds,getPage());
    	DrawableCache imageProcesser = AppContext.drawableCache;
    	
    	Rect2 drawRect = new Rect2(bounds);
        // The background image URL defaults to innerText, which applyViewStyle fills from the
        // style entry's background image; it is resolved and fetched through the shared drawable
        // cache and drawn only when the cache returns a drawable.
        String url = styleSheet.getBackgroundImage(this.innerText);
        if(this.bgResId != 0)
        	canvas.fillRect(drawRect, 
        			bgResId, 0,bgAlpha,Paint.Style.FILL);
        String nurl = this.resolveTypedLink(url, "");
        Drawable img = imageProcesser.getDrawable(nurl, AppContext.getContext());
        if (img != null) {
        	canvas.drawBackground(img, canvas.getCanvas(), bounds, this.imageFillMode, this);
        }
		
		// The headers are drawn before the margin clip is applied, so they may extend into the top
		// and bottom padding.
		drawRefreshHeaders(drawRect,context, bounds, left, canvas,paintCtx);
		drawPullListHeaders(drawRect,context, bounds, left, canvas,paintCtx);
		
		Rect2 clip = canvas.getClip();
		// Removes the top and bottom margins from the clip so scrolled children do not paint over
		// the padding; if that leaves an empty area the current clip is kept.
		if(margins.bottom > 0 || margins.top > 0) {
			Rect2 cpyRect = new Rect2(bounds);
			cpyRect.height -= margins.bottom;
			if(margins.top > 0) {
				cpyRect.y += margins.top;
				cpyRect.height -= margins.top;
			}
			
			Rect2 newRect = Rect2.intersection(clip, cpyRect);
			if(newRect.width > 0 && newRect.height > 0) 
				canvas.clipRect(newRect,getPage());
		}
		// drawRect is handed over as the scratch rectangle and bounds as the dirty area, so every
		// child inside this view is eligible for drawing.
		layoutChildren(nChildren, drawRect, swipePanel, left, top, slideBox, canvas, bounds, context,paintCtx);
		// The indicator appears only during touch or scroll activity or in paging mode, and only
		// when the show-bar attribute left layoutDone true and the view is measured.
		if(this.touchMoved || this.getPage().touchActive || needsLayout2) 
   		{
			if (layoutDone
	        		&& this.needsMeasure){
				if (this.viewportSize.width != 0 && this.viewportSize.height<this.contentSize.height)
				{
					// vertical scroll indicator
					int indicatorHeight = this.viewportSize.height*this.viewportSize.height/this.contentSize.height;
					if (indicatorHeight<ViewUtils.scale(10))
						indicatorHeight = ViewUtils.scale(10);
					int scrollWidth = ViewUtils.scale(3);
					int tmpHeight =this.scrollY*this.viewportSize.height/this.contentSize.height;
					int rightSpace = ViewUtils.scaleWidth(1);
					drawRect.x =bounds.getRight()-rightSpace-scrollWidth; 
					drawRect.y =bounds.y - tmpHeight;
					drawRect.width = scrollWidth;
					drawRect.height = indicatorHeight; 
					drawRect.x =drawRect.x - this.margins.right;
					if (drawRect.y<bounds.y+this.margins.top)
						drawRect.y = bounds.y+this.margins.top;
					if (drawRect.y+drawRect.height>bounds.y+bounds.height-this.margins.bottom)
						drawRect.y = bounds.y+bounds.height-this.margins.bottom-drawRect.height;
					canvas.fillRect(drawRect, ResourceColors.scrollBar, ViewUtils.scale(4), 0, Paint.Style.FILL);
				} 
			}
   		}
		canvas.restoreClip(savedClip,getPage());
		canvas.getCanvas().restoreToCount(saveCount);
		paintRect.set(bounds);
		drawn = true;
    			    		      
	}
	/**
	 * Top cases are tested before bottom ones, and a refreshing header before a dragged one. A
	 * refreshing header is drawn at a fixed spot; otherwise the pull distance sets the state:
	 * beyond refreshHeight and not None gives Release, over 5 px gives Drag. From None a header
	 * therefore reaches Drag first and Release only on a later frame. Example: refreshHeight 60,
	 * scrollY 80, state Drag becomes Release.
	 */
	@Override
	public void drawRefreshHeaders(Rect2 rect, Context context, Rect2 bounds, int left, Canvas2 canvas,PaintContext paintCtx) {
		if(topHeader != null || bottomHeader != null) {
			// Headers span the content width minus the horizontal margins.
			int width = contentSize.width - margins.left - margins.right;
			if(topHeader != null && !topHeader.hidden 
					&& topHeader.state == RefreshState.State_Refresh) {
				if(scrollY > 0) {
					int height = topHeader.refreshHeight;
					rect.width = width;
					rect.height = height;
					rect.x = left;
					// Places the header's bottom edge at the content's top edge, below the top
					// margin, so it moves down with the pull.
					rect.y = bounds.y + scrollY - rect.height + margins.top;
					Rect2.intersect(rect, bounds, sharedRect);
					if(sharedRect.width > 0 && sharedRect.height > 0) 
						topHeader.onDraw(canvas, rect, context,paintCtx);
				}
			} else if(bottomHeader != null 
					&& !bottomHeader.hidden && bottomHeader.state == RefreshState.State_Refresh) {
				if(scrollY < 0) {
					int height = bottomHeader.refreshHeight;
					rect.width = width;
					rect.height = height;
					rect.x = left;
					// If content and header fit in the viewport together, the header is pinned to
					// the viewport bottom; otherwise it follows directly below the scrolled
					// content.
					if(viewportSize.height >= contentSize.height + height) {
						rect.y = bounds.y + viewportSize.height - height - margins.bottom;
					} else {
						rect.y = bounds.y + contentSize.height + scrollY - margins.bottom;
					}
					Rect2.intersect(rect, bounds, sharedRect);
					if(sharedRect.width > 0 && sharedRect.height > 0) 
						bottomHeader.onDraw(canvas, rect, context,paintCtx);
				}
			} else if(topHeader != null && !topHeader.hidden && scrollY > 5) {
				int height = topHeader.refreshHeight;
				rect.width = width;
				rect.height = height;
				rect.x = left;
				rect.y = bounds.y + scrollY - rect.height;
				Rect2.intersect(rect, bounds, sharedRect);
				if(scrollY > height  && topHeader.state != RefreshState.State_None ) {
					topHeader.state = RefreshState.State_Release;
				} else if(scrollY > 5){
					topHeader.state = RefreshState.State_Drag;	
				}else{
					topHeader.state = RefreshState.State_None;	
				}
				if(sharedRect.width > 0 && sharedRect.height > 0) {
					topHeader.onDraw(canvas, rect, context,paintCtx);
				}
			} else if(bottomHeader != null && !bottomHeader.hidden 
					&& scrollY < 0 && Math.abs(scrollY) + viewportSize.height - contentSize.height > 5) {
				int height = bottomHeader.refreshHeight;
				rect.width = width;
				rect.height = height;
				rect.x = left;				
				int bSpan  =  Math.abs(scrollY) + viewportSize.height - contentSize.height ;
				if (viewportSize.height > contentSize.height ){
					bSpan  =  Math.abs(scrollY) ;
				}
				rect.y = bounds.y+viewportSize.height-bSpan;
				Rect2.intersect(rect, bounds, sharedRect);
				if(bSpan > height && bottomHeader.state != RefreshState.State_None ) {
					bottomHeader.state = RefreshState.State_Release;
				} else if(bSpan>5){
					bottomHeader.state = RefreshState.State_Drag;
				}else{
					bottomHeader.state = RefreshState.State_None;
				}
				if(sharedRect.width > 0 && sharedRect.height > 0){ 
					
					bottomHeader.onDraw(canvas, rect, context,paintCtx);
				}
			}
		}
	}
	/**
	 * The viewport takes the whole available size, and each child is measured against it minus the
	 * margins. A slide page, alone or as the first child of a FormView, gets the full inner size
	 * recorded and sets the content to that size; any other child records a 0 x 0 entry.
	 */
	@Override
	public void onMeasure(Size maxbounds,Context context) {
		viewportSize.set(maxbounds);
		int nChildren = getChildCount();
		Size tmpSize = new Size(maxbounds);
		tmpSize.width = tmpSize.width - margins.left - margins.right;
		tmpSize.height =  tmpSize.height - margins.top - margins.bottom;
		
		// Unless the page keeps its scroll position, the content height starts equal to the
		// viewport, so content that fits cannot scroll.
		if(!this.getPage().keepScroll) {
			viewportSize.height = maxbounds.height;
			contentSize.height = maxbounds.height;
		}
		
		for(int i = 0; i<nChildren; i++) {
			HtmlElement child = this.getChild(i);			
			if((child instanceof SlidePageView)
					|| (child instanceof FormView && ((FormView)child).childViews.size()>0 && ((FormView)child).getChild(0) instanceof SlidePageView)){
				contentSize.width = viewportSize.width - margins.left - margins.right;
				contentSize.height =  viewportSize.height - margins.top - margins.bottom;
				
				addSize(new Size(contentSize.width, contentSize.height));
			}else{
				addSize(new Size(0, 0));
			}
			
			child.onMeasure(tmpSize, context);
		}
		if(viewportSize.height>=contentSize.height)
		{
			scrollY = 0;
		}
	}
	@Override
    public void attachTo(HtmlElement parent, Context context) {
		super.attachTo(parent, context);
    }
	/**
	 * Keyboard events go to the active slide page, searched first among direct children in paging
	 * mode and then inside a FormView first child; only if none is active does the super class
	 * handle them.
	 */
	@Override
	public boolean onCommand(KeyboardShowEvent keyEvent) {
		HtmlElement child;
		if(needsLayout2) {
			int nChildren = getChildCount();
			for (int i = 0; i < nChildren; i++) {
				child = this.getChild(i);
				if((child instanceof SlidePageView)
				   			&& ((SlidePageView)child).isActive()) {
					return child.onCommand(keyEvent);						
				}
			}	                				
		}
		
		if(this.getChild(0) instanceof FormView){
			BlockView block = (BlockView)this.getChild(0);
			int nChildren = block.getChildCount();
			for (int i = 0; i < nChildren; i++) {
				child = block.getChild(i);
				if((child instanceof SlidePageView)
				   			&& ((SlidePageView)child).isActive()) {
					return child.onCommand(keyEvent);						
				}
			}	
		}	
		return super.onCommand(keyEvent);
	}
	/**
	 * Release handling, in order: a running swipe ends through scrollTick; refresh headers may
	 * commit a refresh; nothing more happens without children or an active gesture. Otherwise a
	 * quick flick is detected, the release goes to the child under the finger, a fling may start,
	 * and finally scrollY snaps back into range or a list view refresh is committed.
	 */
	@Override
	public boolean onActivate(TouchEvent touchEvent) {
		if(this.needsLayout2 && this.loading){
			return this.scrollTick();
		}
		
		if(hasRefreshHeaders && this.adjustScrollBounds()) {
			return true;
		}
		
		
		int nChildren = getChildCount();
		Size childSize;
		Point2 childPos;
		Rect2 childRect;
		if(nChildren == 0) {
    		return false;
    	}
		
		touchMoved = false;
		if(!needsUpdate) return false;
		
		// A pending fling swallows the release: dirtyContent is cleared in the else branch and
		// false is returned so the running scroll is not interrupted.
		if(!this.dirtyContent){
		this.lastEventTime = System.currentTimeMillis();
        
        // With no recorded move, a vertical travel over 10 px between down and up in under 500 ms
        // sets dirty2, so a fling is computed from the down and up points alone.
        if(!this.moved && !this.dirtyFlag) {
            long interval = this.lastEventTime - this.dragStartTime;
            int x1 = this.touchDownPoint.y;
            int xe = touchEvent.y;
            if(Math.abs(xe - x1) > 10 && interval < 500) {
            	this.dirty2 = true;
            }
        }
        
        int left = margins.left;
        int top = this.scrollY;
       
        childRect = new Rect2();
        // Child rectangles use this view's own coordinates, margins.left and scrollY, unlike
        // layoutChildren, which also adds the draw bounds origin.
        for (int i = 0; i < nChildren; i++) {
            if (getChildSizeCount() > i)
        		childSize = getSize(i);
        	else
        		childSize = new Size();
            childPos = getPosition(i);
        	
        	childRect.x = childPos.x + left;
        	childRect.y = childPos.y + top;
        	childRect.width = childSize.width;
        	childRect.height = childSize.height;
            HtmlElement child = getChild(i);
            
            // only the active slide panel receives the event
            if(child.isNotFloating() && (!(child instanceof SlidePageView) || ((SlidePageView)child).isActive())
            		&& (childRect.contains(touchEvent.x, touchEvent.y) || child.needsUpdate)) {
                	// The child receives coordinates relative to its own rectangle, with distances
                	// to the right and bottom screen edges measured from that relative point.
                	TouchEvent offsetEvent = new TouchEvent();
                	offsetEvent.x = touchEvent.x - childRect.x;
                	offsetEvent.y = touchEvent.y - childRect.y;
                	offsetEvent.distanceRight = AppContext.screenSize.width - offsetEvent.x;
                	offsetEvent.distanceBottom = AppContext.screenSize.height - offsetEvent.y;
                	offsetEvent.flags = touchEvent.flags;
                	
	                // The first child that consumes the release ends the search; dirtyFlag, set
	                // when checkChildren(false) reports true, skips this view's own fling.
	                if(child.onActivate(offsetEvent))
	                {
	                	if(child.checkChildren(false))
	                		dirtyFlag = true;
	                	break;
	                }
	                // A child still tracking a gesture that is released at or beyond the screen
	                // bottom, or above its own top, has its scroll reset. Only the child itself or
	                // its direct parent is considered: at the screen bottom scrollY becomes 0,
	                // otherwise it is clamped to the minimum, and its gesture flags are cleared.
	                if(child.needsUpdate &&(touchEvent.y >= AppConfig.getInstance().getScreenHeight() || touchEvent.y<=child.measuredBounds.y)){
	                	    HtmlElement tmp = child;
	                	    if(!(tmp instanceof PullRefreshView) 
	                	    		&& !(tmp instanceof BlockView)
	                	    		&& tmp.getParent() != null){
		                	    tmp = tmp.getParent();
	                	    }
		                	
		                	if(tmp instanceof PullRefreshView){
		                		PullRefreshView m_Pull = (PullRefreshView)tmp;
		                		if (touchEvent.y >= AppConfig.getInstance().getScreenHeight()) {
		                			m_Pull.scrollY = 0;
		                		} else if (m_Pull.scrollY < m_Pull.viewportSize.height-m_Pull.contentSize.height && m_Pull.viewportSize.height < m_Pull.contentSize.height ) {
		                			m_Pull.scrollY = m_Pull.viewportSize.height-m_Pull.contentSize.height;
		                		}
		                		m_Pull.touchMoved = false;
		                		m_Pull.dirtyContent = false;
		                	}else if(tmp instanceof BlockView){
		                		BlockView m_BlockView = (BlockView)tmp;
		                		if (touchEvent.y >= AppConfig.getInstance().getScreenHeight()) {
		                			m_BlockView.scrollY = 0;
		                		} 
		                		else if (m_BlockView.scrollY < m_BlockView.viewportSize.height-m_BlockView.contentSize.height && m_BlockView.viewportSize.height < m_BlockView.contentSize.height ) {
		                			m_BlockView.scrollY = m_BlockView.viewportSize.height-m_BlockView.contentSize.height;
		                		}
		                		m_BlockView.touchMoved = false;
		                		m_BlockView.dirtyContent = false;
		                	}
		                	this.requestRepaint();
	                }
            }
        }
        
        // This view flings only when no child consumed the release and the page is unlocked, or
        // when this view is a scrollable SlidePageView.
        if(!this.dirtyFlag && (!this.getPage().locked || 
        		(this instanceof SlidePageView 
        		&& ((SlidePageView)this).scrollable))) {
        	if(moved) {
        		long currTime = this.lastEventTime - this.lastMoveTime;
	            int distance = this.currentPoint.y - this.downPoint.y;
	            // A fling needs the last move within 100 ms, over 3 px since downPoint and more
	            // than 10 ms since the last direction change. Velocity is pixels per second over
	            // the whole drag: 300 px in 250 ms gives 1200, and scrollSpeed is that divided by
	            // flingDivisor. Paging mode never flings vertically.
	            if(this.lastEventTime - this.lastFlingTime <= 100 &&
	        			Math.abs(distance) > 3 && currTime > 10) {
	            	float velocity = (float) (distance * 1000.0) / (this.lastEventTime - this.dragStartTime);
	            	if(Math.abs(velocity) >= 100 && (!(this instanceof PullRefreshView)
	            			|| !this.needsLayout2))
	            	{
		                this.touchMoved = true;
		                this.scrollSpeed = (int)velocity / this.flingDivisor;
		                this.dirtyContent = true;
		                this.flinging = true;
		                scrollTick();
	            	}
	            }	            
	        } else if(dirty2) {
	        	float velocity = (float) ((touchEvent.y - this.touchDownPoint.y) * 1000.0) / (this.lastEventTime - this.dragStartTime);

	        	if(Math.abs(velocity) >= 100) {
	        		this.touchMoved = true;
	        		this.scrollSpeed = (int)velocity / this.flingDivisor;
	        		this.dirtyContent = true;
	        		this.flinging = true;
	        		scrollTick();
	        	}
	        }
        }
        
        
        // Gesture flags are cleared for the next touch, but dirtyContent stays set after a fling
        // starts, so the next release goes to the else branch below.
        needsUpdate = false;
        dirtyFlag = false;
        
        moved = false;
        pressed = false;
        dirty2 = false;		            
        // Snap-back when content is taller than the viewport. Pulled down: a list view whose
        // release header was shown commits a top refresh and opens its dragHint; a top pane pulled
        // beyond its height posts TopPaneRunnable and scrollY still returns to 0; a refreshing top
        // header keeps its height exposed.
        if(this.viewportSize != null && this.contentSize != null && this.viewportSize.width > 0 && this.viewportSize.height < this.contentSize.height) {
        	PullListView p = this.getPage().activeListView;
            if (this.scrollY > 0){
            	if (p!= null && (p.topRefreshView != null) && p.releaseShown){
            		p.refreshing = true;
        			RedrawRequest redrawRequest = new RedrawRequest();
        			redrawRequest.relayout=true;
        			redrawRequest.repaint = true;
        			p.handleEvent2(redrawRequest);
        			String url =p.dragHint;  
        			if(url != null) {
        				HtmlEvent target = createLink(url, "", "", (short) 1);
        				target.charset = this.charset;
        				this.getPage().openLink(target, null, false, 
        						this.getPage().context);
        			}  
        			
        			p.startRefreshTimer();
            	}else if(this.hasRefreshHeaders && this.topPane != null){
	        		if(this.scrollY > this.topPane.offset){
	        			ViewUtils.handler.post(new TopPaneRunnable(this));
	        		} 
	        		this.scrollY = 0;
                } else if(topHeader != null 
        				&& topHeader.state == RefreshState.State_Refresh) {
        			this.scrollY = topHeader.refreshHeight;
            	} else
            		this.scrollY = 0;
            } else if(Math.abs(this.scrollY) + viewportSize.height > this.contentSize.height) {
            	if (p!= null && (p.bottomRefreshView != null) && p.releaseShown){
            		p.bottomRefreshable = true;
            		// Scrolls further by the footer's height so the list view's bottom refresh
            		// view stays visible while it loads.
            		this.scrollY = this.scrollY - p.bottomRefreshView.getIntrinsicSize(1, getPage().context);
        			RedrawRequest redrawRequest = new RedrawRequest();
        			redrawRequest.relayout=true;
        			redrawRequest.repaint = true;
        			p.handleEvent2(redrawRequest);
        			
        			String url = p.releaseHint;
        			
        			if(url != null) {
        				HtmlEvent target = new HtmlEvent(url, (short) 1, this.getPage().appId);
        				this.getPage().openLink(target, null, false, 
        						this.getPage().context);
        			}  
        			
        			p.startRefreshTimer();
	        	} else if(this.hasRefreshHeaders && this.bottomPane != null){
	        		// Overscroll beyond the bottom pane's height posts BottomPaneRunnable.
	        		// Example: 800 - 1000 - (-290) = 90 > offset 60; a smaller pull just snaps
	        		// back to the minimum.
	        		if(viewportSize.height - contentSize.height - this.scrollY > this.bottomPane.offset){
	        			ViewUtils.handler.post(new BottomPaneRunnable(this));
	        		} else {
	        			this.scrollY = this.viewportSize.height - this.contentSize.height;
	        		}
	        	} else  if(!this.getPage().keepScroll) {
	        		if(bottomHeader != null 
	        				&& bottomHeader.state == RefreshState.State_Refresh) {
	        			this.scrollY = this.viewportSize.height - contentSize.height - bottomHeader.refreshHeight;
	            	} else
	            		this.scrollY = this.viewportSize.height - this.contentSize.height;	
	        	}
            } 
        } else if(this.viewportSize != null && this.contentSize != null && this.scrollY != 0 && this.viewportSize.height >= this.contentSize.height){
            if(hasRefreshHeaders) {
            	if(this.topPane != null  && this.scrollY > this.topPane.offset){
	        		ViewUtils.handler.post(new TopPaneShortRunnable(this));
                } else if(topHeader != null 
        				&& topHeader.state == RefreshState.State_Refresh) {
        			this.scrollY = topHeader.refreshHeight;
            	} else if(bottomHeader != null 
            			&& bottomHeader.state == RefreshState.State_Refresh) {
            		this.scrollY = -bottomHeader.refreshHeight - margins.top - margins.bottom;
            	} else {
        			this.scrollY = 0;
                }
            }                       
            else if(!this.getPage().keepScroll || this.savedScrollY <= 0)
            {
            	if(topHeader != null 
        				&& topHeader.state == RefreshState.State_Refresh) {
        			this.scrollY = topHeader.refreshHeight;
            	} else if(bottomHeader != null 
            			&& bottomHeader.state == RefreshState.State_Refresh) {
            		this.scrollY = -bottomHeader.refreshHeight - margins.top - margins.bottom;
            	} else {
        			this.scrollY = 0;
                }
            }
        }
        this.requestRepaint();
        return true;
        }else{
        	dirtyContent = false;
        	return false;
        }
	}
	/**
	 * During a page swipe the back key is declined so the super class does not act on it
	 * mid-swipe.
	 */
	@Override
	public boolean onBack(BackEvent pPointerEvent) {
		 if(needsLayout2 && this.loading) {
			 return false;
		 }
		 return super.onBack(pPointerEvent);
    }
	/**
	 * Move handling. During a paging swipe (unless navigationType is 2 or the first child is a
	 * FormView) it only updates swipeOffset, and only when a neighbour page exists in that
	 * direction. Otherwise the move goes first to the child under the finger, and if none consumes
	 * it this view scrolls by the delta since the last move. The result is true when a swipe is
	 * allowed or a child has consumed the gesture.
	 */
	@Override
    public boolean onSelect(TouchMoveEvent pPointerEvent) {
		int nChildren = getChildCount();
		Size childSize;
		Point2 childPos;
		boolean is_Had = false;
		if(nChildren == 0 || !needsUpdate) {
    		return false;
    	}
		// A vertical travel over 30 px sets fixedSize; onChange clears it on the next touch down.
		if(Math.abs(pPointerEvent.y - this.downPoint.y) > 30) {
			fixedSize = true;
		}
		
		if(this.needsLayout2 && this.loading && this.getPage().navigationType != 2
				&& !(this.getChild(0) instanceof FormView)) {
			if(pPointerEvent.x>this.touchDownPoint.x) {
				if(focusIndex > 0 && pPointerEvent.x>this.touchDownPoint.x)
					is_Had = true;
			} else if(focusIndex < this.getChildCount() - 1 && pPointerEvent.x<this.touchDownPoint.x)
				is_Had = true;
			if(is_Had) {
				swipeOffset = pPointerEvent.x-this.touchDownPoint.x;
			}
		} else {
			// The first move of a gesture records the reference points that fling detection in
			// onActivate measures from.
			if(!this.pressed) {
				this.pressed = true;
				this.downPoint.x = pPointerEvent.x;
                this.downPoint.y = pPointerEvent.y;
				this.currentPoint.x = pPointerEvent.x;
                this.currentPoint.y = pPointerEvent.y;
				this.lastMoveTime = System.currentTimeMillis();
			}
	        
	        int left = margins.left;
	        int top = this.scrollY;
	        Rect2 childRect = new Rect2();
	        for (int i = 0; i < nChildren; i++) {
	            if (getChildSizeCount() > i)
	        		childSize = getSize(i);
	        	else
	        		childSize = new Size();
	            childPos = getPosition(i);
	        	
	        	childRect.x = childPos.x + left;
	        	childRect.y = childPos.y + top;
	        	childRect.width = childSize.width;
	        	childRect.height = childSize.height;
	            HtmlElement child = getChild(i);
	            // only the active slide panel receives the event
	            if(child.isNotFloating() && (!(child instanceof SlidePageView) || ((SlidePageView)child).isActive())
	            		&& (childRect.contains(pPointerEvent.x, pPointerEvent.y) || child.needsUpdate)) {
	                	TouchMoveEvent offsetEvent = new TouchMoveEvent();
	                	offsetEvent.x = pPointerEvent.x - childRect.x;
	                	offsetEvent.y = pPointerEvent.y - childRect.y;
	                	
		                if(child.onSelect(offsetEvent))
		                {
		                	if(child.checkChildren(false))
		                		dirtyFlag = true;
		                	// dirtyFlag is set whenever a child consumes a move, so this view
		                	// neither scrolls nor flings for the rest of the gesture.
		                	dirtyFlag = true;
		                	return true;
		                }
	            }
	        }
	        
	        
	        if(dirtyFlag) {
	        	is_Had = true;
	        } else if(!needsLayout2 && viewportSize.width > 0 && viewportSize.height < this.contentSize.height) {			
				if(!moved)moved = Math.abs(this.currentPoint.y - this.downPoint.y) > 3;
				touchMoved = true;
				// NOTE: scrollY indicates offset, so we don't need to calculate
				// the difference from the start of the touch.
		        int verticalDistance = pPointerEvent.y - this.lastTouch.y;
		        if(Math.abs(scrollY ) +viewportSize.height >contentSize.height && pPointerEvent.y <= 5   ){
		        	scrollY = viewportSize.height -contentSize.height;
		        }else if(scrollY >0  && viewportSize.height - pPointerEvent.y <= 5 ){
		        	scrollY = 0;
		        }else{
					this.scrollY += verticalDistance;
		        }
				// adjustOffset clamps overscroll on a side that has no header or active list view
				// to show.
				adjustOffset();
				HtmlPage pPage = this.getPage();
				// With keepScroll the live offset is mirrored into the page's historyIndex.
				if (pPage.keepScroll) {
					pPage.historyIndex = this.scrollY;
	            }
				// A repaint event for the page is posted instead of drawing directly.
				MenuEvent menuEvent = new MenuEvent();
            	menuEvent.target = null;
            	menuEvent.repaint = true;
            	menuEvent.page = pPage;
		        AppContext.getInstance().postEvent(menuEvent);
        		// Each nonzero move refreshes lastFlingTime, so onActivate flings only if the
        		// finger was still moving within 100 ms of release.
        		if(verticalDistance != 0)
        			this.lastFlingTime = System.currentTimeMillis();
        		// A change of direction resets downPoint and lastMoveTime, so a fling measures
        		// only the final stroke. Example: moves +10, +12, then -8 reset the reference at
        		// the -8 move.
        		if(this.lastDeltaY == 0) this.lastDeltaY = verticalDistance;
        		else {
        			if((verticalDistance > 0 && this.lastDeltaY < 0) 
        					|| (verticalDistance < 0 && this.lastDeltaY > 0)) {
        				this.lastDeltaY = verticalDistance;
        				this.lastMoveTime = System.currentTimeMillis();
        				this.downPoint.x = pPointerEvent.x;
        				this.downPoint.y = pPointerEvent.y;
    				}
        		}
        		this.currentPoint.x = pPointerEvent.x;
		        this.currentPoint.y = pPointerEvent.y;
				this.lastTouch.x = pPointerEvent.x;
				this.lastTouch.y = pPointerEvent.y;
			} else if((viewportSize.width > 0 && viewportSize.height < this.contentSize.height) || (this.hasRefreshHeaders)) {
				if(!moved)moved = Math.abs(this.currentPoint.y - this.downPoint.y) > 3;
				touchMoved = true;
				
		        // NOTE: scrollY indicates offset, so we don't need to calculate
				// the difference from the start of the touch.
		        int verticalDistance = pPointerEvent.y - this.lastTouch.y;
		        this.scrollY += verticalDistance;
		        
				adjustOffset();
				HtmlPage pPage = this.getPage();
				if (pPage.keepScroll) {
					pPage.historyIndex = this.scrollY;
	            }
				MenuEvent menuEvent = new MenuEvent();
            	menuEvent.target = null;
            	menuEvent.repaint = true;
            	menuEvent.page = pPage;
		        AppContext.getInstance().postEvent(menuEvent);
		        
        		if(verticalDistance != 0)
        			this.lastFlingTime = System.currentTimeMillis();
        		if(this.lastDeltaY == 0) this.lastDeltaY = verticalDistance;
        		else {
        			if((verticalDistance > 0 && this.lastDeltaY < 0) 
        					|| (verticalDistance < 0 && this.lastDeltaY > 0)) {
        				this.lastDeltaY = verticalDistance;
        				this.lastMoveTime = System.currentTimeMillis();
        				this.downPoint.x = pPointerEvent.x;
        				this.downPoint.y = pPointerEvent.y;
    				}
        		}
        		this.currentPoint.x = pPointerEvent.x;
		        this.currentPoint.y = pPointerEvent.y;
				this.lastTouch.x = pPointerEvent.x;
				this.lastTouch.y = pPointerEvent.y;
			}			
		}
             
        return is_Had;
    }
	/**
	 * Drag checks go first to a FormView first child that wraps a slide page. In paging mode, with
	 * swiping enabled and no child owning the gesture, the direction must have a neighbour page;
	 * slide page and FormView children may then claim the drag, and otherwise this view starts the
	 * swipe loop.
	 */
	@Override
    public boolean onInput(DragCheckEvent pPointerEvent) {
		int nChildren = getChildCount();
		if(nChildren == 0) {
    		return false;
    	}
		HtmlElement firstChild = this.getChild(0);
		if((firstChild instanceof FormView)&& !(firstChild.getChildren().size()<=0)){
			if((((FormView)firstChild).getChild(0) instanceof SlidePageView)){
				firstChild.onInput(pPointerEvent);
			}
		}
		if(needsLayout2 && isBusy2() && !this.dirtyFlag){
			if(!this.needsUpdate) return false;
			if(pPointerEvent.movingRight){
				if(!(focusIndex > 0 && pPointerEvent.x>this.touchDownPoint.x)) return false;
			} else if(!(focusIndex < this.getChildCount() - 1&& pPointerEvent.x<this.touchDownPoint.x)) return false;
			for (int i = 0; i < nChildren; i++) {
				HtmlElement child = this.getChild(i);
				if(child instanceof SlidePageView && child.onInput(pPointerEvent)){
					return true;
				}else if(child instanceof FormView && child.onInput(pPointerEvent)){
					return true;
				}
			}
			// The loading guard starts a single loop thread per swipe; the thread keeps running
			// until scrollTick, onChange or release clear loading.
			if(!this.loading){
				this.loading = true;
				LoopRunnable loopRunnable = new LoopRunnable(this);
				new Thread(loopRunnable).start();
			}
			return true;
		} else {
			return false;
		}		
	}
	/**
	 * Same routing as the keyboard event: the active slide page, direct or inside a FormView first
	 * child, gets the key before the super class.
	 */
	@Override
	public boolean onSubmit(KeyEvent2 pPointerEvent) {
		if(this.getChildCount() == 0) {
    		return false;
    	}
		if(needsLayout2) {
			int nChildren = getChildCount();
			for (int i = 0; i < nChildren; i++) {
				HtmlElement child = this.getChild(i);
				if((child instanceof SlidePageView)
				   			&& ((SlidePageView)child).isActive()) {
					return child.onSubmit(pPointerEvent);						
				}
			}	                				
		}
		
		if(this.getChild(0) instanceof FormView){
			BlockView block = (BlockView)this.getChild(0);
			int nChildren = block.getChildCount();
			for (int i = 0; i < nChildren; i++) {
				HtmlElement child = block.getChild(i);
				if((child instanceof SlidePageView)
				   			&& ((SlidePageView)child).isActive()) {
					return child.onSubmit(pPointerEvent);						
				}
			}	
		}
		
		return super.onSubmit(pPointerEvent);
	}
	/**
	 * Touch down starts a fresh gesture: it ends any swipe loop and clears the dragging flag on
	 * every slide page before the super class records the touch.
	 */
	@Override
	public boolean onChange(TouchDownEvent pPointerEvent) {
		fixedSize = false;
		this.loading = false;
		if(needsLayout2) {
			Iterator it = this.childViews.iterator();
			HtmlElement child;
			while (it.hasNext()){
				child = (HtmlElement)it.next();
				if(child instanceof SlidePageView)
					((SlidePageView) child).dragging = false;				
			}
		}
		
		return super.onChange(pPointerEvent);
    }

	/**
	 * Mode 1 scrolls to an absolute spot: top is 0, bottom the minimum offset, centre half of it,
	 * and otherwise -distance. Mode 2 scrolls relative to scrollY. Mode 0 brings an element into
	 * view. Any other mode, a missing element or an element already fully visible returns true
	 * without scrolling.
	 */
	@Override
	public boolean dispatchKeyEvent(ScrollEvent scrollEvent) {
		if(scrollEvent.mode == 1) {
			if(scrollEvent.direction == ScrollDirection.MoveUP)
				return scrollTo(0);
			else if(scrollEvent.direction == ScrollDirection.MoveDown)
				return scrollTo(viewportSize.height - contentSize.height);
			else if(scrollEvent.direction == ScrollDirection.MoveToCenter)
				return scrollTo((viewportSize.height - contentSize.height) / 2);
			return scrollTo(-scrollEvent.distance);
		} else if(scrollEvent.mode == 2) {
			return scrollTo(scrollY - scrollEvent.distance);
		} else if(scrollEvent.mode == 0) {
			HtmlPage page = this.getPage();
			HtmlElement element;
			if(scrollEvent.target != null) {
				element = scrollEvent.target;
			} else {
				element = page.findElementById(scrollEvent.targetId);
			}
			
			if(element != null) {
				// offset of the element relative to its nearest container
				int err = element.layoutY;
				// The element's layoutY values are summed up the parent chain until a parent of
				// one of the listed container types is reached.
				HtmlElement tp = element.getParent();
				while(tp != null) {
					int type = tp.getType();
					if(type == 3
							|| type == 14
							|| type == 15
							|| type == 1
							|| type == 32) break;
					err += tp.layoutY;
					tp = tp.getParent();
				}
				int eh = element.offset;
				// yp is the element's top in viewport coordinates. Below the viewport, example:
				// viewport 800, scrollY -100, err 1000, eh 50 gives yp 900 and range 150;
				// scrollTo(-254) puts the element's bottom at 796, 4 px above the edge. An element
				// at least as tall as the viewport is brought to the top instead.
				int yp = scrollY + err;
				if(yp < 0 || yp >= viewportSize.height) {
					if(yp >= viewportSize.height) {
						int range = yp - viewportSize.height;
						if(eh >= viewportSize.height)
							range = viewportSize.height + range;
						else
							range = eh + range;
						
						return scrollTo(scrollY - range - 4);
					} else if(yp < 0) {
						// Above the viewport: example scrollY -500, err 300 gives yp -200 and
						// scrollTo(-296), which puts the element's top 4 px below the viewport
						// top.
						return scrollTo(0 - yp + scrollY + 4);
					}	
				} else {
					// Partly cut off at the bottom: example yp 780, eh 50, viewport 800 gives
					// range 30, so the scroll moves 30 px and the element's bottom meets the edge.
					if(yp + eh > viewportSize.height) {
						int range = yp - viewportSize.height;
						if(eh >= viewportSize.height)
							range = viewportSize.height + range;
						else
							range = eh + range;
						
						return scrollTo(scrollY - range);
					}						
				}
					
			}			
		}
		
		return true;			  
	}
	
	/**
	 * Reads scripts, swipe switch, transition names and name from numbered style attributes, and
	 * the volume key scripts by attribute name. layoutDone, which gates the scroll indicator, is
	 * false only when the show-bar attribute is "false" in any case.
	 */
	public void loadStyles2() {
		HtmlAttributes attrs = this.getStyle();
		topScript = attrs.getString(655, "");
		bottomScript = attrs.getString(650, "");
		scrollEnabled2 = attrs.getBoolean(713, true);
    	String lft =  attrs.getString(715, "");
    	String rft = attrs.getString(716, "");
		leftAnimation = parseAnimation(lft,TransitionType.slideleft);
		rightAnimation = parseAnimation(rft,TransitionType.slideright);
		name = attrs.getString(228, "");
		onVolumeDown = (String) attrs.get("onvolumedown");
		onVolumeUp = (String) attrs.get("onvolumeup");
		 String show_bar =attrs.getString(641, "true");
		layoutDone = !(show_bar.equalsIgnoreCase("false"));
        
	}
	/**
	 * Paging mode is chosen when the first child is a slide page or a FormView that starts with
	 * one: needsLayout2 is set, both lists are replaced, and every child is placed at (0,
	 * margins.top) and laid out at the full width. Otherwise the super class measures normally.
	 */
	@Override
	public void measureChildren(int maxWidth,Context context) {
		 if(this.childViews.size()>0 && 
	        		(this.childViews.get(0) instanceof SlidePageView
	        			|| (this.childViews.get(0) instanceof FormView &&((FormView) this.childViews.get(0)).childViews.size()>0 
	        					&& (((FormView) this.childViews.get(0)).getChild(0) instanceof SlidePageView)))) {
	        	this.needsLayout2 = true;
	        	HtmlElement sltChild;
	        	int nChildren = this.getChildCount();
	    		if(childPositions != null && !inList)
	    			this.childPositions.clear();
	    		if(childSizes != null && !inList)
	    			this.childSizes.clear();
	    		
	    		// The lists are replaced in any case, so inList only decides whether
	    		// the old lists are cleared first.
	    		this.childPositions = new ArrayList<>(nChildren);
			    this.childSizes = new ArrayList<>(nChildren);
			    
	    		boolean hadActivate = false;
			    for(int i = 0;i<nChildren;i++)
			    {
			    	HtmlElement child = this.getChild(i);
			    	if(child != null && child instanceof SlidePageView)
			    	{
			    		// Becomes true once any slide page is active and then stays true.
			    		if(!(!hadActivate && !((SlidePageView) child).isActive()))
			    			hadActivate = true;
			    	}
			    	this.addPosition(new Point2(0, this.margins.top));
			    	child.onLayoutChanged(maxWidth, -1, -1, -1,context);
			   }
			    // no page is active yet: select the first one
			    if(!hadActivate){
			    	sltChild = this.getChild(0);
			    	if(sltChild != null && (sltChild instanceof SlidePageView))
			    		((SlidePageView)sltChild).setActiveFlag(true);
			    }
	        } else{
	        	super.measureChildren(maxWidth,context);
	        }
			
	}	
	
	/**
	 * Draws the page's active list view's pull header or footer, unless that list view sits inside
	 * an inactive slide page. releaseShown is cleared each frame and set again only when a release
	 * view is actually drawn; onActivate reads it on release to decide whether to commit. Nothing
	 * is drawn while the list is refreshing, scheduled or loading at the bottom.
	 */
	public void drawPullListHeaders(Rect2 rect, Context context, Rect2 bounds, int left,
			Canvas2 canvas,PaintContext paintCtx) {
		
		    	
	    	PullListView p = this.getPage().activeListView;
	        if ((p!= null && !(p.getParent() instanceof SlidePageView )) || (p!= null && (p.getParent() instanceof SlidePageView ) && ((SlidePageView) (p.getParent())).isActive())){
	        	p.releaseShown = false;
	    		if (p!= null && !p.bottomRefreshable && !p.refreshing && !p.scheduled){
			    	if (p.dragHint != null && p.dragHint.length() != 0 && this.scrollY > 5 && p.topDragView!= null 
			    			&& p.topReleaseView!= null){
			    		int hHeight = p.topDragView.getIntrinsicSize(1, context);
			    		// Example: drag header 50 px tall and scrollY 70: the release header is
			    		// drawn instead, its bottom edge at the content top.
			    		if (this.scrollY > hHeight){
			    			// pulled past the header height: draw the release header
			    			rect.width = p.itemWidth;
							rect.height = p.topReleaseView.getIntrinsicSize(1, context);
							rect.x = left;
							rect.y = bounds.y + this.scrollY - rect.height ;
							Rect2.intersect(rect, bounds, sharedRect);
							if(sharedRect.width > 0 && sharedRect.height > 0) {
								p.topReleaseView.onDraw(canvas, rect, context,paintCtx);
								p.releaseShown = true;
							}	
			    		} else {
			    			// draw the pull header
				    		rect.width = p.itemWidth;
				            rect.height = hHeight;
				            rect.x = left;
				            rect.y = bounds.y + this.scrollY - rect.height ;
				            Rect2.intersect(rect, bounds, sharedRect);
				            if(sharedRect.width > 0 && sharedRect.height > 0) 
				            	p.topDragView.onDraw(canvas, rect, context,paintCtx);
			    		}		    		
			    	}else if (p.releaseHint != null && p.releaseHint.length() != 0 && this.scrollY < 0 && Math.abs(this.scrollY) + this.viewportSize.height - this.contentSize.height > 5 && p.bottomDragView!= null && p.bottomReleaseView!= null){
		    			// Computed as in drawRefreshHeaders: the distance pulled up past the
		    			// lowest resting offset.
		    			int bSpan = Math.abs(this.scrollY) + this.viewportSize.height - this.contentSize.height;
			    		int hHeight = p.bottomDragView.getIntrinsicSize(1, context);
			    		if (bSpan > hHeight){
			    			// pulled past the footer height: draw the release footer
			    			rect.width = p.itemWidth;
							rect.height = p.bottomReleaseView.getIntrinsicSize(1, context);
							rect.x = left;
							rect.y = bounds.y +  this.viewportSize.height - bSpan + this.margins.top ;
							Rect2.intersect(rect, bounds, sharedRect);
							if(sharedRect.width > 0 && sharedRect.height > 0) {
								p.bottomReleaseView.onDraw(canvas, rect, context,paintCtx);
								p.releaseShown = true;
							}	
			    		} else {
			    			// draw the pull footer
			    			rect.width = p.itemWidth;
				            rect.height = hHeight;
				            rect.x = left;
				            rect.y = bounds.y +  this.viewportSize.height - bSpan + this.margins.top ;
				            Rect2.intersect(rect, bounds, sharedRect);
				            if(sharedRect.width > 0 && sharedRect.height > 0) 
				            	p.bottomDragView.onDraw(canvas, rect, context,paintCtx);
			    		}	
			    	}
	    		}
	    	}
	    }
	/**
	 * Type 5 children are cast to PullHeader and become the top or bottom pane, placed at minus
	 * their height with the style height or, if that is not positive, the intrinsic height. Type
	 * 134 children are cast to RefreshHeader and owned by this view. For each slot the last such
	 * child wins, and either kind sets hasRefreshHeaders.
	 */
	@Override
	protected void findRefreshHeaders(int w,Context context) {
		HtmlElement child;
		int type;
		int childHeight ;
    	int nChildren = getChildCount();
    	for (int i = 0; i < nChildren; i++) {
			child = this.getChild(i);
			type = child.getType();
			if(type == 5) {
				PullHeader header = (PullHeader)child;
				if(header.isTopPane()) {
					this.topPane = header;
				} else {
					this.bottomPane = header;
				}
				hasRefreshHeaders = true;
				header.onLayoutChanged(w, 0, -1, -1,context);
				int paneHeight = header.getIntrinsicSize(1,context);
				childHeight = header.styleSheet.getHeight(0, -1);
				if(childHeight <= 0) childHeight = paneHeight;
				
	    		this.setPosition(i, new Point2(0, 0 - childHeight));
	    		this.setSize(i, new Size(w, childHeight));
				
	    		header.layoutX = this.getPosition(i).x;
				header.layoutY = - childHeight;
	    		header.zOrder = this.getSize(i).width;
	    		// offset holds the pane's height, the threshold onActivate compares the pull
	    		// distance against.
	    		header.offset = this.getSize(i).height;
			} else if(type == 134) {
				hasRefreshHeaders = true;
				RefreshHeader header = (RefreshHeader)child;
				header.owner = this;
				if(header.position.equals("top"))
					topHeader = header;
				else
					bottomHeader = header;
			}
		}
	}
	/**
	 * Returns the live visibleRect that onDraw overwrites each frame, not a snapshot.
	 */
	public Rect2 getDragRect() {
		return visibleRect;
	}
	/**
	 * Cancels overscroll on a side that has nothing to reveal: no pane, no refresh header and no
	 * active list view. When content fits, both sides snap to 0. When it is taller, a top pull
	 * resets to 0 and posts a redraw, and reaching the bottom clamps to the minimum and fires the
	 * edge event.
	 */
	void adjustOffset() {
		if(viewportSize.height >= contentSize.height) {
			if(scrollY > 0 && topPane == null
					&& topHeader == null && this.getPage().activeListView == null) {
				scrollY = 0;
			}
	
			if(scrollY < 0 && bottomPane == null
					&& bottomHeader == null && this.getPage().activeListView == null) {
				scrollY = 0;
			}
		} else {
			if(scrollY > 0 && topPane == null
					&& topHeader == null && this.getPage().activeListView == null) {
				scrollY = 0;
				postScrollRedraw();
			}
			
			if(scrollY < 0 && Math.abs(scrollY) + viewportSize.height >= contentSize.height
					&& bottomPane == null && bottomHeader == null && this.getPage().activeListView == null) {
				scrollY = viewportSize.height - contentSize.height;
				fireTopEvent();
			}
		}
	}
	@Override
	public void onDetachHook() {
		super.onDetachHook();
	}
	/**
	 * Runs on the calling thread until loading turns false, posting a repaint and sleeping the
	 * rest of a 50 ms period. Example: a post taking 8 ms sleeps 42. Exceptions, including
	 * interruption, are printed and the loop goes on, so only clearing loading ends it.
	 */
	public void animationLoop() {
		while(this.loading) {
			try {
				long currentTime = System.currentTimeMillis();
				MenuEvent menuEvent = new MenuEvent();
	        	menuEvent.target = null;
	        	menuEvent.repaint = true;
	        	menuEvent.page = this.getPage();
	        	AppContext.getInstance().postEvent(menuEvent);
        		int delta = (int)(50L - (System.currentTimeMillis() - currentTime));
				if(delta > 0)
					Thread.sleep(delta);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Stops the swipe loop and releases both refresh headers, then drops every header and pane
	 * reference so a later draw or release finds none.
	 */
	@Override
	public void release() {
		super.release();
		this.loading = false;
		if(topHeader != null)
			topHeader.release();
		if(bottomHeader != null)
			bottomHeader.release();
		topHeader = null;
		bottomHeader = null;
		topPane = null;
		bottomPane = null;
	}
	@Override
	public void onPrepare() {
		super.onPrepare();
	}
	/**
	 * Looks up a shared style entry by view type, app id and the class attribute; without one,
	 * margins, colours and borders keep their defaults. Several values set here serve as defaults
	 * for the style sheet reads in onDraw's first draw.
	 */
	@Override
	public void applyViewStyle() {
    	int viewType =this.getType();
    	HtmlPage p=this.getPage();
    	HtmlAttributes htmlAttributes= this.getStyle(); 
    	leftLabel = htmlAttributes.getString(752, "");
    	rightLabel = htmlAttributes.getString(753, "");
    	
    	String clsNo = htmlAttributes.getString(203, "");
    	ViewStyles  viewStyle = ViewStyles.getInstance();
    	ViewStyleEntry viewEntry=viewStyle.getEntry(viewType , p.appId, clsNo);
    	if(viewEntry != null)  
    	{
    		this.margins.top = viewEntry.style.getPaddingTop(-1);
    		this.margins.right = viewEntry.style.getPaddingRight(-1);
    		this.margins.bottom = viewEntry.style.getPaddingBottom(-1);
    		this.margins.left = viewEntry.style.getPaddingLeft(-1);
    		this.strokeWidth = viewEntry.style.getBorderWidth(0);
		    this.strokeColor = viewEntry.style.getBorderColor(Color.rgb(170, 170, 170),false);
		    this.cornerRadius = viewEntry.style.getCornerRadius(0);
		    this.bgResId = viewEntry.style.getBackgroundColor(Color.rgb(238, 238, 238), true);
		    this.extraPad = viewEntry.style.getColor(Color.rgb(170, 170, 170),false);
	    	
		    this.borderTop = viewEntry.style.getBorderTop(0);
	    	this.borderRight = viewEntry.style.getBorderRight(0);
	    	this.borderBottom = viewEntry.style.getBorderBottom(0);
	    	this.borderLeft = viewEntry.style.getBorderLeft(0);
	    	this.innerText = viewEntry.style.getBackgroundImage("");
	    	this.needsLayout2 = viewEntry.style.getAutoSize(false);
	    	this.colSpan = viewEntry.style.getFillMode(1);
	    	this.rowSpan = viewEntry.style.getPressedFillMode(1);
    	}
	}
	/**
	 * Returns the swipe switch; onInput handles horizontal paging only while it is true.
	 */
	@Override
	public boolean isBusy2() {
		return scrollEnabled2;
	}
	/**
	 * In paging mode the active slide page's content height is returned; without an active page,
	 * or outside paging mode, the view's own content height is.
	 */
	public int getContentHeight() {
		if(needsLayout2) {
			for (HtmlElement child : (ArrayList<HtmlElement>) this.childViews) {
				if(child instanceof SlidePageView) {
					SlidePageView page = (SlidePageView) child;
					if(page.isActive()) {
						return page.contentSize.height;
					}
				}
			}
		}
		return getContentSize().height;
	}
	@Override
	public void onUnload() {
		super.onUnload();
	}
	/**
	 * Reports activity while any gesture, fling or swipe flag is still set.
	 */
	@Override
	public boolean isDirty() {		
		return this.moved || dirtyContent
		|| dirtyFlag|| this.dirty2 || this.loading
		 || this.pendingLoad ;
	}
		
}
