/*
 * Lays out a table container whose children are built only from child nodes of types 7 and 12,
 * each cast to DivView2. attachTo reads gap sizes for the current zoom state, creates the children
 * and counts column slots in cellCount. distributeSpans fills per-row counters, and fillGrid
 * places the children into a grid shared across rows. onLayoutChanged measures the children within
 * the margins and fits the height when one is given; for a type-3 element with children, it also
 * copies the content size into the page's screen size.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ItemFactory;
import com.welmerex.gaea.client.html.dom.HtmlNode;

import java.util.ArrayList;
import java.util.List;

public class TableLayout extends DivView
{
	public int gapWidth;
	public int gapHeight;
	public int columnIndex;
	public int rowIndex;
	public int cellCount;
	public int childCount;

	public TableLayout(HtmlNode source)
	{
		super(source);
	}

	/**
	 * Display value 1 gives 0. cmd 0 sums the children's sizes, capped at the screen or popup
	 * width; cmd 1 takes the largest child, capped at the screen or popup height; any other cmd
	 * gives 0. For example, children of 100 and 150 on a 320-wide screen give 250 for cmd 0.
	 */
	@Override
	public int getIntrinsicSize(int cmd, Context cContext)
	{
		int width = 0;
		int height = 0;
		if (styleSheet.getDisplay(-1) == 1)
		{
			return 0;
		}
		else
		{
			height = AppConfig.getInstance().getScreenWidth();
			width = AppConfig.getInstance().getScreenHeight();
			HtmlPage m = getPage();
			// A popup page uses its own rectangle in place of the screen size.
			if (m.isPopup)
			{
				height = m.pageRect.width;
				width = m.pageRect.height;
			}
		}
		
		switch (cmd)
		{
		case 0:
			int widthTemp = 0;
			int len = getChildCount();
			for (int i = 0; i < len; i++)
			{
				widthTemp += getChild(i).getIntrinsicSize(cmd, cContext);
			}
			if( widthTemp < height )
				return widthTemp;
			return height;
		case 1:
			int maxWidth = 0;
			int length = getChildCount();
			for (int i = 0; i < length; i++)
			{
				HtmlElement element = getChild(i);
				if (maxWidth <= element.getIntrinsicSize(cmd, cContext))
				{
					maxWidth = element.getIntrinsicSize(cmd, cContext);
				}
			}
			if (maxWidth >= width)
			{
				maxWidth =  width;
			}
			return maxWidth;
		}
		return 0;
	}


	@Override
	public void onLayoutChanged(int cParentContextWidth, int cParentContextHeight,int absY, int cell, Context cContext)
	{
		contentSize.width = cParentContextWidth;
		// Margins shrink the space for the children, with a floor of 0: a width of 300 with
		// margins of 10 and 20 leaves 270.
		int contentWidth = Math.max(cParentContextWidth - margins.left - margins.right, 0);

		lineGroups.clear();
		measureChildren(contentWidth,cContext);
		if(cParentContextHeight > 0){
			int contentHeight = Math.max(cParentContextHeight - margins.top - margins.bottom, 0);
			fitHeight(contentHeight); 
		}
		
		zOrder = contentSize.width;
		offset = contentSize.height;

		// Only a type-3 element that has children updates the page's screen size.
		if(getChildCount() != 0 && getType() == 3 ){
			HtmlPage m = getPage();
			m.screenSize.width = contentSize.width;
			m.screenSize.height = contentSize.height;
		}
	}
	
	@Override
	public void onDraw(Canvas2 om, Rect2 clipRect, Context cContext, PaintContext pctx) 
	{
	}

	@Override
	public void attachTo(HtmlElement layout, Context cContext)
	{
		loadAttributes();
		boolean zoomed = isZoomed();
		//加载resource。用于设置默认属性
		this.styleSheet.setZoomed(zoomed);
		
		if( !zoomed )
		{
			// Zoomed and unzoomed pages read their gaps from different style keys; a missing gap
			// gives -1.
			gapWidth = style.getInt(337,-1);
			gapHeight = style.getInt(338,-1);
		}
		else
		{
			gapWidth = style.getInt(339,-1);
			gapHeight = style.getInt(340,-1);
		}	
		// A missing gap width becomes 0 and a missing gap height becomes 50 before they are set on
		// the style sheet; values below -1 are not applied.
		if(gapWidth >= -1){
			if(gapWidth == -1)
				gapWidth = 0;
			styleSheet.setGapWidth(gapWidth);
		}
		if(gapHeight >= -1){
			if(gapHeight == -1)
				gapHeight = 50;
			styleSheet.setGapHeight(gapHeight);
		}

		cellCount = 0;
		childCount = 0;
		this.parent = layout;
		loadStyleSheet(source);
		styleSheet.applyAttributes(attributes);

		HtmlNode node = source;
		int size;
		int i = 0;
		if ((size = node.getChildCount()) >= 0)
		{
			for (i = 0; i < size; i++)
			{
				// Each created child inherits the gaps and the state, attaches to this table and
				// is then appended.
				if (node.getChild(i).getType()==7 || node.getChild(i).getType()==12)
				{
					cellCount++;
					childCount++;
					HtmlElement elm = ItemFactory.create(node.getChild(i));
					if(elm != null){
						if(gapWidth > -1){
							elm.styleSheet.setGapWidth(gapWidth);
						}
						if(gapHeight > -1){
							elm.styleSheet.setGapHeight(gapHeight);
						}
						if(state != -1) elm.setState(state);
						elm.attachTo(this, cContext);

						if (((DivView2) elm).getColumnSpan() > 1)
						{
							// A cell spanning 3 columns adds 2 more, so cellCount counts column
							// slots while childCount counts cells.
							cellCount = cellCount + ((DivView2)elm).getColumnSpan() - 1;
						}
						addChild(-1,elm);
					}
				}
			}
		}
	
		childPositions = new ArrayList<>(getChildCount());
		childSizes = new ArrayList<>(getChildCount());
		List<HtmlElement> list = new ArrayList<HtmlElement>(getChildCount());
		int length = getChildCount();
		for (i = 0; i < length; i++)
		{
			DivView2 item = (DivView2)(getChild(i));
			if (item.isFixedSize())
				list.add(item);
		}
		// All fixed-size children form a single line group, added only when at least one exists.
		if (list.size() > 0)
			lineGroups.add(list);
		for (i = 0; i < childViews.size(); i++)
		{
			((DivView2) childViews.get(i)).paddingTop = i;
		}
		return;
	}

	public int initFields()
	{
		return getChildCount();
	}
	/**
	 * Each child adds 1 to result[rowIndex], plus its row span minus 1. A column-spanning child
	 * also adds to the following rows, up to count - 1. For example, with length 4 and
	 * result[rowIndex] at 2, a first child with row span 5 is clipped to 2, and result[rowIndex]
	 * ends at 4.
	 */
	public void distributeSpans(int[] result, int rowIndex, int count, int length)
	{
		int length1 = getChildCount();
		for (int i = 0; i < length1; i++)
		{
			DivView2 item = (DivView2) getChild(i);
			if (item.getColumnSpan() > 1)
			{
				int j = rowIndex + 1;
				while((j < item.getColumnSpan()) && ( j <= count -1)){
					if(i != length1 -1){
						// Later rows get the child's row span, except that the last child adds
						// only 1.
						result[j] += item.getRowSpan();
					}else{
						result[j] += 1;
					}
					j ++;
				}
			}
			if (item.getRowSpan() > 1)
			{
				// 如果跨行大于当前表格所跨的剩余行数 定义两种情况1：如果表格跨行的剩余位置是１的情况，则该表格的跨行仍定义为１，　２：如果表格剩余的跨行位置大于１，则该表格的跨行就为剩余的跨行位置。
				if (item.getRowSpan() > length - result[rowIndex]){
					if(length - i - result[rowIndex]<1){
						item.setRowSpan(1);
					}else{
					item.setRowSpan(length - result[rowIndex]);
				}
				}
				result[rowIndex] = result[rowIndex] + item.getRowSpan()
						- 1;
			}
			result[rowIndex]++;
		}
	}

	/**
	 * Places the children into row rowIndex from left to right, skipping slots that earlier rows'
	 * spans already filled. A column span fills the same index range, over row-span columns, in
	 * the following rows below rowCount. A row span fills the next slots of this row up to length.
	 * Each child receives its row through setGap and its slot through setMinHeight.
	 */
	public void fillGrid(DivView2[][] grid, int rowIndex, int rowCount,
			int length)
	{
		this.rowIndex = rowIndex;
		int j = childViews.size();
		int index = 0;
		for (int i = 0; i < j && index < length; i++)
		{

			for(; grid[rowIndex][index] != null; index++)	
				;
			DivView2 item = (DivView2) childViews.get(i);
			if (item.getColumnSpan() > 1)
			{
				for (int j2 = 1; j2 < item.getColumnSpan()
						&& j2 + rowIndex < rowCount; j2++)
				{
					for (int j3 = 0; j3 < item.getRowSpan(); j3++)
					{
						grid[j2 + rowIndex][index + j3] = item;
					}
				}
			}
			// A child past the last slot is not written into this row, but it still gets its row
			// and slot index.
			if (index < length)
				grid[rowIndex][index] = item;
			item.setGap(rowIndex);
			item.setMinHeight(index);
			index++;
			if (item.getRowSpan() > 1)
			{
				int k = 1;
				while((k < item.getRowSpan()) && ( index < length)){
					grid[rowIndex][index] = item;
					index ++;
					k ++;
				}
			}
		}
	}

	public void setTitle3(String nametxt)
	{
		// A null name is stored as an empty string, both in name and under style attribute 228.
		name = nametxt == null ? new String() : nametxt;
		this.getStyle().setAttribute(Integer.valueOf(228), name);
	}

	void setColumnIndex(int columnIndex)
	{
		this.columnIndex = columnIndex;
	}
	
	@Override
	public String getElementName()
	{
		return this.name;
	}
}
