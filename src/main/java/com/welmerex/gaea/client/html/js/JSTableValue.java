/*
 * Exposes a TableView to scripts: inserting and deleting rows, looking up rows and cells by name,
 * and reading the table's counts and class name. Lookups and the rows list return fresh
 * JSTableRowValue or JSTableCellValue wrappers attached to existing views, so changes made through
 * them reach the table. Each child of the table view must be a TableLayout, and each child of a
 * row a DivView2, for the casts in the lookups to hold.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.DivView2;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.TableLayout;
import com.welmerex.gaea.client.html.view.TableView;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;

public class JSTableValue extends JSCtrlValue
{

	private static final long serialVersionUID = -6072121828860793440L;
	public TableView tableView;

	@Override
	public String getClassName()
	{
		return "JSTableValue";
	}

	/**
	 * The index is parsed as a number and truncated; unparsable input leaves -1, and anything
	 * outside 0 to the number of child views minus 1 returns false without calling deleteRow. With
	 * 4 rows, "3.9" deletes row 3 and "4" returns false.
	 */
	public boolean jsFunction_deleteRow(Object[] objects)
	{
		int rowIndex = -1;
		String ts = JSUtil.getParamString(objects, 0);
		try
		{
			rowIndex = (int) Double.parseDouble(ts);
		}
		catch (Exception e)
		{

		}

		int len = tableView.childViews.size();
		if ((rowIndex >= 0) && (rowIndex < len))
		{
			return this.tableView.deleteRow(rowIndex);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Scans rows in order and, within each row, cells in order, comparing names exactly, so case
	 * matters and the first match in row-major order wins; no match returns null.
	 */
	public Object jsFunction_getCellById(Object[] object)
	{
		final String cellName = JSUtil.getParamString(object, 0);

		ArrayList rowViews = this.tableView.childViews;
		int size = rowViews.size();
		TableLayout rowView = null;
		ArrayList cellViews = null;
		for (int i = 0; i < size; i++)
		{
			rowView = (TableLayout) rowViews.get(i);
			cellViews = rowView.childViews;
			int len = cellViews.size();
			DivView2 cell = null;
			for (int j = 0; j < len; j++)
			{
				if (cellName.equals(((DivView2) cellViews.get(j)).name))
				{
					cell = (DivView2) cellViews.get(j);
					JSTableCellValue jsTableCellValue = new JSTableCellValue();
					jsTableCellValue.setTdView(cell);
					return jsTableCellValue;
				}
			}
		}
		return null;
	}

	public Object jsFunction_getRowById(Object[] object)
	{
		final String rowName = JSUtil.getParamString(object, 0);

		ArrayList rowViews = this.tableView.childViews;
		int size = rowViews.size();
		TableLayout rowView = null;

		JSTableRowValue jsTableRowValue = null;
		for (int i = 0; i < size; i++)
		{
			rowView = (TableLayout) rowViews.get(i);
			if (rowName.equals(rowView.name))
			{
				jsTableRowValue = new JSTableRowValue();
				jsTableRowValue.setTrView(rowView);
				return jsTableRowValue;
			}
		}
		return null;
	}

	/**
	 * The first argument must be a JSTableRowValue and takes this table's glob_; a second argument
	 * is parsed and truncated as in deleteRow, falling back to -1, which is also what a single
	 * argument passes. Three or more arguments return false.
	 */
	public boolean jsFunction_insertRow(Object[] objects)
	{
		boolean result = false;
		JSTableRowValue row = (com.welmerex.gaea.client.html.js.JSTableRowValue) objects[0];
		row.glob_ = glob_;
		if (objects.length == 1)
		{
			result = this.tableView.insertRow(row, -1);
		}
		else if (objects.length == 2)
		{
			int rowadd = -1;
			try
			{
				rowadd = (int) Double.parseDouble(JSUtil.getParamString(
						objects, 1));
			}
			catch (Exception e)
			{

			}
			result = this.tableView.insertRow(row, rowadd);
		}
		return result;
	}

	public String jsGet_className()
	{
		return tableView.getTitle();
	}

	/**
	 * Returned as text built from the view's column count.
	 */
	public String jsGet_colSize()
	{
		return "" + tableView.colCount;
	}

	public String jsGet_id()
	{
		return tableView.getElementName();
	}

	public String jsGet_objName()
	{
		return "table";
	}

	public String jsGet_rowSize()
	{
		return "" + this.tableView.rowCount;
	}

	public Object jsGet_rows()
	{
		ArrayList tableViews = tableView.childViews;
		int size = tableViews.size();
		ArrayList result = new ArrayList(size);
		for (int i = 0; i < size; i++)
		{
			JSTableRowValue jsTableRowValue = new JSTableRowValue();
			jsTableRowValue.setTrView((TableLayout) tableViews.get(i));
			result.add(jsTableRowValue);
		}
		return new NativeArray(result.toArray());
	}

	@Override
	public Object jsGet_style()
	{
		return super.jsGet_style();
	}

	public void jsSet_className(String className)
	{
		tableView.setClassName(className);
	}

	@Override
	public void setView(HtmlElement view)
	{
		super.setView(view);
		this.tableView = (TableView) view;
	}

}
