package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.core.event.PaintContext;
import com.welmerex.gaea.client.core.event.RedrawRequest;
import com.welmerex.gaea.client.html.ItemFactory;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.js.JSTableRowValue;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.html.view.table.TableCellData;
import com.welmerex.gaea.client.html.view.table.TableRowData;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;

/**
 * A table (tag 8): its rows (tr, TableLayout) stacked, their cells (td/th, DivView2) placed in a
 * grid of colCount columns. A cell spanning columns (its rowSpan2) or rows (its columnSpan) takes
 * the grid slots it covers; a cell with no width of its own gets the share of the row its columns
 * make. The table places and draws the cells itself (a row, TableLayout, draws nothing), so a cell
 * spanning rows is not cut at its first row.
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
		// The grid is built on attach, so counts and default widths exist before the first layout.
		buildGrid();
	}

	@Override
	public void onLayoutChanged(int width, int height, int availW, int availH, Context ctx) {
		// The grid is rebuilt first, so the widths it sets apply to this pass. placeCells then
		// overrides where the rows and cells go.
		buildGrid();
		super.onLayoutChanged(width, height, availW, availH, ctx);
		placeCells(ctx);
	}

	/**
	 * Lays the grid out in equal columns: a row is as high as its highest cell of one row, a cell
	 * spanning rows as high as those rows (the last of them grows when the cell needs more). Each
	 * row's and cell's slot is set where drawing and touches look for it; the table's height follows.
	 */
	private void placeCells(Context ctx) {
		if (rowCount == 0 || colCount == 0) {
			return;
		}
		int width = Math.max(contentSize.width - margins.left - margins.right, 0);
		int[] rowH = new int[rowCount];
		// Pass 0 measures each cell at its width and takes row heights only from one-row cells.
		// Pass 1 gives each cell the sum of the rows it covers.
		for (int pass = 0; pass < 2; pass++) {
			int r = 0;
			for (int i = 0; i < childViews.size(); i++) {
				if (!(childViews.get(i) instanceof TableLayout)) {
					continue;
				}
				TableLayout row = (TableLayout) childViews.get(i);
				for (int j = 0; j < row.getChildCount(); j++) {
					DivView2 cell = (DivView2) row.getChild(j);
					// getMinHeight holds the cell's start column, getRowSpan the columns it covers
					// and getColumnSpan the rows. Each is clamped to the grid.
					int c0 = Math.min(cell.getMinHeight(), colCount - 1);
					int c1 = Math.min(c0 + Math.max(cell.getRowSpan(), 1), colCount);
					// Clamped to the rows left, so r + rows never passes rowCount.
					int rows = Math.min(Math.max(cell.getColumnSpan(), 1), rowCount - r);
					// Edges come from whole-column boundaries, so the widths add up to width
					// exactly. Width 300, 4 columns, columns 1 to 3: x 75, w 150.
					int x = width * c0 / colCount, w = width * c1 / colCount - x;
					if (pass == 0) {
						cell.onLayoutChanged(w, -1, -1, -1, ctx);
						// offset carries the measured height from pass 0 to pass 1.
						cell.offset = cell.contentSize.height;
						rowH[r] = rows == 1 ? Math.max(rowH[r], cell.offset) : rowH[r];
						continue;
					}
					int h = 0;
					for (int k = r; k < r + rows; k++) {
						h += rowH[k];
					}
					if (h < cell.offset) {
						// The shortfall goes to the last covered row. Rows of 30 and 40 under a
						// cell needing 100 make that row 70.
						rowH[r + rows - 1] += cell.offset - h;
						h = cell.offset;
					}
					cell.onLayoutChanged(w, h, -1, -1, ctx);
					// Cell positions are relative to their row.
					row.setPosition(j, new Point2(x, 0));
					row.setSize(j, new Size(w, h));
				}
				r++;
			}
		}
		// Rows start below the top margin, so drawing adds only the left margin.
		int y = margins.top;
		int r = 0;
		for (int i = 0; i < childViews.size(); i++) {
			if (childViews.get(i) instanceof TableLayout) {
				TableLayout row = (TableLayout) childViews.get(i);
				setPosition(i, new Point2(0, y));
				setSize(i, new Size(width, rowH[r]));
				row.contentSize.width = width;
				row.contentSize.height = rowH[r];
				y += rowH[r++];
			}
		}
		// The table height includes both vertical margins.
		contentSize.height = y + margins.bottom;
		offset = contentSize.height;
	}

	@Override
	public void onDraw(Canvas2 canvas, Rect2 rc, Context ctx, PaintContext pctx) {
		super.onDraw(canvas, rc, ctx, pctx);
		for (int i = 0; i < childViews.size(); i++) {
			if (!(childViews.get(i) instanceof TableLayout)) {
				continue;
			}
			TableLayout row = (TableLayout) childViews.get(i);
			Point2 at = getPosition(i);
			// Cells without a recorded slot, such as those added since the last layout, are not
			// drawn.
			for (int j = 0; j < row.getChildCount() && j < row.getChildSizeCount(); j++) {
				HtmlElement cell = row.getChild(j);
				Point2 in = row.getPosition(j);
				Size size = row.getSize(j);
				if (cell.isVisible()) {
					// scrollY shifts the cells as the table scrolls.
					cell.onDraw(canvas, new Rect2(rc.x + margins.left + at.x + in.x, rc.y + scrollY + at.y + in.y,
							size.width, size.height), ctx, pctx);
				}
			}
		}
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
					// slots is the sum of every cell's column span, an upper bound on any row's
					// width in columns. Spans 2, 1, 1 give 4.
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
			// Each row gets its index r through setColumnIndex.
			row.setColumnIndex(r);
			row.fillGrid(grid, r, rowCount, slots);
		}
		for (int r = 0; r < rowCount; r++) {
			for (int c = 0; c < slots; c++) {
				if (grid[r][c] != null) {
					// colCount is one past the rightmost filled slot across all rows.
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
					// The span is capped at colCount, and the share is rounded down. Span 2 of 4
					// gives "50%", span 1 of 3 gives "33%".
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
		// The row's markup node goes with its view, so the source and the views stay in step.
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
		// A negative index, or one past the end, appends.
		int pos = index < 0 || index > childViews.size() ? childViews.size() : index;
		node.parent = source;
		// The node goes before the node of the view now at pos, so the source order follows the
		// view order. When that node is not found, it is appended.
		int nodePos = pos < childViews.size() ? source.children.indexOf(((HtmlElement) childViews.get(pos)).source) : -1;
		if (nodePos >= 0) {
			source.children.add(nodePos, node);
		} else {
			source.children.add(node);
		}
		view.attachTo(this, AppContext.getContext());
		addChild(pos, view);
		// From here the script's row refers to the new view at pos.
		row.setTrView((TableLayout) view);
		row.tableRow.rowIndex = pos;
		requestLayout();
		return true;
	}

	// the tr markup of a script's row: its id, class, style and td cells
	private static String trHtml(TableRowData data) {
		StringBuffer tr = new StringBuffer("<tr");
		if (data.id != null && data.id.length() > 0) {
			// The id goes in single quotes and the class in double quotes, both escaped.
			tr.append(" id='").append(ViewUtils.escapeXml(data.id)).append("'");
		}
		if (data.className != null && data.className.length() > 0) {
			tr.append(" class=\"").append(ViewUtils.escapeXml(data.className)).append("\"");
		}
		StringBuffer style = new StringBuffer();
		appendStyle(style, "background-color", data.backgroundColor);
		appendStyle(style, "background-image", data.backgroundImage);
		appendStyle(style, "display", data.display);
		if (style.length() > 0) {
			tr.append(" style=\"").append(ViewUtils.escapeXml(style.toString())).append("\"");
		}
		tr.append(">");
		for (TableCellData cell : data.cells) {
			tr.append(JSTableRowValue.tdInnerHtml(cell));
		}
		return tr.append("</tr>").toString();
	}

	private static void appendStyle(StringBuffer style, String name, String value) {
		if (value != null && value.length() > 0) {
			// Entries are joined with ";", for example "background-color:red;display:none".
			style.append(style.length() > 0 ? ";" : "").append(name).append(':').append(value);
		}
	}

	/** Renumbers the grid after rows or cells changed and lays the table out again. */
	public void requestLayout() {
		// The grid is renumbered before the table is marked unloaded and the relayout and repaint
		// are requested.
		buildGrid();
		setLoaded(false);
		RedrawRequest request = new RedrawRequest();
		request.relayout = true;
		request.repaint = true;
		handleEvent2(request);
	}
}
