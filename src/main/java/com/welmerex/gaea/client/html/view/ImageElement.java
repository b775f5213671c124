/*
 * An image view for HTML pages that accepts inline base64 data, a local or system path, or a
 * remote URL, and draws the result as animated frames, a drawable, a placeholder or an error
 * image. attachTo reads the style attributes and calls setSource, which classifies the source and
 * reads the image size; onLayoutChanged then turns style and image sizes into display sizes. For
 * remote sources the first onDraw calls fetchImage, and bytes handed to onData are written to a
 * cache file before a relayout is requested. Once a file is available, onDraw decodes it with
 * GifDecoder and starts a GifFrameThread, whose lifetime onPause, onPrepare, stopLoading and
 * release control. Taps and key presses open the link held in src through requestImage.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.util.ColorUtils;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.BackEvent;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.core.event.RequestParams;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.TouchEvent;
import com.welmerex.gaea.client.core.conn.ConnectManager2;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAttributes;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.view.gif.GifDecoder;
import com.welmerex.gaea.client.view.ViewManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageElement extends BaseView {
	
	// Cached drawable image
	private Drawable drawable;
	
	// Cached bitmap image
	Bitmap bitmap;
	
	
	
	// Link opened when the image is clicked
	public String src;

	// Contains a reference to a source image
	private String rawUrl;
	
	// Resolved image URL
	private String resolvedUrl;
	
	

	// Tells whether the image is a local file
	private boolean isLocal;

	// Tells whether the native image is loaded
	private boolean ready;
	
	/**
	 * Set only by onData after the received bytes were written to the cache file; onDraw's remote
	 * branch uses it to switch from drawable or placeholder to decoding that file.
	 */
	private boolean savedToFile;
	
	/**
	 * True when onData received null or empty content; with no drawable, onDraw then paints the
	 * error image instead of the placeholder. New content clears it.
	 */
	private boolean loadFailed;

	/**
	 * Set by onPause and cleared by onPrepare; while it is set, onDraw does not start a frame
	 * thread.
	 */
	private boolean paused;

	// Whether a cached copy of a remote image may be used
	public boolean useCache;

	// the flag if the HTTP request has been issued
	private boolean requested;

	// Tells the apparent width of Android native image
	private int displayWidth;

	// Tells the apparent height of Android native image
	private int displayHeight;

	// Tells the actual pixel width of Android native image
	private int imageWidth;

	// Tells the actual pixel height of Android native image
	private int imageHeight;
	
	/**
	 * Resolved alternative source; for remote images setSource decodes it into drawable, so
	 * something can be shown while the download is pending.
	 */
	public String alt;
	
	/**
	 * Parsed target code passed to createLink when the link opens; setTarget2 keeps the style
	 * attribute in step with it.
	 */
	public short target;
	
	
	// Web view refresh handler
	private final Handler handler = new RefreshHandler(this);
	
	// Animation thread
	private GifFrameThread loadThread = null;
	
	/**
	 * Reused destination rectangle for drawBitmap, refilled from the layout bounds on every frame
	 * draw.
	 */
	private Rect bounds;
	
	// GIF decoder
	GifDecoder decoder = null;

	/**
	 * Starts as a local, not-ready image with empty URLs and unknown display size; the real source
	 * is applied later by attachTo through setSource. loadLinkAttributes runs last because it may
	 * clear the link bit set just above.
	 */
	public ImageElement(HtmlNode node) {
		super(node);
		// Bit 1 of styleFlags marks the image as a link; loadLinkAttributes clears all flags when src
		// is empty.
		styleFlags |= 1;
		isLocal = true;
		ready = false;
		savedToFile = false;
		loadFailed = false;
		paused = false;
		displayWidth = 0;
		displayHeight = 0;
		resolvedUrl = "";
		rawUrl = "";
		alt = "";
		bounds = new Rect();
		location = new Size(-1, -1);
		useCache = false;
		measuredBounds = new Rect2();
		requested = false;
		loadLinkAttributes();
	}

	/**
	 * Request the image
	 */
	private void fetchImage() {
		// A cached copy is used only when useCache is on; the element then becomes a ready local
		// image pointing at the cache file, and no request is sent.
		if (FileUtils.isCached(resolvedUrl, Request.imageCachePath) && useCache) {
			String urlcopy = ViewUtils.toCacheFileName(
					FileUtils.getFileName(resolvedUrl));
			resolvedUrl = Request.imageCachePath + urlcopy;
			this.isLocal = true;
			this.ready = true;
			readBounds(resolvedUrl);
		} else {
			// Sources marked directurl: go straight to the connection manager with the prefix
			// stripped; substring(10) removes exactly the 10 characters of "directurl:".
			if (resolvedUrl.startsWith("directurl:")) {
				ViewManager.getInstance().register(this);
				String urlinside = resolvedUrl.substring(10);
				ConnectManager2.instance.loadUrl(urlinside, this, "",
						this.getPage(), 107);
			} else {
				// Other remote URLs become an asynchronous request with no progress display, no
				// retries and this element as listener; push identifier, channel id and charset
				// are added only when non-empty.
				HtmlPage page = this.getPage();
				RequestParams rparam = new RequestParams(page.appId, 6);
				rparam.showProgress = false;
				rparam.async = true;
				rparam.retryCount = 0;
				rparam.page  = page;
				rparam.pageId  = rparam.page.pageId;
				rparam.listener = this;
				rparam.hook = true;
				rparam.priority = 0;
				rparam.params.put("url", resolvedUrl);
	            rparam.params.put("appid", rparam.page.appId);
	            if (rparam.page != null && rparam.page.pushIdentifier.length() > 0)
	    			rparam.params.put("pushidentifier", rparam.page.pushIdentifier);
	    		if (rparam.page != null && rparam.page.channelId.length() > 0)
	    			rparam.params.put("channelid", rparam.page.channelId);
				if (page.charset.length() > 0) {
					rparam.params.put("charset", page.charset);
				}
	            ViewManager.getInstance().register(this);
				
				// The request is not dispatched inline but from a RequestRunnable posted on
				// ViewUtils.handler, after the element has been registered with ViewManager.
				ViewUtils.handler.post(new RequestRunnable(this, rparam));
			}
		}
	}
	
	// Opens the link assigned to the image
	private void requestImage() {
		// Does nothing when src is empty. handleClickUrl gets the first chance at the resolved
		// URL; only when it returns false is a link event built with this element's charset and
		// target and opened on the page, after which the animation stops.
		HtmlPage page = this.getPage();
		if (src != null && src.length() > 0) {
			String url = resolveLink(src);
			if (!handleClickUrl(url)) {
				if (url != null && url.length() > 0) {
					HtmlEvent link = createLink(url, "", "", target);
					link.charset = charset;
					page.openLink(link, this, false, AppContext.getCurrentContext());
					stopLoading();
				}
			}
		}
	}

	private void loadLinkAttributes() {
		HtmlAttributes attributes = getStyle();
		src = attributes.getString(216, "");
		if (src.length() == 0) {
			styleFlags = 0;
		}
		 
		// The target defaults to _blank when the attribute is absent.
		target = ViewUtils.parseTarget(
				attributes.getString(234, "_blank"));
	}
	
	/**
	 * Sends an empty message to RefreshHandler; because that handler was built with the
	 * no-argument constructor, the message is handled on the thread that constructed this element,
	 * not on the caller's thread.
	 */
	final void postRedraw() {
		if (handler != null) {
			Message m = handler.obtainMessage();
			handler.sendMessage(m);
		}
	}

	@Override
	public String getTagName() {
		return elementId; 
	}

	@Override
	public int getIntrinsicSize(int axis, Context context) {
		// Axis 0 is width and 1 is height; any other axis yields 0. A known display size wins,
		// then the drawable's own size, then a scaled default of 30.
		int dimension = 0;
		switch(axis) {
		case 0:
			if (displayWidth > 0) {
				dimension = displayWidth;
			} else if(drawable != null){
				dimension = drawable.getIntrinsicWidth();
			} else {
				dimension = ViewUtils.scaleWidth(30);
			}
			break;
		case 1: 
			if (displayHeight > 0) {
				dimension = displayHeight;
			} else if(drawable != null){
				dimension = drawable.getIntrinsicHeight();
			} else {
				dimension = ViewUtils.scaleHeight(30);
			}
			break;
		}
		return dimension;
	}

	@Override
	public void onLayoutChanged(int regionWidth, int regionHeight,
			int dimensionX, int dimensionY, Context context) {

		// The incoming dimensions replace the values from setSource; a negative value means that
		// side is not given and is derived below from the image's aspect ratio.
		displayWidth = dimensionX;
		displayHeight = dimensionY;

		// When only the width is given
		if (displayWidth > 0 && displayHeight < 0) {
			if (imageWidth > 0) {
				// Example: a 200x100 image given width 150 gets height 150*100/200 = 75. Integer
				// division can give 0 for very flat images, which the check below raises to 1.
				displayHeight = (displayWidth * imageHeight) / imageWidth;
			} else {
				// Image size unknown: keep the width if it fits the region, otherwise shrink it to
				// the region width, and use a 30 dip height.
				if (regionWidth > displayWidth) {
					displayHeight = ViewUtils.dip(30);
				} else {
					displayWidth = regionWidth;
					displayHeight = ViewUtils.dip(30);
				}
			}

			if (imageHeight > 0 && imageWidth > 0 && displayWidth > 0
					&& displayHeight <= 0) {
				displayHeight = 1;
			}
		} else if (displayWidth < 0 && displayHeight < 0) {
			// When neither the width nor the height is given
			displayWidth = imageWidth;
			displayHeight = imageHeight;

			// Example: an 800x600 image in a 400-wide region becomes 400 wide and 400*600/800 =
			// 300 high.
			if (displayWidth > regionWidth && imageWidth != 0) {
				displayWidth = regionWidth;
				displayHeight = (displayWidth * imageHeight) / imageWidth;
			}
			
			// With no known image size the box falls back to 30x30 dip.
			if(imageWidth <= 0){
				displayHeight = ViewUtils.dip(30);
				displayWidth = ViewUtils.dip(30);
			}
		} else if (displayWidth < 0 && displayHeight > 0) {
			// When only the height is given
			if (imageHeight > 0) {
				// Example: height 50 on a 200x100 image gives width 50*200/100 = 100, which is
				// then capped to the region width.
				displayWidth = (displayHeight * imageWidth) / imageHeight;

 				if (displayWidth > regionWidth) {
					displayWidth = regionWidth;
				}
			} else {
				displayWidth = ViewUtils.dip(30);
			}

			if (imageHeight > 0 && imageWidth > 0 && displayHeight > 0
					&& displayWidth <= 0) {
				displayWidth = 1;
			}
		}

		// scale to no zero
		if (imageWidth > 0 && imageHeight > 0 && displayWidth > 0
				&& displayHeight <= 0) {
			displayHeight = 1;
		}
		if (imageWidth > 0 && imageHeight > 0 && displayWidth <= 0
				&& displayHeight > 0) {
			displayWidth = 1;
		}

		// Whatever branch ran, neither side may stay zero or negative; a 30 dip default fills in.
		if (displayWidth <= 0) {
			displayWidth = ViewUtils.dip(30);
		}
		if (displayHeight <= 0) {
			displayHeight = ViewUtils.dip(30);
		}
		// layoutWidth receives the final width and offset the final height.
		layoutWidth = displayWidth;
		offset = displayHeight;

	}

	@Override
	public void onDraw(Canvas2 canvas, Rect2 bounds,
			Context context, PaintContext paintCtx) {
		
		// measuredBounds keeps the last drawn area; onActivate copies its size into menuBounds.
		measuredBounds.set(bounds);
		// a pull list gave the picture of its row: the image base draws it
		if (imageGiven) {
			super.onDraw(canvas, bounds, context, paintCtx);
			return;
		}

		// The first draw of a remote image starts the download; requested and loaded keep later
		// draws from fetching again until setSource resets them.
		if (!loaded && !requested && !isLocal) {
			fetchImage();
			this.requested = true;
			this.loaded = true;
		}
		
		if (isLocal) {
			
			if (ready) {

				if (loadThread == null) {
					// The decoder is created once and reused; a decoding exception only schedules
					// another repaint, and the frame thread is then started unless paused.
					if (decoder == null) {
						decoder = new GifDecoder(resolvedUrl);
						if (!decoder.isDecoded()) {
							decoder.width = imageWidth;
							decoder.height = imageHeight;
							InputStream is = FileUtils.openStream(resolvedUrl,
									context);
							decoder.setInput(is);
							try {
								decoder.decode();
							} catch (Exception e) {
								this.requestRepaint();
							}
						}
					}
						
					if (loadThread == null && !paused) {
						loadThread = new GifFrameThread(this);
						loadThread.start();
					}
				} else {
					// While the frame thread exists, each draw paints whatever bitmap currently
					// holds, scaled into the layout bounds; a missing or recycled bitmap draws
					// nothing.
					if (bitmap != null && !bitmap.isRecycled()) {
						
						this.bounds.set(bounds.x, bounds.y,
								bounds.getRight(), bounds.getBottom());
						canvas.drawBitmap(bitmap, null, this.bounds);
					}
				}
			} else {
				// A local source that is not ready shows the drawable when one was set, otherwise
				// the error image.
				if (drawable != null) {
					// Render the image to the canvas
                    canvas.drawDrawable(drawable, canvas.getClipRect(), bounds, this);				
				} else {
					// Render the error image to the canvas
					canvas.drawErrorImage(bounds);
				}
			}
            // While a refresh is pending the image is outlined with a stroked rectangle of width 3
            // in a fixed color.
            if (isRefreshPending()) {
				canvas.drawRect(bounds, ColorUtils.parseColor("#ff6e02", 0), 3, 0, Paint.Style.STROKE);
			}
		} else {
			
			// Draw next frame
			if (savedToFile) {
				// Downloaded content is read from the cache file; unlike the local branch, a fresh
				// decoder is built on every draw that finds no frame thread, and a missing file is
				// only logged.
				if (loadThread == null) {
					decoder = new GifDecoder(resolvedUrl);
					if (!decoder.isDecoded()) {
						File file = new File(resolvedUrl);
	                    try {
	                    	FileInputStream fis = new FileInputStream(file);
	                    	decoder.width = imageWidth;
							decoder.height = imageHeight;
	                    	decoder.setInput(fis);
							decoder.decode();
	                    } catch (FileNotFoundException e) {
	                         Log.e("GifImgView", "paint(): " + e.getMessage());
	                    }
					}
						
					if (loadThread == null && !paused) {
						loadThread = new GifFrameThread(this);
						loadThread.start();
					}
				} else {
					if (bitmap != null && !bitmap.isRecycled()) {
						this.bounds.set(bounds.x, bounds.y,
								bounds.getRight(), bounds.getBottom());
						canvas.drawBitmap(bitmap, null, this.bounds);
					}
				}
			} else {
				// Still downloading or failed: the error image after a failed load, else the alt
				// drawable if there is one, else a placeholder.
				if (drawable == null && loadFailed) {
					canvas.drawErrorImage(bounds);
				} else if (drawable != null) {
					canvas.drawDrawable(drawable, canvas.getClipRect(), bounds, this);
				} else {
					canvas.drawPlaceholder(bounds);
				}
			}

            if (isRefreshPending()) {
				canvas.drawRect(bounds, ColorUtils.parseColor("#ff6e02", 0), 3, 0, Paint.Style.STROKE);
			}
		}
		
	}


	@Override
	public void attachTo(HtmlElement parent, Context context) {
		super.attachTo(parent, context);
		
		HtmlAttributes attributes = getStyle();

		hidden = attributes.getBoolean(222, false);
		 
		disabled = attributes.getBoolean(215, false); 
		 
		 
		// setSrc writes src back to the style and updates the link bit, and setTarget2 normalises
		// the target the same way.
		src = attributes.getString(216, "");
		setSrc(src);
		setTarget2(attributes.getString(234, "_blank"));
		// when scr broken , image will show a alternative image
		alt = resolveLink(attributes.getString(407, ""));
		useCache = "true".equalsIgnoreCase(attributes.getString(640, "false"));
		rawUrl = attributes.getString(253, "").trim();
			// flag true means no relayout request is raised while attaching.
			this.setSource(rawUrl, true);
		 
		loadAttributes();
		bindMenuAction(); 
	}

	/**
	 * Loads through DrawableCache; on OutOfMemoryError it requests garbage collection, logs, and
	 * keeps the previous drawable. Any drawable present then sets imageWidth and imageHeight, so
	 * layout follows its size until real image bounds are read.
	 */
	public void decodeDrawable(String base64String) {
		try {
			drawable = DrawableCache.getInstance().getDrawable(
					base64String, AppContext.getContext());
		} catch (OutOfMemoryError e) {
			System.gc();
			Log.e("GifImgView", "adjustBounds() " + e.getMessage());
		}
		if(drawable != null) {
			imageWidth = drawable.getIntrinsicWidth();
			imageHeight = drawable.getIntrinsicHeight();
		}
	}
	/**
	 * Set the source URL of the Android native image
	 * Distinguish between inline data, a local file and a remote URL
	 * @param source the image source
	 * @param flag when false, a redraw is requested for a local image
	 */
	public void setSource(String source, boolean flag) {
		// Inline data: the base64 payload after "base64," is decoded and passed through onData as
		// if it had been downloaded, so it ends up in a cache file like a remote image.
		if (source != null && source.startsWith("data:image")) {
			ready = true;
			this.isLocal = true;
			String base64String = source.substring(source
					.indexOf("base64,")
					+ "base64,".length());
			onData(ViewUtils.decodeBase64(base64String), -1, -1, "");
			
		} else {
			this.rawUrl = source;
			this.getStyle().setValue(253, rawUrl);
			
			
			resolvedUrl = ViewUtils.resolveUrl(getPage().appId, rawUrl, getPage().pageUrl, getPage().pushIdentifier, 
							getPage().pageStack);
			
			isLocal = !(resolvedUrl.startsWith("http") || resolvedUrl.startsWith("ftp://")
					|| resolvedUrl.startsWith("sftp://") || resolvedUrl.startsWith("cache@") || resolvedUrl.startsWith("directurl:"));
			// Style width is resolved against the screen width and height against 0; non-positive
			// results become -1, meaning unset, so getIntrinsicSize falls back to the drawable or
			// the default size.
			displayWidth = styleSheet.getWidth(AppConfig.getInstance().getScreenWidth(), -1);
			if(displayWidth <= 0) {
				displayWidth = -1;
			}
			displayHeight = styleSheet.getHeight(0, -1);
			if(displayHeight <= 0) {
				displayHeight = -1;
			}
			if (isLocal) {
				// sys: sources count as ready without a file check; other local paths are ready
				// only if the file exists, and only then is their size read.
				if(resolvedUrl.startsWith("sys:")) {
					ready = true;
				} else {
					File file = new File(resolvedUrl);
					ready = file.exists();
				}
				
				if (ready) {
					readBounds(resolvedUrl);
				}
				if(!flag) {
					RedrawRequest evt = new RedrawRequest();
					evt.relayout = true;
					evt.repaint = true;
					this.handleEvent2(evt);
				}
			} else {
				// Show the alternative image
				if(alt != null && alt.length() > 0) {
					decodeDrawable(alt);
				}
				// Show caching image
				if (FileUtils.isCached(resolvedUrl,
						Request.imageCachePath) && useCache) {
					String filenamecopy = ViewUtils
							.toCacheFileName(FileUtils
									.getFileName(resolvedUrl));
					resolvedUrl = Request.imageCachePath + filenamecopy;
					this.isLocal = true;
					ready = true;
					readBounds(resolvedUrl);
				}
				
				// Resetting these lets the next onDraw issue a fresh request for a source that is
				// still remote.
				this.requested = false;
				this.loaded = false;
			}
		}
	}

	
	/**
	 * Read the image width and the image height to determine the size of 
	 * the view before rendering
	 * @param imageUrl the URL of the  image resource
	 */
	public void readBounds(String imageUrl) {
		// inJustDecodeBounds makes BitmapFactory read only the image header, so imageWidth and
		// imageHeight get the pixel size without the pixels being loaded. An IOException is only
		// logged.
		try {
			InputStream is = FileUtils.openStream(imageUrl,
					AppContext.context);
			// Decode bounds
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeStream(is, null, options);
			imageWidth = options.outWidth;
			imageHeight = options.outHeight;
			is.close();
		} catch (IOException e) {
			Log.e("GifImgView", "adjustBounds(): " + e.getMessage());
		}
	}

	@Override
	public void onData(byte[] content, int totalLen, int contentLen, String age) {
		
		// Non-empty content is saved under a cache file name derived from the current URL; when
		// the URL yields no file name, one is built from the current time plus a random number.
		if (content != null && content.length > 0) {
			loadFailed = false;
			
			String name = FileUtils.getFileName(resolvedUrl);
			if (name == null || name.length() <= 0) {
				name = String.valueOf(System.currentTimeMillis() + Math.random());
			}
			String urlcopy = ViewUtils.toCacheFileName(name);
			resolvedUrl = Request.imageCachePath + urlcopy;
				
			// A failure to create the cache directory is only logged.
			File dir = new File(Request.imageCachePath);
			if(!dir.exists()) {
				if(!dir.mkdirs()) {
					Log.e("GifImgView", "Can not create file, filepath = " + Request.imageCachePath);
				} 
			}
			
			// Save the image to a file
			File file = new File(resolvedUrl);
			// On a failed write, resolvedUrl is cleared and the method returns without readBounds
			// or a redraw, leaving savedToFile false.
			try {
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(content);
				fos.close();
				savedToFile = true;
			} catch (Exception e) {
				resolvedUrl = "";
				Log.e("GifImgView", "setImageBody(): " + e.getMessage());
				return;
			}

			// Read the untranslated image bounds
			readBounds(resolvedUrl);

			// Although there is no change of layout the change of content entails
            // a repaint of the complete page.
			RedrawRequest evt = new RedrawRequest();
			evt.relayout = true;
			evt.repaint = true;
			this.handleEvent2(evt);
		} else {
			// Null or empty content marks the load as failed; the repaint then shows the error
			// image unless a drawable exists.
			loadFailed = true;
			this.requestRepaint();
		}
	}

	@Override
	public boolean onActivate(TouchEvent event) {
		// Completes a tap begun in onChange: needsUpdate is set only there, so a release without
		// it is consumed and nothing happens. Taps inside an input or outside the bounds are also
		// consumed without action; otherwise a non-empty src opens the link, and an empty src
		// leaves the event unhandled.
		boolean handled = false;
		
		
		if (hidden) {
			handled = false;
		} else {
			if (!needsUpdate) {
				handled = true;
			} else {
				
				endTouch();
				 
				needsUpdate = false;

				if (isWithinInput() || exceedsBounds(event.x, 
													event.y)) {
					handled = true; // not in viewport
				} else {
					
					if (src.length() > 0) {
						
						// Transfer coordinates of the clicked area
						menuBounds.x = event.screenX;
						menuBounds.y = event.screenY;
						menuBounds.width = measuredBounds.width;
						menuBounds.height = measuredBounds.height;
						requestImage();
						handled = true;
					}
				}
			}
		}
		return handled;
	}

	@Override
	public boolean onBack(BackEvent event) {
		// Drops any pending tap, reactivates and repaints, then returns whatever showCaption
		// reports.
		needsUpdate = false;
		setActive(true);
		requestRepaint();
		return showCaption();
	}

	@Override
	public boolean onChange(TouchDownEvent event) {
		// A touch down on a visible image marks a tap as pending for onActivate and starts touch
		// feedback; hidden images decline the event.
		boolean handled = true;
		
		if (hidden) {
			handled = false;
		} else {
			setActive(true);
			needsUpdate = true;
			startTouch();
		}
		
		return handled;
	}


	@Override
	public boolean onKeyCode(int aKeyCode, Context context) {
		// Any key code opens the link, and the event is always reported as handled.
		requestImage();
		return true;
	}

	/**
	 * Sets the link opened when the image is clicked
	 * @param value the link, null means none
	 */
	public void setSrc(String value) {
		// Null becomes empty. An empty src clears every style flag, not just the link bit, while a
		// non-empty one sets it. The value is mirrored into the style under the same key
		// loadLinkAttributes reads.
		if(value == null)
			value = "";
		this.src = value;
		if (src.length() == 0) {
			styleFlags = 0;
		} else {
			styleFlags |= 1;
		}
		this.getStyle().setValue(216, src);
	}
	
	@Override
	public String getElementName() {
		return name;
	}
	
	public void setTarget2(String value){
		// Null falls back to _blank; the value is parsed and the name from targetName is written
		// back, so the style holds a normalised target.
		if(value == null)
			value = "_blank";
		target = ViewUtils.parseTarget(value);
		String name = ViewUtils.targetName(target);
		this.getStyle().setValue(234, name);
	}
	
	@Override
	public void onDetachHook(){
		
    	this.stopLoading();
	}

	@Override
	public void release() {
		// Unlike stopLoading, this does not interrupt the thread and is not synchronized; it also
		// drops the draw rectangle used by onDraw.
		drawable = null;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		if (loadThread != null) {
			loadThread.cancel();
			loadThread = null;
		}
		bounds = null;
	}


	public String getResolvedUrl() {
		return resolvedUrl;
	}

	@Override
	public void onPrepare() {
		
		// Animation resumes only when the element is not floating and is visible: paused is
		// cleared and a frame thread is started if none exists.
		if (isNotFloating() && isVisible()) {
			paused = false;
			if (loadThread == null) {
				loadThread = new GifFrameThread(this);
				loadThread.start();
			}
		}
	}

	public void stopLoading() {

		// Synchronized on the element, so two calls cannot both act on the same thread reference;
		// the thread is interrupted and cancelled, then forgotten so that a later draw or
		// onPrepare can start a new one.
		synchronized (this) {
			if (loadThread != null) {
				loadThread.interrupt();
				loadThread.cancel();
				loadThread = null;
			}
		}
	}

	@Override
	public void onPause() {
		// paused keeps onDraw from restarting the thread until onPrepare clears it.
		paused = true;
		stopLoading();
	}
}
