/*
 * Div-like view that keeps grid spans, gap, minimum height and placement modes read from style
 * keys, and can replace its children at runtime from an HTML string. setInnerHtml2 wraps the new
 * markup in this element's opening tag and parses it. It then grafts the parsed nodes under the
 * source node, rebuilds child views through ItemFactory and triggers a relayout and repaint of the
 * page. onLayoutChanged measures children within the margins and settles the content height.
 * layoutChildren then uses that content size and the size given to setSize to place content by
 * widthMode and heightMode, which it and refreshLayout both write back to the style sheet.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ItemFactory;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.parser.HtmlParser;

import java.util.ArrayList;

public class DivView2 extends DivView {
	public String innerHtml;
	public int paddingLeft;
	/** Horizontal placement; 50 centers, 100 aligns to the far edge. */
	public int widthMode;
	/** Vertical placement; 50 centers, 100 aligns to the far edge. */
	public int heightMode;
	/** Row span, at least 1. */
	public int rowSpan2;
	/** Column span, at least 1. */
	public int columnSpan;
	public int gap;
	public int minHeight2;
	public int paddingTop;
	/**
	 * Set by setOffset and returned by getOffset; only the coordinates are copied, so the caller's
	 * Point2 is not kept.
	 */
	public Point2 offsetRect;
	/**
	 * Content origin last computed by layoutChildren, updated in place rather than replaced.
	 */
	public Point2 layoutRect;
	/**
	 * Box size from setSize; layoutChildren centers or end-aligns the content within it.
	 */
	public Size sizeRect;

	/**
	 * @param elem
	 *            the parsed HTML node of this view
	 */
	public DivView2(HtmlNode elem) {
		super(elem);

		// initFields only reads style values, so it can run before the rects below exist.
		initFields();

		offsetRect = new Point2();
		layoutRect = new Point2();
		sizeRect = new Size();
	}

	/**
	 * Reads the attributes of the node.
	 */
	private void initFields() {
		loadAttributes();

		innerHtml = style.getString(335, "");
		paddingLeft = style.getInt(336, 0);

		rowSpan2 = style.getInt(207, 1);
		// A zero span is coerced to 1; negative values pass through unchanged.
		if (rowSpan2 == 0) {
			rowSpan2 = 1;
		}
		columnSpan = style.getInt(208, 1);

		if (columnSpan == 0) {
			columnSpan = 1;
		}

		// Zoom state selects which pair of style keys supplies the placement modes; -1 marks a
		// mode as unset, to be resolved later from the style sheet.
		if (!isZoomed()) {
			widthMode = style.getInt(337, -1);
			heightMode = style.getInt(338, -1);
		} else {
			widthMode = style.getInt(339, -1);
			heightMode = style.getInt(340, -1);
		}
	}

	public void layoutChildren() {
		// Unset modes are taken from the style sheet and cached in the fields, so later calls
		// reuse them; both modes are then written back to the style sheet.
		if (widthMode < 0) {
			int wrapContent = styleSheet.getGapWidth(0);
			widthMode = wrapContent;
		}

		if (heightMode < 0) {
			int wrapContent = styleSheet.getGapHeight(50);
			heightMode = wrapContent;
		}

		styleSheet.setGapWidth(widthMode);
		styleSheet.setGapHeight(heightMode);

		// This local Rect2 shadows the layoutRect field; only its x and y are copied into the
		// field at the end.
		Rect2 layoutRect = new Rect2();

		layoutRect.width = sizeRect.width;
		layoutRect.height = sizeRect.height;

		// Mode 50 centers and 100 end-aligns: a box width of 200 and content width of 120 give x =
		// 40 for 50 and x = 80 for 100. Any other mode leaves x as the new Rect2 holds it, and
		// content wider than the box yields a negative offset.
		if(widthMode == 50){
			layoutRect.x = (layoutRect.width - contentSize.width) / 2;
		} else if (widthMode == 100){
			layoutRect.x = layoutRect.width - contentSize.width;
		}

		if(heightMode == 50){
			layoutRect.y = (layoutRect.height - contentSize.height) /2;
		} else if (heightMode == 100){
			layoutRect.y = layoutRect.height - contentSize.height;
		}

		this.layoutRect.x = layoutRect.x;
		this.layoutRect.y = layoutRect.y;
	}

	@Override
	public String getInnerHtml2() {
		// Markup containing a cell tag is regenerated from the child nodes and cached back into
		// source.innerHtml; an absent or empty innerHtml defers to the superclass.
		if (source != null && source.innerHtml != null
				&& source.innerHtml.length() > 0) {
			if (source.innerHtml.indexOf("<td") >= 0) {
				StringBuffer str = new StringBuffer();
				for (int index = 0; index < source.children.size(); index++) {
					str.append(((HtmlNode) this.source.children
							.get(index)).toHtml());
				}
				source.innerHtml = str.toString();
			}
			return source.innerHtml;
		} else {
			return super.getInnerHtml2();
		}
	}

	@Override
	public int getIntrinsicSize(int 维度, Context context) {
		// Dimension 0 is width and 1 is height, both from the last measured content size; any
		// other dimension yields 0.
		switch (维度) {
		case 0:
			return contentSize.width;
		case 1:
			return contentSize.height;
		default:
			return 0;
		}
	}

	public void setRowSpan(int rowSpan) {
		rowSpan2 = rowSpan;
	}

	@Override
	public void onLayoutChanged(int 宽, int 高, int 左边界, int 上边界,
			Context context) {
		// Children are measured within the width minus the horizontal margins, floored at 0: width
		// 300 with margins 10 and 10 gives 280. Line groups are cleared first so measuring starts
		// fresh.
		contentSize.width = 宽;
		int paddingWidth = Math.max(宽 - margins.left
						- margins.right, 0);

		lineGroups.clear();
		measureChildren(paddingWidth, context);

		// Height is fitted only when a positive height is passed; otherwise the measured height
		// stands.
		if (高 > 0) {
			int paddingHeight = Math.max(高- margins.top
							- margins.bottom, 0);

			fitHeight(paddingHeight);
		}

		zOrder = contentSize.width;

		Size intrinsicContentSizeTemp = new Size();
		Size itemSize = new Size();
		getCaretBounds(intrinsicContentSizeTemp, itemSize);

		// A non-negative height from the style sheet overrides the content height; otherwise the
		// measured height is kept. Either way offset ends equal to the final height.
		int tempPreferredContentHeight = styleSheet.getHeight(intrinsicContentSizeTemp.height, -1);
		if (tempPreferredContentHeight >= 0) {
			contentSize.height = tempPreferredContentHeight;
			offset = contentSize.height;
		} else {
			tempPreferredContentHeight = contentSize.height;
			offset = tempPreferredContentHeight;
		}
		// Only a view that has children and is of type 3 copies its content size into the page's
		// screen size.
		if (getChildCount() != 0
				&& getType() == 3) {
			HtmlPage page = getPage();
			page.screenSize.width = contentSize.width;
			page.screenSize.height = contentSize.height;
		}
	}

	public void setOffset(Point2 offset) {
		offsetRect.x = offset.x;
		offsetRect.y = offset.y;
	}

	public void setSize(Size size) {
		sizeRect.width = size.width;
		sizeRect.height = size.height;
	}

	@Override
	public void attachTo(HtmlElement parent, Context context) {
		super.bindChildren(parent, context, getType());
	}

	@Override
	public void setInnerHtml2(String html,
			Context context) {
		// Null and the string "null" in any case are ignored, leaving the existing children
		// untouched.
		if (html == null || html.equalsIgnoreCase("null")) {
			return;
		}
		onStart();

		// Scrollability is captured before the rebuild so the view can be reactivated afterwards.
		boolean scrollTop = isScrollable();

		this.source.children.clear();
		this.tag = html;
		// buildOpenTag runs before the parser is replaced, so the new markup is wrapped in the
		// opening tag taken from the previous parser or source node.
		String document = buildOpenTag(html);
		this.source.innerHtml = html;
		parser = new HtmlParser(getPage());
		// A failed load is only logged; a null root then ends the method with the children already
		// cleared.
		if (!parser.load(document)) {
			Log.e("DivView", "setInnerHtml(): loadXHtml Error!");
		}

		HtmlNode root = parser.getRoot();
		if (null == root) {
			return;
		}
		int childCount = root.getChildCount();
		// Parsed children are re-parented onto the source node, and the views below are built from
		// that node.
		for (int i = 0; i < childCount; i++) {
			HtmlNode node = root.getChild(i);
			node.parent = this.source;
			this.source.children.add(node);
		}
		HtmlNode node = this.source;
		childCount = node.getChildCount();
		HtmlPage page = getPage();
		page.relayoutPending = true;

		if (childCount >= 0) {
			// Child view lists are recreated rather than cleared; nodes for which ItemFactory
			// returns null get no view.
			childViews = new ArrayList<>(childCount);
			childPositions = new ArrayList<>(
					childCount);

			int childType = -1;
			for (int i = 0; i < childCount; i++) {
				HtmlNode childNode = node.getChild(i);
				HtmlElement child = ItemFactory.create(childNode);
				if (child == null) {
					continue;
				}

				// A state other than -1 is pushed to each new child before it is attached.
				if (state != -1) {
					child.setState(state);
				}
				child.attachTo(this, context);

				addChild(childType, child);
			}
		}

		// After the reset, a redraw asking for both relayout and repaint goes through this view's
		// event handling, then the page itself is laid out and refreshed.
		resetLayout();

		RedrawRequest request = new RedrawRequest();
		request.relayout = true;
		request.repaint = true;
		handleEvent2(request);

		if (scrollTop) {
			setActive(true);
		}

		page = getPage();
		if (page != null) {
			page.layout();
			page.refresh();
		}
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	public void setTitle3(String value) {
		// Null becomes an empty string; the name is also stored in the style under key 228.
		this.name = (value == null ? new String() : value);
		getStyle().put(Integer.valueOf(228), name);
	}

	/**
	 * Sets the minimum height.
	 * 
	 * @param height
	 */
	public void setMinHeight(int height) {
		minHeight2 = height;
	}

	/**
	 * Wraps the given markup in the opening tag of this element and closes it.
	 */
	@Override
	public String buildOpenTag(String value) {
		// Markup comes from the current parser if present, else from the source node; with
		// neither, the result is empty.
		String result = "";
		if ( null != parser) {
			result = parser.getHtml();
		} else if (this.source != null) {
			result = this.source.toHtml();
		}
		// Everything up to the first '>' is taken as the opening tag, and a self-closing form is
		// reopened: with <div id=a/>, value x and a tag name of div, the result is <div
		// id=a>x</div>. With no '>', the opening tag is empty.
		int tableEnd = result.indexOf(">");
		String tag = getTagName(result);
		String tableStart = result.substring(0, tableEnd + 1);
		if (tableStart.endsWith("/>")) {
			tableStart = tableStart.substring(0, tableStart.length() - 2);
			tableStart += ">";
		}
		tableStart += value;
		// Without a tag name, a cell close tag ends the markup.
		if (tag != null
				&& tag.length() > 0) {
			String temp = "</";
			tableStart += (temp + tag + ">");
		} else {
			tableStart += "</td>";
		}
		return tableStart;
	}

	@Override
	public String getElementName() {
		return name;
	}
	
	public void refreshLayout(){
		// Zoom state is pushed to the style sheet first. A set width mode leaves the gap width at
		// 0; an unset one is cached from the style sheet before the gap width is zeroed. A set
		// height mode is written back as the gap height; an unset one is cached and the gap height
		// zeroed.
		boolean isAbsolute = isZoomed();
		
		styleSheet.setZoomed(isAbsolute);
		
		if(widthMode >= 0){
			styleSheet.setGapWidth(0);
		} else {
			widthMode = styleSheet.getGapWidth(0);
			styleSheet.setGapWidth(0);
		}
		
		if(heightMode >= 0){
			styleSheet.setGapHeight(heightMode);
		} else {
			heightMode = styleSheet.getGapHeight(50);
			styleSheet.setGapHeight(0);
		}
	}
	
	public int getRowSpan(){
		return rowSpan2;
	}
	
	public int getColumnSpan(){
		return columnSpan;
	}

	public int getGap(){
		return gap;
	}
	
	public int getMinHeight(){
		return minHeight2;
	}
	
	@Override
	public void release(){
		super.release();
	}
	
	public Point2 getOffset(){
		return offsetRect;
	}
	
	public Size getSize(){
		return sizeRect;
	}
}
