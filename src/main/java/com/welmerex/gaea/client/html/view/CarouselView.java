/*
 * Shows HTML child items as a horizontal carousel, one centred item at a time, moved by the
 * horizontal offset scrollX. loadItems builds a PhotoUploadView-cast child for each source node of
 * type 26, and onLayoutChanged places the children in a row. A touch down in onChange resets the
 * gesture, onSelect drags scrollX within the first and last item, and onActivate picks the new
 * index through updateIndexFromDrag and scrollTick. scrollTick either jumps to the centred offset
 * or sets snapPending and posts to messageHandler, and onDraw posts again while snapPending stays
 * set; animateScroll steps scrollX toward the target. A settled index runs the JavaScript
 * callback, or else scrollScript, and onDraw also paints the background, the current item's title
 * band and the page indicator dots.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.graphics.IndicatorMetrics;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResourceColors;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.DragCheckEvent;
import com.welmerex.gaea.client.core.event.InputKeyEvent;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.ScrollEndTask;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.event.TouchMoveEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ItemFactory;
import com.welmerex.gaea.client.html.util.NumberUtils;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.html.dom.HtmlTagUtil;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.view.ViewManager;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Function;

/**
 * Keeps all gesture, snap-animation and indicator state in instance fields that the touch
 * handlers, the draw pass and the snap handler share, and casts every child to PhotoUploadView.
 */
public class CarouselView extends ScrollableView {
	
	/**
	 * Values for swipeDirection; onChange sets directionNone and the first onSelect of a gesture
	 * picks one of the other two.
	 */
	public int directionNone = 0;
	
	public int directionHorizontal = 1; 
	
	public int directionVertical = 2;
	
	/**
	 * Values for indicatorStyle; onDraw draws circles for indicatorCircle and rectangles for
	 * anything else.
	 */
	public int indicatorCircle = 3;
	
	public int indicatorRect = 4;
	
	/**
	 * Scales passed to drawIndicator for the current and the other dots, resolved from the style
	 * sheet on the first draw after loaded is cleared.
	 */
	public double activeIndicatorScale;
	
	public double inactiveIndicatorScale;
	
	public int indicatorStyle;
	
	public int activeIndicatorColor;
	
	public int inactiveIndicatorColor;
	
	/**
	 * Title text colour, band colour and band alpha, set in loadStyles and used only when
	 * hasTitles is set.
	 */
	int titleColor;
	
	int titleBackgroundColor;
	
	float titleBackgroundAlpha;
	
	/**
	 * Set by loadItems when at least one item has a non-empty photoKey; enables the title band and
	 * moves the indicators to the right edge.
	 */
	boolean hasTitles;
	
	/**
	 * Created in loadStyles; its height sizes the title band, and onDraw reads it whenever titles
	 * or indicators are drawn, so loadStyles must have run before the first draw.
	 */
	IndicatorMetrics firstLayout;
	
	/**
	 * Indicator dot size and the gap between dots, both in pixels from ViewUtils.dp.
	 */
	public int dotSize;
	
	public int dotGap;
	
	/**
	 * Axis locked on the first move of a gesture; only directionHorizontal lets onSelect change
	 * scrollX.
	 */
	public int swipeDirection;

    public ArrayList itemList = new ArrayList();
    
    /**
     * Pixels moved per snap step when a snap starts; onDraw replaces it with a tenth of the item
     * or clip width on its first pass.
     */
    public int maxSpeed; 
    
    /**
     * Current step size; it drops by friction on each step and never goes below friction, then
     * goes back to maxSpeed when a snap ends or a touch begins.
     */
    public int speed;     
    
    /**
     * Zero by default, which keeps every snap step at maxSpeed.
     */
    public int friction;  
    
    public boolean enabled;
    
    public boolean showIndicators;
    
    /**
     * Defaults to the screen width and is replaced by the style value when that value parses.
     */
    public int pageWidth;
    
    public int pageIndicatorSize; 
    
    public boolean loopEnabled; 
    
    /**
     * Index of the centred item: -1 when there are no items, and 0 after every loadItems that
     * produced at least one.
     */
    public int currentIndex; 
    
    /**
     * When set, it takes priority over scrollScript in invokeCallback and is called with no
     * arguments.
     */
    public Function callback; 
    
    public boolean scrolled; 
   
    /**
     * Item width and the gap between items, worked out in onLayoutChanged; both stay at container
     * width and 0 unless widthAttribute gives a positive width.
     */
    public int itemWidth; 
    
    public int itemOffset; 
    
    /**
     * Set in release; once true, scrollTick no longer starts a snap animation.
     */
    public boolean destroyed; 
    
    /**
     * Script parsed when the index settles, used only while callback is null.
     */
    public String scrollScript; 
    
    public String widthAttribute; 
    
    /**
     * Script parsed at the start of every removeItem call.
     */
    private String removeScript; 
    
    /**
     * Index recorded on the first activation that finds items; -1 until then.
     */
    public int initialIndex; 
    
    /**
     * True while a snap animation is running; each onDraw posts another step until animateScroll
     * reaches the target and clears it.
     */
    public boolean snapPending;
    
    private String backgroundUrl;
    
    public boolean touchPending = false;
    
    /**
     * Loop flag for loadAttributes2; touch down, touch release and release all clear it to end the
     * loop.
     */
    boolean autoScrollRunning = false;
    
    Handler messageHandler;
   
    /**
     * Set in onActivate for a fast drag; makes updateIndexFromDrag change pages whatever the
     * distance.
     */
    protected boolean quickSwipe;
    
    /**
     * Created on first use when the empty-carousel placeholder is drawn, and released in release.
     */
    private ImageHolder placeholderImage;

	public CarouselView(HtmlNode m) {
        super(m);
        // The handler gets this view so that postUpdate messages can reach it; the ViewManager
        // registration is undone in release.
        messageHandler = new ScrollHandler(this);
        ViewManager.getInstance().register(this);  	
        callback = null;
        maxSpeed = ViewUtils.dp(30);
        friction = 0;
        speed = maxSpeed;
        destroyed = false;
        loopEnabled = false;
        enabled = true;
        pageWidth = AppConfig.getInstance().getScreenWidth();
        pageIndicatorSize = 5;
        // Stays -1 until loadItems finds items.
        currentIndex = -1;
        this.margins.left = 0;
        this.margins.top = 0;
        snapPending = false;
        scrollScript = "";
        widthAttribute = "";
        removeScript = "";
        backgroundUrl = "";
        this.styleFlags |= 1;
        initialIndex = -1;
        showIndicators = false;
        quickSwipe = false;
        indicatorStyle = indicatorCircle;
        dotSize = ViewUtils.dp(6);
        dotGap = ViewUtils.dp(8);
        // Runs last, so style values override the defaults set above.
        readAttributes();
    }

