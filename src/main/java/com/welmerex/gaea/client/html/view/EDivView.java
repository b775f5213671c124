/*
 * A block view whose children come from HTML markup: it parses the markup with HtmlParser, moves
 * the parsed nodes under its source node, builds a view for each node through ItemFactory, and
 * then asks for a redraw and a page layout and refresh. setInnerHtml2 replaces all children and
 * appendHtml adds them before or after the existing ones. Both keep the raw markup in tag, so
 * getInnerHtml can return it without serializing again. Inside a list, onLayoutChanged stores
 * copies of child positions and sizes under a string key, and onStateChange loads them back by
 * state. setActive handles background-image flags, or else passes activation to the first child
 * that accepts it.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.core.event.TapEvent;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ItemFactory;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class EDivView extends BlockView {
	/**
	 * Parser from the latest setInnerHtml2 call; once set, its source text is used instead of
	 * super.getDisplayText() as the base for buildOpenTag and getDisplayText.
	 */
	private HtmlParser loader;
	public boolean loading;
	public HashMap cache = null;

	public EDivView(HtmlNode n) {
		super(n);
		init();
	}

	/**
	 * Takes the text after the first '<' up to the first space or '>', whichever comes first, or
	 * to the end if neither appears. For "<div class='a'>" the space at index 3 comes first and
	 * the result is "div"; for "<p>" only '>' exists and the result is "p". Null, empty or
	 * '<'-less input gives "".
	 */
	private String extractTagName(String content) {
		String tagname = "";
		if (content != null && content.length() > 0) {
			int leftpos = content.indexOf("<");
			if (leftpos >= 0) {
				tagname = content.substring(leftpos + 1);
				if (tagname.length() > 0) {
					int rightpos = tagname.indexOf(" ");
					int closepos = tagname.indexOf(">");
					if (rightpos < 0 || (closepos >= 0 && closepos < rightpos)) {
						rightpos = closepos;
					}
					if (rightpos < 0) {
						rightpos = tagname.length();
					}
					tagname = tagname.substring(0, rightpos).trim();
				}
			}
		}
		return tagname;
	}

	/**
	 * Attributes must be loaded before the style lookups below. A non-empty url sets bit 1 of
	 * styleFlags, and onPrepare runs last, after url, elementId, disabled and hidden are set.
	 */
	private void init() {
		loading = false;
		loadAttributes();
		url = style.getString(216, "");
		elementId = style.getString(200, "");
		if (url != null && url.length() > 0) {
			styleFlags |= 1;
		}
		disabled = style.getBoolean(215, false);
		hidden = style.getBoolean(222, false);
		onPrepare();
	}

	@Override
	public void loadStyles() {
		super.loadStyles();
		applyMargins();
		cornerRadius = styleSheet.getCornerRadius(cornerRadius);
		strokeColor = styleSheet.getBorderColor(strokeColor, false);
		strokeWidth = styleSheet.getBorderWidth(strokeWidth);
		borderTop = styleSheet.getBorderTop(borderTop);
		borderRight = styleSheet.getBorderRight(borderRight);
		borderBottom = styleSheet.getBorderBottom(borderBottom);
		borderLeft = styleSheet.getBorderLeft(borderLeft);

	}

	@Override
	public String wrapInTag(String content) {

		// The <ediv> wrapper gives appendHtml a single root, so a fragment with several top-level
		// elements parses as that root's children.
		StringBuffer tempTag = new StringBuffer();
		tempTag.append("<ediv>");
		tempTag.append(content);
		tempTag.append("</ediv>");
		return tempTag.toString();
	}

	@Override
	public void onLayoutChanged(int parentW, int parentH, int position,
			int state, Context context) {

		// Inside a list, layout is skipped when both caches already hold this cacheKey, so earlier
		// results are reused instead of measuring again.
		if (inList) {
			if (attrCache == null) {
				attrCache = new HashMap();
			}
			if (styleCache == null) {
				styleCache = new HashMap();
			}

			if (attrCache.containsKey("" + cacheKey)
					&& styleCache.containsKey("" + cacheKey))
				return;
		}

		super.onLayoutChanged(parentW, parentH, position, state, context);

		if (inList) {

			// Each Point2 and Size is copied into a new object, so later layouts that change the
			// originals leave the cached entries as they were.
			ArrayList attrChildPositions = new ArrayList();
			for (Point2 p : (ArrayList<Point2>) childPositions) {
				Point2 p2 = new Point2();
				p2.x = p.x;
				p2.y = p.y;
				attrChildPositions.add(p2);
			}
			attrCache.put("" + cacheKey, attrChildPositions);

			ArrayList styleChildSizes = new ArrayList();
			for (Size s : (ArrayList<Size>) childSizes) {
				Size s2 = new Size();
				s2.width = s.width;
				s2.height = s.height;
				styleChildSizes.add(s2);
			}
			styleCache.put("" + cacheKey, styleChildSizes);
		}
	}

	@Override
	public void setInnerHtml2(String content, Context context) {

		// Null, or the text "null" in any letter case, is ignored and the current children stay in
		// place.
		if (content == null || content.equalsIgnoreCase("null")) {
			return;
		}
		this.resetFlags();
		// Read before the children are cleared, and used after the rebuild to make the view active
		// again.
		boolean scrollable = isScrollable();
		this.source.children.clear();
		// tag holds the raw content, so getInnerHtml returns it without serializing source.
		tag = content;
		// Wraps the content in this element's own open tag, so the parser sees a single root.
		String tagContent = buildOpenTag(content);
		loader = new HtmlParser(getPage());
		boolean success = loader.loadXHtml(tagContent);
		// A failed parse is only logged. The code still uses whatever root the parser holds, and
		// does nothing more when that root is null.
		if (!success) {
			Log.e("EDivView", "setInnerHtml(): loadXHtml Error!");
		}
		HtmlNode n = loader.getRoot();
		if (n != null) {
			int length = n.getChildCount();
			HtmlNode child;
			for (int i = 0; i < length; i++) {
				child = n.getChild(i);
				// The parsed nodes are moved under source, so the node tree and the child views
				// built below stay in the same order.
				child.parent = source;
				source.children.add(child);
			}
			n = source;
			length = n.getChildCount();
			getPage().relayoutPending = true;
			if (length >= 0) {
				childPositions = new ArrayList(length);
				childSizes = new ArrayList(length);
				HtmlElement childEle = null;
				for (int i = 0; i < length; i++) {
					child = n.getChild(i);
					childEle = ItemFactory.create(child);
					if (childEle != null) {
						// A state of -1 is not passed down, so children keep their own state.
						if (this.state != -1)
							childEle.setState(this.state);
						childEle.attachTo(this, context);
						addChild(-1, childEle);
					}
				}
			}
			// Layout is reset and a redraw with relayout is sent before the page lays out and
			// refreshes.
			resetLayout();
			RedrawRequest e = new RedrawRequest();
			e.repaint = true;
			e.relayout = true;
			handleEvent2(e);
			if (scrollable) {
				setActive(true);
			}
			HtmlPage page = getPage();
			if (page != null) {
				page.layout();
				page.refresh();
			}
		}

	}

	/**
	 * Returns true only when the fragment parsed into at least one element; if nothing parsed, no
	 * node, view or tag is changed.
	 */
	public boolean appendHtml(String content, int relativePosition) {
		boolean handled = false;
		getPage().relayoutPending = true;
		// 1：插入到开头；0：追加到末尾
		if (relativePosition != 0 && relativePosition != 1) {

			// Any value other than 0 or 1 falls back to appending; for example, 5 becomes 0.
			relativePosition = 0;
		}
		String tempTag = wrapInTag(content);
		HtmlParser loadXHtml = new HtmlParser(getPage());
		loadXHtml.loadXHtml(tempTag);
		HtmlNode n = loadXHtml.getRoot();

		if (n != null) {
			int length = n.getChildCount();
			if (length > 0) {
				// tag is filled from source before any new node is added, so the concatenations
				// below start from the old markup rather than from markup that already holds the
				// new nodes.
				if (tag == null)
					getInnerHtml();
				if (relativePosition == 1) {
					HtmlNode child;
					HtmlElement childEle;
					// Walks the parsed nodes backwards and inserts each at index 0, which keeps
					// their order: parsed A, B placed before existing X give B, X and then A, B,
					// X.
					for (int i = length - 1; i >= 0; --i) {
						child = n.getChild(i);
						child.id = child.generateId();
						child.parent = source;
						source.children.add(0, child);
						childEle = ItemFactory.create(child);
						if (childEle != null) {
							if (this.state != -1)
								childEle.setState(this.state);
							childEle.attachTo(this, AppContext.getContext());
							addChild(0, childEle);
						}
					}
					tag = content + tag;
				}
				else {
					HtmlNode child;
					HtmlElement childEle;
					for (int i = 0; i < length; i++) {
						child = n.getChild(i);
						child.id = child.generateId();
						child.parent = source;
						source.children.add(child);
						childEle = ItemFactory.create(child);
						if (childEle != null) {
							if (this.state != -1)
								childEle.setState(this.state);
							childEle.attachTo(this, AppContext.getContext());
							addChild(-1, childEle);
						}
					}
					tag = tag + content;
				}
				length = source.getChildCount();
				// The position and size lists are recreated with the new total child count, which
				// drops the old layout results before resetLayout.
				childPositions = new ArrayList(length);
				childSizes = new ArrayList(length);
				resetLayout();
				RedrawRequest e = new RedrawRequest();
				e.repaint = true;
				e.relayout = true;
				handleEvent2(e);

				HtmlPage page = getPage();
				page.layout();
				page.refresh();
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Joins the children's display text with no wrapping tag, unlike getDisplayText.
	 */
	public String getContentString() {
		StringBuffer sb = new StringBuffer();
		int childCount = childViews.size();
		for (int i = 0; i < childCount; i++) {
			HtmlElement childView = (HtmlElement) childViews.get(i);
			sb.append(childView.getDisplayText());
		}
		return sb.toString();
	}

	@Override
	public boolean onKeyCode(int keyCode, Context context) {
		// Any key code opens the link and is reported as handled.
		openLink();
		return true;
	}

	public boolean handleTap(TapEvent e) {
		return showCaption();
	}

	@Override
	public void onStateChange(int newState) {
		// Cached lists are looked up with the new state as the key, in the same string form that
		// onLayoutChanged uses for cacheKey. The new state is then passed to every child view.
		if (attrCache != null) {
			childPositions = (ArrayList) attrCache.get("" + newState);
		}
		if (styleCache != null) {
			childSizes = (ArrayList) styleCache.get("" + newState);
		}
		Iterator it = childViews.iterator();
		while (it.hasNext()) {
			HtmlElement e = (HtmlElement) it.next();
			e.onStateChange(newState);
		}
	}

	@Override
	public boolean setActive(boolean active) {
		// The parent's handling runs first. The branches below then use url, loading and
		// hasBgImage to decide whether the background image takes the activation by itself.
		super.setActive(active);
		// Deactivating while a background image and a url exist and no load is running clears both
		// flags.
		if (!active && hasBgImage && (url != null && url.length() > 0)
				&& !loading) {
			hasBgImage = active;
			needsUpdate = active;
			return true;
		}
		else if (!hasBgImage && (url != null && url.length() > 0)
				&& !loading) {
			// With no background image yet, a url, and no load running, both flags take the
			// requested value.
			hasBgImage = active;
			needsUpdate = active;
			return true;
		}
		else if (active && !hasBgImage && (url != null && url.length() > 0)
				&& loading) {
			// Activating while a load is running marks the background image as present and needing
			// an update.
			hasBgImage = true;
			needsUpdate = true;
			return true;
		}
		else if ((url != null && url.length() <= 0) || loading) {
			// Reached when url is empty or a load is running. The background flags are cleared and
			// activation goes to the first child that accepts it; if none does, loading is reset
			// and false is returned.
			if (hasBgImage) {
				hasBgImage = false;
				needsUpdate = false;
			}
			int length = getChildCount();
			for (int i = 0; i < length; ++i) {
				HtmlElement e = getChild(i);
				if (e.setActive(true))
					return true;
			}
			loading = false;
		}

		return false;
	}

	@Override
	public String buildOpenTag(String content) {
		// Example: source "<ediv id="a"/>" with content "<p>x</p>" gives the open tag "<ediv
		// id="a">" ("/>" becomes ">"), the tag name "ediv", and the result "<ediv
		// id="a"><p>x</p></ediv>".
		String source = "";
		if (loader != null)
			source = loader.getSource();
		else
			source = super.getDisplayText();
		// If there is no '>', rightpos is -1 and the open tag becomes the empty string.
		int rightpos = source.indexOf(">");
		String tagname = extractTagName(source);

		String opentag = source.substring(0, rightpos + 1);
		if (opentag.endsWith("/>")) {
			opentag = opentag.substring(0, opentag.length() - 2) + ">";
		}

		StringBuffer texts = new StringBuffer();
		texts.append(opentag);
		texts.append(content);
		// An empty tag name falls back to closing with </ediv>.
		if (tagname == null || tagname.length() <= 0) {
			texts.append("</ediv>");
		}
		else {
			texts.append("</" + tagname + ">");
		}

		return texts.toString();
	}

	@Override
	public void onDetachHook() {
		super.onDetachHook();
	}

	@Override
	public void release() {
		// Nodes are torn down first, then views. Afterwards source and childViews are null, which
		// is why onResume and onPause check childViews before using it.
		if (cache != null) {
			cache.clear();
		}
		if (source != null && source.children != null) {
			int len = source.children.size();
			for (int i = 0; i < len; ++i) {
				HtmlNode child = (HtmlNode) (source.children.get(i));
				child.destroy();
			}
			source.children.clear();
			source.children = null;
			source = null;
		}

		if (childViews != null) {
			int len = getChildCount();
			for (int i = 0; i < len; ++i) {
				HtmlElement child = getChild(i);
				child.release();
			}
			clearChildren();
			childViews = null;
		}
	}

	@Override
	public void onResume() {
		if (childViews != null) {
			int len = getChildCount();
			for (int i = 0; i < len; ++i) {
				HtmlElement childView = getChild(i);
				childView.onResume();
			}
		}
	}

	@Override
	public String getDisplayText() {
		String rv = "";
		if (loader != null)
			rv = loader.getSource();
		else
			rv = super.getDisplayText();
		int r = rv.indexOf(">");
		rv = rv.substring(0, r + 1);
		if (rv.endsWith("/>"))
			rv = rv.substring(0, rv.length() - 2) + ">";
		int len = getChildCount();
		HtmlElement e = null;
		for (int i = 0; i < len; ++i) {
			e = getChild(i);
			rv += e.getDisplayText();
		}
		StringBuffer sb = new StringBuffer();
		sb.append(rv);
		sb.append("</ediv>");
		return sb.toString();
	}

	@Override
	public String getInnerHtml() {
		// Serializes source only the first time; later calls return the stored tag, which
		// setInnerHtml2 and appendHtml keep up to date.
		if (tag == null)
			tag = ViewUtils.toHtml(source);
		return tag;
	}

	@Override
	public void onPause() {
		if (childViews != null) {
			int len = getChildCount();
			for (int i = 0; i < len; ++i) {
				HtmlElement childView = getChild(i);
				childView.onPause();
			}
		}
	}
}
