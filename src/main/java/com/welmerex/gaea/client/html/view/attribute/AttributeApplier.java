/*
 * Binds the JSON of each ItemList entry onto one shared template view tree (root) and measures it,
 * for the pull list held in layout. layoutItems walks the items in order and calls applyItemAttrs
 * for each item not yet loaded. applyItemAttrs matches top-level JSON keys to child elements by id
 * and passes their attribute maps to applyElementAttr, which sends image attributes on to
 * applyImageAttr. Per-item values such as link targets go into cachedMap maps keyed by the decimal
 * string of the item JSON's hashCode. Decoded drawables and requested URLs are shared across items
 * until release, and layout and root must be set before layoutItems runs.
 */
package com.welmerex.gaea.client.html.view.attribute;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Logger;
import com.welmerex.gaea.client.util.ViewUtils;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.message.Request;
import com.welmerex.gaea.client.core.event.RequestParams;
import com.welmerex.gaea.client.core.conn.ConnectManager2;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.BaseView;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.LinkElement;
import com.welmerex.gaea.client.html.view.InputButtonView;
import com.welmerex.gaea.client.html.view.CheckBoxView;
import com.welmerex.gaea.client.view.ViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributeApplier {

	/**
	 * Source of the per-item JSON and state; it is also handed to checkbox views so they can reach
	 * item state.
	 */
	private ItemList items;
	/**
	 * Decoded drawables keyed by local file path, so an image repeated across items is read from
	 * disk once.
	 */
	private HashMap drawableCache = new HashMap();
	/**
	 * Remote image URLs already queued for download, checked so a URL is not queued again while
	 * busy.
	 */
	private HashSet requestedUrls = new HashSet();
	public PullListView layout;
	public DivView root;
	/**
	 * Uncached remote images are requested only while this is true; layoutItems sets it to false
	 * before binding.
	 */
	boolean busy;
	private Context context;

	public AttributeApplier(Context context, ItemList items) {
		this.items = items;
		this.context = context;
	}

	/**
	 * Handles src, href and clicksrc for an image view and ignores other attribute names; nothing
	 * happens when index is past the end of the list.
	 */
	private void applyImageAttr(BaseView view, String attr, String value,
			int index) {

		JSONObject item = items.getJson(index);

		if (item == null) {
			return;
		}

		if (attr.equalsIgnoreCase("src")) {
			// A src with no dot, or containing null or NULL, shows the failed state instead of
			// loading.
			if (isValidUrl(value)) {

				// Only these prefixes are treated as remote; anything else is resolved as a
				// local path through layout.
				if (value.startsWith("http://")
						|| value.startsWith("https://")
						|| value.startsWith("directurl:")) {

					// Cached remote image: the file name is mapped to its cache name under the
					// image cache path, then the drawable comes from drawableCache or from disk. A
					// failed load shows the failed state and is not cached, so it is tried again
					// on the next binding.
					if (FileUtils.isCached(value, Request.imageCachePath)) {

						String id = ViewUtils.toCacheName(FileUtils.getFileName(value));

						String path = Request.imageCachePath + id;

						view.localImage = true;
						Drawable d = (Drawable) drawableCache.get(path);
						if (d == null) {
							d = FileUtils.loadDrawable(path, AppContext.context);
							if (d != null) {
								drawableCache.put(path, d);
							}
						}

						if (d != null) {
							view.setImage(d);
						} else {
							view.showFailed(); // not success
						}

					} else if (busy) {

						// Not cached and busy: a loading placeholder is shown while the image is
						// fetched; when not busy the view is left as it is.
						view.showLoading(); // loading ...

						if (!requestedUrls.contains(value)) { // not
																		// requested
																		// yet

							if (value.startsWith("directurl:")) {

								// directurl: images go straight to the connection manager after
								// the 10-character prefix is removed, so "directurl:a.png" loads
								// "a.png"; the applier registers with the view manager first.
								ViewManager.getInstance().register(this);
								value = value.substring(10);
								ConnectManager2.instance
										.loadUrl(value, view, "",
												view.getPage(),
												107);

							} else {

								// Other remote URLs get a request keyed by the item JSON hash plus
								// the view name, and the URL is recorded before posting so later
								// bindings of the same URL skip it.
								LoadRequest req = new LoadRequest(
										item.hashCode() + view.name);
								req.url = value;
								requestedUrls.add(value);

								HtmlPage page = view.getPage();
								// Asynchronous, with no progress UI and the cache bypassed, using
								// the view as listener and the page URL as base; push identifier,
								// channel id and charset are added only when non-empty.
								RequestParams params = new RequestParams(
										page.appId,
										6);
								params.showProgress = false;
								params.async = true;
								params.useCache = false;
								params.page = page;
								params.baseUrl = params.page.pageUrl;
								params.listener = view;
								params.forView = true;
								params.priority = 0;

								params.params.put("url", value);
								params.params.put("appid", params.page.appId);

								if (params.page != null
										&& params.page.pushIdentifier.length() > 0) {
									params.params
											.put("pushidentifier",
													params.page.pushIdentifier);
								}

								if (params.page != null
										&& params.page.channelId.length() > 0) {
									params.params.put("channelid",
											params.page.channelId);
								}

								if (page.charset.length() > 0) {
									params.params.put("charset",
											page.charset);
								}

								ViewManager.getInstance().register(this);
								// Sending is deferred to the shared view handler instead of
								// running inline in the binding pass.
								ViewUtils.handler.post(new MessagePostTask(
										this,
										params));
							}
						}
						
					}

				} else { // local image

					// Local image: the path is resolved through the list layout, then cached and
					// shown the same way as a cached remote image.
					String id = layout.resolveLink(value);

					view.localImage = true;
					Drawable d = (Drawable) drawableCache.get(id);
					if (d == null) {
						d = FileUtils.loadDrawable(id, AppContext.context);
						if (d != null) {
							drawableCache.put(id, d);
						}
					}

					if (d != null) {
						view.setImage(d);
					} else {
						view.showFailed(); // not success
					}
				}

			} else {
				view.showFailed(); // not success
			}

		} else if (attr.equalsIgnoreCase("href")) {

			// The link target is stored per item under the item JSON hash string, so the one
			// template view can carry a different link for each item.
			if (view.cachedMap == null) {
				view.cachedMap = new HashMap();
			}

			view.cachedMap.put(""
					+ items.getJson(index).hashCode(), value);

		} else if (attr.equalsIgnoreCase("clicksrc")) {

			view.setClickSrc(value);
		}
	}

	/**
	 * Dispatches on the element's type code; codes without a case, and attribute names a case does
	 * not list, are ignored.
	 */
	private void applyElementAttr(HtmlElement element, String attr,
			String value, int index) {

		switch (element.getType()) {

		case 60: // image

			applyImageAttr((BaseView) element, attr, value, index);
			break;

		case 37:

			// Both text and innerhtml set the link's URL.
			if (attr.equalsIgnoreCase("text")) {
				((LinkElement) element).setUrl(value);

			} else if (attr.equalsIgnoreCase("innerhtml")) {
				((LinkElement) element).setUrl(value);

			}

			break;

		case 4:

			if (attr.equalsIgnoreCase("href")) {

				if (element.cachedMap == null) {
					element.cachedMap = new HashMap();
				}

				element.cachedMap.put(""
						+ items.getJson(index).hashCode(), value);

			}

			break;

		case 33:

			if (attr.equalsIgnoreCase("href")) {

				if (element.cachedMap == null) {
					element.cachedMap = new HashMap();
				}

				element.cachedMap.put(""
						+ items.getJson(index).hashCode(), value);
			}

			break;

		case 51: // input

			// The input kind is read from the source attribute map, and only button and checkbox
			// inputs take attributes here.
			String iType = element.getSource().attributes
					.get(204).toString();

			if (iType.equals("button")) {

				if (attr.equalsIgnoreCase("onclick")) {

					if (element.cachedMap == null) {
						element.cachedMap = new HashMap();
					}

					element.cachedMap.put(""
							+ items.getJson(index).hashCode(), value);

				} else if (attr.equalsIgnoreCase("value")) {

					((InputButtonView) element).setValue(value);

				}

			} else if (iType.equals("checkbox")) {

				CheckBoxView checkBox = (CheckBoxView) element;

				// The checkbox gets the item list on first use so it can reach per-item state.
				if (checkBox.itemList == null) {
					checkBox.itemList = items;
				}

				if (attr.equalsIgnoreCase("onclick")) {

					if (element.cachedMap == null) {
						element.cachedMap = new HashMap();
					}

					element.cachedMap.put(""
							+ items.getJson(index).hashCode(), value);

				} else if (attr.equalsIgnoreCase("caption")) {

					checkBox.setCaption(value);

				} else if (attr.equalsIgnoreCase("name")) {

					// name becomes the item state's key.
					items.getItem(index).key = value;

				} else if (attr.equalsIgnoreCase("value")) {

					ListItemState state = items.getItem(index);

					// An existing tag on the item state wins over the JSON value.
					if (state.tag != null) {
						state.value = state.tag;
					} else {
						state.value = value;
					}

				} else if (attr.equalsIgnoreCase("checked")) {

					ListItemState state = items.getItem(index);

					// On the first binding the JSON value goes into exportable, so "TRUE" gives
					// true, and enabled is set without touching the checkbox. Later bindings copy
					// the stored exportable onto the checkbox and ignore the JSON.
					if (!state.enabled) {
						state.enabled = true;
						state.exportable = value.equalsIgnoreCase("true");

					} else {
						checkBox.checked = state.exportable;
					}
				}
			}

			break;
		}
	}

	/**
	 * Gives each item its vertical offset and size. Offsets start below the top refresh view and
	 * the header when each is present and enabled, then grow by each item's height. For example, a
	 * top view of 40, no header and heights 100 and 120 give offsets 40 and 140.
	 */
	public void layoutItems() {

		busy = false;
		int count = getItemCount();

		int offsetY = 0;

		if (layout.topRefreshView != null
				&& layout.topRefreshable) {
			offsetY += layout.topRefreshView.getIntrinsicSize(1, context);
		}

		if (layout.headerView != null
				&& layout.headerEnabled) {
			offsetY += layout.headerView.getIntrinsicSize(1, context);
		}

		int i;
		for (i = 0; i < count; i++) {

			try {

				ListItemState state = items.getItem(i);

				// An unloaded item is bound into the shared root, which is reset, keyed by the
				// item JSON hash and laid out at the list's item width. The loaded flag keeps
				// later passes from binding it again.
				if (!state.loaded) { // add to child list
					applyItemAttrs(i);
					this.layout.resetLayout(root);
					root.setItemKey(items.getJson(i)
							.hashCode());
					root.onLayoutChanged(layout.itemWidth, -1, -1, -1, context);
					state.loaded = true;
				}

				this.items.getItem(i).offsetY = offsetY;
				Rect2 bounds = items.getItem(i).bounds;
				bounds.width = layout.itemWidth;
				// A stored positive height is kept; otherwise the height is measured from root.
				if (bounds.height <= 0) {
					bounds.height = root.getIntrinsicSize(1, context);
				}

				offsetY += bounds.height;

			} catch (JSONException e) {
				Logger
						.log("json exception "
								+ e.getMessage());
			}
		}
	}

	/**
	 * The listitem key holds list-level values: href becomes the item label and root's per-item
	 * link, and listid becomes the sort key. Any other key is a child element id whose object maps
	 * attribute names to values. Values that are not JSON objects, and ids with no matching
	 * element, are skipped.
	 */
	public void applyItemAttrs(int index) throws JSONException {

		JSONObject json = items.getJson(index);
		Iterator keys = json.keys();

		while (keys.hasNext()) {

			String key = (String) keys.next();

			if (key == null) {
				continue;
			}

			if (key.equalsIgnoreCase("listitem")) { // listitem attr

				JSONObject json1;
				try {
					json1 = json.getJSONObject(key);
				} catch (Exception e) {
					continue;
				}

				Iterator k2 = json1.keys();
				while (k2.hasNext()) {
					key = (String) k2.next();
					String v1 = json1.getString(key);

					if (key != null && key.length() != 0) {
						if (key.equalsIgnoreCase("href")) {
							items.getItem(index).label = v1;

							if (root.cachedMap == null) {
								root.cachedMap = new HashMap();
							}

							root.cachedMap.put(
									"" + items.getJson(index).hashCode(), v1);

						} else if (key.equalsIgnoreCase("listid")) {
							items.getItem(index).sortKey = v1;
						}
					}
				}

			} else { // others

				JSONObject json1;
				try {
					json1 = json.getJSONObject(key);
				} catch (Exception e) {
					continue;
				}
				if (json1 == null) {
					continue;
				}
				if (root == null) {
					continue;
				}

				HtmlElement element = root.findChildById(key);
				if (element == null) {
					continue;
				}

				Iterator k2 = json1.keys();
				while (k2.hasNext()) {

					key = (String) k2.next();
					String v1 = json1.getString(key);

					if (key != null && key.length() != 0) {
						applyElementAttr(element, key, v1, index);
					}

				}
			}
		}
	}

	/**
	 * Valid means the string contains a dot and contains neither null nor NULL; a null argument
	 * throws.
	 */
	public boolean isValidUrl(String url) {
		return url.indexOf(".") != -1 && !url.contains("null")
				&& !url.contains("NULL");
	}

	public int getItemCount() {
		return this.items.size();
	}

	/**
	 * Sums each item's stored height as it stands, loaded or not, so the total reflects the last
	 * layout pass.
	 */
	public int getTotalHeight() {

		int total = 0;
		ArrayList list = items.getItems();

		Iterator i = list.iterator();

		while (i.hasNext()) {
			ListItemState state = (ListItemState) i.next();
			total += state.bounds.height;
		}

		return total;
	}

	/**
	 * Empties the caches and drops the references, so later layout calls would fail on the null
	 * items, root and layout.
	 */
	public void release() {

		drawableCache.clear();
		requestedUrls.clear();

		requestedUrls = null;
		items = null;
		context = null;
		root = null;
		layout = null;
	}
}