    private void readAttributes()
    {
    	// Must run first, since the reads below come from this.style.
    	loadAttributes();
        scrollScript = this.style.get(528, "");
        widthAttribute = this.style.get(633, "");
        removeScript = this.style.get(733, "");
        // Indicators are hidden only for a value of "false" in any case; any other value,
        // including the default, shows them.
        String ind = this.style.get(671, "true");
        if(ind.equalsIgnoreCase("false"))
        {
        	showIndicators = false;
        }
        else
        {
        	showIndicators = true;
        }  
        
        // Only "rect" in any case selects rectangles; everything else falls back to circles.
        String istyle = this.style.get(672, "circle");
        if(istyle.equalsIgnoreCase("rect"))
        {
        	indicatorStyle = indicatorRect;
        }
        else
        {
        	indicatorStyle = indicatorCircle;
        }
        // The current defaults are passed as the second argument, so a missing or empty style
        // value keeps them.
        pageWidth = ViewUtils.parseInt(this.style.get(551, ""), pageWidth);
        pageIndicatorSize = ViewUtils.parseInt(this.style.get(725, ""), pageIndicatorSize);
    }
    
    // Asks the handler to run another snap animation step.
    private void postUpdate()
    {
    	Message msg = new Message();
    	messageHandler.sendMessage(msg);
    }

    @Override
    public void resetFlags() {
    	// A drag that moved, or a short flick, settles its page here from the last touch point
    	// before the base reset runs.
    	if(this.moved || this.dirty2)
		{
			updateIndexFromDrag(this.lastTouch.x, this.lastTouch.y);
			scrollTick();
		}		
		super.resetFlags();
    }
    
    /**
     * Does nothing until the page is ready and an item is selected; it sets scrolled as soon as
     * both hold.
     */
    public void scrollTick()
    {
    	if(!this.getPage().ready)
    	{
    		return;
    	}
    	
    	if(this.currentIndex == -1)
    	{
    		return;
    	}
    	
    	this.scrolled = true;
    	
        // Positions must exist for every child and the index must be in range before positions and
        // measured bounds are read.
        if((getChildCount() > 0)
        		&& (this.childPositions != null)
        		&& (getChildPositionCount() == getChildCount())
        		&& (this.currentIndex >= 0)
        		&& (this.currentIndex < getChildCount()))
        {
	        int mm = 0;
	        PhotoUploadView item = (PhotoUploadView)getChild(this.currentIndex);
	        int bx = this.getPosition(this.currentIndex).x;
	        // mm is the current scrollX minus the offset that centres the item: target = -(bx +
	        // margins.top) + (visible width - item width) / 2. With bx 1080, equal item and
	        // visible widths and margins.top 0, the target is -1080, so scrollX -1000 gives mm 80.
	        mm = margins.top + this.scrollX + bx - (this.visibleRect.width - item.measuredBounds.width) / 2;
	        if(mm != 0)
	        {
	        	// A small distance jumps straight to the target: with a threshold of 20, scrollX
	        	// -1070 (mm 10) snaps to -1080 and fires the callback now. A larger mm animates,
	        	// and the callback then comes from the ScrollEndTask that animateScroll schedules.
	        	if(Math.abs(mm) <= ViewUtils.px(20))
	        	{
		        	int x0 = 0 - (bx + margins.top);
                    this.scrollX = x0 + (this.visibleRect.width - item.measuredBounds.width) / 2;
		        	this.invokeCallback();
	        	}
	        	else if(!this.destroyed)
	        	{
                    this.snapPending = true;
                    this.postUpdate();
	        	}
	        }
        }
    }
    
    public int getCurrentIndex()
    {
    	return this.currentIndex;
    }
    
    /**
     * Keeps each child's index equal to its list position; loadItems calls it after every rebuild,
     * so inserts and removals renumber the items.
     */
    public void updateChildIndices(){
    	int i;
    	PhotoUploadView child;
    	for(i = 0; i < this.getChildCount(); i++){
    		child = (PhotoUploadView)this.getChild(i);
    		child.setIndex(i);
    	}
    }
    
    /**
     * Returns the live child list itself, so changes made through it change the carousel.
     */
    public List getItems()
    {
    	return this.childViews;
    }

    /**
     * Rebuilds every child from the source node, so views created earlier are dropped and the
     * selection goes back to the first item.
     */
    public void loadItems() {
    	PhotoUploadView photoItem;
    	hasTitles = false;
        this.clearChildren();
        HtmlNode listNode = this.source;
        int cc = listNode.getChildCount();
        if (cc >= 0) {
            // Position and size lists are recreated here and filled again by onLayoutChanged;
            // until then, the guards that compare their counts with the child count fail.
            this.childPositions = new ArrayList(cc);
            this.childSizes = new ArrayList(cc);
            for (int i = 0; i < cc; i++) {
                HtmlNode m0 = listNode.getChild(i);
                // Only nodes of type 26 become items; the rest are skipped. A null result from
                // ItemFactory is skipped too.
                if (m0.getType() != 26) {
                	continue;
                }
                HtmlElement item = ItemFactory.create(m0);
                if (item != null) {
                    item.attachTo(this, AppContext.getContext());
                    this.addChild(-1, item);
                }
               
            }
        }
        
        if(this.getChildCount() > 0)
        {
        	this.currentIndex = 0;
        }
        else
        {
        	this.currentIndex = -1;
        }
        
		// One item with a non-empty photoKey is enough to turn on the title band for the whole
		// carousel.
		for(int i = 0; i < this.childViews.size(); i++)
		{
			photoItem = (PhotoUploadView)this.childViews.get(i);
			if((photoItem.photoKey != null) && (photoItem.photoKey.length() > 0))
			{
				hasTitles = true;
				break;
			}
		}
		updateChildIndices();
    }
   
    public void refresh() {
    	
		// Clearing loaded makes the next onDraw resolve colours and speed again and centre the
		// current item, which is the first item after loadItems.
		this.loaded = false;
        this.loadItems();

    	RedrawRequest redraw = new RedrawRequest();
        redraw.relayout = true;
        redraw.repaint = true;
        // Asks for both a new layout and a repaint, because the rebuilt children have no positions
        // yet.
        this.handleEvent2(redraw);
    	
    	this.scrollX = 0;
    }
    

    public void invokeCallback() {
    	// A set callback wins even when the page has no interpreter; in that case nothing runs and
    	// scrollScript is not tried.
    	HtmlPage page = this.getPage();
        if (this.callback != null) {
            JScript jsInterpreter = page.getJScript();
            if (jsInterpreter != null) {
                Object[] parms = new Object[0];
                jsInterpreter.callJSFunction(this.callback, parms);
            }
        } else if ((this.scrollScript != null) && (this.scrollScript.length() > 0)) {
            page.scriptEngine.parseScript(
                    this.scrollScript + ""
                    , false);
        }

    }

