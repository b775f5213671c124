/*
 * Turns the platform's cell list into CellId records: getCellIds asks
 * TelephonyManager.getAllCellInfo, reads the identity of each GSM, WCDMA, LTE or CDMA entry and
 * stores it through set. Other kinds of entry are skipped. One shared instance comes from
 * getInstance; it keeps no state between calls.
 */
package com.welmerex.gaea.client.util.cell;

import android.content.Context;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/** The cells the TelephonyManager reports (GSM, WCDMA, LTE, CDMA). */
public class CellIdManager {

	private static CellIdManager instance;

	public static synchronized CellIdManager getInstance() {
		if (instance == null) {
			instance = new CellIdManager();
		}
		return instance;
	}

	/** The cells seen now, the serving ones first as the platform lists them. */
	public ArrayList<CellId> getCellIds(Context ctx) {
		ArrayList<CellId> cells = new ArrayList<CellId>();
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service and a null cell list both end in an empty list, never null.
		List<CellInfo> infos = tm != null ? tm.getAllCellInfo() : null;
		if (infos == null) {
			return cells;
		}
		for (CellInfo info : infos) {
			CellId cell = new CellId();
			if (info instanceof CellInfoGsm) {
				CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
				set(cell, id.getCid(), id.getLac(), id.getMcc(), id.getMnc());
			} else if (info instanceof CellInfoWcdma) {
				CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
				set(cell, id.getCid(), id.getLac(), id.getMcc(), id.getMnc());
			} else if (info instanceof CellInfoLte) {
				// LTE has no LAC, so its tracking area code (TAC) fills lac and its cell identity
				// fills cellId.
				CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
				set(cell, id.getCi(), id.getTac(), id.getMcc(), id.getMnc());
			} else if (info instanceof CellInfoCdma) {
				// For CDMA the base station id fills cellId and the network id fills lac; mcc and
				// mnc are passed as -1.
				CellIdentityCdma id = ((CellInfoCdma) info).getCellIdentity();
				set(cell, id.getBasestationId(), id.getNetworkId(), -1, -1);
			} else {
				// Any other cell kind is left out of the result rather than added with all fields
				// at -1.
				continue;
			}
			cells.add(cell);
		}
		return cells;
	}

	// the platform's "unavailable" (Integer.MAX_VALUE) becomes -1
	private static void set(CellId cell, int cellId, int lac, int mcc, int mnc) {
		// For example, an LTE cell whose TAC is unknown reports Integer.MAX_VALUE and is stored as
		// -1, the same as CellId's default.
		cell.cellId = cellId == Integer.MAX_VALUE ? -1 : cellId;
		cell.lac = lac == Integer.MAX_VALUE ? -1 : lac;
		cell.mcc = mcc == Integer.MAX_VALUE ? -1 : mcc;
		cell.mnc = mnc == Integer.MAX_VALUE ? -1 : mnc;
	}
}
