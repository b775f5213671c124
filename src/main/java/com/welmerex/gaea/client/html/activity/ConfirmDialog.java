package com.welmerex.gaea.client.html.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.common.DialogType;
import com.welmerex.gaea.client.common.ResourceUtil;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.CoreManager;
import com.welmerex.gaea.client.core.message.ActionRequest;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlEvent;
import com.welmerex.gaea.client.html.dom.HtmlNode;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;

/**
 * The alert and confirm dialog: a title, a message and an OK button, with Cancel beside it for a
 * question (DialogType.ALERT_ASK). OK opens the alert's links (handlers) and calls the confirm
 * listener; Cancel, the back key or a touch outside run the alert's action instead (runAction).
 * Its content comes from the fields (set them, then prepare) or from an alert page (load).
 */
public class ConfirmDialog extends Dialog {

	public DialogType dialogType = DialogType.ALERT_INFO;
	public String title = "";
	public String message = "";
	// what runs when the alert is not confirmed: a "script:" action or a link
	public String action = "";
	// the links OK opens (an alert page's first)
	public ArrayList handlers = new ArrayList();
	// the first link of an alert page, and the parameters an action sent for it carries
	public String url = "";
	public String params;
	// where an alert page came from (a gateway's reply: its URL), which its links are relative to
	public String baseUrl;
	public JsCallBack callback;
	public PageStack pageStack;
	public boolean isCustom;
	// the "showlicense" alert: the licence the server reported is shown under the message
	public boolean showLicense;

	private final String appId;
	private View.OnClickListener confirmListener;
	private boolean prepared;

	public ConfirmDialog(Context context, String appId) {
		// appId is the app that every link and action of this dialog runs for.
		super(context, AppConfig.getInstance().dialogTheme);
		this.appId = appId;
	}

	/** A dialog of type with message and title, in the dialog theme given (0: the platform's). */
	public ConfirmDialog(Context context, DialogType type, String message, String title, int theme) {
		super(context, theme);
		// The app current when the dialog is made owns its links and actions.
		this.appId = AppConfig.getInstance().currentAppId;
		this.dialogType = type;
		this.message = message;
		this.title = title;
	}

	/** Called when OK is pressed, after the alert's links are opened. */
	public void setConfirmListener(View.OnClickListener listener) {
		confirmListener = listener;
	}

	/**
	 * Takes title, message and links from an alert page: the text of its title element, the
	 * text of its other elements, the href of its first link for OK and of its second as the
	 * action (Cancel). False when it has no root.
	 */
	public boolean load(HtmlParser parser, boolean reload, Context context, int width, int height) {
		HtmlNode root = parser == null ? null : parser.getRoot();
		if (root == null) {
			return false;
		}
		StringBuffer titleText = new StringBuffer();
		StringBuffer messageText = new StringBuffer();
		collect(root, false, titleText, messageText);
		title = titleText.toString().trim();
		message = messageText.toString().trim();
		// url keeps the first link's href as written, before any base is applied.
		if (handlers.size() > 0) {
			url = ((HtmlEvent) handlers.get(0)).url;
		}
		// two links: OK and Cancel
		dialogType = action.length() > 0 ? DialogType.ALERT_ASK : DialogType.ALERT_INFO;
		return true;
	}

	private void collect(HtmlNode node, boolean inTitle, StringBuffer titleText, StringBuffer messageText) {
		int type = node.getTagType();
		// Inside a node of type 35 or 95, all text, however deep, goes to the title.
		boolean isTitle = inTitle || type == 35 || type == 95;
		if (type == 45) {
			// A node of type 45 adds its attribute 201, trimmed; pieces are joined with newlines
			// and empty ones are skipped.
			String text = node.getAttributes().getString(201, "").trim();
			if (text.length() > 0) {
				StringBuffer into = isTitle ? titleText : messageText;
				into.append(into.length() > 0 ? "\n" : "").append(text);
			}
		} else if (type == 44) {
			String href = node.getAttributes().getString(216, "").trim();
			// In document order, the first non-empty href (type 44, attribute 216) is the OK link
			// and the second is the action; later ones are ignored.
			if (href.length() > 0 && handlers.isEmpty()) {
				handlers.add(new HtmlEvent(href, (short) 1, appId));
			} else if (href.length() > 0 && action.length() == 0) {
				action = href;
			}
		}
		// Children come after the node itself, which keeps document order.
		for (int i = 0; i < node.getChildCount(); i++) {
			collect(node.getChild(i), isTitle, titleText, messageText);
		}
	}

