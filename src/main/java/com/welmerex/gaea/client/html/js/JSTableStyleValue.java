/*
 * Style object shared with a table row or cell wrapper, which sets row_ or cell_ on it when a
 * script reads its style. Each property picks the row when row_ is set and the cell otherwise,
 * then reads or writes the attached view's style sheet properties, or the plain data fields when
 * no view is attached. A write to a view also clears its loaded flag and sends a redraw request
 * asking for both relayout and repaint. Background and display apply to rows, background, width
 * and height to cells; other combinations read as "" and ignore writes.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.event.RedrawRequest;

public class JSTableStyleValue extends JSCtrlValue
{
	public JSTableRowValue row_;
	public JSTableCellValue cell_;

	public JSTableStyleValue()
	{
		super();
		this.row_ = null;
		this.cell_ = null;
	}

	/**
	 * The row branch turns a missing property into "", while the cell branch returns whatever the
	 * properties lookup gives, including null.
	 */
	public String jsGet_backgroundColor()
	{
		String result = "";
		if (this.row_ != null)
		{
			if (this.row_.trView != null)
			{
				result = (String) (this.row_.trView.styleSheet.getProperties()
						.get("background-color"));
				if (result == null)
				{
					result = "";
				}
			}
			else
			{
				result = this.row_.tableRow.backgroundColor;
			}
		}
		else if (this.cell_ != null)
		{
			if (this.cell_.tdView != null)
			{
				result = (String) (this.cell_.tdView.styleSheet.getProperties()
						.get("background-color"));
			}
			else
			{
				result = this.cell_.tableCell.backgroundColor;
			}
		}
		return result;
	}

	public String jsGet_backgroundImage()
	{
		String result = "";
		if (this.row_ != null)
		{
			if (this.row_.trView != null)
			{
				result = (String) (this.row_.trView.styleSheet.getProperties()
						.get("background-image"));
				if (result == null)
				{
					result = "";
				}
			}
			else
			{
				result = this.row_.tableRow.backgroundImage;
			}
		}
		else if (this.cell_ != null)
		{
			if (this.cell_.tdView != null)
			{
				result = (String) (this.cell_.tdView.styleSheet.getProperties()
						.get("background-image"));
			}
			else
			{
				result = this.cell_.tableCell.backgroundImage;
			}
		}
		return result;
	}

	public String jsGet_display()
	{
		String result = "";
		if (this.row_ != null)
		{
			if (this.row_.trView != null)
			{
				result = (String) (this.row_.trView.styleSheet.getProperties()
						.get("display"));
				if (result == null)
				{
					result = "";
				}
			}
			else
			{
				result = this.row_.tableRow.display;
			}

		}
		else if (this.cell_ != null)
		{ // hiding a single cell is not supported

		}
		return result;
	}

	/**
	 * Only cells have a height; a row-only style reads as "", and a cell view's value comes from
	 * the properties lookup as is.
	 */
	public String jsGet_height()
	{
		if (this.cell_ != null)
		{
			if (this.cell_.tdView != null)
			{
				return (String) (this.cell_.tdView.styleSheet.getProperties()
						.get("height"));
			}
			else
			{
				return this.cell_.tableCell.height;
			}
		}
		return "";
	}

	public String jsGet_width()
	{
		if (this.cell_ != null)
		{
			if (this.cell_.tdView != null)
			{
				return (String) (this.cell_.tdView.styleSheet.getProperties()
						.get("width"));
			}
			else
			{
				return this.cell_.tableCell.width;
			}
		}
		return "";
	}

	public void jsSet_backgroundColor(String value)
	{
		if (this.row_ != null)
		{
			if (this.row_.trView != null)
			{
				this.row_.trView.styleSheet.getProperties().put("background-color",
						value);
				this.row_.trView.setLoaded(false);
				RedrawRequest event = new RedrawRequest();
				event.relayout = true;
				event.repaint = true;
				this.row_.trView.handleEvent2(event);
			}
			else
			{
				this.row_.tableRow.backgroundColor = value;
			}
		}
		else if (this.cell_ != null)
		{
			if (this.cell_.tdView != null)
			{
				this.cell_.tdView.styleSheet.getProperties().put("background-color",
						value);
				this.cell_.tdView.setLoaded(false);
				RedrawRequest event = new RedrawRequest();
				event.relayout = true;
				event.repaint = true;
				this.cell_.tdView.handleEvent2(event);
			}
			else
			{
				// With no cell view the value is kept in the cell data, which tdInnerHtml turns
				// into a style attribute when the cell is inserted into a row.
				this.cell_.tableCell.backgroundColor = value;
			}
		}
	}

	public void jsSet_backgroundImage(String value)
	{
		// Wraps a bare value in url(...), so "a.png" becomes "url(a.png)" while "url(a.png)" is
		// stored unchanged; the value must not be null.
		if (!value.startsWith("url("))
		{
			StringBuffer str = new StringBuffer();
			str.append("url(").append(value).append(")");
			value = str.toString();
		}
		if (this.row_ != null)
		{
			if (this.row_.trView != null)
			{
				this.row_.trView.styleSheet.getProperties().put("background-image",
						value);
				this.row_.trView.setLoaded(false);
				RedrawRequest event = new RedrawRequest();
				event.relayout = true;
				event.repaint = true;
				this.row_.trView.handleEvent2(event);
			}
			else
			{
				this.row_.tableRow.backgroundImage = value;
			}
		}
		else if (this.cell_ != null)
		{
			if (this.cell_.tdView != null)
			{
				this.cell_.tdView.styleSheet.getProperties().put("background-image",
						value);
				this.cell_.tdView.setLoaded(false);
				RedrawRequest event = new RedrawRequest();
				event.relayout = true;
				event.repaint = true;
				this.cell_.tdView.handleEvent2(event);
			}
			else
			{
				this.cell_.tableCell.backgroundImage = value;
			}
		}

	}

	public void jsSet_display(String value)
	{
		if (this.row_ != null)
		{
			if (this.row_.trView != null)
			{
				this.row_.trView.styleSheet.getProperties().put("display", value);
				this.row_.trView.setLoaded(false);
				RedrawRequest event = new RedrawRequest();
				event.relayout = true;
				event.repaint = true;
				// Unlike the other setters, which send the redraw request to the view itself, this
				// one sends it to the row view's parent.
				this.row_.trView.getParent().handleEvent2(event);
			}
			else
			{
				this.row_.tableRow.display = value;
			}
		}
		else if (this.cell_ != null)
		{ // hiding a single cell is not supported

		}
	}

	/**
	 * Height and width writes apply only to cells; a row-only style ignores them.
	 */
	public void jsSet_height(String value)
	{
		if (this.cell_ != null)
		{
			if (this.cell_.tdView != null)
			{
				this.cell_.tdView.styleSheet.getProperties().put("height", value);
				this.cell_.tdView.setLoaded(false);
				RedrawRequest event = new RedrawRequest();
				event.relayout = true;
				event.repaint = true;
				this.cell_.tdView.handleEvent2(event);
			}
			else
			{
				this.cell_.tableCell.height = value;
			}
		}
	}

	public void jsSet_width(String value)
	{
		if (this.cell_ != null)
		{
			if (this.cell_.tdView != null)
			{
				this.cell_.tdView.styleSheet.getProperties().put("width", value);
				this.cell_.tdView.setLoaded(false);
				RedrawRequest event = new RedrawRequest();
				event.relayout = true;
				event.repaint = true;
				this.cell_.tdView.handleEvent2(event);
			}
			else
			{
				this.cell_.tableCell.width = value;
			}
		}
	}
}
