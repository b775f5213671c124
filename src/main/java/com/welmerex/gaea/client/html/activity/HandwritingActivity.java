package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welmerex.gaea.client.appmanager.HandWritingManager;
import com.welmerex.gaea.client.config.db.DatabaseHelper;
import com.welmerex.gaea.client.core.callback.CoreWindow;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.event.HandWritingInfo;
import com.welmerex.gaea.client.core.event.ValueChangeEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.html.view.HtmlElement;
import com.welmerex.gaea.client.util.ViewUtils;

import java.io.File;
import java.util.Date;

/**
 * The handwriting editor of a hand signature field as a screen of its own (the field's activity
 * mode): the pad of HandwritingPopupWindow with Clear, Cancel and OK. The field is the hand
 * signature of the current page whose id the "viewid" extra gives; OK saves the writing in its
 * folder under data/handwriting, keeps a record of it (HandWritingManager: purged after three
 * days) and sends the path to it as a changed value.
 */
public class HandwritingActivity extends Activity {

	private HandSignView field;
	private HandwritingPopupWindow.Pad pad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 when the extra is missing. With no field found it finishes at once, and an activity
		// that sets no result reports RESULT_CANCELED.
		field = findField(getIntent().getIntExtra("viewid", -1));
		if (field == null) {
			finish();
			return;
		}
		pad = new HandwritingPopupWindow.Pad(this);
		pad.setPen(field.penColor, field.penWidth);
		// The pad goes on from the field's current image.
		pad.load(field.imagePath);
		setContentView(HandwritingPopupWindow.buildLayout(this, pad, new View.OnClickListener() {
			public void onClick(View v) {
				// Any button other than Clear and OK cancels.
				if (v.getId() == HandwritingPopupWindow.CLEAR) {
					pad.clear();
				} else if (v.getId() == HandwritingPopupWindow.OK) {
					save();
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		}));
	}

	private void save() {
		String path = HandwritingPopupWindow.imageFile(field.getSaveDir(), field.fileName, new Date());
		// Nothing written, or a failed write: the result is cancelled and the field keeps its
		// value.
		if (pad.save(path)) {
			record(path);
			ValueChangeEvent change = new ValueChangeEvent();
			change.changed = true;
			change.value = path;
			// The field gets the path as its new value before the caller gets the result.
			field.handleEvent(change, this);
			setResult(RESULT_OK, new Intent().putExtra("path", path));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	// the record of the file saved in the field's folder, made on the first save or brought up to date
	private void record(String path) {
		// Made once, with its table; later saves reuse the instance.
		if (HandWritingManager.instance == null) {
			HandWritingManager.getInstance(new DatabaseHelper(ViewUtils.getFullPath("data/sys/handwriting.db3")))
					.createTable();
		}
		HandWritingInfo info = new HandWritingInfo();
		info.folderName = field.subDir;
		info.fileName = new File(path).getName();
		info.type = "0";
		// A file saved again under the same name keeps one record, brought up to date.
		if (HandWritingManager.instance.exists2(info.folderName, info.fileName)) {
			HandWritingManager.instance.updateRecord(info);
		} else {
			HandWritingManager.instance.insertRecord(info);
		}
	}

	private static HandSignView findField(int viewId) {
		CoreWindow window = (CoreWindow) CoreManager.getInstance().getWindow(0);
		HtmlPage page = window == null || window.getPageStack() == null ? null
				: window.getPageStack().getCurrentPage();
		return page == null ? null : find(page.rootElement, viewId);
	}

	// the hand signature of that id in the element tree under e
	private static HandSignView find(HtmlElement e, int viewId) {
		// Depth first: the first match in child order wins.
		if (e instanceof HandSignView && e.screenHeight == viewId) {
			return (HandSignView) e;
		}
		if (e instanceof BlockView) {
			for (int i = 0; i < ((BlockView) e).childViews.size(); i++) {
				HandSignView found = find((HtmlElement) ((BlockView) e).childViews.get(i), viewId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
