package com.welmerex.gaea.client.html.view.table;

import java.util.ArrayList;
import java.util.List;

/**
 * A table row a script has made (new TableRow) and not yet inserted: its cells and what its tr
 * markup will say. The index is -1 until the row is in a table.
 */
public class TableRowData {

	/**
	 * The row's cells in order; the list is made here, so it is never null at the start.
	 */
	public List<TableCellData> cells = new ArrayList<TableCellData>();
	public String id = "";
	public String className = "";
	public String backgroundColor = "";
	public String backgroundImage = "";
	public String display = "";
	public int rowIndex = -1;
}