    /**
     * Takes one snap step toward the centred offset. It does nothing if positions are missing or
     * the index is out of range, and then snapPending stays set.
     */
    public void animateScroll() {
        if ((getChildCount() > 0)
        		&& (this.childPositions != null)
        		&& (getChildPositionCount() == getChildCount())
        		&& (this.currentIndex >= 0)
        		&& (this.currentIndex < getChildCount()))
        {
        	PhotoUploadView item = (PhotoUploadView)getChild(this.currentIndex);
        	int bx = this.getPosition(this.currentIndex).x;
        	// mm has the same meaning as in scrollTick: positive means scrollX must fall, and zero
        	// or negative means it must rise.
        	int mm = margins.top + this.scrollX + bx - (this.visibleRect.width - item.measuredBounds.width) / 2;
        	int x0 = 0 - (bx + margins.top);
        	x0 = x0 + (this.visibleRect.width - item.measuredBounds.width) / 2;
        	if(mm > 0)
        	{
        		// With speed 108, friction 0, scrollX -1000 and target -1080, a single step
        		// reaches -1108, which is clamped to -1080 below.
        		this.scrollX = this.scrollX - speed;
        		this.speed = this.speed - friction;
				// The floor keeps the step at no less than friction, so a non-zero friction still
				// lets the snap go on moving.
				if(this.speed <= this.friction)
				{
				   this.speed = this.friction;
				}
				if(this.scrollX <= x0)
				{
					// Reaching or passing the target clamps to it exactly, restores the full speed
					// for the next snap and ends the repost cycle in onDraw.
					this.scrollX = x0;
					this.speed = this.maxSpeed;
                    this.snapPending = false;
					if((this.callback != null) || ((this.scrollScript != null) && (this.scrollScript.length() > 0)))
					{
						// The end notice is queued with delay 0 and only when a callback or
						// scrollScript is set.
						ScrollEndTask task = new ScrollEndTask();
						task.owner = this;
						CoreManager.getInstance().schedule(0, task, AppContext.getContext());						
					}
				}
        	}
        	else
        	{
        		this.scrollX = this.scrollX + speed;
        		this.speed = this.speed - friction;
				if(this.speed <= this.friction)
				{
				   this.speed = this.friction;
				}
				if(this.scrollX >= x0)
				{
					this.scrollX = x0;
					this.speed = this.maxSpeed;
                    this.snapPending = false;
					if((this.callback != null) || ((this.scrollScript != null) && (this.scrollScript.length() > 0)))
					{
						ScrollEndTask task = new ScrollEndTask();
						task.owner = this;
						CoreManager.getInstance().schedule(0, task, AppContext.getContext());						
					}
				}
        	}
			
			// Each step asks for a repaint, and the repaint posts the next step while snapPending
			// holds.
			this.requestRepaint();
        }    	
    }
        
    public Function getCallback() {
        return this.callback;
    }

    @Override
    public int getIntrinsicSize(int property, Context context) {
        int size = 0;
        switch (property) {
            case 0: {
                size = this.zOrder;
                break;
            }
            case 1: {
                size = offset;
                break;
            }
        }
        return size;
    }

    @Override
    public void onLayoutChanged(int parentWidth, int x, int y, int parentHeight, Context context) {
        // zOrder keeps the container width and offset the height; a non-positive parentHeight
        // leaves the height to the tallest child below.
        this.zOrder = parentWidth;
        this.offset = 0;
        if (parentHeight > 0) {
            this.offset = parentHeight;
        }
        this.itemWidth = parentWidth;
        this.itemOffset = 0;
        
        // A width attribute is honoured only if it parses to a positive size against the container
        // width; otherwise every item is as wide as the container with no gap.
        if(NumberUtils.parseDimension(this.widthAttribute, this.zOrder, 0, true) > 0)
        {
    	    this.styleSheet.setProperty("width", this.widthAttribute);
            this.itemWidth = this.styleSheet.getWidth(parentWidth, -1);
            this.styleSheet.setScreenMode(getScreenMode());
            //如果元素宽度大于容器，则自动调整为容器宽度
    		if(this.itemWidth >= this.zOrder)
    		{
        		this.itemWidth = this.zOrder;
    			this.itemOffset = 0;
    		}
    		else
    		{
    			//设定元素最小宽度为容器宽度的1/3
    			if(this.itemWidth < (this.zOrder / 3))
        		{
        			// With a 900 px container, a 600 px item gives itemOffset 150; a 200 px
        			// request is raised to 300, which gives itemOffset 300.
        			this.itemWidth = this.zOrder / 3;
        		}
    			this.itemOffset = (this.zOrder - this.itemWidth) / 2;
        		if(this.itemOffset == 0)
        		{
        			this.itemOffset = 0;
        		}
        		else if(this.itemOffset < 0)
        		{
        			this.itemOffset = 0 - this.itemOffset;
        		}
    		}
    		       	
        }
        

        
        // Children are laid out at itemWidth, and the tallest child height becomes the carousel
        // height unless a positive parentHeight overrides it.
        int h = 0;
    	for (int i = 0; i < this.getChildCount(); ++i) {
    		PhotoUploadView item = (PhotoUploadView)this.getChild(i);
            item.onLayoutChanged(this.itemWidth, this.offset, y, parentHeight, context);
            h = (item.offset <= h) ? h : item.offset;
    	}
        if (h > 0) {
            this.offset = h;
        }
        if (parentHeight > 0) {
            this.offset = parentHeight;
        }
    	this.clearPositions();
    	this.clearSizes();
    	// The first item starts centred. With a 900 px container and 600 px items, x positions are
    	// 150, 900, 1650, so each page is itemWidth + itemOffset = 750 px further on.
    	int xt = (this.zOrder - this.itemWidth) / 2;
    	int yt = 0;
    	
    	for(int i = 0; i < this.getChildCount(); i++)
    	{
    		this.addChildPosition(i, new Point2(xt, yt));
    		this.addChildSize(i, new Size(this.itemWidth, this.offset));
    		
    		PhotoUploadView item = (PhotoUploadView)this.getChild(i);
    		item.layoutX = this.getPosition(i).x;
    		item.layoutY = this.getPosition(i).y;
    		item.zOrder = this.getSize(i).width;
    		item.offset = this.getSize(i).height;
    		
    		xt = xt + this.itemWidth + this.itemOffset;
    		for(int j = 0; j < item.getChildCount(); j++)
    		{
    			// Grandchildren of type 129 are stretched to fill the whole item.
    			if(((HtmlElement)item.childViews.get(j)).getType() == 129)
    			{
    				item.setSize(j, new Size(item.zOrder, item.offset));
    			}
    		}
    	}
       	// Content width is one container width per item. With one item, content equals the
       	// viewport, so onSelect allows dragging only when bounce is enabled.
       	this.contentSize.width = this.zOrder * getChildCount();
        this.contentSize.height = this.offset;
        
        this.viewportSize.width = this.zOrder;
        this.viewportSize.height = this.offset;
        // Every item's measuredBounds becomes itemWidth by height at the origin; the centring
        // formulas read its width.
        Rect2 r0 = new Rect2(0, 0, this.itemWidth, this.offset);
        for(int i = 0; i < this.getChildCount(); i++)
        {
        	((PhotoUploadView)this.getChild(i)).measuredBounds.set(r0);
        }
        this.loaded = false;
    }

