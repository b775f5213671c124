/*
 * Script-side table row that, like the cell wrapper, holds TableRowData when detached and a
 * TableLayout view when attached, and reads the view first. Inserting a cell copies its data into
 * the row's cell list, then, when a view is attached, renders the cell to td markup, parses that
 * into a new view, splices it into the row's children, renumbers every cell's paddingTop to its
 * position and asks the parent TableView to lay out again. The parent of an attached row view must
 * be a TableView for insertion to work.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.html.ItemFactory;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.html.view.DivView2;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.TableLayout;
import com.welmerex.gaea.client.html.view.TableView;
import com.welmerex.gaea.client.html.view.table.TableCellData;
import com.welmerex.gaea.client.html.view.table.TableRowData;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;

public class JSTableRowValue extends JSCtrlValue
{

	private static final long serialVersionUID = -5908079158810789682L;
	public TableRowData tableRow;
	public TableLayout trView;
	public JSTableStyleValue style;

	public JSTableRowValue()
	{
		super();
		this.tableRow = new TableRowData();
		this.style = new JSTableStyleValue();
	}

	public JSTableRowValue(JSWindowValue window, Object[] jsArgs)
	{
		super();
		this.tableRow = new TableRowData();
		this.style = new JSTableStyleValue();
	}

	/**
	 * Builds the markup from the cell's fields, escaping id, style values and class but not
	 * innerHtml; backgroundColor, backgroundImage, width, height and className must be non-null.
	 * For id "a", backgroundColor "red", innerHtml "x" and the other fields empty the result is
	 * <td id='a'  style="background-color:red" >x</td>; a null cell gives an empty string.
	 */
	public static String tdInnerHtml(TableCellData cell)
	{
		StringBuffer td = new StringBuffer();
		if (cell == null)
		{
			return td.toString();
		}
		td.append("<td");
		if ((cell.id != null) && (cell.id.length() > 0))
		{
			td.append(" id='").append(ViewUtils.escapeXml(cell.id)).append("' ");
		}
		if ((cell.backgroundColor.length() > 0) || (cell.backgroundImage.length() > 0) || (cell.width.length() > 0)
				|| (cell.height.length() > 0))
		{
			td.append(" style=\"");
			if (cell.backgroundColor.length() > 0)
			{
				td.append("background-color:").append(ViewUtils.escapeXml(cell.backgroundColor));
			}
			if (cell.backgroundImage.length() > 0)
			{
				td.append(";background-image:").append(ViewUtils.escapeXml(cell.backgroundImage));
			}
			if (cell.width.length() > 0)
			{
				td.append(";width:").append(ViewUtils.escapeXml(cell.width));
			}
			if (cell.height.length() > 0)
			{
				td.append(";height:").append(ViewUtils.escapeXml(cell.height));
			}
			td.append("\" ");
		}
		if (cell.className.length() > 0)
		{
			td.append(" class=\"").append(ViewUtils.escapeXml(cell.className)).append("\" ");
		}

		td.append(">");
		td.append(cell.innerHtml);
		td.append("</td>");
		return td.toString();
	}

	@Override
	public String getClassName()
	{
		return "TableRow";
	}

	/**
	 * Appends the cell at the end of the row. The data copy and the view insertion are
	 * independent: the data is copied whenever the row and cell data exist, and the result is true
	 * only when a view is attached and the parsed markup produced a view.
	 */
	public boolean insertCell(JSTableCellValue cell)
	{
		if ((this.tableRow != null) && (cell != null)
				&& (cell.tableCell != null))
		{
			TableCellData data = new TableCellData();
			data.id = cell.tableCell.id;
			data.innerHtml = cell.tableCell.innerHtml;
			data.backgroundColor = cell.tableCell.backgroundColor;
			data.backgroundImage = cell.tableCell.backgroundImage;
			data.width = cell.tableCell.width;
			data.height = cell.tableCell.height;
			data.className = cell.tableCell.className;
			this.tableRow.cells.add(data);
		}
		if ((trView != null) && (cell != null))
		{
			String data = tdInnerHtml(cell.tableCell);
			ArrayList<HtmlElement> tdViewList = this.trView.childViews;
			HtmlParser par = new HtmlParser(this.trView.getPage());
			par.setHtml(data.toString());
			HtmlElement tdView = ItemFactory.create(par.parse());
			if (tdView != null)
			{
				cell.setTdView((DivView2) tdView);
				tdView.attachTo(this.trView, AppContext.getContext());
				tdView.parent = this.trView;
				if (tdViewList.size() > 0)
				{
					tdViewList.add(tdViewList.size(), tdView);
				}
				else
				{
					tdViewList.add(tdView);
				}
				// Renumbers every cell so its paddingTop equals its position, which
				// JSTableCellValue reports as cellIndex.
				for (int i = 0; i < tdViewList.size(); i++)
				{
					((DivView2) tdViewList.get(i)).paddingTop = i;
				}
				// The row's parent must be a TableView; it schedules a layout and then handles a
				// redraw request with relayout and repaint both off.
				TableView tableView = (TableView) trView.parent;
				tableView.requestLayout();
				RedrawRequest event = new RedrawRequest();
				event.relayout = false;
				event.repaint = false;
				tableView.handleEvent2(event);
				return true;
			}
		}
		return false;
	}

	/**
	 * Works like the one-argument form, but the data copy keeps only id and innerHtml, and the new
	 * view goes at cellIndex.
	 */
	public boolean insertCell(JSTableCellValue cell, int cellIndex)
	{
		boolean result = false;
		if ((this.tableRow != null) && (cell != null)
				&& (cell.tableCell != null))
		{
			TableCellData data = new TableCellData();
			data.id = cell.tableCell.id;
			data.innerHtml = cell.tableCell.innerHtml;
			this.tableRow.cells.add(data);
		}
		if ((trView != null) && (cell != null))
		{
			String data = tdInnerHtml(cell.tableCell);
			ArrayList<HtmlElement> tdViewList = this.trView.childViews;
			HtmlParser par = new HtmlParser(this.trView.getPage());
			par.setHtml(data.toString());
			HtmlElement tdView = ItemFactory.create(par.parse());
			if (tdView != null)
			{
				cell.setTdView((DivView2) tdView);
				tdView.attachTo(this.trView, AppContext.getContext());
				tdView.parent = this.trView;

				int size = tdViewList.size();
				// Indexes outside 0 to size-1 append: with 3 cells, index 3 or -1 puts the cell at
				// position 3, while index 1 inserts it there and shifts the old cells 1 and 2 to 2
				// and 3.
				if (cellIndex < 0 || cellIndex > size - 1)
				{
					tdViewList.add(size, tdView);
				}
				else
				{
					tdViewList.add(cellIndex, tdView);
				}

				// renumber the cell indices
				for (int i = 0; i < tdViewList.size(); i++)
				{
					((DivView2) tdViewList.get(i)).paddingTop = i;
				}

				TableView tableView = (TableView) trView.parent;
				tableView.requestLayout();
				RedrawRequest event = new RedrawRequest();
				event.relayout = false;
				event.repaint = false;
				tableView.handleEvent2(event);
				result = true;
			}
		}
		return result;
	}

	/**
	 * The first argument must be a JSTableCellValue and is given this row's glob_. A second
	 * argument is parsed as a number and truncated, so "2.7" gives 2, while unparsable text leaves
	 * -1, which appends. Three or more arguments insert nothing and return false.
	 */
	public boolean jsFunction_insertCell(Object[] objects)
	{
		JSTableCellValue cell = (com.welmerex.gaea.client.html.js.JSTableCellValue) objects[0];
		cell.glob_ = glob_;
		boolean success = false;
		if (objects.length == 1)
		{
			success = this.insertCell(cell);
		}
		else if (objects.length == 2)
		{
			int coladd = -1;
			try
			{
				coladd = (int) Double.parseDouble(JSUtil.getParamString(
						objects, 1));
			}
			catch (Exception e)
			{

			}
			success = this.insertCell(cell, coladd);
		}
		return success;
	}

	/**
	 * Needs an attached row view; each call wraps every child view in a new cell wrapper, so
	 * wrappers are not kept between calls.
	 */
	public Object jsGet_cells()
	{
		ArrayList cellList = trView.childViews;
		int size = cellList.size();
		ArrayList result = new ArrayList(size);
		for (int i = 0; i < size; i++)
		{
			JSTableCellValue cell = new JSTableCellValue();
			cell.setTdView((DivView2) cellList.get(i));
			result.add(cell);
		}
		return new NativeArray(result.toArray());
	}

	public String jsGet_className()
	{
		return trView != null ? trView.getTitle() : this.tableRow.className;
	}

	public String jsGet_id()
	{
		return trView != null ? trView.getElementName() : this.tableRow.id;
	}

	public String jsGet_objName()
	{
		return "tablerow";
	}

	public int jsGet_rowIndex()
	{
		return trView != null ? trView.columnIndex : this.tableRow.rowIndex;
	}

	/**
	 * Points the shared style object back at this row; JSTableStyleValue checks row_ before cell_.
	 */
	@Override
	public Object jsGet_style()
	{
		if (this.style != null)
		{
			this.style.row_ = this;
		}
		return this.style;
	}

	public void jsSet_className(String className)
	{
		if (trView != null)
		{
			trView.setClassName(className);
		}
		else
		{
			this.tableRow.className = className;
		}
	}

	public void jsSet_id(String value)
	{
		if (trView != null)
		{
			trView.setTitle3(value);
		}
		if (this.tableRow != null)
		{
			this.tableRow.id = value;
		}
	}

	/**
	 * 
	 * @param trView
	 *            the trView to set
	 */
	public void setTrView(TableLayout trView)
	{
		this.trView = trView;
	}
	
	@Override
	public void setView(HtmlElement view)
	{
		super.setView(view);
		this.trView = (TableLayout) view;
	}

}
