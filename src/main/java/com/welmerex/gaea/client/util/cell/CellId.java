package com.welmerex.gaea.client.util.cell;

/**
 * A radio cell the device sees: its cell id, area code (LAC or TAC) and operator (MCC, MNC);
 * -1 where the cell does not tell.
 */
public class CellId {

	/**
	 * Every field starts at -1, and the cell manager writes -1 wherever the platform marks a field
	 * unavailable.
	 */
	public int cellId = -1;
	public int lac = -1;
	public int mcc = -1;
	public int mnc = -1;
}
