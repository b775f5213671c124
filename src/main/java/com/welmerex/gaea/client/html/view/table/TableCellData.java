package com.welmerex.gaea.client.html.view.table;

/**
 * A table cell a script has made (new TableCell) and not yet inserted: what its td markup will
 * say. Spans are 1 and indexes -1 until the cell is in a row.
 */
public class TableCellData {

	public String id = "";
	public String innerHtml = "";
	public String className = "";
	public String backgroundColor = "";
	public String backgroundImage = "";
	public String width = "";
	public String height = "";
	/**
	 * -1 means the cell is in no row. Spans of 1 make it cover one column and one row.
	 */
	public int cellIndex = -1;
	public int rowIndex = -1;
	public int colSpan = 1;
	public int rowSpan = 1;
}