    @Override
    public void onDraw(Canvas2 g, Rect2 clip, Context context,
                          PaintContext paintContext) {
    	// visibleRect is refreshed from each clip; the scroll and index code uses its width, so
    	// those results depend on the last draw.
    	this.visibleRect.set(clip);
    	Rect2 prevClip = g.getClip();
    	Rect2 newClip = Rect2.intersect(prevClip, clip);
    	// The canvas state saved here is restored with restoreToCount at the end of the method.
    	int saveCount = g.getCanvas().save();
        g.setClip(newClip, this.getPage());      	
        // Runs once after each layout or refresh, since both clear loaded.
        if (!loaded) 
        {
            activeIndicatorColor= styleSheet.resolveColor(ResourceColors.defaultIndicatorColor);
            inactiveIndicatorColor = styleSheet.resolveColorAlt(ResourceColors.defaultIndicatorColor);
            activeIndicatorScale = styleSheet.resolveScale(1.0d);
            inactiveIndicatorScale = styleSheet.resolveFraction(0.4d);
   
        	int ts;
            if((widthAttribute != null) && (widthAttribute.length() > 0))
            {
            	// The snap step is a tenth of the item width, or of the clip width without a width
            	// attribute; 600 px items give 60 px per step.
            	ts = this.itemWidth * 1 / 10;
            }
            else
            {
            	ts = clip.width * 1 / 10;
            }
            
            if(ts > 0)
            {
            	this.maxSpeed = ts;
            	this.speed = this.maxSpeed;
            }
            
        	this.loaded = true;
            // layoutWidth holds the resolved background colour here, and 0 means no fill.
            this.layoutWidth = this.styleSheet.getBackgroundColor(0, true);
            if((this.childViews.size() > 0) 
            	&& (this.childPositions != null) 
            	&& (this.childPositions.size() == this.childViews.size())
            	&& (this.currentIndex >= 0)
            	&& (this.currentIndex < this.childViews.size()))
            {
            	// Recentres the current item after a layout or refresh, so the items show at the
            	// right place before any touch.
            	PhotoUploadView item = (PhotoUploadView)this.childViews.get(this.currentIndex);
	        	int x0 = 0 - (getPosition(this.currentIndex).x + margins.top);
                this.scrollX = x0 + (this.visibleRect.width - item.measuredBounds.width) / 2;

            }
            this.backgroundUrl = this.resolveLink(this.styleSheet.getBackgroundImage(""));
        }
        if (this.layoutWidth != 0) {
            if (this.layoutWidth != 0) {
                this.visibleRect.x = clip.x;
                this.visibleRect.y = clip.y;
                this.visibleRect.width = clip.width;
                this.visibleRect.height = clip.height;
                if ((this.visibleRect.width > 0) && (this.visibleRect.height > 0)) {

                    g.drawRect(this.visibleRect, this.layoutWidth, 0, -1.0d, Paint.Style.FILL);

                }
            }
        }
        
        // A cached background image is drawn over the colour fill when one is found for
        // backgroundUrl.
        Drawable drawable = AppContext.drawableCache.getDrawable(this.backgroundUrl, AppContext.getContext());
        if (drawable != null && clip != null) {
            g.drawDrawable(drawable, g.getCanvas(), clip, this);
        }
        // The placeholder picture appears only for an element of type 27 with no items, no colour
        // fill and no background image, fitted to the clip.
        if(
    		(drawable == null)
    		&& ((this.layoutWidth == 0) && (this.getType() == 27)) 
    		&& (this.childViews.size() <= 0)        	
        )
        {
        	if(placeholderImage == null)
        	{
        		placeholderImage = new ImageHolder();
        	}
        	placeholderImage.drawable = AppContext.drawableCache.getDrawable(
        			ImageAction.SYSTEM_IMAGE_CANERA_PHOTO_NOPICTURE, AppContext.getContext());
        	if (placeholderImage.drawable != null && clip != null) {
        	    Rect2 dst = new Rect2(clip);
        	    dst = ViewUtils.fitRect(clip, placeholderImage.drawable.getIntrinsicWidth(), placeholderImage.drawable.getIntrinsicHeight());
        		g.drawDrawable(placeholderImage.drawable, g.getCanvas(), dst, this);
        	}
        }
        Rect2 r0 = new Rect2();
        // Child rectangles are shifted by the clip origin, margins.top and both scroll offsets
        // before the visibility test.
        int x0 = clip.x + margins.top + this.scrollX;
        int y0 = clip.y + this.scrollY;
        for (int count = this.getChildCount(), i = 0; i < count; ++i) {
            Point2 position = getPosition(i);
            Size size = getSize(i);
            r0.x = position.x + x0;
            r0.y = position.y + y0;
            r0.width = size.width;
            r0.height = size.height;
            Rect2 ir = Rect2.intersect(r0, clip);
            if ((ir.width <= 0) || (ir.height <= 0)) {
                // scrolling out of the clip
                HtmlElement m = getChild(i);

                if (m instanceof PhotoUploadView) {
                	PhotoUploadView p = (PhotoUploadView) m;
                	if (p.photoTaken) {
                	}
                }
                // Children fully outside the clip have repaint turned off and are not drawn.
                m.setRepaintEnabled(false);
                continue;
            }
            HtmlElement m = getChild(i);
            m.setRepaintEnabled(true);
            // A visible child keeps repaintEnabled only when its whole height lies inside the
            // clip.
            m.repaintEnabled = ir.height == r0.height;
            if(!m.isVisible())
            {
            	continue;
            }
            m.onDraw(g, r0, context, paintContext);
        }
    	if(this.hasTitles && (this.childViews.size() > 0))
    	{
    		// The title band is the metrics height plus dp(4) of padding above and below.
    		int iw = this.firstLayout.height + ViewUtils.dp(4) * 2;
    		int indicatorsWidth = this.childViews.size() * this.dotSize + (this.childViews.size() - 1) * this.dotGap;
    		int indicatorsX = clip.x + (clip.width - indicatorsWidth) / 2;
    		int indicatorsY = clip.y + clip.height -  ViewUtils.dp(10) - this.dotSize;
    		if(hasTitles)
    		{
	    		indicatorsX = clip.x + clip.width - indicatorsWidth - ViewUtils.dp(10);
	    		if(this.firstLayout.height > this.dotSize)
	    		{
		    		indicatorsY = clip.y + clip.height - (iw - this.dotSize) / 2 - this.dotSize;
	    		}    			
    		}

    		for(int i = 0; i < this.childViews.size(); i++)
    		{
    			Rect2 indicatorClip = new Rect2();
    			indicatorClip.width = this.dotSize;
    			indicatorClip.height = this.dotSize;
    			indicatorClip.x = indicatorsX;
    			indicatorClip.y = indicatorsY;

        		// Only the current item gets a title, and only while its rectangle overlaps the
        		// clip and it is visible.
        		if(hasTitles)
        		{
        			if(this.getCurrentIndex() == i)
        			{
						x0 = clip.x + margins.top + this.scrollX;
						y0 = clip.y + this.scrollY;
			            Point2 position = getPosition(i);
			            Size size = getSize(i);
			            int leftTmp = position.x + x0;
			            int topTmp = position.y + y0;
			            int widthTmp = size.width;
			            int heightTmp = size.height;
			            r0.x = leftTmp;
			            r0.y = topTmp;
			            r0.width = widthTmp;
			            r0.height = heightTmp;
			            Rect2 ir = Rect2.intersect(r0, clip);
			            if ((ir.width <= 0) || (ir.height <= 0)) {
			                // scrolling out of the clip
			                continue;
			            }
	        			PhotoUploadView item = (PhotoUploadView)this.childViews.get(i);
	        			item.setRepaintEnabled(true);
	        			if(item.isVisible())
	        			{
			    			Rect2 g0 = new Rect2(clip);
			    			g0.height = iw;
			    			// The band runs the full clip width along the bottom edge of the item,
			    			// and the text is inset by dp(4).
			    			g0.y = r0.y + r0.height - g0.height;
			    			g.drawTitleBackground(g0, this.titleBackgroundColor, 0, 0, this.titleBackgroundAlpha, Paint.Style.FILL);
			    			g0.x += ViewUtils.dp(4);
			    			g0.width -= ViewUtils.dp(4);
			    			g.drawText(item.photoKey, this.titleColor,
			        				g0, 0, 50, this.firstLayout, -1);        				        					
	        			}
        			}        								
        		}           	
    			indicatorsX += this.dotGap + this.dotSize;
    		}    		
    	}
    	
        if(this.showIndicators && (this.childViews.size() > 0))
        {
    		int iw = this.firstLayout.height + ViewUtils.dp(4) * 2;
    		// Total indicator width is n * dotSize + (n - 1) * dotGap: 5 dots of 6 px with 8 px
    		// gaps take 30 + 32 = 62 px, centred dp(10) above the bottom.
    		int indicatorsWidth = this.childViews.size() * this.dotSize + (this.childViews.size() - 1) * this.dotGap;
    		int indicatorsX = clip.x + (clip.width - indicatorsWidth) / 2;
    		int indicatorsY = clip.y + clip.height -  ViewUtils.dp(10) - this.dotSize;
    		if(hasTitles)
    		{
	    		// With titles, the dots sit dp(10) from the right edge, and when the title text is
	    		// taller than a dot they are centred in the band height.
	    		indicatorsX = clip.x + clip.width - indicatorsWidth - ViewUtils.dp(10);
	    		if(this.firstLayout.height > this.dotSize)
	    		{
		    		indicatorsY = clip.y + clip.height - (iw - this.dotSize) / 2 - this.dotSize;
	    		}
    		}
    		for(int i = 0; i < this.childViews.size(); i++)
    		{
    			Rect2 indicatorClip = new Rect2();
    			indicatorClip.width = this.dotSize;
    			indicatorClip.height = this.dotSize;
    			indicatorClip.x = indicatorsX;
    			indicatorClip.y = indicatorsY;
    			// Circles pass dotSize as the third argument to drawIndicator and rectangles pass
    			// 0; the current item uses the active colour and scale.
    			if(this.indicatorStyle == this.indicatorCircle)
    			{
    				if(this.getCurrentIndex() == i)
    				{
        				g.drawIndicator(indicatorClip, this.activeIndicatorColor, this.dotSize, 1,
        						this.activeIndicatorScale, Paint.Style.FILL);    					
    				}
    				else
    				{
        				g.drawIndicator(indicatorClip, this.inactiveIndicatorColor, this.dotSize, 1,
        						this.inactiveIndicatorScale, Paint.Style.FILL);
    				}				
    			}
    			else
    			{
    				if(this.getCurrentIndex() == i)
    				{
        				g.drawIndicator(indicatorClip, this.activeIndicatorColor, 0, 1,
        						this.activeIndicatorScale, Paint.Style.FILL);    					
    				}
    				else
    				{
        				g.drawIndicator(indicatorClip, this.inactiveIndicatorColor, 0, 1,
        						this.inactiveIndicatorScale, Paint.Style.FILL);
    				}				
    			}    			
    			indicatorsX += this.dotGap + this.dotSize;
    		}        	
        }

        g.restoreClip(prevClip, this.getPage());
        g.getCanvas().restoreToCount(saveCount);
        // clipRect takes the last rectangle worked out in the loops above.
        this.clipRect.set(r0);
        // While a fling with a vertical offset is running, each draw sends message 1030 to the
        // base handler.
        if(this.flinging && (this.scrollY != 0) && (this.handler != null))
        {
            Message msg = new Message();
            msg.what = 1030;
            msg.obj = this;
            this.handler.sendMessage(msg);                
        }
        
        // Keeps the snap animation going by posting one more step after each frame.
        if(this.snapPending)
		{
        	this.postUpdate();
		}
    }
    
