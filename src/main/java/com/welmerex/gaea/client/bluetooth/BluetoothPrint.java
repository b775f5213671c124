package com.welmerex.gaea.client.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.ActivityResultHandler;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.util.ViewUtils;

/**
 * The print screen a page's "script:print" link opens: it shows the text of the page in front and,
 * on its button, prints it on a Bluetooth printer (BluetoothState turns Bluetooth on, lets the user
 * pick the printer and prints). The answers of those steps come back here and go to the client's
 * ActivityResultHandler, as they do in the page host.
 */
public class BluetoothPrint extends Activity {

	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HtmlPage page = ViewUtils.getCurrentPage();
		// With no page in front, or one not parsed, the screen shows and prints empty text.
		text = pageText(page != null && page.parser != null ? page.parser.getRoot() : null);
		TextView content = new TextView(this);
		content.setText(text);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(content);
		Button print = new Button(this);
		print.setText(ResourceUtil.getString("exmobi_printscreen_startprint", this));
		print.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty type; true prints the text as soon as the printer is picked.
				BluetoothState.startPrinter(BluetoothPrint.this, text, "", true);
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		layout.addView(print, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Cancelled steps are dropped, as in PageHostActivity.deliverResult; this screen keeps
			// no handler, so one is made per result.
			new ActivityResultHandler(this).onActivityResult2(requestCode, resultCode, data);
		}
	}

	/** The text runs of the markup under node (scripts and styles left out), in order, one a line. */
	static String pageText(HtmlNode node) {
		StringBuffer sb = new StringBuffer();
		collect(node, sb);
		// trim drops the line feed after the last run.
		return sb.toString().trim();
	}

	private static void collect(HtmlNode node, StringBuffer sb) {
		// Returning here skips the node's children as well.
		if (node == null || node.getTagType() == 87 || node.getTagType() == 88) {
			return;
		}
		if (node.getTagType() == 45) {
			String run = node.getAttributes().getString(201, "").trim();
			if (run.length() > 0) {
				sb.append(run).append('\n');
			}
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			collect(node.getChild(i), sb);
		}
	}
}
