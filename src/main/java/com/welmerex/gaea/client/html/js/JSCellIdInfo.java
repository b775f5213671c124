package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.util.cell.CellId;

import org.mozilla.javascript.ScriptableObject;

/** The radio cell the device is in: cell id, area code and operator; -1 where unknown. */
public class JSCellIdInfo extends ScriptableObject {

	private static final long serialVersionUID = 2204760533418093817L;

	/**
	 * A fresh CellId lets the getters work before setCellIdInfo; a null cell makes them throw.
	 */
	private CellId cell = new CellId();

	@Override
	public String getClassName() {
		return "JSCellIdInfo";
	}

	public void setCellIdInfo(CellId cell) {
		// Keeps the given object itself, so later changes to it show here.
		this.cell = cell;
	}

	public int jsGet_cellId() {
		return cell.cellId;
	}

	public int jsGet_lac() {
		return cell.lac;
	}

	public int jsGet_mcc() {
		return cell.mcc;
	}

	public int jsGet_mnc() {
		return cell.mnc;
	}
}