    public void removeItem(HtmlElement item)
    {
    	// The remove script runs before the item is looked up, so it runs even when the item is
    	// not a child.
    	if((this.removeScript != null) && (this.removeScript.length() > 0))
    	{
    		this.getPage().scriptEngine.parseScript(
                    this.removeScript + ""
                    , false);
    	}
        for(int i = 0; i < this.childViews.size(); i++)
        {
        	PhotoUploadView child = (PhotoUploadView)this.childViews.get(i);
        	if(item.equals(child))
        	{
        		// The child and the source node at the same index are removed together, which
        		// holds only while every source node has produced exactly one item in order.
        		this.removeChild(i);
        		this.source.children.remove(i);
        		child.release();
        		// The refresh rebuilds every child and resets the selection to the first item;
        		// only the first match is removed.
        		this.refresh();
        		break;
        	}
        }
    }

    @Override
    public void attachTo(HtmlElement parent, Context context) {
        this.parent = parent;
        // The order matters: the style sheet must exist before attributes are applied and
        // loadStyles builds firstLayout, and the items are built last.
        this.loadStyleSheet(this.source);
        this.styleSheet.applyAttributes(this.attributes);
        this.loadStyles();
        this.loadItems();
    }
    
    public void setCallback(Function callback) {
        this.callback = callback;
    }

