package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.html.ItemFactory;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.js.JSTableRowValue;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.html.view.table.TableCellData;
import com.welmerex.gaea.client.html.view.table.TableRowData;

import java.util.ArrayList;

/**
 * A table (tag 8): its rows (tr, TableLayout) stacked, their cells (td/th, DivView2) placed in a
 * grid of colCount columns. A cell spanning columns (its rowSpan2) or rows (its columnSpan) takes
 * the grid slots it covers; a cell with no width of its own gets the share of the row its columns
 * make.
 */
public class TableView extends DivView {

	public int rowCount;
	public int colCount;

	public TableView(HtmlNode source) {
		super(source);
	}

	@Override
	public void attachTo(HtmlElement parent, Context ctx) {
		super.attachTo(parent, ctx);
		buildGrid();
	}

	@Override
	public void onLayoutChanged(int width, int height, int availW, int availH, Context ctx) {
		buildGrid();
		super.onLayoutChanged(width, height, availW, availH, ctx);
	}

	/**
	 * Numbers the rows, fills the grid row by row (TableLayout.fillGrid records each cell's row
	 * and column) and sets rowCount, colCount and the widths of the cells that have none.
	 */
	public void buildGrid() {
		ArrayList<TableLayout> rows = new ArrayList<TableLayout>();
		int slots = 0;
		for (int i = 0; i < childViews.size(); i++) {
			if (childViews.get(i) instanceof TableLayout) {
				TableLayout row = (TableLayout) childViews.get(i);
				rows.add(row);
				for (int j = 0; j < row.getChildCount(); j++) {
					slots += Math.max(((DivView2) row.getChild(j)).getRowSpan(), 1);
				}
			}
		}
		rowCount = rows.size();
		// one spare column ends fillGrid's search for a free slot
		DivView2[][] grid = new DivView2[rowCount][slots + 1];
		colCount = 0;
		for (int r = 0; r < rowCount; r++) {
			TableLayout row = rows.get(r);
			row.setColumnIndex(r);
			row.fillGrid(grid, r, rowCount, slots);
		}
		for (int r = 0; r < rowCount; r++) {
			for (int c = 0; c < slots; c++) {
				if (grid[r][c] != null) {
					colCount = Math.max(colCount, c + 1);
				}
			}
		}
		for (int r = 0; r < rowCount; r++) {
			TableLayout row = rows.get(r);
			for (int j = 0; j < row.getChildCount(); j++) {
				DivView2 cell = (DivView2) row.getChild(j);
				if (cell.styleSheet != null
						&& (cell.attributes == null || !cell.attributes.containsKey("width"))) {
					int span = Math.min(Math.max(cell.getRowSpan(), 1), colCount);
					cell.styleSheet.setProperty("width", (span * 100 / colCount) + "%");
				}
			}
		}
	}

	/** Removes the row at index (0 to rows - 1); false when there is none. */
	public boolean deleteRow(int index) {
		if (index < 0 || index >= childViews.size()) {
			return false;
		}
		HtmlElement row = (HtmlElement) childViews.remove(index);
		if (row.source != null) {
			source.children.remove(row.source);
		}
		row.release();
		requestLayout();
		return true;
	}

	/**
	 * Builds a row from a script's row and its cells and inserts it before the row at index; an
	 * index out of range appends it. The script's row then stands for the new row.
	 */
	public boolean insertRow(JSTableRowValue row, int index) {
		if (row == null || row.tableRow == null) {
			return false;
		}
		HtmlParser parser = new HtmlParser(getPage());
		parser.setHtml(trHtml(row.tableRow));
		HtmlNode node = parser.parse();
		HtmlElement view = ItemFactory.create(node);
		if (!(view instanceof TableLayout)) {
			return false;
		}
		int pos = index < 0 || index > childViews.size() ? childViews.size() : index;
		node.parent = source;
		int nodePos = pos < childViews.size() ? source.children.indexOf(((HtmlElement) childViews.get(pos)).source) : -1;
		if (nodePos >= 0) {
			source.children.add(nodePos, node);
		} else {
			source.children.add(node);
		}
		view.attachTo(this, AppContext.getContext());
		addChild(pos, view);
		row.setTrView((TableLayout) view);
		row.tableRow.rowIndex = pos;
		requestLayout();
		return true;
	}

	// the tr markup of a script's row: its id, class, style and td cells
	private static String trHtml(TableRowData data) {
		StringBuffer tr = new StringBuffer("<tr");
		if (data.id != null && data.id.length() > 0) {
			tr.append(" id='").append(data.id).append("'");
		}
		if (data.className != null && data.className.length() > 0) {
			tr.append(" class=\"").append(data.className).append("\"");
		}
		StringBuffer style = new StringBuffer();
		appendStyle(style, "background-color", data.backgroundColor);
		appendStyle(style, "background-image", data.backgroundImage);
		appendStyle(style, "display", data.display);
		if (style.length() > 0) {
			tr.append(" style=\"").append(style).append("\"");
		}
		tr.append(">");
		for (TableCellData cell : data.cells) {
			tr.append(JSTableRowValue.tdInnerHtml(cell));
		}
		return tr.append("</tr>").toString();
	}

	private static void appendStyle(StringBuffer style, String name, String value) {
		if (value != null && value.length() > 0) {
			style.append(style.length() > 0 ? ";" : "").append(name).append(':').append(value);
		}
	}

	/** Renumbers the grid after rows or cells changed and lays the table out again. */
	public void requestLayout() {
		buildGrid();
		setLoaded(false);
		RedrawRequest request = new RedrawRequest();
		request.relayout = true;
		request.repaint = true;
		handleEvent2(request);
	}
}
