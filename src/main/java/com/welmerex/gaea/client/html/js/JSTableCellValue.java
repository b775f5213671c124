/*
 * Script-side table cell that works in two modes: detached, when only the TableCellData created by
 * the constructors holds its fields, and attached, once setTdView or setView links a live
 * DivView2. Getters read the view when one is linked and fall back to the data otherwise.
 * JSTableRowValue.insertCell links the view and keeps its paddingTop equal to the cell's position
 * in the row, which is what cellIndex reports.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.view.DivView2;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.html.view.TableLayout;
import com.welmerex.gaea.client.html.view.table.TableCellData;

public class JSTableCellValue extends JSCtrlValue
{

	private static final long serialVersionUID = 6755047358893377359L;
	public TableCellData tableCell;
	public DivView2 tdView;
	public JSTableStyleValue style;

	public JSTableCellValue()
	{
		super();
		this.tableCell = new TableCellData();
		this.style = new JSTableStyleValue();
	}

	/**
	 * The script arguments are not used; only the window is kept as glob_.
	 */
	public JSTableCellValue(JSWindowValue window, Object[] jsArgs)
	{
		super();
		this.glob_ = window;
		this.tableCell = new TableCellData();
		this.style = new JSTableStyleValue();
	}

	@Override
	public String getClassName()
	{
		return "TableCell";
	}

	public int jsGet_cellIndex()
	{
		return tdView != null ? tdView.paddingTop : this.tableCell.cellIndex;
	}

	public String jsGet_className()
	{
		return tdView != null ? tdView.getTitle() : this.tableCell.className;
	}

	public int jsGet_colSpan()
	{
		return tdView != null ? tdView.rowSpan2 : this.tableCell.colSpan;
	}

	public String jsGet_id()
	{
		return tdView != null ? tdView.getElementName() : this.tableCell.id;
	}

	public String jsGet_innerHTML()
	{
		return tdView != null ? tdView.getInnerHtml2()
				: (this.tableCell.innerHtml == null ? "" : this.tableCell.innerHtml);
	}

	public String jsGet_objName()
	{
		return "tablecell";
	}

	public int jsGet_rowIndex()
	{
		// The parent of an attached cell view must be a TableLayout; its columnIndex is reported
		// as the row index.
		return tdView != null ? ((TableLayout) tdView.parent).columnIndex
				: this.tableCell.rowIndex;
	}

	public int jsGet_rowSpan()
	{
		return tdView != null ? tdView.columnSpan : this.tableCell.rowSpan;
	}

	@Override
	public Object jsGet_style()
	{
		// Points the shared style object back at this cell, so its getters and setters act on this
		// cell's view or data.
		if (this.style != null)
		{
			this.style.cell_ = this;
		}
		return this.style;
	}

	public void jsSet_className(String className)
	{
		if (tdView != null)
		{
			tdView.setClassName(className);
		}
		else
		{
			this.tableCell.className = className;
		}
	}

	/**
	 * Unlike className, id and innerHTML are written to both the view and the data, so the data
	 * still holds them when insertCell builds markup from it.
	 */
	public void jsSet_id(String value)
	{
		if (tdView != null)
		{
			tdView.setTitle3(value);
		}
		if (this.tableCell != null)
		{
			this.tableCell.id = value;
		}
	}

	public void jsSet_innerHTML(String html)
	{
		if (tdView != null)
		{
			tdView.setInnerHtml2(html, AppContext.getContext());
		}
		if (this.tableCell != null)
		{
			this.tableCell.innerHtml = html;
		}
	}

	public void setTdView(DivView2 tdView)
	{
		this.tdView = tdView;
	}
	
	@Override
	public void setView(HtmlElement view)
	{
		super.setView(view);
		this.tdView = (DivView2) view;
	}

}