    @Override
    public boolean onActivate(TouchEvent touchEvent) {
        boolean dirty = false;
        int cc = getChildCount();
        if (cc == 0) {
            return dirty;
        }
        
        touchMoved = false;
        autoScrollRunning = false;
        if (needsUpdate) {
            
            lastEventTime = System.currentTimeMillis();
            long interval = (lastEventTime - dragStartTime);
            // dy holds the horizontal travel from the touch-down point.
            int dy = touchEvent.x - touchDownPoint.x;
            // A drag under 500 ms that never set moved but travelled more than 10 px still counts
            // as a page change through dirty2.
            if(!moved && !dirtyFlag && (Math.abs(dy) > 10 ) && (interval < 500L))
            {
            	this.dirty2 = true;
            }
            
            // A move that set moved and covered more than dp(10) within 250 ms is a quick swipe,
            // so it turns the page even when short of a third of the width.
            if(moved && !dirtyFlag && (Math.abs(dy) > ViewUtils.dp(10) ) && (interval < 250L))
            {
            	this.quickSwipe= true;
            }
            
            int l = margins.top + scrollX;
            int t = this.scrollY;
            Rect2 r0 = new Rect2();
            for (int i = 0; i < cc; i++) {
                boolean onBody = false;
                Size size = getSize(i);
                Point2 position = getPosition(i);
                r0.x = position.x + l;
                r0.y = position.y + t;
                r0.width = size.width;
                r0.height = size.height;
                HtmlElement m = getChild(i);

                // The release goes to the first non-floating child under the finger, in that
                // child's local coordinates; a child whose children report changes marks the
                // carousel dirty.
                if(m.isNotFloating() && r0.contains(touchEvent.x, touchEvent.y)) {
                    onBody = true;
                }
                if (onBody) {
                    TouchEvent tmpEvent = new TouchEvent();
                    int activeEventX = touchEvent.x - r0.x;
                    int activeEventY = touchEvent.y - r0.y;
                    tmpEvent.x = activeEventX;
                    tmpEvent.y = activeEventY;
                    tmpEvent.timestamp = touchEvent.timestamp;
                    dirty = m.onActivate(tmpEvent);
                    if (dirty) {
                        boolean kf = m.checkChildren(false);
                        if (kf) {
                        	this.dirtyFlag = true;
                        }
                        break;
                    }
                } 
            }
            
            // The index and snap are resolved before the touch state is cleared below, because
            // updateIndexFromDrag reads touchDownPoint and quickSwipe.
            if(this.moved || this.dirty2)
    		{
    	        updateIndexFromDrag(touchEvent.x, touchEvent.y);
    	        scrollTick();
    		}
            
            // Every completed gesture reports dirty and clears all per-gesture flags, so the next
            // touch starts clean.
            dirty = true;
            needsUpdate = false;
            this.dirtyFlag = false;
            this.moved = false;
            this.pressed = false;
            this.dirty2 = false;
            quickSwipe = false;
        }
        return dirty;
    }