	/** Builds the dialog's views from the fields; show does it when it was not done. */
	public void prepare() {
		Context ctx = getContext();
		// Must come before setContentView, as the window requires of window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp in pixels: density 2 gives 32 px.
		int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		if (title != null && title.length() > 0) {
			TextView titleView = new TextView(ctx);
			titleView.setText(title);
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			titleView.setPadding(0, 0, 0, pad / 2);
			layout.addView(titleView);
		}
		String text = message == null ? "" : message;
		if (showLicense) {
			String licence = AppConfig.getInstance().license;
			text += "\n" + ResourceUtil.getString("exmobi_about_licence_text", ctx) + ": "
					+ (licence == null ? "" : licence);
		}
		ScrollView scroll = new ScrollView(ctx);
		TextView messageView = new TextView(ctx);
		messageView.setText(text);
		scroll.addView(messageView);
		// Height 0 with weight 1: the message takes the room left, so a long one scrolls and the
		// buttons stay in view.
		layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout buttons = new LinearLayout(ctx);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button ok = new Button(ctx);
		ok.setText(ResourceUtil.getString("exmobi_button_ok", ctx));
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirm(v);
			}
		});
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		// Only ALERT_ASK gets Cancel; an info alert ends with OK or the back key.
		if (dialogType == DialogType.ALERT_ASK) {
			Button cancel = new Button(ctx);
			cancel.setText(ResourceUtil.getString("exmobi_button_cancel", ctx));
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancel();
				}
			});
			buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		}
		layout.addView(buttons);
		setContentView(layout);
		prepared = true;
	}

	@Override
	public void show() {
		// Built once; fields changed after the first prepare or show are not shown.
		if (!prepared) {
			prepare();
		}
		super.show();
	}

	// OK: the links, then the listener, then the dialog goes
	void confirm(View v) {
		for (int i = 0; i < handlers.size(); i++) {
			open(((HtmlEvent) handlers.get(i)).url, owner());
		}
		if (confirmListener != null) {
			confirmListener.onClick(v);
		}
		// dismiss, not cancel, so the action is not run after OK.
		dismiss();
	}

	@Override
	public void cancel() {
		// The back key reaches here through Dialog's own cancel; the action runs before the dialog
		// closes.
		runAction(owner());
		super.cancel();
	}

	// where the links open: the activity in front, whose views they go on, not the dialog's
	// themed wrapper of it
	private Context owner() {
		return AppContext.currentActivity != null ? AppContext.currentActivity : getContext();
	}

	/** Runs the alert's action (what is done when it is not confirmed), if it has one. */
	public void runAction(Context ctx) {
		if (action != null && action.length() > 0) {
			open(action, ctx);
		}
	}

	// a "script:" url goes to the action module, a link (against the alert page's base) opens on
	// the stack's page
	private void open(String link, Context ctx) {
		// Script actions carry params and the dialog's appId.
		if (link.startsWith("script:")) {
			ActionRequest request = new ActionRequest();
			request.url = link;
			request.appId = appId;
			request.params = params;
			CoreManager.getInstance().dispatch(2, request, ctx);
			return;
		}
		// Without a base, the link opens as written.
		if (baseUrl != null && baseUrl.length() > 0) {
			link = ViewUtils.resolveUrl(appId, link, baseUrl, "", pageStack);
		}
		HtmlPage page = pageStack != null ? pageStack.getCurrentPage() : null;
		// With no page stack or no current page, the link is dropped.
		if (page != null) {
			page.openLink(new HtmlEvent(link, (short) 1, appId), null, false, ctx);
		}
	}
}