    @Override
    public boolean onSelect(TouchMoveEvent touchMoveEvent) {
        boolean dirty = false;
        int cc = getChildCount();
        if ((cc == 0) || (!needsUpdate))
            return dirty;

        int dx = Math.abs(touchMoveEvent.x - touchDownPoint.x);
        int dy = Math.abs(touchMoveEvent.y - touchDownPoint.y);
        
        
        
        // The first move of a gesture records the start point and time that later moves compare
        // against.
        if(!pressed)
        {
        	pressed = true;
        	this.downPoint.x = touchMoveEvent.x;
        	this.downPoint.y = touchMoveEvent.y;
        	this.currentPoint.x = touchMoveEvent.x;
        	this.currentPoint.y = touchMoveEvent.y;
			this.lastMoveTime = System.currentTimeMillis();
        }
         
        int l = margins.top + scrollX;
        int t = this.scrollY;
        Rect2 r0 = new Rect2();

    	// A band the height of the bar at the bottom of the screen; interactive children also get
    	// moves that land inside it.
    	int keyH =  AppConfig.getInstance().getBarHeight();
		int bottom =  AppConfig.getInstance().getScreenHeight() - keyH; 
		int screenWidth = AppConfig.getInstance().getScreenWidth();
		Rect2 screenBottomBounds = new Rect2(0, bottom, screenWidth, keyH);
		
        for (int i = 0; i < cc; i++) {
            boolean onBody = false;
            Size size = getSize(i);
            Point2 position = getPosition(i);
            r0.x = position.x + l;
            r0.y = position.y + t;
            r0.width = size.width;
            r0.height = size.height;
            HtmlElement m = getChild(i);
            if (m.isNotFloating()) {
                if (r0.contains(touchMoveEvent.x, touchMoveEvent.y)) {
                    onBody = true;
                } else if (HtmlTagUtil.isInteractiveType(m.getType())) {
                    if (screenBottomBounds.contains(touchMoveEvent.x, touchMoveEvent.y)) {
                        onBody = true;
                    }
                }
            }
            if (onBody) {
                TouchMoveEvent tempMoveEvent = new TouchMoveEvent();
                int activeMoveEventX = touchMoveEvent.x - r0.x;
                int activeMoveEventY = touchMoveEvent.y - r0.y;
                tempMoveEvent.x = activeMoveEventX;
                tempMoveEvent.y = activeMoveEventY;
                dirty = m.onSelect(tempMoveEvent);
                if (dirty) {
                    boolean kf = m.checkChildren(false);
                    if (kf) {
                    	this.dirtyFlag = true;
                    }
                    dirty = true;
                    dirtyFlag = true;
                    break;
                }
            }
            
        }
        // A move taken by a child does not scroll the carousel.
        if (this.dirtyFlag) {
            dirty = true;
        } else if (((viewportSize.width > 0) && ((viewportSize.width < contentSize.width) || getBounceEnabled()))) {
                boolean useFirstAxisOnly = false;

                if(this.swipeDirection == this.directionNone)
                {
                    // The axis is fixed on the first move, and a tie goes to horizontal; vertical
                    // gestures never move scrollX here.
                    if (dx >= dy) {
                        this.swipeDirection = this.directionHorizontal;
                    } else {
                    	this.swipeDirection = this.directionVertical;
                    }
                }
                
                useFirstAxisOnly = (this.swipeDirection == this.directionVertical);
                
                if(!useFirstAxisOnly)
                {
                    boolean firstLimit = (touchMoveEvent.x - touchDownPoint.x > 0) ? true : false;
                    
                    boolean lastLimit = (touchMoveEvent.x - touchDownPoint.x < 0) ? true : false;
                    
	                // Dragging right on the first item or left on the last returns before scrollX
	                // changes.
	                if(((firstLimit == true) && (this.currentIndex == 0)) 
	                		|| ((lastLimit == true) && 
                			(this.currentIndex == getChildCount() - 1)))
                	{
                		return dirty;
	                }

                    this.scrolled = true;
	                if(!this.moved)
	                {
	                	// moved turns on once the gap between currentPoint and downPoint is more
	                	// than 3 px, and currentPoint trails by one move.
	                	this.moved = (Math.abs(this.currentPoint.x - this.downPoint.x) > 3) ? true : false; 
	                }
	                this.touchMoved = false;
	                // The delta is taken from the previous move, or from the touch-down point on
	                // the first move.
	                int xDelta = touchMoveEvent.x - this.lastTouch.x;
                    this.scrollX = this.scrollX + xDelta;
	                // scrollX never goes above 0, which keeps the first item from moving right
	                // past its start.
	                if(this.scrollX > 0)
	                {
	                	this.scrollX = 0;
	                }
                	if((getChildCount() > 0)
                			&& (this.childPositions != null)
                			&& (getChildPositionCount() == getChildCount()))
                	{
                		PhotoUploadView item = (PhotoUploadView)getChild(getChildCount() - 1);
     		        	int bx = this.getPosition(getChildCount() - 1).x;
                        int mm = margins.top + this.scrollX + bx - (this.visibleRect.width - item.measuredBounds.width) / 2;

		        		// A negative mm means the last item has passed its centred place, so
		        		// scrollX is clamped to that place.
		        		if(mm < 0)
		        		{
    		        			int x0 = 0 - (bx + margins.top);
                                this.scrollX = (this.visibleRect.width - item.measuredBounds.width) / 2 + x0;
		        		}
                	}
                	
	                HtmlPage page = this.getPage();
	                // With keepScroll on, the page records scrollY as its history index.
	                if (page.keepScroll) {
	                	page.historyIndex = this.scrollY;
	                }
	                long currentTime = System.currentTimeMillis();
	                // Starts a thread running AutoScrollTask unless autoScrollRunning is already
	                // set.
	                if (!autoScrollRunning
	                        && needsUpdate) {
	                    AutoScrollTask worker = new AutoScrollTask(this);
	                    Thread thread = new Thread(worker);
	                    thread.start();
	                }
	                if (xDelta != 0) {
	                    lastFlingTime = currentTime;
	                }
	
	                if (lastDeltaY == 0) {
	                    lastDeltaY = xDelta;
	                } else {
	                    // A change of drag direction moves the reference point and time to the
	                    // reversal, so the next moves are measured from there.
	                    if ((xDelta > 0) && (lastDeltaY < 0) || (xDelta < 0) && (lastDeltaY > 0)) {
	                        lastDeltaY = xDelta;
	                        lastMoveTime = System.currentTimeMillis();
	                        downPoint.x = touchMoveEvent.x;
	                        downPoint.y = touchMoveEvent.y;
	                    }
	                }
	                currentPoint.x = touchMoveEvent.x;
	                currentPoint.y = touchMoveEvent.y;
	                lastTouch.x = touchMoveEvent.x;
	                lastTouch.y = touchMoveEvent.y;
	                dirty = true;
	            }
        }
        return dirty;
    }

    @Override
    public boolean onInput(DragCheckEvent dragCheckEvent) {
            // Returns false when the drag would go past the first or last item, and otherwise
            // returns whether a gesture is active.
            boolean firstLimit = (dragCheckEvent.x - touchDownPoint.x > 0) ? true : false;
            
            boolean lastLimit = (dragCheckEvent.x - touchDownPoint.x < 0) ? true : false;
            
            if(((firstLimit == true) && (this.currentIndex == 0)) 
            		|| ((lastLimit == true) && 
        			(this.currentIndex == getChildCount() - 1)))
        	{
        		return false;
            }
            
        return this.needsUpdate;
    }

    @Override
    public boolean onChange(TouchDownEvent touchDownEvent) {
        boolean dirty = false;
        int cc = getChildCount();
        if (cc == 0) {
            return dirty;
        }
        this.scrolled = false;
        autoScrollRunning = false;
        this.touchDownPoint.x = touchDownEvent.x;
        this.touchDownPoint.y = touchDownEvent.y;
        this.lastTouch.x = touchDownEvent.x;
        this.lastTouch.y = touchDownEvent.y;
        
        dirtyFlag = false;
        needsUpdate = true;
        this.moved = false;
        this.pressed = false;
        this.swipeDirection = this.directionNone;        
		this.dragStartTime = System.currentTimeMillis();
		this.lastMoveTime = 0;
		this.lastEventTime = 0;
		this.scrollSpeed = 10;
		this.lastDeltaY = 0;
		this.snapPending = false;
		this.dirty2 = false;
        quickSwipe = false;
        this.speed = this.maxSpeed;

        int l = margins.top + this.scrollX;
        int t = this.scrollY;
        Rect2 r0 = new Rect2();

        for (int i = 0; i < cc; i++) {
            Size size = getSize(i);
            Point2 position = getPosition(i);
            r0.x = position.x + l;
            r0.y = position.y + t;
            r0.width = size.width;
            r0.height = size.height;
            if (r0.contains(touchDownEvent.x, touchDownEvent.y)) {
                HtmlElement m = getChild(i);
                // An invisible child under the finger ends the search and reports dirty without
                // getting the event.
                if (!m.isVisible()) {
                    dirty = true;
                    break;
                }
                TouchDownEvent tempDownEvent = new TouchDownEvent();
                int curDownEventX = touchDownEvent.x - r0.x;
                int curDownEventY = touchDownEvent.y - r0.y;
                tempDownEvent.x = curDownEventX;
                tempDownEvent.y = curDownEventY;
                tempDownEvent.timestamp = touchDownEvent.timestamp;
                dirty = m.onChange(tempDownEvent);
                if (dirty) {
                    break;
                }
            }
        }

        return dirty;
    }
    
    @Override
    public boolean onKey(InputKeyEvent keyEvent) {
    	 return true;
    }
    
    /**
     * Returns the index unchanged when no item is selected.
     */
    public int updateIndexFromDrag(int x, int y)
    {
    	if(this.currentIndex == -1)
    	{
        	return this.currentIndex;
    	}
    	
    	// delta is positive when the finger moved left, which selects the next item. With a 1080
    	// px width the threshold is 360, so a drag from 800 to 400 (delta 400) advances. A zero
    	// delta advances only on a quick swipe.
    	int delta = this.touchDownPoint.x - x;
		int dis = Math.abs(delta);
		if(delta >= 0)
		{
			if((dis >= this.visibleRect.width / 3) || this.quickSwipe)
			{
				// The index is clamped at both ends, so swiping past the first or last item leaves
				// it unchanged.
				if(this.currentIndex + 1 < this.getChildCount())
				{
					this.currentIndex = this.currentIndex + 1;	
				}							
			}
		}
		else
		{
			if((dis >= this.visibleRect.width / 3) || this.quickSwipe)
			{
				if(this.currentIndex - 1 >= 0)
				{
					this.currentIndex = this.currentIndex - 1;	
				}												
			}
		}
    	
    	return this.currentIndex;
    }
    
    @Override
    public void loadStyles() {
    	this.titleColor = this.styleSheet.resolveTitleColor(ResourceColors.defaultIndicatorColor);
    	this.titleBackgroundAlpha = this.styleSheet.resolveTitleAlpha(0.5f);
    	this.titleBackgroundColor = this.styleSheet.resolveBackgroundColor(ResourceColors.defaultTitleBackground);
    	// The title metrics height starts from a dimension resource and is then resolved through
    	// the style sheet and the zoom state.
    	int mm = ResourceUtil.instance.getDimens(20);
    	mm = this.styleSheet.resolveHeight(mm, this.isZoomed());
		this.firstLayout = new IndicatorMetrics(8, mm);
    }
    
    public boolean addItemFromHtml(String itemHtml, int index) 
    {
    	HtmlPage page = this.getPage();
        // Builds a wrapper node of type 26, the only type loadItems turns into items, with the
        // source as parent.
        HtmlNode m0 = new HtmlNode(page.getParser(), this.source, 0, 0);
        m0.tagType = 26;
        m0.children.clear();

        HtmlParser parser = new HtmlParser(this.getPage());
        parser.setSource(itemHtml);
        HtmlNode rootM = parser.parse();
        if (rootM != null) {
            m0.value = rootM.getValue();
                int cc = rootM.getChildCount();
                // Children of the parsed root are moved under the wrapper and pointed at the page
                // parser's document.
                for (int i = 0; i < cc; i++) {
                    HtmlNode node = rootM.getChild(i);
                    node.parent = m0;
                    node.document = page.getParser();
                    m0.children.add(node);
                }
               
                // The index is checked against the child count; an out-of-range index, including
                // -1, appends the item.
                if(index >= 0 && index < getChildCount())
                {
                	
                	source.children.add(index,m0);
                	
                } else {
                	source.children.add(m0);
                }
                
                
                // Rebuilds the items, which resets the selection to the first item, then lays out
                // the page again.
                refresh();
                page.layout();
        }
    	// Returns true even when parsing gives no root, and in that case nothing is inserted.
    	return true;
    }

    @Override
    public boolean setActive(boolean active) {
    	// initialIndex is recorded only once, on the first activation that finds items; until then
    	// it stays -1 so a later call can record it.
    	if(this.initialIndex < 0)
    	{
    		if(active && (getChildCount() > 0))
    		{
    			this.initialIndex = this.currentIndex;
    		}
    		else
    		{
    			this.initialIndex = -1;
    		}
    	}
    	return super.setActive(active);
    }
    
    public boolean removeItemAt(int index) {
        
    	if((index >= 0) && (index < this.getChildCount()))
    	{
    		// The view and its source node are removed at the same index, and refresh then
    		// rebuilds all children from the source.
    		this.childViews.remove(index);
    		this.source.children.remove(index);
            refresh();	
            return true;
    	}
    	else
    	{
    		return false;
    	}   	
    }
    
    public void setCurrentIndex(int index)
    {
    	// Out-of-range indexes are ignored.
    	if((index < 0) || (index >= this.getChildCount()))
    	{
    		return;
    	}
    	
    	// A neighbouring index animates through scrollTick and clears photoTaken on every item.
    	// Any other index jumps at once, and the callback fires only if the index changed, so
    	// setting the current index again just recentres.
    	if(
    			((index - 1 == this.currentIndex) || (index + 1 == this.currentIndex))
    			
    	)
    	{
    		this.currentIndex = index;


    		for (HtmlElement html : (ArrayList<HtmlElement>) this.childViews) {
    			if (html instanceof PhotoUploadView) {
    				PhotoUploadView t = (PhotoUploadView)html;
    				t.photoTaken = false;
    			}
    		}
    		this.scrollTick();
    	} else {
    		boolean e = (this.currentIndex != index);
    		this.currentIndex = index;

    		if((this.getChildCount() > 0)
    				&& (this.childPositions != null)
    				&& (getChildPositionCount() == getChildCount())
    				&& (this.currentIndex >= 0)
    				&& (this.currentIndex < getChildCount()))
    		{
    			PhotoUploadView item = (PhotoUploadView)getChild(this.currentIndex);
    			int x0 = 0 - (getPosition(this.currentIndex).x + margins.top);
    			this.scrollX = x0 + (this.visibleRect.width - item.measuredBounds.width) / 2;
    			
    			this.requestRepaint();    			
    		}
    		if(e)
    		{
    			this.invokeCallback();	
    		}    		
    	}
    }
    
    @Override
    public void onDetachHook() {
    	super.onDetachHook();
    }

    
    @Override
    public void release()
    {
		// After release, childViews is null, so drawing, loading or touch handling must not
		// follow.
		ViewManager.getInstance().unregister(this);
    	this.destroyed = true;
        this.snapPending = false;
    	// Stops the snap animation and the repaint loop so neither goes on after the view is gone.
    	autoScrollRunning = false;
    	if(this.childViews != null)
    	{
	        int cc = getChildCount();
	        for (int i = 0; i < cc; ++i) {
	            HtmlElement m = getChild(i);
	            if(m != null)
	            {
	            	m.release();
	            }
	        }
	        this.clearChildren();
            this.childViews = null;
    	}
    	if(this.placeholderImage != null)
    	{
    		this.placeholderImage.release();
    		this.placeholderImage = null;
    	}
    	autoScrollRunning = false;
    }
	
    // Repaints every 10 ms until stopped or the page begins to exit.
    public void loadAttributes2() {
    	// The loop sets its own flag; touch down, touch release and release clear it to stop the
    	// loop.
    	autoScrollRunning = true;
    	// The loop also ends once the page is released, so the thread does not outlive
    	// the page.
    	while(autoScrollRunning && !this.getPage().released)
    	{
    		try
    		{
                this.requestRepaint();
    			// An interrupt or any other exception is printed and the loop goes on, so only the
    			// flag or the page release ends it.
    			Thread.sleep(10);
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
    }
}
